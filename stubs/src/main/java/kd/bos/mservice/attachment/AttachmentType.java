// Stand-in of the host platform: kinds of attachment.
package kd.bos.mservice.attachment;

public enum AttachmentType {
    attachmentpanel;

    public String getValue() {
        return name();
    }
}
