// Stand-in of the host platform: listens to tabs being closed.
package kd.bos.form.control.events;

public interface TabCloseListener {

    void tabClose(TabCloseEvent evt);
}
