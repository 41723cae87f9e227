// Stand-in of the host platform: attachment records and files.
package kd.bos.servicehelper;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class AttachmentServiceHelper {

    public static DynamicObject getAttCreatorByUID(String uid) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static AttachmentDto getAttachmentInfoByAttPk(Object attPk) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static String saveTempToFileService(String url, String appId, String formId, Object pk, String name) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static void upload(String formId, Object pk, String attachKey, List<Map<String, Object>> attachments) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static void saveTempAttachments(String formId, Long pk, String appId, Map<String, Object> attachmentInfo) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
