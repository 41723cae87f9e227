// Stand-in of the host platform: a tree view control; the nodes it is told to update are recorded.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;

public class TreeView extends Control {

    private final List<TreeNode> updatedNodes = new ArrayList<>();

    public TreeView(String key) {
        super(key);
    }

    public void updateNode(TreeNode node) {
        updatedNodes.add(node);
    }

    public List<TreeNode> getUpdatedNodes() {
        return updatedNodes;
    }
}
