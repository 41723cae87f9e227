// Stand-in of the host platform: saves records into the stand-in's store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.standin.Store;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] objects) {
        for (DynamicObject o : objects) {
            Store.save(o.getEntityNumber(), o);
            ConvertServiceHelper.saved(o);
        }
        return objects;
    }

    /**
     * The option is ignored here; the platform's operation reads it.
     */
    public static OperationResult saveOperate(String entity, DynamicObject[] objects, Object option) {
        return OperationServiceHelper.executeOperate("save", entity, objects);
    }
}
