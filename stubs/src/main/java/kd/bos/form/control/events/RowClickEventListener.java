// Stand-in of the host platform: listener of entry grid row clicks (the host's default does nothing).
package kd.bos.form.control.events;

public interface RowClickEventListener {

    default void entryRowClick(RowClickEvent e) {
    }
}
