// Stand-in of the host platform: a click on an attachment's operation button.
package kd.bos.form.control.events;

import java.util.EventObject;

public class AttachmentOperaClickEvent extends EventObject {

    private final String operaKey;
    private final Object attachmentInfo;

    public AttachmentOperaClickEvent(Object source, String operaKey, Object attachmentInfo) {
        super(source);
        this.operaKey = operaKey;
        this.attachmentInfo = attachmentInfo;
    }

    public String getOperaKey() {
        return operaKey;
    }

    public Object getAttachmentInfo() {
        return attachmentInfo;
    }
}
