/*
 * Builds the home page view with its navigation tree, sub-tab, title label and two feature
 * controls, attaches a main page with a seeded page cache and a parent page, and hands it to the
 * home plug-in. After opening and after each action, step takes a snapshot: it captures what both
 * views recorded, the marked menus, the title, the tabs that were closed and the store entities
 * whose records changed since the previous snapshot. It then clears the recorded lists so that the
 * next snapshot shows only that step's effects. The snapshots, the first of which carries the
 * navigation tree, are reported as "steps".
 */
package example;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.tree.TreeMenuNode;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.TreeMenu;
import kd.bos.form.control.events.ClickEvent;
import kd.bos.form.control.events.TabCloseEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.mvc.list.ListView;
import kd.bos.portal.plugin.BizAppHomePlugin;
import kd.bos.standin.FormView;
import kd.bos.threads.ThreadPools;

/**
 * An app's home page. Opens it (registerListener, afterCreateNewData, afterBindData), then plays the
 * user's actions, reporting after each what the view and its controls recorded and the records it changed.
 */
final class HomePageExample {

    private HomePageExample() {
    }

    static void run(String command, JSONObject input, JSONObject report) {
        FormView main = Host.view(input.getJSONObject("mainPage"));
        // The mainPage object is required; page-cache values are stored as text, so 5 becomes "5".
        JSONObject mainCache = input.getJSONObject("mainPage").getJSONObject("pageCache");
        if (mainCache != null) {
            mainCache.forEach((k, v) -> main.getPageCache().put(k, String.valueOf(v)));
        }
        List<FormView> tabs = new ArrayList<>();
        // A missing tabs array counts as empty; in this file the tab views are only read by step,
        // which reports those that were closed.
        for (Object t : input.getJSONArray("tabs") == null ? new JSONArray() : input.getJSONArray("tabs")) {
            tabs.add(tab((JSONObject) t));
        }
        TreeMenu tree = new TreeMenu("navigationbar");
        Tab tab = new Tab("_submaintab_");
        Label title = new Label("featuretitle");
        FormView view = Host.view(input.getJSONObject("page"), tree, tab, title,
                new Control("viewfeature"), new Control("closeappfeature"));
        view.setMainView(main);
        JSONObject parent = input.getJSONObject("parentPage");
        // Without a parentPage, the main page also serves as the parent view.
        view.setParentView(parent == null ? main : Host.view(parent));
        tab.setCurrentTab("appmiantab");
        BizAppHomePlugin plugin = new BizAppHomePlugin();
        plugin.setView(view);

        JSONArray steps = new JSONArray();
        // store holds the previous snapshot of all records; step compares against it and then
        // replaces it, so changedRecords only lists what differs from the step before.
        JSONObject store = Host.store();
        EventObject open = new EventObject(view);
        plugin.registerListener(open);
        plugin.afterCreateNewData(open);
        plugin.afterBindData(open);
        JSONObject first = step(new JSONObject().fluentPut("event", "open"), view, main, tabs, store);
        first.put("tree", nodes(tree.getNodes()));
        steps.add(first);
        // The actions array is required: a missing one throws NullPointerException here, and Main
        // records that as the error.
        for (Object a : input.getJSONArray("actions")) {
            JSONObject action = (JSONObject) a;
            String event = action.getString("event");
            if ("click".equals(event)) {
                Control control = view.getControl(action.getString("control"));
                Map<String, Object> params = action.getJSONObject("params");
                plugin.click(new ClickEvent(control, params));
            } else if ("callBack".equals(event)) {
                plugin.clientCallBack(new ClientCallBackEvent(action.getString("name")));
            } else if ("menuClick".equals(event)) {
                plugin.treeMenuClick(new TreeNodeEvent(tree, action.getString("menuId")));
            } else if ("tabSelected".equals(event)) {
                // The tab's current key is changed before the event fires, so the plug-in reads
                // the newly selected tab from the Tab control.
                tab.setCurrentTab(action.getString("tab"));
                plugin.tabSelected(new TabSelectEvent(tab));
            } else if ("tabClose".equals(event)) {
                plugin.tabClose(new TabCloseEvent(tab, action.getJSONArray("tabs").toJavaList(String.class)));
            } else if ("close".equals(event)) {
                plugin.beforeClosed(new BeforeClosedEvent(view));
            } else {
                // An unknown event stops the remaining actions, and because report.put below is
                // then skipped, no steps are reported at all.
                throw new IllegalArgumentException("unknown event " + event);
            }
            steps.add(step(action, view, main, tabs, store));
        }
        report.put("steps", steps);
    }

    /** An open tab's view: a list of a bill form when it has "billFormId", else a form. */
    private static FormView tab(JSONObject t) {
        if (t.getString("billFormId") == null) {
            return Host.view(t);
        }
        // A ListView is assigned as a FormView, so list tabs and form tabs share one list and one
        // closed check.
        FormView list = new ListView(t.getString("formId"), t.getString("billFormId"));
        list.setPageId(t.getString("pageId"));
        return list;
    }

    /** What the step left: the view's and the main page's records (then cleared), the controls, changed records. */
    private static JSONObject step(JSONObject action, FormView view, FormView main, List<FormView> tabs, JSONObject store) {
        // awaitAll is called before anything is read, so work still pending in the thread pools
        // can finish before the snapshot.
        ThreadPools.awaitAll();
        JSONObject out = new JSONObject(true);
        out.put("action", action);
        out.put("view", Host.report(view));
        // Both casts rely on the navigationbar tree and the featuretitle label that run adds to
        // the view.
        out.put("marked", ((TreeMenu) view.getControl("navigationbar")).getMarkedMenus());
        out.put("featureTitle", ((Label) view.getControl("featuretitle")).getText());
        out.put("mainPage", Host.report(main).fluentPut("pageCache", main.getPageCache().getValues()));
        JSONArray closed = new JSONArray();
        tabs.stream().filter(t -> t.closed).forEach(t -> closed.add(t.getPageId()));
        out.put("closedTabs", closed);
        JSONObject now = Host.store();
        JSONObject changed = new JSONObject(true);
        now.forEach((entity, records) -> {
            // Records are compared in their JSON form; an entity that was absent before counts as
            // changed.
            if (!records.equals(store.get(entity))) {
                changed.put(entity, records);
            }
        });
        out.put("changedRecords", changed);
        store.clear();
        store.putAll(now);
        // The deep copy is taken before clearing because out holds view.visible itself, which
        // Host.report does not convert, and that map is cleared below.
        JSONObject copy = (JSONObject) Host.json(out);
        // invokedOperations and the closed flag are not cleared, so they carry over into later
        // steps.
        for (FormView v : List.of(view, main)) {
            for (List<?> list : List.of(v.messages, v.tips, v.successes, v.errors, v.openedUrls, v.clientCallBacks, v.shownForms,
                    v.clientActions)) {
                list.clear();
            }
            v.visible.clear();
            v.controlMetadata.clear();
        }
        return copy;
    }

    /**
     * Recursive; a children key is added only when a node has children, so leaves have none.
     */
    private static JSONArray nodes(List<TreeMenuNode> nodes) {
        JSONArray out = new JSONArray();
        for (TreeMenuNode n : nodes) {
            JSONObject node = new JSONObject(true).fluentPut("id", n.getId()).fluentPut("name", n.getName()).fluentPut("img", n.getImg());
            if (!n.getChildren().isEmpty()) {
                node.put("children", nodes(n.getChildren()));
            }
            out.add(node);
        }
        return out;
    }
}
