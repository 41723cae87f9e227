// Stand-in of the host platform: builds menu trees.
package kd.bos.portal.util;

import java.util.List;

import kd.bos.entity.tree.TreeMenuNode;

public class DevportalUtil {

    public static void buildNode(TreeMenuNode parent, List<TreeMenuNode> nodes) {
        for (TreeMenuNode node : nodes) {
            if (parent.getId() != null && parent.getId().equals(node.getParentId())
                    && !parent.getChildren().contains(node)) {
                parent.getChildren().add(node);
            }
        }
    }
}
