/*
 * Exercises BizAppHomePlugin on an app home FormView whose main and parent view are both one
 * shared portal_main view. setUp clears the Store, sets a request context for user 7 in account
 * acc, and saves app A1 numbered crm. open builds a new view with the navigation tree, the sub
 * tab, the feature title and the two feature buttons, then calls registerListener,
 * afterCreateNewData and afterBindData in that order. The tests read what the plugin left on the
 * view (tree nodes, control metadata, shown forms, tips, client actions, visibility) as well as
 * the records it wrote to the Store.
 */
package kd.bos.portal.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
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
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.DataModel;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;
import kd.bos.threads.ThreadPools;

public class BizAppHomePluginTest {

    /**
     * One main view serves the whole test, while each open makes a new app view under it. So
     * main's page cache and client actions carry over between opens within a test.
     */
    private final FormView main = new FormView("portal_main");
    private FormView view;
    private BizAppHomePlugin plugin;

    @Before
    public void setUp() {
        Store.clear();
        RequestContext rc = new RequestContext();
        rc.setUserId("7");
        rc.setAccountId("acc");
        RequestContext.set(rc);
        save("portal_app", "id", "A1", "number", "crm");
    }

    @After
    public void tearDown() {
        // Every property a test may set is cleared, so a value such as mc.grayEnvironment=true
        // does not reach the next test.
        for (String key : List.of("knowledge_search", "mc.grayEnvironment", "domain.contextUrl", "YZJAppID")) {
            System.clearProperty(key);
        }
        // An empty context replaces the one for user 7, so the next test starts without it.
        RequestContext.set(new RequestContext());
    }

    private static DynamicObject save(String entity, Object... fields) {
        DynamicObject record = new DynamicObject(entity);
        for (int i = 0; i < fields.length; i += 2) {
            record.set((String) fields[i], fields[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{record});
        return record;
    }

    private void open(String appId, String parentFormId) {
        view = new FormView("portal_apphome");
        // The page id is main's page id followed by the app id.
        view.setPageId(main.getPageId() + appId);
        view.getFormShowParameter().setAppId(appId);
        view.getFormShowParameter().setParentFormId(parentFormId);
        // The app id is given both as the show parameter's app id and as the appid custom param.
        view.getFormShowParameter().getCustomParams().put("appid", appId);
        for (Control c : List.of(new TreeMenu("navigationbar"), new Tab("_submaintab_"), new Label("featuretitle"),
                new Control("viewfeature"), new Control("closeappfeature"))) {
            view.addControl(c);
        }
        // Main and parent both start as main. The menu-click test later replaces the parent to
        // reach the preview-only case.
        view.setMainView(main);
        view.setParentView(main);
        plugin = new BizAppHomePlugin();
        plugin.setView(view);
        EventObject e = new EventObject(view);
        plugin.registerListener(e);
        // Data creation runs before binding, and the tests read the tree and toolbar metadata only
        // after both.
        plugin.afterCreateNewData(e);
        plugin.afterBindData(e);
    }

    private String tree() {
        return names(((TreeMenu) view.getControl("navigationbar")).getNodes());
    }

    /**
     * Renders nodes as name[children] with commas between siblings, for example a[a1[a11],q2]. A
     * leaf gets no brackets.
     */
    private static String names(List<TreeMenuNode> nodes) {
        return nodes.stream().map(n -> n.getName() + (n.getChildren().isEmpty() ? "" : "[" + names(n.getChildren()) + "]"))
                .collect(Collectors.joining(","));
    }

    private void click(String key, Object... params) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put((String) params[i], params[i + 1]);
        }
        plugin.click(new ClickEvent(view.getControl(key), map));
        // Waits for any work the click handed to ThreadPools, so its Store writes are in place
        // before the asserts.
        ThreadPools.awaitAll();
    }

    private void menuClick(String menuId) {
        plugin.treeMenuClick(new TreeNodeEvent(view.getControl("navigationbar"), menuId));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> action(FormView v, String name) {
        // reduce((a, b) -> b) keeps the last match, so a repeated action returns its latest data.
        // The result is null when nothing matches.
        Object[] found = v.clientActions.stream().filter(a -> name.equals(a[0])).reduce((a, b) -> b).orElse(null);
        return found == null ? null : (Map<String, Object>) found[1];
    }

    private void menu(String id, String parent, String formId, Object name) {
        // Every menu belongs to app A1, and a null parent makes a top-level menu.
        save("portal_appmenu", "id", id, "bizapp", "A1", "parentid", parent, "formid", formId, "name", name);
    }

    @Test
    public void treeKeepsShownMenusWithTheirChildrenAndPutsTheHelpCentreLast() {
        // The help-centre menu, whose id ends in #hpce, is saved first but is expected last in the
        // tree.
        menu("h#hpce", null, "bos_help", "h#hpce");
        menu("a", null, null, "a");
        menu("a1", "a", "f1", "a1");
        menu("a11", "a1", "f2", "a11");
        // Menu b's parent is the app id A1, and it still appears at the top level.
        menu("b", "A1", null, "b");
        // hid, blk and np are marked hidden, blacklisted and without permission below, and each is
        // expected to drop out along with its child.
        for (String off : List.of("hid", "blk", "np")) {
            menu(off, null, null, off);
            menu(off + "1", off, "f3", off + "1");
        }
        // g opens gated_launch_user and appears only once mc.grayEnvironment is true.
        menu("g", "b", "gated_launch_user", "g");
        // n's en_US name is blank. With the request in en_US and zh_TW enabled as the default
        // language, the expected shown name is the zh_TW value.
        menu("n", "b", "f4", new OrmLocaleValue(Map.of("zh_CN", "中文", "zh_TW", "繁體", "en_US", " ")));
        save("portal_hiddenmenu", "menu", "hid");
        save("portal_blackmenu", "bizapp", "A1", "menu", "blk");
        save("portal_nopermmenu", "user", 7L, "bizapp", "A1", "menu", "np");
        save("inte_enabledlang", "number", "zh_TW", "isdefault", true);
        // q1 has no appmenu, so it lands at the top level before the help centre. q2 has appmenu
        // a, so it lands under a after a's own children.
        save("qing_appmenu", "id", "q1", "bizapp", "A1", "name", "q1", "formnumber", "qf");
        save("qing_appmenu", "id", "q2", "bizapp", "A1", "name", "q2", "appmenu", "a", "formnumber", "qf");
        RequestContext.get().setLang(Lang.en_US);

        open("crm", null);
        assertEquals("a[a1[a11],q2],b[繁體],q1,h#hpce", tree());
        // Making user 7 an admin leaves the tree unchanged here.
        save("bos_user", "id", 7L, "isadmin", true);
        open("crm", null);
        assertEquals("a[a1[a11],q2],b[繁體],q1,h#hpce", tree());
        System.setProperty("mc.grayEnvironment", "true");
        open("crm", null);
        assertEquals("a[a1[a11],q2],b[g,繁體],q1,h#hpce", tree());
    }

    @Test
    public void bindSetsMarkedMenusAndTheToolbarFlags() {
        save("portal_usermarkedmenu", "user", 7L, "bizapp", "crm", "menu", "a");
        open("crm", null);
        assertEquals(List.of("a"), ((TreeMenu) view.getControl("navigationbar")).getMarkedMenus());
        // With no account parameters and no parent form id, help is shown and team work and
        // insight are off.
        assertEquals(Map.of("showHelp", true, "showTeamWork", false, "showInsight", false), view.controlMetadata.get("_submaintab_"));

        DynamicObject params = new DynamicObject("parameters");
        params.set("is_enable_team_work", "true");
        // Here is_enable_team_work is the string "true", and showTeamWork is still expected false.
        // The Boolean true set later turns it on.
        DynamicObject account = save("dc_account", "id", "acc", "parameters", params);
        System.setProperty("knowledge_search", "false");
        // Parent form home_page adds hideNav and a floatmenu top of 58, and the metadata has no
        // showHelp. With knowledge_search false, showInsight is expected true.
        open("crm", "home_page");
        assertEquals(Map.of("showTeamWork", false, "showInsight", true, "hideNav", true), view.controlMetadata.get("_submaintab_"));
        assertEquals(Map.of("top", "58"), view.controlMetadata.get("floatmenu"));

        params.set("is_enable_team_work", true);
        params.set("is_enable_ai_insight", false);
        SaveServiceHelper.save(new DynamicObject[]{account});
        open("crm", null);
        assertEquals(Map.of("showTeamWork", true, "showInsight", false), view.controlMetadata.get("_submaintab_"));
        params.set("is_enable_ai_insight", true);
        SaveServiceHelper.save(new DynamicObject[]{account});
        // For app ssc, insight stays false even with AI insight enabled, and without the home_page
        // parent no floatmenu is set.
        open("ssc", null);
        assertEquals(false, view.controlMetadata.get("_submaintab_").get("showInsight"));
        assertFalse(view.controlMetadata.containsKey("floatmenu"));
    }

    @Test
    public void menuClickOpensTheMenuFormOnlyFromTheMainPage() {
        // Menu a's params JSON becomes custom params of the form it opens.
        save("portal_appmenu", "id", "a", "bizapp", "A1", "formid", "crm_order", "params", "{\"billtype\":\"std\"}");
        menu("soon", null, null, "soon");
        // Form number gone has no bos_formmeta record, so clicking q0 gives a tip instead of a
        // form. qf has a record.
        save("qing_appmenu", "id", "q0", "bizapp", "A1", "name", "q0", "formnumber", "gone");
        save("qing_appmenu", "id", "q1", "bizapp", "A1", "name", "q1", "formnumber", "qf", "formparams", "{\"s\":1}");
        save("bos_formmeta", "number", "qf");
        open("crm", null);
        menuClick("a");
        assertEquals("crm_order", view.shownForms.get(0).getFormId());
        assertEquals("std", view.shownForms.get(0).getCustomParams().get("billtype"));
        menuClick("q1");
        assertEquals("qf", view.shownForms.get(1).getFormId());
        // The qing menu's formparams are passed whole as the parameter custom param.
        assertEquals("{\"s\":1}", view.shownForms.get(1).getCustomParams().get("parameter"));

        // Four clicks that must not open forms, each leaving one tip in this order: form meta not
        // found, unknown menu id, a menu with no form, and a valid menu while the parent is
        // bos_devportal.
        menuClick("q0");
        menuClick("nomenu");
        menuClick("soon");
        view.setParentView(new FormView("bos_devportal"));
        menuClick("a");
        assertEquals(List.of("没有找到轻分析动态编码为 gone 的动态表单，请前往轻分析动态表单管理中维护",
                "查询菜单信息失败", "即将上线，敬请期待。", "只可预览应用菜单信息"), view.tips);
        assertEquals(2, view.shownForms.size());
    }

    @Test
    public void markSavesUnmarkDeletesAndHelpCentreIsRefused() {
        open("crm", null);
        click("navigationbar", "isMark", true, "menuId", "a");
        // Marking the same menu twice still leaves one marked record, and a success message is
        // shown only once.
        click("navigationbar", "isMark", true, "menuId", "a");
        assertEquals(List.of("a"), ((TreeMenu) view.getControl("navigationbar")).getMarkedMenus());
        assertEquals(1, Store.find("portal_usermarkedmenu",
                new QFilter[]{new QFilter("user", "=", 7L), new QFilter("bizapp", "=", "crm"), new QFilter("menu", "=", "a")}).size());
        click("navigationbar", "isMark", false, "menuId", "a");
        assertTrue(Store.find("portal_usermarkedmenu", new QFilter[0]).isEmpty());
        assertEquals(List.of("收藏成功", "取消收藏"), view.successes);
        // A menu id ending in #hpce is refused for marking, and nothing is stored.
        click("navigationbar", "isMark", true, "menuId", "x#hpce");
        assertEquals(List.of("帮助中心菜单不允许设置为常用菜单。"), view.tips);
        assertTrue(Store.find("portal_usermarkedmenu", new QFilter[0]).isEmpty());
    }

    @Test
    public void newFeaturePanelShowsOnceAndItsClicksAreCollected() {
        // The feature's updatetime of new Date(5) is what the user's seen-feature record is
        // expected to copy.
        save("portal_appfeature", "id", "f1", "appnumber", "crm", "title", "New", "url", "http://f/1", "updatetime", new Date(5));
        open("crm", null);
        // The handleAppFeature callback shows the panel for a feature this user has not seen.
        plugin.clientCallBack(new ClientCallBackEvent("handleAppFeature"));
        ThreadPools.awaitAll();
        assertTrue(view.visible.get("appfeatureflexpanel"));
        assertEquals("New", ((Label) view.getControl("featuretitle")).getText());

        click("viewfeature");
        assertEquals(List.of("http://f/1"), view.openedUrls);
        assertFalse(view.visible.get("appfeatureflexpanel"));
        DynamicObject seen = Store.find("portal_userfeature", new QFilter[0]).get(0);
        // Viewing stores flag false with the feature's update time, and after that the second
        // callback keeps the panel hidden.
        assertEquals(false, seen.get("flag"));
        assertEquals(new Date(5), seen.get("updatetime"));
        click("closeappfeature");
        plugin.clientCallBack(new ClientCallBackEvent("handleAppFeature"));
        assertFalse(view.visible.get("appfeatureflexpanel"));

        // Three data-collect events are expected in order: one view on show, then one click for
        // each button, each carrying the feature id.
        assertEquals("[NewFeatures_view {\"NewFeatures_id\":\"f1\"}, NewFeatures_click {\"NewFeatures_id\":\"f1\",\"clicked_content\":"
                + "\"viewfeature\"}, NewFeatures_click {\"NewFeatures_id\":\"f1\",\"clicked_content\":\"closeappfeature\"}]",
                Store.find("portal_datacollect", new QFilter[0]).stream()
                        .map(r -> r.getString("eventname") + " " + r.getString("cusdata")).collect(Collectors.toList()).toString());
    }

    @Test
    public void toolbarActionsWorkOnTheCurrentBill() {
        System.setProperty("domain.contextUrl", "http://h/");
        System.setProperty("YZJAppID", "yzj");
        save("bos_user", "id", 7L, "eid", "E7", "name", new OrmLocaleValue(Map.of("zh_CN", "Li")));
        DynamicObject creator = new DynamicObject("bos_user");
        creator.set("masterid", 9L);
        creator.set("name", new OrmLocaleValue(Map.of("zh_CN", "Wang")));
        // The bill's creator has masterid 9 and name Wang, and creatorName is taken from that
        // record.
        save("crm_order", "id", 300L, "billno", "SO1", "creator", creator);
        save("bos_entityobject", "number", "crm_order", "name", new OrmLocaleValue(Map.of("zh_CN", "Order")));
        save("portal_knowledge", "formid", "crm_order", "title", "How to");
        FormView bill = new FormView("crm_order");
        DynamicObject data = new DynamicObject("crm_order");
        data.set("id", 300L);
        bill.setModel(new DataModel(data));
        open("crm", null);
        ((Tab) view.getControl("_submaintab_")).setCurrentTab(bill.getPageId());

        // Before any team-work action, clickShare is expected to give a tip. After pageTeamWork
        // the same click opens bos_share_form for pk 300.
        click("_submaintab_", "controlKey", "clickShare");
        assertEquals(List.of("无效的单据"), view.tips);
        click("_submaintab_", "controlKey", "pageTeamWork");
        @SuppressWarnings("unchecked")
        Map<String, Object> team = (Map<String, Object>) action(view, "showTeamWork").get("data");
        assertEquals("http://h/index.html?pkId=300&formId=crm_order&appId=yzj", team.get("billLink"));
        assertEquals("Wang", team.get("creatorName"));
        assertEquals("Li", team.get("username"));
        // billName joins the entity name and the bill number with a hyphen.
        assertEquals("Order-SO1", team.get("billName"));
        click("_submaintab_", "controlKey", "clickShare");
        assertEquals("bos_share_form", view.shownForms.get(0).getFormId());
        assertEquals("300", view.shownForms.get(0).getCustomParams().get("sharePkId"));

        click("_submaintab_", "controlKey", "pageInsight");
        // The default insight form is idi_float_layer, and the account parameter ai_insight_form
        // overrides it.
        assertEquals("idi_float_layer", action(view, "showInsight").get("formId"));
        assertEquals(Map.of("entityNumber", "crm_order", "bizDataId", "300"), action(view, "showInsight").get("data"));
        DynamicObject params = new DynamicObject("parameters");
        params.set("ai_insight_form", "my_insight");
        save("dc_account", "id", "acc", "parameters", params);
        click("_submaintab_", "controlKey", "pageInsight");
        assertEquals("my_insight", action(view, "showInsight").get("formId"));

        // pageHelp sends the portal_knowledge entries for crm_order as hot questions.
        click("_submaintab_", "controlKey", "pageHelp");
        assertEquals("How to", ((List<Map<String, Object>>) action(view, "showHotQuestion").get("data")).get(0).get("title"));
        click("_submaintab_", "controlKey", "shortcutsSetting");
        assertEquals("bos_advancesetting", view.shownForms.get(1).getFormId());
        save("portal_guide", "text", "Start here");
        click("_submaintab_", "controlKey", "newGuide");
        assertEquals(1, ((List<?>) action(view, "showGuide").get("items")).size());
        // With no main view the guide is refused with a tip, which is the second tip of this test.
        view.setMainView(null);
        click("_submaintab_", "controlKey", "newGuide");
        assertEquals("只可预览新手引导。", view.tips.get(1));
    }

    @Test
    public void tabEventsReachTheMainPageAndTheClosedViews() {
        save("portal_activitymsg", "appnumber", "crm", "message", "Sale now");
        // The main page's tab count starts at 3, and beforeClosed lowers it to 2.
        main.getPageCache().put("homepage_tabap_count", "3");
        FormView bill = new FormView("crm_order");
        open("crm", null);
        // Selecting the sub tab sends the app's activity messages to the main view through
        // ThreadPools.
        plugin.tabSelected(new TabSelectEvent(view.getControl("_submaintab_")));
        ThreadPools.awaitAll();
        assertEquals(List.of("Sale now"), action(main, "showActivityMessage").get("messages"));

        // Closing a tab closes the view with that page id and sends the page id to the client.
        plugin.tabClose(new TabCloseEvent(view.getControl("_submaintab_"), List.of(bill.getPageId())));
        assertTrue(bill.closed);
        assertEquals(List.of(Map.of("pageId", bill.getPageId())), view.clientActions.get(0)[1]);
        plugin.beforeClosed(new BeforeClosedEvent(view));
        assertEquals("2", main.getPageCache().get("homepage_tabap_count"));
    }
}
