// Stand-in of the host platform: one flex field (its name and value type).
package kd.bos.entity.flex;

public class FlexProperty {

    private final String name;
    private final String valueType;

    public FlexProperty(String name, String valueType) {
        this.name = name;
        this.valueType = valueType;
    }

    public String getName() {
        return name;
    }

    public String getValueType() {
        return valueType;
    }
}
