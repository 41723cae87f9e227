// Stand-in of the host platform: runs a bill operation: save stores; submit needs status A and sets B; unsubmit needs B and sets A; audit needs B and sets C.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.standin.Store;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operation, String entity, DynamicObject[] objects) {
        OperationResult result = new OperationResult();
        String need = null;
        String next = null;
        // Only these four operation keys work here; the platform runs whatever operations the
        // form's metadata defines.
        switch (operation) {
            case "save":
                break;
            case "submit":
                need = "A";
                next = "B";
                break;
            case "unsubmit":
                need = "B";
                next = "A";
                break;
            case "audit":
                need = "B";
                next = "C";
                break;
            default:
                result.addError(new ValidateResult("operation " + operation + " is not known here"));
                return result;
        }
        for (DynamicObject o : objects) {
            if (need != null && !need.equals(o.getString("billstatus"))) {
                result.addError(new ValidateResult(operation + " needs billstatus " + need + ", " + o.getPkValue()
                        + " has " + o.getString("billstatus")));
            }
        }
        if (!result.isSuccess()) {
            return result;
        }
        for (DynamicObject o : objects) {
            if (need != null) {
                o.set("billstatus", next);
            }
            Store.save(entity, o);
            ConvertServiceHelper.saved(o);
            result.getSuccessPkIds().add(o.getPkValue());
        }
        return result;
    }
}
