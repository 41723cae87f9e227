// Stand-in of the host platform: a menu tree; records its nodes, marked menus and listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeMenuNode;
import kd.bos.form.control.events.TreeMenuClickListener;

public class TreeMenu extends Control {

    private final List<TreeMenuClickListener> treeMenuClickListeners = new ArrayList<>();
    private final List<TreeMenuNode> nodes = new ArrayList<>();
    private List<String> markedMenus = new ArrayList<>();

    public TreeMenu(String key) {
        super(key);
    }

    public void addTreeMenuClickListener(TreeMenuClickListener listener) {
        treeMenuClickListeners.add(listener);
    }

    public List<TreeMenuClickListener> getTreeMenuClickListeners() {
        return treeMenuClickListeners;
    }

    public void addNodes(List<TreeMenuNode> nodes) {
        this.nodes.addAll(nodes);
    }

    public List<TreeMenuNode> getNodes() {
        return nodes;
    }

    public void setTreeMenusMarked(List<String> menuIds) {
        markedMenus = new ArrayList<>(menuIds);
    }

    public List<String> getMarkedMenus() {
        return markedMenus;
    }
}
