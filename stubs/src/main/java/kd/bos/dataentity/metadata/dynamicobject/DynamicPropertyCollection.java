// Stand-in of the host platform: the property names of an entity type.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashSet;

public class DynamicPropertyCollection extends LinkedHashSet<String> {

    public boolean containsKey(String name) {
        return contains(name);
    }
}
