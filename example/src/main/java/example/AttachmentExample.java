/*
 * Plays the host around an attachment-panel plug-in. For attachment-copy it saves the given folder
 * texts into the attachment file service, then copies the listed files to a target bill and reads
 * each copy back. Every other command builds one AttachmentPanel per key of "panels", puts them in
 * a view, registers the plug-in, and replays one event: afterBindData on open, an operation-button
 * click, or an upload followed by an optional operation. The report then lists, for each panel,
 * whether an upload listener is attached, its button keys and its files, together with what the
 * view recorded.
 */
package example;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import com.alibaba.fastjson.JSONObject;
import com.torvilix.att.AttachmentUntil;
import com.torvilix.att.CBCAttachmentPanel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.AttachmentOperaClickEvent;
import kd.bos.form.control.events.AttachmentOperaClickListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.standin.FormView;

/**
 * A bill's attachment panels on open, a click on a file's button, an upload and an operation,
 * and copying attachments to another bill.
 */
final class AttachmentExample {

    private AttachmentExample() {
    }

    static void run(String command, JSONObject input, JSONObject report) {
        if ("attachment-copy".equals(command)) {
            JSONObject folder = input.getJSONObject("folder");
            if (folder != null) {
                // Each folder entry maps a storage path to its text, saved as UTF-8 bytes so that
                // the copy step can read those paths back.
                folder.forEach((path, text) -> FileServiceFactory.getAttachmentFileService().save(path,
                        new ByteArrayInputStream(String.valueOf(text).getBytes(StandardCharsets.UTF_8))));
            }
            copy(input.getJSONObject("copy"), report);
            return;
        }
        JSONObject form = input.getJSONObject("form");
        List<AttachmentPanel> panels = new ArrayList<>();
        JSONObject files = input.getJSONObject("panels");
        if (files != null) {
            // The TreeSet sorts the panel keys, so panels are created, and reported, in
            // alphabetical order whatever the input order.
            for (String key : new TreeSet<>(files.keySet())) {
                AttachmentPanel panel = new AttachmentPanel(key);
                panel.setAttachmentData(maps(files.getJSONArray(key)));
                panels.add(panel);
            }
        }
        FormView view = Host.view(form, panels.toArray(new AttachmentPanel[0]));
        if (view.getModel().getValue("id") == null) {
            view.getModel().setValue("id", 0L); // the host gives a bill not yet saved the id 0
        }
        CBCAttachmentPanel plugin = new CBCAttachmentPanel();
        plugin.setView(view);
        plugin.registerListener(new EventObject(view));
        if ("attachment-open".equals(command)) {
            plugin.afterBindData(new EventObject(view));
        } else if ("attachment-click".equals(command)) {
            JSONObject click = input.getJSONObject("click");
            AttachmentPanel panel = view.getControl(click.getString("panel"));
            // The clicked file is matched by uid among the panel's files; when none matches, a map
            // holding only the uid is passed, so the listener still receives an info object.
            Object info = panel.getAttachmentData().stream().filter(f -> click.getString("uid").equals(f.get("uid")))
                    .findFirst().orElse(Map.of("uid", click.getString("uid")));
            // Every operation listener the plug-in registered on the panel gets the same event, in
            // list order.
            for (AttachmentOperaClickListener l : panel.getOperaClickListeners()) {
                l.attachmentOperaClick(new AttachmentOperaClickEvent(panel, click.getString("operaKey"), info));
            }
        } else {
            // This branch serves attachment-upload and any other command that reaches it; the
            // upload and the operation are each optional, and when both are given the upload runs
            // first.
            JSONObject upload = input.getJSONObject("upload");
            if (upload != null) {
                AttachmentPanel panel = view.getControl(upload.getString("panel"));
                List<Map<String, Object>> uploaded = maps(upload.getJSONArray("files"));
                // Files are appended to the panel's data before the listeners run, so afterUpload
                // finds them already on the panel and the final report includes them.
                panel.getAttachmentData().addAll(uploaded);
                for (UploadListener l : panel.getUploadListeners()) {
                    l.afterUpload(new UploadEvent(panel, uploaded.toArray()));
                }
            }
            String operation = input.getString("operation");
            if (operation != null) {
                // The operation runs on the bill currently in the model; its result goes into the
                // report first and is then handed to afterDoOperation.
                OperationResult result = OperationServiceHelper.executeOperate(operation, view.getEntityId(),
                        new DynamicObject[]{view.getModel().getDataEntity()});
                report.put("operation", new JSONObject(true).fluentPut("key", operation)
                        .fluentPut("success", result.isSuccess()).fluentPut("message", result.getMessage()));
                plugin.afterDoOperation(new AfterDoOperationEventArgs(operation, result));
            }
        }
        JSONObject out = new JSONObject(true);
        for (AttachmentPanel panel : panels) {
            List<String> buttons = new ArrayList<>();
            panel.getAttachOperaBtns().forEach(b -> buttons.add(b.getKey()));
            // listening is true when at least one upload listener is attached to that panel.
            out.put(panel.getKey(), new JSONObject(true).fluentPut("listening", !panel.getUploadListeners().isEmpty())
                    .fluentPut("buttons", buttons).fluentPut("files", Host.json(panel.getAttachmentData())));
        }
        report.put("panels", out);
        report.put("view", Host.report(view));
    }

    /** The files' stored content copied under the target bill; the report reads each copy back. */
    private static void copy(JSONObject copy, JSONObject report) {
        List<Map<String, Object>> files = maps(copy.getJSONArray("files"));
        for (Map<String, Object> file : files) {
            // Host.value parses a "yyyy-MM-dd[ HH:mm:ss]" string into a Date, which is then stored
            // as a Timestamp; any other value is left as given.
            Object time = Host.value("lastModified", file.get("lastModified"));
            if (time instanceof Date) {
                file.put("lastModified", new Timestamp(((Date) time).getTime()));
            }
        }
        // The pk also goes through Host.value, so a JSON integer pk arrives as a Long and an
        // object pk as a record.
        AttachmentUntil.uploadTargetAttachments(copy.getString("formId"), Host.value("pk", copy.get("pk")), copy.getString("attachKey"), files);
        for (Map<String, Object> file : files) {
            // A null stream gives null content instead of failing; an IOException is rethrown
            // unchecked so that Main's RuntimeException handler records it.
            try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream((String) file.get("url"))) {
                file.put("content", in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        report.put("files", Host.json(files));
    }

    /** Files as the host holds them: mutable maps. */
    private static List<Map<String, Object>> maps(List<Object> json) {
        // Every element must be a JSON object. Each is copied into a LinkedHashMap that keeps the
        // field order and can be changed, and a null array gives an empty list.
        List<Map<String, Object>> out = new ArrayList<>();
        if (json != null) {
            json.forEach(o -> out.add(new LinkedHashMap<>((JSONObject) o)));
        }
        return out;
    }
}
