// Stand-in of the host platform: a node of a menu tree, with its children.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeMenuNode {

    private final String parentId;
    private final String id;
    private final String name;
    private final String img;
    private final String img2;
    private final List<TreeMenuNode> children = new ArrayList<>();

    public TreeMenuNode(String parentId, String id, String name, String img, String img2) {
        this.parentId = parentId;
        this.id = id;
        this.name = name;
        this.img = img;
        this.img2 = img2;
    }

    public String getParentId() {
        return parentId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getImg2() {
        return img2;
    }

    public List<TreeMenuNode> getChildren() {
        return children;
    }
}
