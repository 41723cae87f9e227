/*
 * Form plugin that sets the buttons and per-attachment flags of the form's attachment panels, and
 * opens attachments in an external reader or a WebOffice edit page. registerListener and
 * getAttachment read the form's runtime metadata and record panel keys in attachmentKey, which the
 * preview handler later walks. On data binding, the bill's status, jrx_accessoryqx permission
 * records and the current user decide whether an edit button is added. They also decide which
 * four-character "visible" string each attachment gets. Uploads by a permitted user are saved as
 * temporary attachments right away, and a successful save, submit or unsubmit invokes refresh.
 */
package com.torvilix.att;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.BillEntityType;
import kd.bos.exception.KDException;
import kd.bos.fileservice.extension.FileServiceExt;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.AttachBtnOption;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.AttachmentOperaClickEvent;
import kd.bos.form.control.events.AttachmentOperaClickListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.mservice.attachment.AttachmentType;
import kd.bos.mvc.form.helper.WebOfficeBrowserHelper;
import kd.bos.mvc.form.helper.WebOfficeBrowserParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.url.UrlService;

/*
 * 功能：文档编辑器
 */
public class CBCAttachmentPanel extends AbstractFormPlugin
        implements AttachmentOperaClickListener {

    /**
     * The logger is static, so all instances share it; in the shown code it only logs a failed URL
     * encoding in the preview path.
     */
    private static Log logger = LogFactory.getLog(CBCAttachmentPanel.class);
    //附件控件key集合
    List<String> attachmentKey = new ArrayList<>();

    /**
     * attachmentKey is filled from metadata first, so listeners go only to non-hidden attachment
     * panels; a key whose control lookup returns null is skipped.
     */
    @Override
    public void registerListener(EventObject e) {

        getAttachmentname();
        for (int i = 0; i < attachmentKey.size(); i++) {
            String key = attachmentKey.get(i);
            AttachmentPanel panel = getControl(key);
            if (panel != null) {
                //增加上传监听
                panel.addUploadListener(new UploadListener() {
                    @Override
                    public void afterUpload(UploadEvent evt) {
                        afterUploadB(evt);
                    }
                });
                panel.addOperaClickListener(this);
            }
        }
    }

    @Override
    public void attachmentOperaClick(AttachmentOperaClickEvent e) {
        // Only "preview" and "att_edit" are handled; any other operation key reaches default and
        // does nothing.
        switch (e.getOperaKey()) {
            case "preview":
                Long value = (Long) this.getModel().getValue("id");
                // A bill that has not been saved yet has id 0, so preview stops here with a
                // message.
                if (value == 0) {
                    //请先保存单据
                    this.getView().showMessage("请先保存单据");
                    return;
                }
                String realPath = null;
                // The clicked attachment is looked up by uid in every panel recorded in
                // attachmentKey, not only in the panel that raised the event, so each recorded key
                // must resolve to a control here.
                for (int i = 0; i < attachmentKey.size(); i++) {
                    String key = attachmentKey.get(i);
                    AttachmentPanel panel = getControl(key);
                    @SuppressWarnings("unchecked")
                    Map<String, Object> map = (Map<String, Object>) e.getAttachmentInfo();
                    List<Map<String, Object>> attachmentDataS = panel.getAttachmentData();
                    for (int j = 0; j < attachmentDataS.size(); j++) {
                        Map<String, Object> attachmentData = attachmentDataS.get(j);
                        // The event's attachment info must carry "uid". A match does not end the
                        // loop, so later entries and panels are still compared.
                        if (map.get("uid").equals(attachmentData.get("uid"))) {

                            // Without attPkId no download id can be built, so preview stops and
                            // asks for the attachment to be saved.
                            if (null == attachmentData.get("attPkId")) {
                                this.getView().showMessage("请先保存附件！");
                                return;
                            }
                            String domainUrl = UrlService.getDomainContextUrl();
                            // The download URL carries the attachment id, the attachment-panel
                            // type value, the caller's global session id as access_token and the
                            // UTF-8 encoded file name as wr_filename. For example, attPkId 42 and
                            // file "a b.docx" end the query with
                            // id=42&type=<value>&access_token=<session>&wr_filename=a+b.docx.
                            String downloadUrl = domainUrl + "/attachment/download.do?id="
                                    + attachmentData.get("attPkId") + "&type=" + AttachmentType.attachmentpanel.getValue();

                            String fileName = attachmentData.get("name").toString();
                            String localSessionId = RequestContext.get().getGlobalSessionId();
                            StringBuilder urlBuilder = new StringBuilder(downloadUrl);
                            urlBuilder.append("&access_token=");
                            urlBuilder.append(localSessionId);
                            urlBuilder.append("&wr_filename=");
                            urlBuilder.append(URLEncoder.encode(fileName, StandardCharsets.UTF_8));
                            String URL = urlBuilder.toString();
                            String encode = null;
                            try {
                                // The built URL is converted by the default file service extension
                                // and then URL-encoded once more, so it fits into the reader's
                                // single file parameter. If encoding throws, the error is logged
                                // and encode stays null.
                                encode = URLEncoder.encode(getFileServiceExt().getRealPath(URL), "utf-8");
                                URLDecoder.decode("8f59ebe2d003e1d4947dba6b");
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                                logger.error("URL转换异常：" + e1.getMessage());
                            }
                            // openUrl runs once for every panel entry whose uid matches the
                            // clicked attachment.
                            String path = "https://203.0.113.10:8080/web-reader/reader?file=" + encode;
                            this.getView().openUrl(path);
                        }
                    }
                }
                break;

            case "att_edit":
                // Unlike preview, edit searches only the panel that raised the click, taken from
                // the event source.
                AttachmentPanel att = (AttachmentPanel) e.getSource();
                Map<String, String> attinfo = (Map<String, String>) e.getAttachmentInfo();
                List<Map<String, Object>> atts = att.getAttachmentData();
                for (Map<String, Object> map : atts) {
                    String uid = (String) map.get("uid");
                    if (uid.equals(attinfo.get("uid"))) {
                        String url = (String) map.get("url");
                        Map<String, Object> params = new HashMap<>(16);
                        // A URL pointing at the temp-file download marks an attachment not yet
                        // saved with the bill. It gets a message and is skipped, and the loop
                        // carries on with the remaining entries.
                        if (url.contains("/tempfile/download.do?configKey")) {//未保存的附件类型url


                            this.getView().showMessage("请先保存单据");

                            continue;
                        }
                        // getMcConfig throws when this system property is not set, so edit
                        // requires fileserver.checkauth.enable to exist. Only the exact string
                        // "true" selects the authenticated path below.
                        String authencode = getMcConfig("fileserver.checkauth.enable", false);
                        Long attid = null;
                        if ("true".equals(authencode)) {
                            try {
                                // In the authenticated path, attPkId becomes a Long and is used to
                                // fetch that bos_attachment row's FFileId. The file id is resolved
                                // to a real path, "?v=1" is stripped, and the UTF-8 encoded result
                                // replaces url. If no row matches, url keeps its original value.
                                attid = Long.parseLong(map.get("attPkId").toString());
                                DynamicObject attachobj = QueryServiceHelper.queryOne("bos_attachment", "FFileId", new QFilter[]{new QFilter("id", "=", attid)});
                                if (attachobj != null) {
                                    Object fileId = attachobj.get("FFileId");
                                    String path = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(fileId.toString());
                                    url = URLEncoder.encode(removeUrlVersion(path + ""), "UTF-8");
                                }
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                                throw new KDException("获取附件路径为空,请检查！");
                            }
                        }
                        //构造 url，打开 webOffice 的附件编辑页面
                        WebOfficeBrowserParam browserParam = new WebOfficeBrowserParam("jrx_attachmentedit");
                        // The WebOffice page of form jrx_attachmentedit receives the type
                        // "attachment", the attachment's display name, and this view's page id as
                        // parentId.
                        params.put("type", "attachment");
                        String name = (String) map.get("name");
                        params.put("name", name);
                        params.put("parentId", getView().getPageId());

                        if (!"true".equals(authencode)) {
                            // Without auth checking, the url must contain
                            // "/attachment/download.do?path=/". Only the text after that marker is
                            // passed on, e.g. ".../attachment/download.do?path=/docs/a.docx"
                            // yields "docs/a.docx".
                            String[] partUrl = url.split("/attachment/download\\.do\\?path=/");
                            params.put("url", partUrl[1]);
                        } else {
                            params.put("url", url);

                        }
                        browserParam.setParams(params);
                        String browserUrl = WebOfficeBrowserHelper.buildUrl(browserParam);
                        this.getView().openUrl(browserUrl);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Looks up the default file service extension on every call; preview uses it to turn its
     * download URL into a real path.
     */
    public FileServiceExt getFileServiceExt() {
        return FileServiceExtFactory.getDefaultFileServiceExt();
    }


    @Override
    public void afterBindData(EventObject e) {
        // getAttachment runs first, so for jrx_contractinfo the flags set below overwrite the ones
        // it chose, while the buttons it added stay.
        getAttachment();
        //合同信息提交后的附件添加编辑功能
        String entityId = this.getView().getEntityId();
        // For jrx_contractinfo, every attachment in a non-empty attachment panel gets "0101". In
        // the flag order used throughout this class (preview, download, delete, rename), that
        // means no preview, download allowed, no delete, rename allowed.
        if (entityId.equals("jrx_contractinfo")) {

            String id = MetadataDao.getIdByNumber(this.getView().getEntityId(), MetaCategory.Form);
            FormMetadata formMeta = (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
            List<ControlAp<?>> items = formMeta.getItems();
            for (ControlAp<?> item : items) {
                String key = item.getKey();
                // Items are matched by their metadata type, and getControl may still return null
                // for such an item, which is then skipped.
                if (item instanceof AttachmentPanelAp) {
                    AttachmentPanel panel = this.getControl(key);
                    if (panel != null) {
                        if (panel.getAttachmentData() != null) {
                            if (panel.getAttachmentData().size() > 0) {
                                List<Map<String, Object>> attachmentData = panel.getAttachmentData();
                                //遍历所有的key attachKey attachmentData
                                //循环遍历
                                for (Map<String, Object> attachmentMap : attachmentData) {
                                    //预览
                                    String visiablePreview = "0";
                                    //下载
                                    String visiableDownload = "1";
                                    //删除
                                    String visiableDelete = "0";
                                    //重命名
                                    String visiableRename = "1";
                                    attachmentMap.put("visible", visiablePreview + visiableDownload + visiableDelete + visiableRename);
                                }
                                // The modified list is sent to the client as the panel's "data"
                                // property, carrying the new visible strings to the page.
                                IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
                                clientViewProxy.setEntryProperty(item.getKey(), "data", attachmentData);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * For every attachment panel that holds attachments, decides which buttons the panel shows and
     * sets the visible flags of each attachment. It then records the key of every attachment
     * panel, hidden or not, in attachmentKey. Panels without attachments get no buttons or flags
     * but are still recorded.
     */
    private void getAttachment() {

        String id = MetadataDao.getIdByNumber(this.getView().getEntityId(), MetaCategory.Form);
        FormMetadata formMeta = (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
        List<ControlAp<?>> items = formMeta.getItems();
        for (ControlAp<?> item : items) {
            LocaleString attachName = item.getName();
            String name = attachName.getLocaleValue();
            String key = item.getKey();
            String entityId = this.getView().getEntityId();
            if (item instanceof AttachmentPanelAp) {
                AttachmentPanel panel = this.getControl(key);
                if (panel != null) {
                    if (panel.getAttachmentData() != null) {
                        if (panel.getAttachmentData().size() > 0) {
                            // Preview is always the first button, so a list size of 1 further down
                            // means edit has not been added yet.
                            List<AttachBtnOption> btns = new ArrayList<>();
                            //预览
                            btns.add(new AttachBtnOption("preview", new LocaleString("预览")));
                            FormShowParameter parameter = getView().getFormShowParameter();
                            Object billstatus = null;
                            String billstatusString = "";
                            // The status field depends on the model type: base data uses "status",
                            // bills use "billstatus". Any other model type throws, but only once a
                            // panel with attachments is reached.
                            String modelType = formMeta.getModelType();
                            //某些不可编辑，某些可以编辑
                            //基础数据
                            if ("BaseFormModel".equals(modelType)) {
                                billstatus = getModel().getValue("status");
                                billstatusString = "status";
                            } else if ("BillFormModel".equals(modelType)) {//单据数据
                                billstatus = getModel().getValue("billstatus");
                                billstatusString = "billstatus";
                            } else {
                                throw new KDException("未获取单据状态！");
                            }
                            //是否具有附件的权限
                            if (isTruePermission(entityId, billstatus, billstatusString)) {
                                if (isAttachmentVisible(billstatus)) {
                                    //编辑
                                    btns.add(new AttachBtnOption("att_edit", new LocaleString("编辑")));
                                    List<Map<String, Object>> attachmentData = panel.getAttachmentData();
                                    //遍历所有的key attachKey attachmentData
                                    //循环遍历
                                    for (Map<String, Object> attachmentMap : attachmentData) {
                                        //预览
                                        String visiablePreview = "0";
                                        //下载
                                        String visiableDownload = "1";
                                        //删除
                                        String visiableDelete = "0";
                                        //重命名
                                        String visiableRename = "1";
                                        attachmentMap.put("visible", visiablePreview + visiableDownload + visiableDelete + visiableRename);
                                    }
                                    IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
                                    clientViewProxy.setEntryProperty(item.getKey(), "data", attachmentData);
                                } else {
                                    //下载,预览
                                    List<Map<String, Object>> attachmentData = panel.getAttachmentData();
                                    //遍历所有的key attachKey attachmentData
                                    //循环遍历
                                    for (Map<String, Object> attachmentMap : attachmentData) {
                                        //预览
                                        String visiablePreview = "0";
                                        //下载
                                        String visiableDownload = "1";
                                        //删除
                                        String visiableDelete = "0";
                                        //重命名
                                        String visiableRename = "0";
                                        attachmentMap.put("visible", visiablePreview + visiableDownload + visiableDelete + visiableRename);
                                    }
                                    IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
                                    clientViewProxy.setEntryProperty(item.getKey(), "data", attachmentData);
                                }
                                //webOffice添加
                                Object attredact = parameter.getCustomParam("attredact");
                                //尚未添加编辑时
                                if ("attredact".equals(attredact) && btns.size() == 1) {
                                    btns.add(new AttachBtnOption("att_edit", new LocaleString("编辑")));
                                }
                                panel.addAttachOperaBtn(btns);
                            } else {
                                //只有创建状态才能编辑，其他状态只能下载,预览
                                if ("A".equals(billstatus)) {
                                    //只有创建的时候才能编辑
                                    if ("jrx_certification".equals(entityId)) {//认证
                                        Object enable = getModel().getValue("enable");
                                        if (enable.equals("0")) {
                                            //编辑
                                            btns.add(new AttachBtnOption("att_edit", new LocaleString("编辑")));
                                        }
                                        //合同
                                    } else if (!entityId.equals("jrx_contractinfo")) {
                                        //编辑
                                        btns.add(new AttachBtnOption("att_edit", new LocaleString("编辑")));
                                    }
                                }

                                //系统附件组件按钮自定义获取附件修改权限
                                Object attredact = parameter.getCustomParam("attredact");
                                //尚未添加编辑时
                                if ("attredact".equals(attredact) && btns.size() == 1) {
                                    //编辑
                                    btns.add(new AttachBtnOption("att_edit", new LocaleString("编辑")));
                                }
                                // Here the flags depend only on status, not on the user. Status
                                // other than "A" gives "0100" (download only); status "A" gives
                                // "0111" (download, delete and rename).
                                if (!"A".equals(billstatus)) {
                                    List<Map<String, Object>> attachmentData = panel.getAttachmentData();
                                    //遍历所有的key attachKey attachmentData
                                    //循环遍历
                                    for (Map<String, Object> attachmentMap : attachmentData) {
                                        //预览
                                        String visiablePreview = "0";
                                        //下载
                                        String visiableDownload = "1";
                                        //删除
                                        String visiableDelete = "0";
                                        //重命名
                                        String visiableRename = "0";
                                        attachmentMap.put("visible", visiablePreview + visiableDownload + visiableDelete + visiableRename);
                                    }
                                    IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
                                    clientViewProxy.setEntryProperty(item.getKey(), "data", attachmentData);
                                } else if ("A".equals(billstatus)) {
                                    List<Map<String, Object>> attachmentData = panel.getAttachmentData();
                                    //遍历所有的key attachKey attachmentData
                                    //循环遍历
                                    for (Map<String, Object> attachmentMap : attachmentData) {
                                        //预览
                                        String visiablePreview = "0";
                                        //下载
                                        String visiableDownload = "1";
                                        //删除
                                        String visiableDelete = "1";
                                        //重命名
                                        String visiableRename = "1";
                                        attachmentMap.put("visible", visiablePreview + visiableDownload + visiableDelete + visiableRename);
                                    }
                                    IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
                                    clientViewProxy.setEntryProperty(item.getKey(), "data", attachmentData);
                                }
                                // In both branches the list ends up as preview plus at most one
                                // edit button.
                                panel.addAttachOperaBtn(btns);
                            }
                        }
                    }
                }
                //利用集合按照 附件控件操作按钮事件需要一个key
                if (attachmentKey.contains(key)) {
                    continue;
                } else {
                    attachmentKey.add(key);
                }
            }
        }

    }


    /**
     * Collects the keys of non-hidden attachment panels from the form's runtime metadata into
     * attachmentKey, skipping keys already present. registerListener relies on this list to choose
     * which panels get listeners.
     */
    private void getAttachmentname() {
        String id = MetadataDao.getIdByNumber(this.getView().getEntityId(), MetaCategory.Form);
        FormMetadata formMeta = (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
        List<ControlAp<?>> items = formMeta.getItems();
        for (ControlAp<?> item : items) {
            LocaleString attachName = item.getName();
            String name = attachName.getLocaleValue();
            String key = item.getKey();

            if (item instanceof AttachmentPanelAp) {
                //判断附件控件是否隐藏
                boolean hidden = item.isHidden();
                if (hidden) {
                    continue;
                }
                if (attachmentKey.contains(key)) {
                    continue;
                } else {
                    attachmentKey.add(key);
                }
            }
        }

    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // A failed operation, or any key other than save, submit or unsubmit, leaves the view
        // alone; otherwise the refresh operation is invoked before the base handler runs.
        if ((afterDoOperationEventArgs.getOperateKey().equals("save") || afterDoOperationEventArgs.getOperateKey().equals("submit")
                || afterDoOperationEventArgs.getOperateKey().equals("unsubmit")) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            if (afterDoOperationEventArgs.getOperateKey().equals("save") || afterDoOperationEventArgs.getOperateKey().equals("submit")
                    || afterDoOperationEventArgs.getOperateKey().equals("unsubmit")) {
                this.getView().invokeOperation("refresh");
            }
        }
        super.afterDoOperation(afterDoOperationEventArgs);
    }

    /**
     * 去除URL中的版本号
     *
     * @param versionUrl
     * @return
     */
    public static String removeUrlVersion(String versionUrl) {
        // Removes every literal "?v=1", e.g. "files/a.docx?v=1" becomes "files/a.docx"; a string
        // without it comes back unchanged.
        return versionUrl.replace("?v=1", "");
    }

    /**
     * 获取mc配置项
     *
     * @param propertyKey
     * @return
     */
    public String getMcConfig(String propertyKey, boolean isTalentParam) {
        // The value is read from JVM system properties. With isTalentParam true and no plain
        // value, a tenant-prefixed key is tried, e.g. tenant t1 and key
        // fileserver.checkauth.enable give t1_fileserver.checkauth.enable. A value still missing
        // throws KDException, so the method never returns null.
        String returnParamValue = System.getProperty(propertyKey);
        String tenantId = RequestContext.get().getTenantId();
        if (returnParamValue == null && isTalentParam) {
            returnParamValue = System.getProperty(tenantId + "_" + propertyKey);
        }
        if (returnParamValue == null) {
            throw new KDException("获取mc配置[" + propertyKey + "]为空,请检查！");
        }

        return returnParamValue;
    }

    /*
     * 单据权限
     */
    private Boolean isTruePermission(Object BillLogo, Object billstatus, String billstatusString) {
        // Returns true when at least one jrx_accessoryqx record names this entity in jrx_bill and
        // has jrx_controstats equal to the given status; the current user is not part of this
        // test.
        QFilter qFilter = new QFilter("jrx_bill", "in", BillLogo);
        qFilter.and(new QFilter("jrx_controstats", "=", billstatus));
        DynamicObject[] load = BusinessDataServiceHelper.load("jrx_accessoryqx", "id", qFilter.toArray());
        if (load.length < 1) {
            return false;
        }
        return true;
    }

    /**
     * Uses the same entity and status filter as isTruePermission, narrowed to records whose entry
     * rows list the current user id; true when any such record exists.
     */
    private Boolean isAttachmentVisible(Object billstatus) {
        //只有当前用户被授权该单据,才能编辑
        long userId = UserServiceHelper.getCurrentUserId();
        String entityId = this.getView().getEntityId();
        QFilter billnoFilter = new QFilter("jrx_bill", "=", entityId);
        billnoFilter.and(new QFilter("jrx_controstats", "=", billstatus));
        billnoFilter.and(new QFilter("jrx_entryentity.jrx_userfield", "in", userId));
        DynamicObject[] accessoryQx = BusinessDataServiceHelper.load("jrx_accessoryqx", "jrx_entryentity,jrx_entryentity.jrx_userfield,jrx_controstats,jrx_bill", new QFilter[]{billnoFilter});
        if (accessoryQx.length > 0) {
            return true;
        }
        return false;
    }

    /**
     * Runs after each upload on a registered panel. The status is read the same way as in
     * getAttachment, and an unsupported model type throws before anything is saved.
     */
    private void afterUploadB(UploadEvent evt) {
        //在上传模型页面需要，编辑才保存临时附件
        Object billstatus = null;
        String formId = MetadataDao.getIdByNumber(this.getView().getEntityId(), MetaCategory.Form);
        FormMetadata formMeta = (FormMetadata) MetadataDao.readRuntimeMeta(formId, MetaCategory.Form);
        String modelType = formMeta.getModelType();
        String billstatusString = "";
        if ("BaseFormModel".equals(modelType)) {
            billstatus = getModel().getValue("status");
            billstatusString = "status";
        } else if ("BillFormModel".equals(modelType)) {
            billstatus = getModel().getValue("billstatus");
            billstatusString = "billstatus";
        } else {
            throw new KDException("未获取单据状态！");
        }
        // Saving happens only for a non-null status and a user listed in a matching
        // jrx_accessoryqx entry, the same test that isAttachmentVisible applies.
        if (billstatus != null) {
            //只有当前用户被授权该单据,才能编辑
            long userId = UserServiceHelper.getCurrentUserId();
            String entityId = this.getView().getEntityId();
            QFilter billnoFilter = new QFilter("jrx_bill", "=", entityId);
            billnoFilter.and(new QFilter("jrx_controstats", "=", billstatus));
            billnoFilter.and(new QFilter("jrx_entryentity.jrx_userfield", "in", userId));
            DynamicObject[] accessoryQx = BusinessDataServiceHelper.load("jrx_accessoryqx", "jrx_entryentity,jrx_entryentity.jrx_userfield,jrx_controstats,jrx_bill", new QFilter[]{billnoFilter});
            if (accessoryQx.length > 0) {
                //获取到所有的附件
                AttachmentPanel panel = (AttachmentPanel) evt.getSource();
                // All attachments now in the panel, not just the newly uploaded ones, are saved as
                // temporary attachments of this bill. They are keyed by the panel key and stored
                // under the entity name, the bill id and the app id.
                List<Map<String, Object>> attachmentDataS = panel.getAttachmentData();
                //获取当前单据主键id
                Long id = getModel().getDataEntity().getLong("id");
                //获取当前实体信息
                BillEntityType billEntityType = (BillEntityType)(this.getModel().getDataEntity().getDataEntityType());
                Map attachmentInfo = new HashMap();
                //注入当前附件控件的key值
                attachmentInfo.put(panel.getKey(), attachmentDataS);
                //添加临时附件
                AttachmentServiceHelper.saveTempAttachments(billEntityType.getName(), id, billEntityType.getAppId(), attachmentInfo);

            }

        }
        //给上传的附件添加“编辑”功能
        Object[] urls = evt.getUrls();
        for (Object u : urls) {
            HashMap<String, Object> url = (HashMap<String, Object>) u;
            url.put("visible", "0111");
        }
    }
}
