// Stand-in of the host platform: a flex (assistant dimension) combination to be saved.
package kd.bos.entity.flex;

import java.util.List;

public class FlexEntireData {

    private List<FlexData> flexDatas;

    public FlexEntireData() {
    }

    public List<FlexData> getFlexDatas() {
        return flexDatas;
    }

    public void setFlexDatas(List<FlexData> flexDatas) {
        this.flexDatas = flexDatas;
    }

    public class FlexData {

        private final FlexProperty property;
        private final Object value;
        private FlexFieldDataType dbType;

        public FlexData(FlexProperty property, Object value) {
            this.property = property;
            this.value = value;
        }

        public FlexProperty getProperty() {
            return property;
        }

        public Object getValue() {
            return value;
        }

        public FlexFieldDataType getDbType() {
            return dbType;
        }

        public void setDbType(FlexFieldDataType dbType) {
            this.dbType = dbType;
        }
    }

    public enum FlexFieldDataType {
        STRING,
        LONG
    }
}
