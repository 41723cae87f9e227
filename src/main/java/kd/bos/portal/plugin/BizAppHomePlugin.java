/*
 * Builds and drives an application's home page inside the portal: a navigation tree of permitted
 * app menus and light-analysis menus, a tab strip whose toolbar opens help, team work, AI insight,
 * bill sharing, the new-user guide and shortcut settings, and a panel announcing new app features.
 * afterCreateNewData loads both menu sets, and createTreeMenu with getMenuTreeNode turns them
 * level by level into TreeMenuNode trees. afterBindData pushes the user's marked menus and the
 * toolbar switches to the client. The page cache links later events to earlier ones:
 * getQingMenuArray stores "qingmenus" for treeMenuClick, showTeamWork stores TO_SHARE_FORM for
 * showShareForm, and handleAppFeature stores the feature URL for the view-feature click. Menu
 * marks persist as portal_usermarkedmenu rows keyed by user, app and menu.
 */
package kd.bos.portal.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import kd.bos.common.BaseAppParameterServiceHelper;
import kd.bos.context.RequestContext;
import kd.bos.data.collect.model.DataCollect;
import kd.bos.data.collect.service.DataCollectServiceHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.mc.LoginMCService;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.tree.TreeMenuNode;
import kd.bos.exception.KDException;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.TreeMenu;
import kd.bos.form.control.events.ClickEvent;
import kd.bos.form.control.events.TabCloseEvent;
import kd.bos.form.control.events.TabCloseListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.control.events.TreeMenuClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.inte.api.EnabledLang;
import kd.bos.lang.Lang;
import kd.bos.login.utils.ParametersUtils;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.pluginnew.CardUtils;
import kd.bos.portal.pluginnew.common.BizAppHomeAbstract;
import kd.bos.portal.util.DateUtils;
import kd.bos.portal.util.DevportalUtil;
import kd.bos.portal.util.ImageUtil;
import kd.bos.portal.util.OpenPageUtils;
import kd.bos.portal.util.PortalMessageUtils;
import kd.bos.portal.util.ShortCutUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.sysint.cache.PortalAppFeaturesCache;
import kd.bos.threads.ThreadPools;
import kd.bos.url.UrlService;
import kd.bos.util.StringUtils;

import org.apache.commons.lang.reflect.MethodUtils;

/**
 * 业务应用导航页面插件。
 * 用于描述应用导航页面的行为及属性。
 */
public class BizAppHomePlugin extends BizAppHomeAbstract implements TabSelectListener, TreeMenuClickListener, TabCloseListener {

    /**
     * Key of the tab control that holds the app's sub pages. It is the source key of toolbar
     * clicks, the target of the flag map sent in afterBindData, and the "key" value passed with
     * showHotQuestion.
     */
    public static final String SUBMAINTAB = "_submaintab_";

    /**
     * The page id with this suffix appended is the page-cache key under which handleAppFeature
     * stores the detail URL that the click handler later opens.
     */
    public static final String VIEWFEATURE = "viewfeature";//查看详情按钮控件key

    public static final String APPFEATUREFLEXPANEL = "appfeatureflexpanel";//应用特性flexpanel控件key

    /**
     * Client flag name in the tab-control metadata that switches the team-work button on or off.
     */
    public static final String SHOW_TEAM_WORK = "showTeamWork";

    /**
     * Custom show-parameter key. Its value is passed to AppMetadataCache as the app key and is
     * used to decide whether any menus load at all.
     */
    public static final String APPID = "appid";

    public static final String TITLE = "title";

    public static final String BOS_PORTAL_PLUGIN = "bos-portal-plugin";

    public static final String PICTUREFIELD = "picturefield";

    public static final String PAGE_ID = "pageId";

    public static final String QING = "&qing";

    public static final String QING_MENU_ID = "qingMenuId";

    public static final String QING_MENU_NAME = "qingMenuName";

    public static final String IMAGE_URL = "imageUrl";

    public static final String PARENT_ID = "parentId";

    /**
     * Client flag name for the AI-insight button. afterBindData always sets it, to false by
     * default.
     */
    public static final String SHOW_INSIGHT = "showInsight";

    public static final String IS_ENABLE_AI_INSIGHT = "is_enable_ai_insight";

    /**
     * Parameter in a tab-toolbar click event that names which toolbar button was pressed.
     */
    public static final String CONTROL_KEY = "controlKey";

    /**
     * Key of the app's main tab. When it is the current tab there is no bill or list view to take
     * context from.
     */
    public static final String APPMIANTAB = "appmiantab";

    /**
     * Custom parameter a sub view may carry to name its bill form. When it is absent, the view's
     * own form id is used.
     */
    public static final String BILL_FORM_ID = "billFormId";

    public static final String BILL_NAME = "billName";

    public static final String USERNAME = "username";

    public static final String TYPE_NAME = "typeName";

    /**
     * Page-cache key holding the JSON share data that showTeamWork writes and showShareForm reads.
     */
    public static final String TO_SHARE_FORM = "toShareForm";

    public static final String SHARE_FORM_ID = "shareFormId";

    public static final String SHARE_PK_ID = "sharePkId";

    public static final String SHARE_BILL_NAME = "shareBillName";

    /**
     * Key of the floating menu control whose top offset updateFloatMenuUi moves.
     */
    public static final String FLOATMENU = "floatmenu";

    private static final String TEAM_WORK_KEY = "KINGDEE_TEAM_WORK_KEY";

    /**
     * 注册监听器。
     *
     * @param e 事件对象，绑定当前操作数据的事件参数包。
     */
    @Override
    public void registerListener(EventObject e) {
        // Node clicks on the navigation bar go to treeMenuClick. Tab selection, tab clicks and tab
        // closing on the sub tab strip go to tabSelected, click and tabClose.
        TreeMenu navigationBar = getView().getControl("navigationbar");
        navigationBar.addTreeMenuClickListener(this);
        Tab apptabs = getView().getControl(SUBMAINTAB);
        apptabs.addTabSelectListener(this);
        apptabs.addClickListener(this);
        this.addClickListeners(new String[]{"navigationbar"});
        super.registerListener(e);
        this.addItemClickListeners(new String[]{"toolbarap"});
        apptabs.addTabCloseListener(this);
        //查看详情按钮监听
        this.addClickListeners(new String[]{VIEWFEATURE});
        //关闭按钮监听
        this.addClickListeners(new String[]{"closeAppFeature"});
    }


    /**
     * 新建数据事件。
     *
     * @param e 行为属性参数，用于获取页面行为事件中使用到的属性参数。
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // 注册clientCallBack
        getView().addClientCallBack("handleAppFeature");
        //隐藏应用特性的flexpanel
        getView().setVisible(false, APPFEATUREFLEXPANEL);
        //获取应用菜单
        JSONArray menus = getMenuArray();
        //获取轻分析菜单
        JSONArray qingMenus = getQingMenuArray();
        // getQingMenuArray has already cached the light-analysis menus in the page cache, which
        // treeMenuClick needs later. If both lists are null or empty, no nodes are added to the
        // navigation bar.
        if (null != menus && !menus.isEmpty()) {
            if (null != qingMenus && !qingMenus.isEmpty()) {
                // 轻分析菜单+应用菜单
                renderNavigation(menus, qingMenus);
            } else {
                //仅应用菜单
                renderNavigation(menus, null);
            }
        } else {
            //应用菜单为空时，仅在有轻分析菜单时渲染
            if (null != qingMenus && !qingMenus.isEmpty()) {
                // Reached with an empty but non-null app menu list. getMenuArray returns null only
                // for a blank app id, and getQingMenuArray then returns null as well, so this
                // branch never runs.
                renderNavigation(menus, qingMenus);
            }
        }
    }

    /**
     * 绑定数据事件。
     *
     * @param e 行为属性参数，用于获取页面行为事件中使用到的属性参数。
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The user id string is parsed to a long, both for the marked-menu query here and for the
        // portal_usermarkedmenu rows saved in click.
        String userIdStr = RequestContext.get().getUserId();
        long userId = Long.parseLong(userIdStr);
        String appNum = this.getView().getFormShowParameter().getAppId();
        //获取该用户该应用下所有的收藏菜单
        List<String> markedMenuList = this.loadUserMarkedMenus(userId, appNum);
        // Marked menus are pushed only when the tree control exists. With no rows or a failed
        // query the list is empty, so nothing shows as marked.
        TreeMenu treeMenu = (TreeMenu) getControl("navigationbar");
        if (treeMenu != null)
            treeMenu.setTreeMenusMarked(markedMenuList);


        /******************是否展示帮助中心标签参数****************/
        Map<String, Object> map = new HashMap<>();
        // Help shows when the knowledge_search parameter is missing or its text parses as true.
        // The text "false", or any other text, hides it.
        Object isSearch = BaseAppParameterServiceHelper.getParameterFromCache("knowledge_search");
        if (null == isSearch || Boolean.parseBoolean(isSearch.toString()))
            map.put("showHelp", Boolean.TRUE);
        /******************是否展示帮助中心标签参数****************/


        //根据数据中心公共参数决定是否展示团队协作和AI洞察入口
        Account currentCenter = AccountUtils.getAccountById(RequestContext.get().getAccountId());
        // Common parameters of the current data center decide whether the team-work and AI-insight
        // buttons appear. A null map leaves both off.
        Map<String, Object> params = ParametersUtils.getCommonParameters(currentCenter);
        //默认不展示
        map.put(SHOW_TEAM_WORK, false);
        map.put(SHOW_INSIGHT, false);
        if (params != null) {

            // Only a real Boolean true turns team work on. A String "true" stored under the key is
            // not a Boolean and leaves it hidden.
            if (params.get("is_enable_team_work") instanceof Boolean && (Boolean) params.get("is_enable_team_work"))
                map.put(SHOW_TEAM_WORK, true);
            // 数据中心参数【is_enable_ai_insight】不存在（为空）或者为 true 时展示AI洞察

            if (params.get(IS_ENABLE_AI_INSIGHT) == null
                    || (params.get(IS_ENABLE_AI_INSIGHT) instanceof Boolean && (Boolean) params.get(IS_ENABLE_AI_INSIGHT))) {
                map.put(SHOW_INSIGHT, true);
            }
        }
        // Runs after the data-center check, so for the ssc app it hides insight even when the
        // parameter enabled it. Any failure while reading the show parameter is only logged.
        try {
            // ssc应用不展示AI洞察功能入口
            if (this.getView().getFormShowParameter() != null
                    && StringUtils.isNotEmpty(this.getView().getFormShowParameter().getAppId())
                    && "ssc".equals(this.getView().getFormShowParameter().getAppId())) {

                map.put(SHOW_INSIGHT, false);
            }
        } catch (Exception ex) {
            logger.error(ex);
        }
        // 如果是业务单据首页，需要隐藏导航栏
        String parentFormId = this.getView().getFormShowParameter().getParentFormId();
        // A parent form of home_page means this page is embedded in the bill home page. The
        // navigation is then hidden, and updateFloatMenuUi moves the floating menu under the same
        // condition.
        if ("home_page".equals(parentFormId)) {
            map.put("hideNav", Boolean.TRUE);
        }
        // All flags (showHelp, showTeamWork, showInsight, hideNav) go to the client in one
        // metadata update of the sub tab control.
        this.getView().updateControlMetadata(SUBMAINTAB, map);

        updateFloatMenuUi();
    }


    /**
     * 如果是业务单据首页：需要调整浮动菜单与上边tab栏的距离
     */
    private void updateFloatMenuUi() {
        // Checks the same home_page parent as afterBindData, so the floating menu moves only when
        // the navigation is hidden. The offset is sent as the string "58".
        String parentFormId = this.getView().getFormShowParameter().getParentFormId();
        if ("home_page".equals(parentFormId)) {
            Map<String, Object> floatMap = new HashMap<>();
            floatMap.put("top", "58");
            this.getView().updateControlMetadata(FLOATMENU, floatMap);
        }
    }


    /**
     * 客户端回发事件。
     *
     * @param e 行为属性参数，用于获取页面行为事件中使用到的属性参数。
     */
    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        // "helpInfo_article" and "helpInfo_course" both end in knowledgeSearch, because
        // getHelpInfo calls it whatever title it gets. handleAppFeature is the callback registered
        // in afterCreateNewData.
        if ("helpInfo_article".equals(e.getName())) {
            getHelpInfo("article");
        } else {
            if ("helpInfo_course".equals(e.getName())) {
                getHelpInfo("course");
            } else if ("handleAppFeature".equals(e.getName())) {
                handleAppFeature();
            }
        }
    }


    /**
     * 处理产品应用特性
     */
    private void handleAppFeature() {
        // Any failure, such as an app that cannot be resolved, is logged. The feature panel then
        // stays hidden, as afterCreateNewData left it.
        try {
            FormShowParameter showParameter = getView().getFormShowParameter();
            // When the app id custom parameter is empty, the app is found from the form's entity
            // type through BizAppServiceHelp.
            String appId = (String) showParameter.getCustomParam(APPID);
            String formId = showParameter.getFormId();
            if (kd.bos.dataentity.utils.StringUtils.isEmpty(appId)) {
                String entityTypeId = showParameter.getFormConfig().getEntityTypeId();
                appId = BizAppServiceHelp.getAppIdByFormNum(entityTypeId);
            }
            AppInfo app = AppMetadataCache.getAppInfo(appId);
            String appNumber = app.getNumber();
            //获取用户ID
            Long userID = Long.valueOf(RequestContext.get().getUserId());
            //判断该用户是否看过该应用下的新特性
            PortalAppFeaturesCache portalAppFeaturesCache = new PortalAppFeaturesCache();
            // A true flag means the user has not yet seen this app's current features.
            // closeAppFeature later stores it as false.
            boolean flag = portalAppFeaturesCache.getUserAppFeatureFlag(userID, appNumber);
            if (flag) {
                //如果没看过，根据应用编码去获取新特性id及其对应的url
                Map<String, String> appFeature = portalAppFeaturesCache.getAppFeatrue(appNumber);
                String featureId = appFeature.get("id");
                String url = appFeature.get("url");
                String title = appFeature.get("title");
                //设置flexpanel标题
                Label label = getView().getControl("featuretitle");
                label.setText(title);
                // The URL is keyed by this page's id so that the view-feature click on the same
                // page can open it after the panel closes.
                getPageCache().put(getView().getPageId() + VIEWFEATURE, url);
                //显示新特性面板
                getView().setVisible(true, APPFEATUREFLEXPANEL);

                //数据采集
                Map<String, String> cusMap = new HashMap<>();
                cusMap.put("NewFeatures_id", featureId);
                // The data-collection call runs on a thread pool so the client callback does not
                // wait for it. The lambda captures the app number, form id and feature-id map
                // built here.
                ThreadPools.executeOnce("newFeaturesDataCollect", () -> newFeaturesDataCollect("NewFeatures_view", appNumber, formId, cusMap));
            }
        } catch (Exception ex) {
            logger.error("handleAppFeature error", ex);
        }
    }

    /**
     * 应用新特性数据采集
     *
     * @param eventName 事件名称
     * @param appId     应用编码
     * @param formId    表单标识
     * @param cusMap    自定义采集数据
     */
    private void newFeaturesDataCollect(String eventName, String appId, String formId, Map<String, String> cusMap) {
        // The record carries the app number in its app id field, fixed project and store ids, the
        // event name and a creation time taken when the record is built. Failures in addData are
        // logged and not rethrown.
        DataCollect data = new DataCollect();
        data.setAppId(appId);
        data.setFormId(formId);
        data.setProjectId("cosmic");
        data.setStoreId("server_beacon");
        data.setEventName(eventName);
        data.setCreatTime(new Date());
        data.setCusData(cusMap);
        try {
            DataCollectServiceHelper.addData(data, getView());
        } catch (Exception ex) {
            logger.error("newFeaturesDataCollect error", ex);
        }
    }

    /**
     * 控件的click事件，重写父方法。
     *
     * @param evt
     */
    public void click(EventObject evt) {
        // Non-ClickEvent events are ignored. For click events the source control's key selects the
        // handler.
        if (evt instanceof ClickEvent) {
            ClickEvent clickEvent = (ClickEvent) evt;
            Map<String, Object> paramsMap = clickEvent.getParamsMap();
            Control c = (Control) evt.getSource();
            String clickKey = c.getKey();

            // Tab-toolbar buttons all arrive as clicks on the sub tab control. The CONTROL_KEY
            // parameter tells them apart, and unknown values do nothing.
            if (SUBMAINTAB.equals(clickKey) && paramsMap != null) {
                Object controlKey = paramsMap.get(CONTROL_KEY);
                if ("pageHelp".equals(controlKey)) {
                    //帮助中心
                    getHelpInfo("knowledge");
                } else if ("pageTeamWork".equals(controlKey)) {
                    //团队协作
                    this.showTeamWork();
                } else if ("pageInsight".equals(controlKey)) {
                    //AI洞察
                    this.showInsight();
                } else if ("clickShare".equals(controlKey)) {
                    //单据分享
                    this.showShareForm();
                } else if ("newGuide".equals(controlKey)) {
                    //预览新手引导
                    IFormView view = getView().getMainView();
                    // The guide is previewed only with a main view present. Its data comes from
                    // MainPagePlugin for the main view and goes to the client as a showGuide
                    // action. Without a main view a tip is shown instead.
                    if (view != null) {
                        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
                        Map<String, Object> guideItems = MainPagePlugin.getHomepageGuideData(getView().getMainView());
                        proxy.addAction("showGuide", guideItems);
                    } else {
                        getView().showTipNotification(ResManager.loadKDString("只可预览新手引导。", "BizAppHomePlugin_18", "bos-portal-plugin", new Object[0]));
                    }
                } else if ("shortcutsSetting".equals(controlKey)) {
                    //快捷入口设置
                    ShortCutUtils.showAdvancesetting(this.getView());
                }
            }
            // This chain is checked apart from the tab branch above. Any click whose params hold
            // isMark, other than the two feature buttons, is treated as a mark or unmark of a
            // menu.
            if (VIEWFEATURE.equals(clickKey)) {
                //查看详情跳转
                String viewfeature_url = getPageCache().get(getView().getPageId() + VIEWFEATURE);
                try {
                    //关闭flexpanel
                    this.closeAppFeature(VIEWFEATURE);
                    getView().openUrl(viewfeature_url);
                } catch (Exception ex) {
                    logger.error("新特性跳转链接异常:" + viewfeature_url, ex);
                }
            } else if ("closeappfeature".equals(clickKey)) {
                //关闭新特性
                this.closeAppFeature("closeappfeature");
            } else if (paramsMap != null && paramsMap.get("isMark") != null) {
                //菜单收藏/取消收藏
                boolean isMark = (Boolean) paramsMap.get("isMark");
                String menuId = paramsMap.get("menuId") == null ? null : paramsMap.get("menuId").toString();

                // Ids ending in "#hpce" are the help-center menus that createTreeMenu puts last in
                // the top level. They can never be marked.
                if (menuId != null && menuId.endsWith("#hpce")) {
                    getView().showTipNotification(ResManager.loadKDString("帮助中心菜单不允许设置为常用菜单。", "BizAppHomePlugin_0", "bos-portal-plugin", new Object[0]));

                    logger.info("菜单ID为" + menuId + "的菜单不允许设为收藏菜单");

                    return;
                }
                String userIdStr = RequestContext.get().getUserId();
                long userId = Long.parseLong(userIdStr);
                String appNum = this.getView().getFormShowParameter().getAppId();
                //获取该用户该应用下所有的收藏菜单
                List<String> markedMenuList = this.loadUserMarkedMenus(userId, appNum);

                try {
                    if (isMark) {
                        //判断是否已收藏：无则收藏，有则跳过
                        if (!markedMenuList.contains(menuId)) {
                            //新增操作
                            DynamicObject objForSave = BusinessDataServiceHelper.newDynamicObject("portal_usermarkedmenu");
                            objForSave.set("user", userId);
                            objForSave.set("bizapp", appNum);
                            objForSave.set("menu", menuId);
                            objForSave.set("createtime", TimeServiceHelper.now());

                            SaveServiceHelper.save(new DynamicObject[]{objForSave});

                            markedMenuList.add(menuId);
                            this.getView().showSuccessNotification(ResManager.loadKDString("收藏成功", "BizAppHomePlugin_1", "bos-portal-plugin", new Object[0]));
                        }
                    } else {
                        //删除操作
                        DeleteServiceHelper.delete("portal_usermarkedmenu", new QFilter[]{new QFilter("user", "=", userId), new QFilter("menu", "=", menuId)});
                        markedMenuList.remove(menuId);
                        this.getView().showSuccessNotification(ResManager.loadKDString("取消收藏", "BizAppHomePlugin_2", "bos-portal-plugin", new Object[0]));
                    }
                } catch (Exception ex) {
                    logger.error("收藏/取消收藏有误", ex);
                    this.getView().showErrorNotification(ResManager.loadKDString("收藏/取消收藏有误", "BizAppHomePlugin_3", "bos-portal-plugin", new Object[0]));
                }

                // The tree is refreshed from the in-memory list even after a failure. The list is
                // changed only after the save or delete returns, so it still matches the database.
                TreeMenu treeMenu = (TreeMenu) getControl("navigationbar");
                treeMenu.setTreeMenusMarked(markedMenuList);
            }


        }
    }

    /**
     * 显示单据分享面板
     */
    private void showShareForm() {
        // The share data exists only after showTeamWork has loaded a saved bill on this page.
        // Before that the cache is blank and a tip is shown.
        String shareFormStr = this.getPageCache().get(TO_SHARE_FORM);
        if (kd.bos.dataentity.utils.StringUtils.isBlank(shareFormStr)) {
            getView().showTipNotification(ResManager.loadKDString("无效的单据", "BizAppHomePlugin_14", "bos-portal-plugin", new Object[0]));
        } else {
            // The cached map (shareFormId, sharePkId, shareBillName) becomes the custom parameters
            // of the modal bos_share_form dialog.
            Map<String, Object> shareForm = (Map<String, Object>) SerializationUtils.fromJsonString(shareFormStr, Map.class);
            FormShowParameter fsp = new FormShowParameter();
            fsp.setFormId("bos_share_form");
            fsp.getOpenStyle().setShowType(ShowType.Modal);
            fsp.setCustomParams(shareForm);
            getView().showForm(fsp);
        }
    }


    /**
     * 显示团队协作
     */
    private void showTeamWork() {
        //先获取用户当前所在tab页的billFormId
        Tab apptabs = getView().getControl(SUBMAINTAB);
        // parseResult collects everything the client's team-work panel receives. If the tab
        // control is missing, an empty map is still sent.
        Map<String, Object> parseResult = new HashMap<>(8);
        if (apptabs != null) {
            String billFormId = null;
            // The current tab key is the page id of the sub view shown in that tab.
            // getViewNoPlugin uses it to fetch that view.
            String currentTab = apptabs.getCurrentTab();
            String bizDataId = null;
            // The app id comes from a JVM system property. It ends up in the bill link and in the
            // panel data.
            String appId = System.getProperty("YZJAppID");
            String domainUrl = UrlService.getDomainContextUrl();
            // A trailing slash is dropped so the link below has one slash before index.html, for
            // example "ctx/" becomes "ctx".
            if (StringUtils.isNotEmpty(domainUrl) && domainUrl.endsWith("/")) {
                domainUrl = domainUrl.substring(0, domainUrl.length() - 1);
            }
            // authCode joins the bill pk, the creation time in milliseconds and the creator's
            // master id. For example pk 1001, time 5000 and creator 42 give "1001500042". Without
            // a bill id, the form id and data-center id are used instead.
            StringBuilder authCode = new StringBuilder();
            // On the main tab the form id is the tab key itself, so the fallback below uses
            // "appmiantab" plus the data-center id.
            if (APPMIANTAB.equals(currentTab)) {
                billFormId = currentTab;
            } else {
                IFormView view = getView().getViewNoPlugin(currentTab);
                if (view == null) {
                    return;
                }
                // A list view gives only its bill form id. No bill name, pk, link or share data is
                // built for it.
                if (view instanceof ListView) {
                    billFormId = ((ListView) view).getBillFormId();
                } else {
                    billFormId = (String) view.getFormShowParameter().getCustomParams().get(BILL_FORM_ID);
                    if (billFormId == null) {
                        billFormId = view.getFormShowParameter().getFormId();
                    }
                    // 获取单据显示名称
                    MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(billFormId);
                    if (mainEntityType != null && mainEntityType.getDisplayName() != null && kd.bos.dataentity.utils.StringUtils.isNotEmpty(mainEntityType.getDisplayName().getLocaleValue())) {
                        parseResult.put(BILL_NAME, mainEntityType.getDisplayName().getLocaleValue());
                    }
                    // 获取单据id
                    Object pkId = null;
                    try {
                        pkId = view.getModel().getDataEntity().getPkValue();
                    } catch (KDException ex) {
                        logger.info("BizAppHomePlugin--showTeamWork getpkid error");
                    }
                    // A pk of "0" is treated as no saved bill, the same as a null pk, so the
                    // form-level fallback applies.
                    if (pkId != null && !"0".equals(pkId.toString())) {
                        bizDataId = pkId.toString();
                        // 编码引入单据id
                        authCode.append(bizDataId);
                        //载入数据
                        DynamicObject obj = null;
                        // If loading fails, bizDataId is cleared, so no link is built and the
                        // form-id fallback runs. authCode already holds the pk, and the fallback
                        // appends form and data-center ids after it.
                        try {
                            obj = BusinessDataServiceHelper.loadSingle(bizDataId, billFormId);
                        } catch (KDException ex) {
                            logger.info(String.format("BizAppHomePlugin--showTeamWork loaddata error, pkid:%s, formId:%s",
                                    bizDataId, billFormId));
                            bizDataId = null;
                        }

                        if (obj != null) {
                            String billno = null;
                            DynamicPropertyCollection property = obj.getDataEntityType().getProperties();
                            //获取创建时间
                            if (property.containsKey("createtime")) {
                                Date createTime = obj.getDate("createtime");
                                if (createTime != null) {
                                    // 编码引入创建时间戳
                                    authCode.append(createTime.getTime());
                                    parseResult.put("createDate", DateUtils.formatDate(createTime, "yyyyMMdd"));
                                    parseResult.put("createTime", DateUtils.formatDate(createTime, "HHmmss"));
                                }
                            }
                            // 单据编码
                            if (property.containsKey("billno")) {
                                billno = obj.getString("billno");
                            }
                            //获取创建人信息
                            if (property.containsKey("creator")) {
                                DynamicObject creator = obj.getDynamicObject("creator");
                                if (creator != null) {
                                    // 编码引入创建人id
                                    authCode.append(creator.get("masterid"));
                                    parseResult.put("creatorId", creator.get("masterid"));
                                    // The creator's name is taken in the zh_CN locale only.
                                    // USERNAME is overwritten below by the current user's name,
                                    // while creatorName keeps the creator's.
                                    OrmLocaleValue nameLocalVal = (OrmLocaleValue) creator.get("name");
                                    String name = nameLocalVal.get("zh_CN");
                                    parseResult.put(USERNAME, name);
                                    parseResult.put("creatorName", name);
                                }
                            }
                            if (StringUtils.isNotEmpty(billno)) {
                                // When the display name was found, the bill name becomes
                                // "name-billno"; otherwise it is the billno alone.
                                parseResult.put(BILL_NAME, parseResult.get(BILL_NAME) == null ? billno : parseResult.get(BILL_NAME) + "-" + billno);
                            }
                            // 缓存分享所需单据信息
                            Map<String, Object> data = new HashMap<>(16);
                            data.put(SHARE_PK_ID, bizDataId);
                            data.put(SHARE_FORM_ID, billFormId);
                            data.put(SHARE_BILL_NAME, parseResult.get(BILL_NAME));
                            this.getPageCache().put(TO_SHARE_FORM, SerializationUtils.toJsonString(data));

                        }
                        //生成单据链接
                        if (bizDataId != null) {
                            parseResult.put("billLink", domainUrl + "/index.html?pkId=" + bizDataId + "&formId=" + billFormId + "&appId=" + appId);
                        }

                    }
                }
                // Covers list views whose bill form id is null, so the fallback below never joins
                // a null form id.
                if (billFormId == null) {
                    billFormId = view.getFormShowParameter().getFormId();
                }
            }

            // 获取用户数据
            String dataCenterId = RequestContext.get().getAccountId();
            List<Long> userIds = new ArrayList<>(1);
            userIds.add(Long.parseLong(RequestContext.get().getUserId()));
            // Only the current user is queried. The first returned row supplies id, eid, name and
            // the avatar URL below.
            List<Map<String, Object>> userInfoList = UserServiceHelper.get(userIds, new String[]{"id", "eid", "username", PICTUREFIELD, "name"}, null);

            //如果无单据id，使用表单标识+数据中心id
            if (kd.bos.dataentity.utils.StringUtils.isEmpty(bizDataId) || "0".equals(bizDataId)) {
                bizDataId = billFormId;
                StringBuilder temp = new StringBuilder(billFormId).append(dataCenterId);
                // 编码引入数据中心id
                authCode.append(temp);
            }
            //存放参数
            parseResult.put("bizDataId", bizDataId);
            parseResult.put("dataCenterId", dataCenterId);
            parseResult.put("oid", RequestContext.get().getUserOpenId());
            parseResult.put("appId", appId);
            if (userInfoList != null && userInfoList.size() > 0) {
                parseResult.put("userId", userInfoList.get(0).get("id"));
                parseResult.put("eid", userInfoList.get(0).get("eid"));
                OrmLocaleValue nameLocalVal = (OrmLocaleValue) userInfoList.get(0).get("name");
                String userName = nameLocalVal.get("zh_CN");
                parseResult.put(USERNAME, userName);
                // 获取当前用户头像URL
                String imageUrl = ImageUtil.getCurrentUserAvatarPath(true);
                parseResult.put(PICTUREFIELD, imageUrl);
            }
            // The StringBuilder itself is stored, not its string, so the value is whatever the
            // serializer makes of a StringBuilder.
            parseResult.put("authCode", authCode);
        }
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        Map<String, Object> params = new HashMap<>();
        params.put(PAGE_ID, getView().getPageId());
        params.put("data", parseResult);
        proxy.addAction("showTeamWork", params);
    }

    /**
     * 显示AI洞察
     */
    private void showInsight() {
        //先获取用户当前所在tab页的billFormId
        Tab apptabs = getView().getControl(SUBMAINTAB);
        // result carries entityNumber and bizDataId. Both stay null on the main tab, when the tab
        // control is missing, and for a list view's pk.
        Map<String, Object> params = new HashMap<>(8);
        Map<String, Object> result = new HashMap<>(8);
        String entityNumber = null;
        String bizDataId = null;

        if (apptabs != null) {
            String currentTab = apptabs.getCurrentTab();
            if (!APPMIANTAB.equals(currentTab)) {
                IFormView view = getView().getViewNoPlugin(currentTab);
                if (view == null) {
                    return;
                }
                if (view instanceof ListView) {
                    entityNumber = ((ListView) view).getBillFormId();
                } else {
                    entityNumber = (String) view.getFormShowParameter().getCustomParams().get(BILL_FORM_ID);
                    if (entityNumber == null) {
                        entityNumber = view.getFormShowParameter().getFormId();
                    }

                    // 获取单据id
                    Object pkId = null;
                    try {
                        pkId = view.getModel().getDataEntity().getPkValue();
                    } catch (KDException ex) {
                        logger.error("BizAppHomePlugin--showInsight getpkid error", ex);
                    }
                    // Unlike showTeamWork, a pk of "0" is passed on as-is. Only a null pk, or a
                    // failed read, leaves bizDataId null.
                    if (pkId != null) {
                        bizDataId = pkId.toString();
                    }
                }
            }
        }

        result.put("entityNumber", entityNumber);
        result.put("bizDataId", bizDataId);

        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        params.put(PAGE_ID, getView().getPageId());
        params.put("data", result);

        // 查询 AI 洞察入口单据标识
        Account currentCenter = AccountUtils.getAccountById(RequestContext.get().getAccountId());
        Map<String, Object> sysParams = ParametersUtils.getCommonParameters(currentCenter);
        logger.info(String.valueOf(sysParams));
        // The insight form defaults to idi_float_layer unless the data center's ai_insight_form
        // parameter names another one.
        String aiInsightForm = "idi_float_layer";
        if (sysParams != null && sysParams.get("ai_insight_form") != null) {
            aiInsightForm = sysParams.get("ai_insight_form").toString();
        }
        params.put("formId", aiInsightForm);

        proxy.addAction("showInsight", params);
    }

    /**
     * 关闭新特性面板
     */
    private void closeAppFeature(String clickName) {
        //关闭flexpanel
        getView().setVisible(false, APPFEATUREFLEXPANEL);
        // The panel is hidden before the try block, so it closes even if recording the seen flag
        // or collecting click data fails.
        try {
            // Unlike handleAppFeature, the app id is taken only from the custom parameter, with no
            // fallback through the form's entity type.
            String appId = (String) getView().getFormShowParameter().getCustomParam(APPID);
            AppInfo app = AppMetadataCache.getAppInfo(appId);
            String appNumber = app.getNumber();
            //获取用户ID
            Long userID = Long.valueOf(RequestContext.get().getUserId());
            //根据应用编号、用户id更新该用户已看过
            PortalAppFeaturesCache portalAppFeaturesCache = new PortalAppFeaturesCache();
            Date updateTime = portalAppFeaturesCache.getAppFeatureLastUpdateTime(appNumber);
            // The flag is stored as false together with the feature set's last update time from
            // the cache, so handleAppFeature stops showing the panel for this user and app.
            portalAppFeaturesCache.updateUserAppFeatureFlag(userID, appNumber, false, updateTime);

            //根据应用编码获取新特性id
            Map<String, String> appFeature = portalAppFeaturesCache.getAppFeatrue(appNumber);
            String featureId = appFeature.get("id");

            //点击时采集的数据：新特性id、点击内容
            Map<String, String> cusMap = new HashMap<>();
            cusMap.put("NewFeatures_id", featureId);
            // clicked_content records which button closed the panel: VIEWFEATURE or
            // "closeappfeature".
            cusMap.put("clicked_content", clickName);
            FormShowParameter showParameter = getView().getFormShowParameter();
            String formId = showParameter.getFormId();
            ThreadPools.executeOnce("newFeaturesClickDataCollect",
                    () -> newFeaturesDataCollect("NewFeatures_click", appNumber, formId, cusMap));
        } catch (Exception ex) {
            logger.error("关闭新特性特性面板异常:", ex);
        }
    }


    /**
     * 获得用户收藏菜单信息列表
     *
     * @param userId
     * @param appNum
     * @return
     */
    private List<String> loadUserMarkedMenus(long userId, String appNum) {
        // Always returns a non-null, mutable list, which click changes after saving or deleting.
        // No rows and a failed query both give an empty list, and a failure also shows an error
        // notification.
        List<String> markedMenuList = new ArrayList<>();
        try {
            DynamicObject[] userMarkedMenus = BusinessDataServiceHelper.load("portal_usermarkedmenu", "menu", new QFilter[]{new QFilter("user", "=", userId), new QFilter("bizapp", "=", appNum)});
            if (userMarkedMenus != null && userMarkedMenus.length > 0) {
                int length = userMarkedMenus.length;
                for (int i = 0; i < length; i++) {
                    DynamicObject userMarkedMenu = userMarkedMenus[i];
                    markedMenuList.add(userMarkedMenu.getString("menu"));
                }
                return markedMenuList;
            }
        } catch (Exception ex) {
            logger.error("查询用户收藏菜单信息有误", ex);
            this.getView().showErrorNotification(ResManager.loadKDString("查询用户收藏菜单信息有误", "BizAppHomePlugin_4", "bos-portal-plugin", new Object[0]));
        }
        return markedMenuList;
    }

    /**
     * 菜单项的节点单击事件。
     *
     * @param evt
     */
    public void treeMenuClick(TreeNodeEvent evt) {
        try {
            // Menus open only when the parent view's form is the main page form. Otherwise the
            // page is a preview and only a tip is shown. A missing parent view fails here and is
            // reported by the general catch block.
            String parentFormId = getView().getParentView().getFormShowParameter().getFormId();
            String mainPageFormId = CardUtils.getMainViewFormId(getView());
            if (!mainPageFormId.equals(parentFormId)) {
                this.getView().showTipNotification(ResManager.loadKDString("只可预览应用菜单信息", "BizAppHomePlugin_5", "bos-portal-plugin", new Object[0]));
                return;
            }
            String appID = (String) getView().getFormShowParameter().getCustomParam(APPID);

            String checkedNodeID = evt.getNodeId().toString();

            //在这里判断打开的是轻分析菜单还是应用菜单
            JSONArray qingMenus = JSONArray.parseArray(getPageCache().get("qingmenus"));
            List<String> qingMenuIds = getQingMenuIds(qingMenus);
            if (null != qingMenuIds && qingMenuIds.size() > 0 && qingMenuIds.contains(checkedNodeID)) {
                //该checkedNodeID为qingmenuid，是轻分析菜单
                if (kd.bos.dataentity.utils.StringUtils.isNotBlank(qingMenus)) {
                    for (int i = 0; i < qingMenus.size(); i++) {
                        JSONObject qingObj = qingMenus.getJSONObject(i);
                        String formNumber = qingObj.getString("formNumber");
                        String qingMenuId = qingObj.getString(QING_MENU_ID);
                        String qingMenuName = qingObj.getString(QING_MENU_NAME);
                        String formParams = qingObj.getString("formParams");
                        // 校验布局是否存在
                        FormConfig formConfig = FormMetadataCache.getFormConfig(formNumber);
                        if (formConfig == null && checkedNodeID.equals(qingMenuId)) {
                            this.getView().showTipNotification(ResManager.loadKDString("没有找到轻分析动态编码为 ", "BizAppHomePlugin_6", "bos-portal-plugin", new Object[0]) + formNumber
                                    + ResManager.loadKDString(" 的动态表单，请前往轻分析动态表单管理中维护", "BizAppHomePlugin_7", "bos-portal-plugin", new Object[0]));
                            return;
                        }
                        if (kd.bos.dataentity.utils.StringUtils.isNotBlank(qingMenuId) && checkedNodeID.equals(qingMenuId)) {
                            if (kd.bos.dataentity.utils.StringUtils.isBlank(formNumber)) {
                                this.getView().showTipNotification(ResManager.loadKDString("没有设置轻分析菜单对应的页面，请前往轻分析菜单管理中维护", "BizAppHomePlugin_8", "bos-portal-plugin", new Object[0]));
                                return;
                            }
                            Map<String, Object> map = new HashMap<>();
                            map.put("view", this.getView());
                            map.put("formnumber", formNumber);
                            map.put("parameter", formParams);
                            map.put("menuname", qingMenuName);
                            map.put("parametertype", null);
                            map.put("openType", null);
                            map.put("permItem", null);
                            // The map carries the view, form number, raw form parameters and menu
                            // name. It has no parameter type, open type or permission item, unlike
                            // app menus.
                            OpenPageUtils.openApp(appID, checkedNodeID, map, this.getView());
                        }
                    }
                }

            } else {
                //该checkedNodeID为appmenuid
                AppMenuInfo menu = AppMetadataCache.getAppMenuInfo(appID, checkedNodeID);
                if (menu == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("查询菜单信息失败", "BizAppHomePlugin_9", "bos-portal-plugin", new Object[0]));
                    return;
                }
                String formId = menu.getFormId();
                if (kd.bos.dataentity.utils.StringUtils.isBlank(formId)) {
                    this.getView().showTipNotification(ResManager.loadKDString("即将上线，敬请期待。", "BizAppHomePlugin_10", "bos-portal-plugin", new Object[0]));
                    return;
                }

                Map<String, Object> map = new HashMap<>();
                map.put("view", this.getView());
                map.put("formnumber", formId);
                map.put("parametertype", menu.getParamType());
                // The menu's stored params are parsed as a JSON object, so malformed params end in
                // the catch block and its message.
                map.put("parameter", JSONArray.parseObject(menu.getParams()));
                map.put("menuname", menu.getName());
                map.put("openType", menu.getOpenType());
                map.put("permItem", menu.getPermission());
                OpenPageUtils.openApp(appID, checkedNodeID, map, this.getView());
            }

        } catch (KDException ex) {
            String message = ex.getMessage();
            logger.error(ex);
            this.getView().showMessage("菜单关联的表单数据异常，请联系管理员。" + message);
        } catch (Exception ex) {
            logger.error(ex);
            this.getView().showMessage(ResManager.loadKDString("菜单关联的表单数据异常，请联系管理员。", "BizAppHomePlugin_17", "bos-portal-plugin", new Object[0]) + ex.getMessage());
        }
    }


    /**
     * 获取轻分析菜单的menuId List
     *
     * @param qingMenus
     * @return
     */
    private List<String> getQingMenuIds(JSONArray qingMenus) {
        // Returns an empty list for a null or blank array. Entries without a menu id are skipped.
        List<String> qingMenuIds = new LinkedList<String>();
        if (kd.bos.dataentity.utils.StringUtils.isNotBlank(qingMenus)) {
            for (int i = 0; i < qingMenus.size(); i++) {
                JSONObject qingObj = qingMenus.getJSONObject(i);
                String qingMenuId = qingObj.getString(QING_MENU_ID);
                if (kd.bos.dataentity.utils.StringUtils.isNotEmpty(qingMenuId)) {
                    qingMenuIds.add(qingMenuId);
                }
            }
            return qingMenuIds;
        } else {
            return qingMenuIds;
        }
    }


    // 获取应用菜单列表数据
    public JSONArray getMenuArray() {
        // 这个参数存放的是appid
        String appId = (String) this.getView().getFormShowParameter().getCustomParam(APPID);
        // A null or all-blank app id returns null. Otherwise getAppItems returns a non-null array,
        // which may be empty.
        if (appId != null && !"".equals(appId.trim())) {
            return getAppItems(appId);
        } else {
            return null;
        }
    }

    public JSONArray getQingMenuArray() {
        String appNumber = (String) this.getView().getFormShowParameter().getCustomParam(APPID);
        if (appNumber != null && !"".equals(appNumber.trim())) {
            AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
            // The app's internal id, not the key from the custom parameter, is what the
            // light-analysis lookup takes. Without it no light-analysis menus load.
            if (appInfo == null || appInfo.getId() == null || "".equals(appInfo.getId())) {
                return null;
            }
            JSONArray qingMenus = null;
            try {
                String appId = appInfo.getId();
                logger.info("getQingMenuArray, appid = " + appId);
                // The light-analysis helper is found by name and called by reflection. If the
                // class or method is missing, the exception is caught and null is returned.
                Class<?> qingAppMenuUtil = Class.forName("kd.bos.qing.plugin.appmenu.QingAppMenuUtil");
                String result = (String) MethodUtils.invokeStaticMethod(qingAppMenuUtil, "getAppQingMenu", appId);
                qingMenus = JSONArray.parseArray(result);
                logger.info("qingmenus：" + result);
                // Caches the menus for treeMenuClick. A null result makes this line throw, so null
                // is returned and nothing is cached.
                getPageCache().put("qingmenus", qingMenus.toJSONString());
                return qingMenus;
            } catch (Exception ex) {
                logger.error("getQingMenuArray error.", ex);
                return null;
            }
        } else {
            return null;
        }
    }

    public void renderNavigation(JSONArray menuArray, JSONArray qingArray) {
        // Falls back to the show parameter's own app id when the custom parameter is blank.
        // createTreeMenu then needs this app to exist in AppMetadataCache.
        String appId = (String) this.getView().getFormShowParameter().getCustomParam(APPID);
        if (appId == null || "".equals(appId.trim())) {
            appId = this.getView().getFormShowParameter().getAppId();
        }
        List<TreeMenuNode> nodeList = null;
        if (qingArray != null) {
            nodeList = createTreeMenu(menuArray, qingArray, appId);
        } else {
            nodeList = createTreeMenu(menuArray, null, appId);
        }
        TreeMenu navigationBar = getView().getControl("navigationbar");
        // Only the top-level nodes are added. Their children are already attached by
        // getMenuTreeNode.
        navigationBar.addNodes(nodeList);
    }

    /**
     * 获取bizApp下的所有菜单和子菜单
     *
     * @param bizAppID 应用的id。
     * @return
     */
    private JSONArray getAppItems(String bizAppID) {
        // Produces flat JSON entries with id, name, formid, imageUrl and parentId. createTreeMenu
        // later arranges them into a tree by parentId.
        JSONArray appMenu = new JSONArray();
        List<AppMenuInfo> menus = AppMetadataCache.getAppMenusInfoByAppId(bizAppID);
        if (menus == null) {
            return appMenu;
        }
        AppParam param = new AppParam();
        param.setAppId("83bfebc800003dac");
        param.setOrgId(RequestContext.get().getOrgId());
        param.setViewType("15");
        // 知识搜索参数，关闭时隐藏bas_appstarted菜单
        Object paramFlag = BaseAppParameterServiceHelper.getParameterFromCache("knowledge_search");
        // Hidden menus from CardUtils are merged with the product's black-listed menus for this
        // app into one exclusion list.
        List<String> hideMenuIdList = CardUtils.getHideMenus();
        List<String> blackMenus = CardUtils.getProductBlackMenus(bizAppID);
        if (blackMenus != null && !blackMenus.isEmpty()) {
            hideMenuIdList.addAll(blackMenus);
        }
        Iterator<AppMenuInfo> menuIterator = menus.iterator();

        while (menuIterator.hasNext()) {
            AppMenuInfo menu = menuIterator.next();
            String formId = menu.getFormId();
            String menuId = menu.getId();
            // Only a menu's own id and direct parent are checked against the list. Deeper
            // descendants of a hidden menu stay in the array, but getMenuTreeNode drops them
            // because their parent never joins the tree.
            if (!hideMenuIdList.contains(menu.getId()) && !hideMenuIdList.contains(menu.getParentId())
                    && (paramFlag == null || Boolean.parseBoolean(paramFlag.toString()) || !"bas_appstarted".equals(formId))) {

                // 灰度用户菜单仅对灰度环境下的管理员可见
                if ("gated_launch_user".equals(formId)) {
                    try {
                        boolean isAdmin = PermissionServiceHelper.isAdminUser(Long.parseLong(RequestContext.get().getUserId()));
                        if (!isAdmin) {
                            continue;
                        }

                        Boolean isGray = LoginMCService.create().getGrayEnvironmentInfo();
                        if (!isGray) {
                            continue;
                        }
                    } catch (Exception ex) {
                        logger.error(ex);
                        continue;
                    }
                }

                JSONObject obj = new JSONObject();
                obj.put("id", menuId);
                LocaleString localeName = menu.getName();

                // Menus without a name object are left out entirely, not shown with an empty
                // label.
                if (localeName != null) {

                    // Name fallback: current locale value, then the default enabled language, then
                    // zh_CN. A menu named only in zh_CN still gets a label.
                    String menuName = localeName.getLocaleValue();
                    if (kd.bos.dataentity.utils.StringUtils.isBlank(menuName)) {
                        menuName = localeName.get(getDefaultLang());
                        if (kd.bos.dataentity.utils.StringUtils.isBlank(menuName)) {
                            menuName = localeName.getLocaleValue_zh_CN();
                        }
                    }
                    obj.put("name", menuName);
                    obj.put("formid", formId);
                    obj.put(IMAGE_URL, menu.getNaviVector());
                    obj.put(PARENT_ID, menu.getParentId());
                    appMenu.add(obj);
                }
            }
        }
        return appMenu;
    }

    /**
     * 递归获取子菜单
     *
     * @param parentMenuIds  父菜单的id集合
     * @param parentMenuList 父菜单节点集合
     */
    private void getMenuTreeNode(JSONArray menus, JSONArray qingMenus, List<String> parentMenuIds,
                                 List<TreeMenuNode> parentMenuList, List<String> noPermMenuIds, boolean qingMenuExist) {

        //把当前父菜单的所有直接子菜单，包括应用菜单和轻分析菜单，添加到当前节点后面。
        List<String> menuIdsList = new ArrayList<String>();
        // Breadth-first build: each call attaches all direct children of the previous level's ids,
        // then recurses with those children as the next parents. An id already in the tree must
        // not come back as a child, or the recursion never stops.
        List<TreeMenuNode> menuNodesList = new ArrayList<TreeMenuNode>();

        //把正生成的直接子节点放入menuNodes，为下一步查找子节点服务。
        ListIterator<Object> menuNode = menus.listIterator();
        while (menuNode.hasNext()) {
            JSONObject childMenu = (JSONObject) menuNode.next();
            String parentMenuId = childMenu.getString(PARENT_ID);
            String menuId = childMenu.getString("id");
            String menuName = childMenu.getString("name");
            String imageUrl = childMenu.getString(IMAGE_URL);
            // A child is kept only if neither it nor its parent is in the no-permission list and
            // its parent was found at the previous level. A menu whose parent never reached the
            // tree is dropped with all of its descendants.
            if (!noPermMenuIds.contains(menuId) && !noPermMenuIds.contains(parentMenuId)//过滤掉没有权限的应用菜单
                    && parentMenuIds.contains(parentMenuId)) {
                // The TreeMenuNode gets the parent id, the menu's id and name, and the image URL
                // in both icon slots.
                menuNodesList.add(new TreeMenuNode(parentMenuId, menuId, menuName, imageUrl, imageUrl));
                menuIdsList.add(menuId);
            }
        }
        // Light-analysis menus attach by appMenuId, so a light-analysis node can hang under an app
        // menu at any depth. They are not checked against the no-permission list.
        if (kd.bos.dataentity.utils.StringUtils.isNotBlank(qingMenus) && qingMenuExist) {
            //把正生成的直接子节点放入menuNodes，为下一步查找子节点服务。
            ListIterator<Object> qingMenuNode = qingMenus.listIterator();
            while (qingMenuNode.hasNext()) {
                JSONObject qingMenu = (JSONObject) qingMenuNode.next();
                String qingMenuId = qingMenu.getString(QING_MENU_ID);
                String qingMenuName = qingMenu.getString(QING_MENU_NAME);
                String appMenuId = qingMenu.getString("appMenuId");
                String qingImgUrl = qingMenu.getString("imgUrl");
                if (parentMenuIds.contains(appMenuId)) {
                    menuNodesList.add(new TreeMenuNode(appMenuId, qingMenuId, qingMenuName, qingImgUrl, qingImgUrl));
                    menuIdsList.add(qingMenuId);
                }
            }
        }
        //当本次最新生成的应用和轻分析菜单为空，认为寻找菜单结束
        if (menuIdsList.isEmpty()) {
            return;
        } else {
            //否则继续在当前节点下查找菜单
            for (int i = 0; i < parentMenuList.size(); i++) {
                TreeMenuNode pNode = parentMenuList.get(i);
                DevportalUtil.buildNode(pNode, menuNodesList);
            }
            // The whole menu array is scanned again at each level, so the cost grows with depth
            // times menu count.
            getMenuTreeNode(menus, qingMenus, menuIdsList, menuNodesList, noPermMenuIds, true);
        }
    }

    /**
     * 构建界面树结构
     *
     * @param menus     应用菜单
     * @param qingMenus 轻分析菜单
     * @param appId     应用标识
     * @return
     */
    private List<TreeMenuNode> createTreeMenu(JSONArray menus, JSONArray qingMenus, String appId) {

        // 将菜单结果转换成界面展示的树
        List<TreeMenuNode> firMenuNodes = new ArrayList<TreeMenuNode>();
        // The no-permission list comes from the permission service for the current user and this
        // app's internal id. Both top-level and child filtering use it.
        List<String> noPermMenuIds = new ArrayList<String>();
        AppInfo app = AppMetadataCache.getAppInfo(appId);
        noPermMenuIds.addAll(PermissionServiceHelper.getAllNoPermMenuIdsByAppId(Long.parseLong(RequestContext.get().getUserId()), app.getId()));
        logger.info("没有权限的菜单id为：" + noPermMenuIds.toString());

        // menuList collects every permitted app-menu id and every light-analysis id, whether or
        // not it reaches the tree. It is cached below as the list of menus that may be opened.
        List<String> menuList = new ArrayList<String>(10);//可见菜单
        LinkedList<String> firMenuList = new LinkedList<String>();//一级菜单
        TreeMenuNode helpMenuNode = null;//帮助中心，需要单独放入一级菜单最后一项
        String helpMenuNodeId = "";
        //找出一级应用菜单
        ListIterator<Object> menuListIterator = menus.listIterator();//设置iterator双向
        while (menuListIterator.hasNext()) {
            JSONObject menu = (JSONObject) menuListIterator.next();
            String parentMenuId = menu.getString(PARENT_ID);
            String menuId = menu.getString("id");
            String menuName = menu.getString("name");
            String imageUrl = menu.getString(IMAGE_URL);

            if (!noPermMenuIds.contains(menuId) && !noPermMenuIds.contains(parentMenuId)) {//过滤掉没有权限的应用菜单

                //parentId为空或为应用id的，属于一级菜单
                if (kd.bos.dataentity.utils.StringUtils.isBlank(parentMenuId) || parentMenuId.equals(app.getId())) {
                    // Help-center ids ending in "#hpce" are held apart so they can be added after
                    // all other top-level nodes, light-analysis ones included.
                    if(menuId.endsWith("#hpce")){
                        helpMenuNode = new TreeMenuNode("root", menuId, menuName, imageUrl, imageUrl);
                        helpMenuNodeId = menuId;
                    }else{
                        firMenuNodes.add((new TreeMenuNode("root", menuId, menuName, imageUrl, imageUrl)));
                        firMenuList.add(menuId);
                    }
                    // Top-level entries are removed from the caller's array so getMenuTreeNode
                    // only scans candidates for deeper levels. This also changes the array that
                    // renderNavigation passed in.
                    menuListIterator.remove();
                }
                menuList.add(menuId);
            }
        }

        if (kd.bos.dataentity.utils.StringUtils.isNotBlank(qingMenus)) {
            //找出一级轻分析菜单
            ListIterator<Object> qingMenusListIterator = qingMenus.listIterator();//设置iterator双向
            while (qingMenusListIterator.hasNext()) {
                JSONObject qingObj = (JSONObject) qingMenusListIterator.next();
                String menuId = qingObj.getString(QING_MENU_ID);
                String menuName = qingObj.getString(QING_MENU_NAME);
                // When the owning app menu id is blank, the light-analysis menu has no parent and
                // becomes a top-level node.
                String appMenuId = qingObj.getString("appMenuId");
                String imgUrl = qingObj.getString("imgUrl");

                //所属应用菜单为空，就是一级菜单
                if (kd.bos.dataentity.utils.StringUtils.isBlank(appMenuId)) {
                    firMenuNodes.add(new TreeMenuNode("root", menuId, menuName, imgUrl, imgUrl));
                    firMenuList.add(menuId);
                    // Top-level light-analysis entries are removed from the caller's array too.
                    // Those left attach below app menus in getMenuTreeNode.
                    qingMenusListIterator.remove();

                }
                menuList.add(menuId);
            }
        }


        // 放入帮助中心
        if(null != helpMenuNode && kd.bos.dataentity.utils.StringUtils.isNotBlank(helpMenuNodeId)){
            if (!firMenuNodes.contains(helpMenuNode)) {
                firMenuNodes.add(helpMenuNode);
            }
            if (!firMenuList.contains(helpMenuNodeId)) {
                firMenuList.add(helpMenuNodeId);
            }

        }
        //循环遍历所有的菜单信息，为每一个父节点添加直接子菜单。
        getMenuTreeNode(menus, qingMenus, firMenuList, firMenuNodes, noPermMenuIds, true);

        //缓存可见菜单列表（只有可见菜单允许访问）
        CardUtils.setCurShowableMenuList(getPageCache(), menuList);

        return firMenuNodes;
    }

    /**
     * Decrements the main page's homepage_tabap_count, kept as a string, when this page closes.
     * For example "3" becomes "2". There is no floor, so a count of "0" becomes "-1".
     */
    public void beforeClosed(BeforeClosedEvent e) {
        IFormView mainView = this.getView().getMainView();
        if (mainView != null) {
            IPageCache mainPageCahce = mainView.getService(IPageCache.class);
            String homepage_tabap_count = mainPageCahce.get("homepage_tabap_count");
            if (homepage_tabap_count != null) {
                int count = Integer.parseInt(homepage_tabap_count);
                mainPageCahce.put("homepage_tabap_count", (count - 1) + "");
            }
        }
    }

    /**
     * Double clicks on navigation nodes do nothing. Only single clicks open menus, through
     * treeMenuClick.
     */
    public void treeMenuDoubleClick(TreeNodeEvent evt) {
    }

    public void tabSelected(TabSelectEvent event) {
        try {
            // 当前应用的pageid为：mainpageid+appsubtabid
            String appPageId = this.getView().getPageId();
            // mainpage的pageid
            IFormView mainFormView = this.getView().getMainView();
            if (mainFormView == null) {
                logger.info("BizAppHomePlugin--mainFormView is null");
                return;
            }
            String pageId = mainFormView.getPageId();//应用页面的PageId由主页面的PageId拼接生成
            // The app part is the page id minus the main page id. For example main id "abc" and
            // app page id "abcfi" give "fi". Page ids that do not contain the main id send no
            // activity message.
            if (appPageId.contains(pageId)) {
                String appNum = appPageId.replace(pageId, "");//去掉主页面的PageId，得到应用部分
                logger.info("BizAppHomePlugin--tabSelected, appNum:" + appNum);
                PortalMessageUtils.showActivityMessageAsync(pageId, appNum);
            }
        } catch (Exception ex) {
            logger.error("showActivityMessageAsync error", ex);
        }
    }

    /**
     * 打开知识搜索帮助。
     *
     * @param title
     */
    private void getHelpInfo(String title) {
        // The title is not passed on: articles, courses and the toolbar help all open the same
        // knowledge search.
        knowledgeSearch();
    }

    protected IFormView getCurrentView() {
        return getView();
    }

    /**
     * 获取当前页签表单的billFormId
     */
    protected String getBillFormId() {

        //先获取用户当前所在tab页的billFormId
        String billFormId = null;
        Tab apptabs = getView().getControl(SUBMAINTAB);
        if (apptabs != null) {
            String currentTab = apptabs.getCurrentTab();
            if (APPMIANTAB.equals(currentTab)) {
                billFormId = "";
            } else {
                IFormView view = getView().getViewNoPlugin(currentTab);
                if (view == null) {
                    return billFormId;
                }

                if (view instanceof ListView) {
                    billFormId = ((ListView) view).getBillFormId();
                } else {
                    billFormId = (String) view.getFormShowParameter().getCustomParams().get(BILL_FORM_ID);
                }
                if (billFormId == null) {
                    billFormId = view.getFormShowParameter().getFormId();
                }

            }
        }
        return billFormId;
    }

    /**
     * Sends the hot-question data and entity URL to the client, addressed to the sub tab control
     * by its key.
     */
    protected void showHotQuestion(Object result, String entityUrl) {
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(PAGE_ID, getView().getPageId());
        params.put("data", result);
        params.put("entityUrl", entityUrl);
        params.put("key", SUBMAINTAB);
        proxy.addAction("showHotQuestion", params);
    }

    public void tabClose(TabCloseEvent evt) {
        List<String> tabKeys = evt.getTabKeys();
        List<Map<String, String>> tabListClose = new ArrayList<>(10);
        // Tab keys are page ids. Every key is reported as closed, even when the session no longer
        // holds a server view for it.
        for (String tabKey : tabKeys) {
            IFormView formView = SessionManager.getCurrent().getViewNoPlugin(tabKey);
            // Each server-side view still in the session is closed before the client is told. One
            // closeWindow action then carries all the closed page ids.
            if (formView != null) {
                formView.close();
            }
            HashMap<String, String> closedTab = new HashMap<>();
            closedTab.put(PAGE_ID, tabKey);
            tabListClose.add(closedTab);
        }
        IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
        clientViewProxy.addAction("closeWindow", tabListClose);
    }

    /**
     * Returns the number of the first enabled language marked as default, or zh_CN when none is.
     * getAppItems uses it as its second choice for menu names.
     */
    private String getDefaultLang() {
        List<EnabledLang> langs = InteServiceHelper.getEnabledLang();
        for (EnabledLang el : langs) {
            if (el.getIsDefault()) {
                return el.getNumber();
            }
        }
        return Lang.zh_CN.toString();
    }

    /**
     * 显示快捷设置框
     */
    private void showAdvancesetting() {
        // Opens bos_advancesetting as a modal dialog with an empty custom-parameter map.
        Map<String, Object> params = new HashMap<>(8);
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("bos_advancesetting");
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setCustomParams(params);
        getView().showForm(fsp);
    }

}
