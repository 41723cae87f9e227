// Stand-in of the host platform: pushes source bills into new target bills (like-named fields copied); a link is recorded when its target is saved.
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.Database;
import kd.bos.standin.Store;

public class ConvertServiceHelper {

    /** The links of pushed targets not saved yet, by target id. */
    private static final Map<String, Object[]> UNSAVED = new ConcurrentHashMap<>();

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
        for (DynamicObject bill : bills) {
            DynamicObject made = new DynamicObject(target);
            made.getValues().putAll(bill.getValues());
            newIds(made);
            made.set("billstatus", "A");
            result.getTargets().add(made);
            UNSAVED.put(String.valueOf(made.getPkValue()),
                    new Object[]{Store.newId(), sourceTable, bill.getPkValue(), targetTable, made.getPkValue(), new Date()});
        }
        result.setSuccess(true);
        return result;
    }

    /** Records the link of a pushed target once it is saved (stand-in's own, called by the save helpers). */
    public static void saved(DynamicObject target) {
        Object[] link = UNSAVED.remove(String.valueOf(target.getPkValue()));
        if (link != null) {
            Database.batch("INSERT INTO T_BOTP_BillTracker (FID, FSTABLEID, FSBILLID, FTTABLEID, FTBILLID, FCREATETIME)"
                    + " VALUES (?, ?, ?, ?, ?, ?)", List.<Object[]>of(link));
        }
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
