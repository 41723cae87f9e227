// Stand-in of the host platform: attachment records (entity bos_attachment) in the store, their files in the file service.
package kd.bos.servicehelper;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.session.EncreptSessionUtils;
import kd.bos.standin.Store;

public class AttachmentServiceHelper {

    private static final String ENTITY = "bos_attachment";

    /** The attachment record with this uid (the first one); null when there is none. */
    public static DynamicObject getAttCreatorByUID(String uid) {
        List<DynamicObject> found = Store.find(ENTITY, new QFilter("FUID", "=", uid).toArray());
        return found.isEmpty() ? null : found.get(0);
    }

    /** The attachment's key and stored file path (FFileId); null when there is no such record. */
    public static AttachmentDto getAttachmentInfoByAttPk(Object attPk) {
        List<DynamicObject> found = Store.find(ENTITY, new QFilter("id", "=", attPk).toArray());
        if (found.isEmpty()) {
            return null;
        }
        AttachmentDto dto = new AttachmentDto();
        dto.setAttPk(found.get(0).getLong("id"));
        dto.setResourcePath(found.get(0).getString("FFileId"));
        return dto;
    }

    /**
     * Reads the temp file behind the URL (context path + session-encoded temp-cache URL) and writes it into the file
     * service at /appId/formId/pk/newId/name; returns that path.
     */
    public static String saveTempToFileService(String url, String appId, String formId, Object pk, String name) {
        String tempUrl = EncreptSessionUtils.decryptSession(url.substring(url.lastIndexOf('/') + 1));
        InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(tempUrl);
        if (in == null) {
            throw new KDException("temp file not found or expired: " + url);
        }
        String path = Stream.of(appId, formId, String.valueOf(pk), String.valueOf(ID.genLongId()), name)
                .filter(Objects::nonNull).collect(Collectors.joining("/", "/", ""));
        FileServiceFactory.getAttachmentFileService().save(path, in);
        return path;
    }

    /** Attaches the files (their url being the stored path) to the bill's panel. */
    public static void upload(String formId, Object pk, String attachKey, List<Map<String, Object>> attachments) {
        for (Map<String, Object> attachment : attachments) {
            save(formId, pk, attachKey, attachment, false);
        }
    }

    /** Keeps the panels' files (panel key -> files) as temporary attachments of the bill. */
    @SuppressWarnings("unchecked")
    public static void saveTempAttachments(String formId, Long pk, String appId, Map<String, Object> attachmentInfo) {
        attachmentInfo.forEach((panel, files) -> {
            for (Map<String, Object> file : (List<Map<String, Object>>) files) {
                save(formId, pk, panel, file, true);
            }
        });
    }

    /** One attachment record per file and bill: a file already kept for the bill (same uid) is replaced. */
    private static void save(String formId, Object pk, String panel, Map<String, Object> file, boolean temp) {
        DynamicObject record = new DynamicObject(ENTITY);
        List<DynamicObject> old = Store.find(ENTITY, new QFilter[]{new QFilter("FUID", "=", file.get("uid")),
                new QFilter("FBillType", "=", formId), new QFilter("FInterID", "=", pk)});
        record.set("id", old.isEmpty() ? null : old.get(0).getPkValue());
        record.set("FBillType", formId);
        record.set("FInterID", pk);
        record.set("FAttachmentPanel", panel);
        record.set("FUID", file.get("uid"));
        record.set("FAttachmentName", file.get("name"));
        record.set("FFileId", file.get("url"));
        record.set("FFileSize", file.get("size"));
        record.set("FModifyTime", file.get("lastModified"));
        record.set("FDescription", file.get("description"));
        record.set("FCreateMen", UserServiceHelper.getCurrentUserId());
        record.set("FTempFile", temp);
        Store.save(ENTITY, record);
    }
}
