// Stand-in of the host platform: a connector handler's answer, holding what it is given.
package kd.isc.iscb.util.connector;

import java.util.Map;

public class Response {

    private final String message;
    private final String type;
    private final SaveDataType saveDataType;
    private final Map<String, String> data;

    public Response(String message, String type) {
        this.message = message;
        this.type = type;
        this.saveDataType = null;
        this.data = null;
    }

    public Response(String message, SaveDataType saveDataType, Map<String, String> data) {
        this.message = message;
        this.type = saveDataType == null ? null : saveDataType.name();
        this.saveDataType = saveDataType;
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public SaveDataType getSaveDataType() {
        return saveDataType;
    }

    public Map<String, String> getData() {
        return data;
    }
}
