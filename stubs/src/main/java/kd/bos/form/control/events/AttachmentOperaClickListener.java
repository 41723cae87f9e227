// Stand-in of the host platform: listens to attachment operation clicks.
package kd.bos.form.control.events;

public interface AttachmentOperaClickListener {

    void attachmentOperaClick(AttachmentOperaClickEvent e);
}
