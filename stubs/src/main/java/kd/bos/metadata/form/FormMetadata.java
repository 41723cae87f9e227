// Stand-in of the host platform: a form's metadata (controls, model type).
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

public class FormMetadata {

    private final List<ControlAp<?>> items = new ArrayList<>();
    private String modelType;

    public List<ControlAp<?>> getItems() {
        return items;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }
}
