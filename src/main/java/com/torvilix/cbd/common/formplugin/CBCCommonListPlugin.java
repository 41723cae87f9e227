/*
 * List plugin that shows 500 rows per page in the billlistap list and pins the first two list
 * columns in place.
 */
package com.torvilix.cbd.common.formplugin;

import java.util.List;

import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.plugin.AbstractListPlugin;

public class CBCCommonListPlugin extends AbstractListPlugin {

    public CBCCommonListPlugin() {
        super();
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);

        BillList billList = this.getControl("billlistap");
        billList.setPageRow(500);
    }

    //单据列表固定列
    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs e) {
        super.beforeCreateListColumns(e);
        List<IListColumn> listColumns = e.getListColumns();
        // Both columns are pinned only when at least two exist; a list with a single column is
        // left unpinned.
        if(listColumns.size()>1){
            listColumns.get(0).setFixed(true);
            listColumns.get(1).setFixed(true);
        }
    }
}
