/*
 * Tests the CBCAttachmentPanel form plug-in and AttachmentUntil against the in-memory Store, form
 * view and file service. setUp empties the Store and sets a request context for user 1001 and
 * session s1. tearDown empties the Store again, resets the context and clears every system
 * property a test may set, so no state carries between tests. open builds a bill form with two
 * attachment panels and registers the plug-in's listeners. The tests then fire afterBindData,
 * panel clicks, uploads and afterDoOperation as the form would, and check buttons, visibility
 * flags, opened URLs, messages and stored attachment rows.
 */
package com.torvilix.att;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.AttachmentOperaClickEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.standin.DataModel;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;

public class AttachmentPluginsTest {

    /**
     * A saved file's URL as the panel holds it, addressed by path; preview and edit each derive a
     * different URL from it.
     */
    private static final String SAVED = "http://h/ierp/attachment/download.do?path=/jrx/bill/a.docx";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FormView view;
    private AttachmentPanel panel;
    private AttachmentPanel hidden;

    @Before
    public void setUp() {
        Store.clear();
        RequestContext ctx = new RequestContext();
        ctx.setUserId("1001");
        ctx.setGlobalSessionId("s1");
        ctx.setClientFullContextPath("http://h/ierp");
        RequestContext.set(ctx);
        // The context URL matches the request's path; with checkauth off, edit takes the path from
        // the panel's URL, and one test turns it on.
        System.setProperty("domain.contextUrl", "http://h/ierp");
        System.setProperty("fileserver.checkauth.enable", "false");
    }

    @After
    public void tearDown() {
        Store.clear();
        RequestContext.set(new RequestContext());
        System.clearProperty("domain.contextUrl");
        System.clearProperty("fileserver.checkauth.enable");
        System.clearProperty("fileservice.root");
    }

    /**
     * Fields alternate name and value, so ("id", 1L, "text", "x") sets two fields.
     */
    private static DynamicObject record(String entity, Object... fields) {
        DynamicObject o = new DynamicObject(entity);
        for (int i = 0; i < fields.length; i += 2) {
            o.set((String) fields[i], fields[i + 1]);
        }
        return o;
    }

    /**
     * Saves the rights row the plug-in looks up: the form, the bill status it applies to and one
     * entry naming the user.
     */
    private static void rights(String form, String status, long user) {
        DynamicObject qx = record("jrx_accessoryqx", "jrx_bill", form, "jrx_controstats", status);
        qx.getDynamicObjectCollection("jrx_entryentity").add(record("jrx_entryentity", "jrx_userfield", user));
        Store.save("jrx_accessoryqx", qx);
    }

    /**
     * Shaped like one entry of a panel's attachment data; a null attPkId marks a file not yet
     * saved as an attachment.
     */
    private static Map<String, Object> file(String uid, String url, Object attPkId) {
        Map<String, Object> f = new HashMap<>();
        f.put("uid", uid);
        f.put("name", "a.docx");
        f.put("url", url);
        f.put("attPkId", attPkId);
        return f;
    }

    /** The bill's form (two panels, the second hidden) shown with one file in each panel; registerListener called. */
    private CBCAttachmentPanel open(String form, long id, String status) {
        DynamicObject meta = record("bos_formmeta", "number", form, "modeltype", "BillFormModel");
        meta.getDynamicObjectCollection("items").add(record("items", "key", "p1", "type", "AttachmentPanelAp"));
        meta.getDynamicObjectCollection("items").add(record("items", "key", "p2", "type", "AttachmentPanelAp", "hidden", true));
        Store.save("bos_formmeta", meta);
        view = new FormView(form);
        // The bill's id and status; an id of 0 makes the plug-in treat the bill as unsaved.
        view.setModel(new DataModel(record(form, "id", id, "billstatus", status)));
        panel = new AttachmentPanel("p1");
        // Mutable lists, since tests add entries and remove keys, and the plug-in writes "visible"
        // into them.
        panel.setAttachmentData(new ArrayList<>(List.of(file("u1", SAVED, 300001L))));
        hidden = new AttachmentPanel("p2");
        hidden.setAttachmentData(new ArrayList<>(List.of(file("u2", SAVED, 300002L))));
        view.addControl(panel);
        view.addControl(hidden);
        CBCAttachmentPanel plugin = new CBCAttachmentPanel();
        plugin.setView(view);
        plugin.registerListener(new EventObject(view));
        return plugin;
    }

    /**
     * Checks the first panel's button keys in order and the "visible" flag written into its first
     * file.
     */
    private void bind(String form, String status, String buttons, String flags) {
        open(form, 200001L, status).afterBindData(new EventObject(view));
        List<String> keys = new ArrayList<>();
        panel.getAttachOperaBtns().forEach(b -> keys.add(b.getKey()));
        assertEquals(buttons, String.join(",", keys));
        assertEquals(flags, panel.getAttachmentData().get(0).get("visible"));
    }

    private void click(String operaKey, Map<String, Object> info) {
        // Each panel gets exactly one click listener, so index 0 is the plug-in's.
        panel.getOperaClickListeners().get(0).attachmentOperaClick(new AttachmentOperaClickEvent(panel, operaKey, info));
    }

    @Test
    public void openWithRightsForTheUserGivesEditAndFlags0101() {
        rights("jrx_contract", "B", 1001L);
        bind("jrx_contract", "B", "preview,att_edit", "0101");
        assertEquals(1, panel.getUploadListeners().size());
        assertEquals(1, panel.getOperaClickListeners().size());
        // The hidden panel gets no listeners.
        assertTrue(hidden.getUploadListeners().isEmpty() && hidden.getOperaClickListeners().isEmpty());
        assertEquals("setEntryProperty", view.clientActions.get(0)[0]);
        assertEquals("p1", view.clientActions.get(0)[1]);
    }

    @Test
    public void withoutRightsForTheUserTheStatusDecides() {
        // With no rights row, status A gives preview and edit, and C gives preview only.
        bind("jrx_contract", "A", "preview,att_edit", "0111");
        bind("jrx_contract", "C", "preview", "0100");
        // A rights row for the form naming another user removes edit even at status A; it stays
        // for the later binds, since only setUp and tearDown clear the Store.
        rights("jrx_contract", "A", 2002L);
        bind("jrx_contract", "A", "preview", "0100");
        // The other form at status A gets preview only, with its own flags.
        bind("jrx_contractinfo", "A", "preview", "0101");

        CBCAttachmentPanel plugin = open("jrx_contract", 200001L, "C");
        // The attredact custom parameter brings att_edit back at status C, as the second button.
        view.getFormShowParameter().getCustomParams().put("attredact", "attredact");
        plugin.afterBindData(new EventObject(view));
        assertEquals("att_edit", panel.getAttachOperaBtns().get(1).getKey());
    }

    @Test
    public void previewOpensTheReaderOnTheRealPathOfASavedFile() throws Exception {
        open("jrx_contract", 200001L, "A");
        // Preview builds a download URL from the attachment id, the session id as access token and
        // the file name, and opens the reader with it URL-encoded in "file".
        click("preview", file("u1", SAVED, 300001L));
        String real = "http://h/ierp/attachment/download.do?id=300001&type=attachmentpanel&access_token=s1&wr_filename=a.docx";
        assertEquals(List.of("https://203.0.113.10:8080/web-reader/reader?file=" + URLEncoder.encode(real, "utf-8")), view.openedUrls);

        // With attPkId gone from both the panel entry and the clicked info, preview shows the
        // save-attachment message and opens nothing.
        panel.getAttachmentData().get(0).remove("attPkId");
        click("preview", file("u1", SAVED, null));
        assertEquals(List.of("请先保存附件！"), view.messages);

        // A bill id of 0 stops preview with the save-bill message even for a saved file; open made
        // a fresh view, so it is the only message.
        open("jrx_contract", 0L, "A");
        click("preview", file("u1", SAVED, 300001L));
        assertEquals(List.of("请先保存单据"), view.messages);
        assertTrue(view.openedUrls.isEmpty());
    }

    @Test
    public void editOpensTheDocumentEditorOnASavedFile() {
        open("jrx_contract", 200001L, "A");
        // A temp-file upload without attPkId; edit refuses it with the save-bill message.
        panel.getAttachmentData().add(file("u3", "http://h/ierp/tempfile/download.do?configKey=x&id=t1", null));
        click("att_edit", file("u3", null, null));
        assertEquals(List.of("请先保存单据"), view.messages);
        assertTrue(view.openedUrls.isEmpty());

        // The clicked info has no URL, so the path comes from the panel entry with uid u1, passed
        // without its leading slash.
        click("att_edit", file("u1", null, null));
        String url = URLDecoder.decode(view.openedUrls.get(0), StandardCharsets.UTF_8);
        assertTrue(url, url.startsWith("http://h/ierp/index.html?formId=jrx_attachmentedit&params="));
        assertTrue(url, url.contains("\"name\":\"a.docx\"") && url.contains("\"url\":\"jrx/bill/a.docx\""));

        // With checkauth on, edit reads the stored attachment's FFileId and passes a full download
        // URL for it, encoded once more inside the params.
        System.setProperty("fileserver.checkauth.enable", "true");
        Store.save("bos_attachment", record("bos_attachment", "id", 300001L, "FFileId", "/jrx/stored/a.docx"));
        click("att_edit", file("u1", null, null));
        url = URLDecoder.decode(view.openedUrls.get(1), StandardCharsets.UTF_8);
        String real = URLEncoder.encode("http://h/ierp/attachment/download.do?path=/jrx/stored/a.docx", StandardCharsets.UTF_8);
        assertTrue(url, url.contains("\"url\":\"" + real + "\""));
    }

    @Test
    public void uploadWithRightsKeepsThePanelsFilesAsTemporaryAttachments() {
        rights("jrx_contract", "A", 1001L);
        open("jrx_contract", 200001L, "A");
        // A mutable copy, since the upload listener writes "visible" into it.
        HashMap<String, Object> uploaded = new HashMap<>(file("u3", "http://h/ierp/tempfile/download.do?configKey=x&id=t1", null));
        panel.getAttachmentData().add(uploaded);
        panel.getUploadListeners().get(0).afterUpload(new UploadEvent(panel, new Object[]{uploaded}));
        assertEquals("0111", uploaded.get("visible"));
        List<DynamicObject> kept = Store.find("bos_attachment", new QFilter[]{new QFilter("FInterID", "=", 200001L),
                new QFilter("FBillType", "=", "jrx_contract"), new QFilter("FAttachmentPanel", "=", "p1")});
        // Two rows for this bill, form and panel, the second being the upload, marked as a
        // temporary file with its uid.
        assertEquals(2, kept.size());
        assertEquals(true, kept.get(1).get("FTempFile"));
        assertEquals("u3", kept.get(1).get("FUID"));

        // With no rights row and the file not in the panel's data, the upload still gets flags but
        // nothing is stored.
        Store.clear();
        open("jrx_contract", 200001L, "A");
        HashMap<String, Object> other = new HashMap<>(file("u4", "x", null));
        panel.getUploadListeners().get(0).afterUpload(new UploadEvent(panel, new Object[]{other}));
        assertEquals("0111", other.get("visible"));
        assertTrue(Store.find("bos_attachment", null).isEmpty());
    }

    @Test
    public void onlyASuccessfulSaveSubmitOrUnsubmitRefreshes() {
        // The bill starts in status A; unsubmitting it, and an audit with an empty result, add no
        // refresh.
        CBCAttachmentPanel plugin = open("jrx_contract", 200001L, "A");
        operate(plugin, "unsubmit");
        plugin.afterDoOperation(new AfterDoOperationEventArgs("audit", new OperationResult()));
        assertTrue(view.invokedOperations.isEmpty());
        operate(plugin, "submit");
        operate(plugin, "unsubmit");
        operate(plugin, "save");
        // Submit, unsubmit and save each ask the view for one refresh, and the bill ends back in
        // status A.
        assertEquals(List.of("refresh", "refresh", "refresh"), view.invokedOperations);
        assertEquals("A", Store.find("jrx_contract", null).get(0).getString("billstatus"));
    }

    /** Runs the operation on the form's bill, then tells the plug-in, as the form does. */
    private void operate(CBCAttachmentPanel plugin, String key) {
        // The form's own data entity, so operations act on the bill the plug-in sees.
        DynamicObject[] bill = {view.getModel().getDataEntity()};
        plugin.afterDoOperation(new AfterDoOperationEventArgs(key, OperationServiceHelper.executeOperate(key, "jrx_contract", bill)));
    }

    @Test
    public void copiedFilesAreStoredAndAttachedUnderTheTargetBill() throws Exception {
        // Files resolve under the temp folder, where both attachment rows point at src/a.docx.
        System.setProperty("fileservice.root", folder.getRoot().getPath());
        byte[] bytes = "content".getBytes(StandardCharsets.UTF_8);
        Files.createDirectories(folder.getRoot().toPath().resolve("src"));
        Files.write(folder.getRoot().toPath().resolve("src/a.docx"), bytes);
        Store.save("bos_attachment", record("bos_attachment", "id", 300001L, "FUID", "u1", "FFileId", "/src/a.docx"));
        Store.save("bos_attachment", record("bos_attachment", "id", 300002L, "FUID", "u2", "FFileId", "/src/a.docx"));
        Map<String, Object> first = file("u1", SAVED, 300001L);
        first.put("lastModified", new Timestamp(1000L));
        first.put("description", "正文");
        Map<String, Object> second = file("u2", SAVED, 300002L);
        second.put("lastModified", new Timestamp(2000L));
        second.put("description", "附件");

        // Copies each file under bill 500001 and panel p1 of the target form, updating the given
        // maps in place.
        AttachmentUntil.uploadTargetAttachments("jrx_contractinfo", 500001L, "p1", new ArrayList<>(List.of(first, second)));

        String path = (String) first.get("url");
        // The url now holds the copy's path under the target form and bill, with the same bytes.
        assertNotEquals("/src/a.docx", path);
        assertTrue(path, path.startsWith("/jrx_contractinfo/500001/"));
        try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(path)) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        // lastModified comes back as epoch milliseconds in place of the Timestamp.
        assertEquals(1000L, first.get("lastModified"));
        List<DynamicObject> attached = Store.find("bos_attachment", new QFilter[]{new QFilter("FBillType", "=", "jrx_contractinfo"),
                new QFilter("FInterID", "=", 500001L), new QFilter("FAttachmentPanel", "=", "p1")});
        // One row per file in input order, each keeping its description.
        assertEquals(2, attached.size());
        assertEquals(path, attached.get(0).get("FFileId"));
        assertEquals("正文", attached.get(0).get("FDescription"));
        assertEquals("附件", attached.get(1).get("FDescription"));
    }
}
