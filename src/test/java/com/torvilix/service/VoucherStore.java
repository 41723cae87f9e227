package com.torvilix.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Store;

/** The store as the connector's input fills it, for the voucher sync tests. */
final class VoucherStore {

    private VoucherStore() {
    }

    static DynamicObject record(String entity, Object... pairs) {
        DynamicObject record = new DynamicObject(entity);
        // Pairs alternate field name and value. An odd count throws on the last name, and a name
        // that is not a String fails the cast.
        for (int i = 0; i < pairs.length; i += 2) {
            record.set((String) pairs[i], pairs[i + 1]);
        }
        return record;
    }

    static void save(String entity, Object... pairs) {
        SaveServiceHelper.save(new DynamicObject[]{record(entity, pairs)});
    }

    /** An enabled dimension type with its flex field. */
    static void dimension(String name, String flexfield) {
        save("bd_asstacttype", "name", name, "enable", "1", "flexfield", flexfield, "valuetype", "1");
    }

    /** A mapping record: its number (and name) maps to the target record with that id. */
    static void mapping(String entity, String number, long target) {
        save(entity, "number", number, "name", number, "crrc_source", record("bos_adminorg", "id", target));
    }

    /** A source row with its amounts and dates, and the given fields. */
    static Map<String, Object> row(Object... pairs) {
        // Map.of takes at most ten pairs, so the defaults are split over two calls. The result is
        // a HashMap so tests can put into it.
        Map<String, Object> row = new HashMap<>(Map.of("id", 9001L, "billno", "JZ-1", "crrc_period", 202404L,
                "crrc_vouchertype", 701L, "crrc_easorg", 801L, "crrc_seq", "1", "crrc_qty", "0",
                "crrc_exchangerate", "1", "crrc_ybdf", "0", "crrc_dfamt", "0"));
        row.putAll(Map.of("crrc_ybjf", "1200", "crrc_jfamt", "1200", "crrc_expiredate", "2024-04-30 00:00:00",
                "crrc_bizdate", "2024-04-28 00:00:00", "crrc_bookeddate", "2024-04-30 00:00:00",
                "createtime", "2024-04-28 09:15:00", "modifytime", "2024-04-28 09:20:00"));
        // Applied last, so given pairs override the defaults, e.g. "crrc_seq", "2".
        for (int i = 0; i < pairs.length; i += 2) {
            row.put((String) pairs[i], pairs[i + 1]);
        }
        return row;
    }

    static List<DynamicObject> find(String entity) {
        return Store.find(entity, new QFilter[0]);
    }

    /** The assvals of the gl_assist record with that id. */
    static String assvals(Object id) {
        // get(0) throws if no gl_assist record has that id.
        return Store.find("gl_assist", new QFilter("id", "=", id).toArray()).get(0).getString("assvals");
    }
}
