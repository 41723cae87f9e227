// Stand-in of the host platform: listens to menu-tree node clicks.
package kd.bos.form.control.events;

public interface TreeMenuClickListener {

    void treeMenuClick(TreeNodeEvent evt);

    void treeMenuDoubleClick(TreeNodeEvent evt);
}
