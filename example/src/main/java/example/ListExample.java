/*
 * Runs one of two list plug-ins. For list-columns it puts a bill list control in a view, lets the
 * common list plug-in initialise the filter container and then adjust the column list, and reports
 * the page size and the keys of the columns marked fixed. Otherwise it calls the classify-menu
 * plug-in's setFilter and reports each custom filter as text.
 */
package example;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvilix.cbd.common.formplugin.CBCCommonListPlugin;
import com.torvilix.cbd.common.formplugin.ClassifyMenusFormPlugin;

import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.standin.FormView;
import kd.bos.standin.ListColumn;

/** A bill list's page size and fixed columns, and its filter from the custom parameter. */
final class ListExample {

    private ListExample() {
    }

    static void run(String command, JSONObject input, JSONObject report) {
        JSONObject form = input.getJSONObject("form");
        if ("list-columns".equals(command)) {
            BillList billList = new BillList("billlistap");
            FormView view = Host.view(form, billList);
            CBCCommonListPlugin plugin = new CBCCommonListPlugin();
            plugin.setView(view);
            // Both events fire in this order, and pageRow is read only after both have run.
            plugin.filterContainerInit(new FilterContainerInitArgs());
            List<IListColumn> columns = new ArrayList<>();
            for (Object key : input.getJSONArray("columns")) {
                // Columns are created from the given keys in input order, and the plug-in receives
                // this same list, so its changes are what is reported.
                columns.add(new ListColumn(String.valueOf(key)));
            }
            plugin.beforeCreateListColumns(new BeforeCreateListColumnsArgs(columns));
            report.put("pageRow", billList.getPageRow());
            JSONArray fixed = new JSONArray();
            // Every column is cast to ListColumn, so a column of another type in the list would
            // throw ClassCastException.
            columns.stream().map(c -> (ListColumn) c).filter(ListColumn::isFixed).forEach(c -> fixed.add(c.getKey()));
            report.put("fixedColumns", fixed);
        } else {
            // Every command other than list-columns lands here; this view gets no controls.
            FormView view = Host.view(form);
            ClassifyMenusFormPlugin plugin = new ClassifyMenusFormPlugin();
            plugin.setView(view);
            SetFilterEvent event = new SetFilterEvent();
            plugin.setFilter(event);
            JSONArray filters = new JSONArray();
            event.getCustomQFilters().forEach(f -> filters.add(f.toString()));
            report.put("filters", filters);
        }
    }
}
