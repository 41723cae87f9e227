// Stand-in of the host platform: the outcome of a bill push (its target bills or the failed bills' reports).
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IRefrencedataProvider;
import kd.bos.standin.Store;

public class ConvertOperationResult {

    private boolean success;
    private String message;
    private final List<String> billReports = new ArrayList<>();
    private final List<DynamicObject> targets = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<String> getBillReports() {
        return billReports;
    }

    /** The target bills made (stand-in's own, filled by the push). */
    public List<DynamicObject> getTargets() {
        return targets;
    }

    /** Copies of the target bills, their references filled by the provider. */
    public List<DynamicObject> loadTargetDataObjects(IRefrencedataProvider provider, MainEntityType type) {
        List<DynamicObject> out = new ArrayList<>();
        targets.forEach(t -> out.add(Store.copy(t)));
        provider.fillReferenceData(out.toArray(), type);
        return out;
    }
}
