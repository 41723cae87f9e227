// Stand-in of the host platform: pushes source bills into target bills (like-named fields copied) and records the links.
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.Database;
import kd.bos.standin.Store;

public class ConvertServiceHelper {

    /** No rules here: every push copies the fields; a missing source bill fails the whole push. */
    public static ConvertOperationResult push(PushArgs args) {
        String source = args.getSourceEntityNumber();
        String target = args.getTargetEntityNumber();
        ConvertOperationResult result = new ConvertOperationResult();
        List<DynamicObject> bills = new ArrayList<>();
        for (ListSelectedRow row : args.getSelectedRows()) {
            DynamicObject bill = BusinessDataServiceHelper.loadSingle(row.getPrimaryKeyValue(), source);
            if (bill == null) {
                result.getBillReports().add(source + " " + row.getPrimaryKeyValue() + ": source bill not found");
            }
            bills.add(bill);
        }
        if (!result.getBillReports().isEmpty()) {
            result.setMessage("push " + source + " -> " + target + " failed: " + String.join("; ", result.getBillReports()));
            return result;
        }
        long sourceTable = ConvertMetaServiceHelper.loadTableDefine(source, source).getTableId();
        long targetTable = ConvertMetaServiceHelper.loadTableDefine(target, target).getTableId();
        List<Object[]> links = new ArrayList<>();
        for (DynamicObject bill : bills) {
            DynamicObject made = new DynamicObject(target);
            made.getValues().putAll(bill.getValues());
            newIds(made);
            result.getTargets().add(made);
            links.add(new Object[]{Store.newId(), sourceTable, bill.getPkValue(), targetTable, made.getPkValue(), new Date()});
        }
        Database.batch("INSERT INTO T_BOTP_BillTracker (FID, FSTABLEID, FSBILLID, FTTABLEID, FTBILLID, FCREATETIME)"
                + " VALUES (?, ?, ?, ?, ?, ?)", links);
        result.setSuccess(true);
        return result;
    }

    private static void newIds(DynamicObject record) {
        record.set("id", Store.newId());
        for (Object value : record.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(ConvertServiceHelper::newIds);
            }
        }
    }
}
