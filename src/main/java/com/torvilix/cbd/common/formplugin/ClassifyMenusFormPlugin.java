/*
 * Adds an equality filter on jrx_businesscategory, taken from the custom parameter the list view
 * was opened with.
 */
package com.torvilix.cbd.common.formplugin;

import kd.bos.form.FormShowParameter;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

/**
 * 按传入的业务类别参数过滤列表
 */
public class ClassifyMenusFormPlugin extends AbstractListPlugin {
    public ClassifyMenusFormPlugin() {
        super();
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String businesscategory = (String) formShowParameter.getCustomParam("businesscategory");
        // Without the parameter, no filter is added and every category is listed; the cast
        // requires the parameter to be a String when present.
        if(businesscategory!=null){
            QFilter qFilter = new QFilter("jrx_businesscategory","=",businesscategory);
            e.addCustomQFilter(qFilter);
        }
    }
}
