// Stand-in of the host platform: the in-memory data store (entity number -> records) behind the service helpers.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class Store {

    private static final Map<String, List<DynamicObject>> RECORDS = new LinkedHashMap<>();
    private static final AtomicLong LAST_ID = new AtomicLong(100000L);

    private Store() {
    }

    public static synchronized void clear() {
        RECORDS.clear();
    }

    public static synchronized List<String> entities() {
        return new ArrayList<>(RECORDS.keySet());
    }

    public static long newId() {
        return LAST_ID.incrementAndGet();
    }

    /** Gives the record and its entry rows without an id a new one, and stores a copy (same id: replaced). */
    public static synchronized void save(String entity, DynamicObject record) {
        giveIds(record);
        List<DynamicObject> list = RECORDS.computeIfAbsent(entity, k -> new ArrayList<>());
        DynamicObject copy = copy(record);
        for (int i = 0; i < list.size(); i++) {
            if (String.valueOf(list.get(i).getPkValue()).equals(String.valueOf(record.getPkValue()))) {
                list.set(i, copy);
                return;
            }
        }
        list.add(copy);
    }

    /** Copies of the records of an entity that meet all the filters. */
    public static synchronized List<DynamicObject> find(String entity, QFilter[] filters) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject record : RECORDS.getOrDefault(entity, List.of())) {
            if (matches(record, filters)) {
                out.add(copy(record));
            }
        }
        return out;
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        List<DynamicObject> list = RECORDS.getOrDefault(entity, new ArrayList<>());
        int before = list.size();
        list.removeIf(record -> matches(record, filters));
        return before - list.size();
    }

    private static boolean matches(DynamicObject record, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(record)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void giveIds(DynamicObject record) {
        Object id = record.getPkValue();
        if (id == null || "0".equals(id.toString()) || id.toString().isEmpty()) {
            record.set("id", newId());
        } else {
            try {
                long given = Long.parseLong(id.toString());
                LAST_ID.accumulateAndGet(given, Math::max);
            } catch (NumberFormatException e) {
                // a text id is kept as it is
            }
        }
        for (Object value : record.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    giveIds(row);
                }
            }
        }
    }

    /** A deep copy: references and entry rows are copied too. */
    public static DynamicObject copy(DynamicObject record) {
        DynamicObject copy = new DynamicObject(record.getEntityNumber());
        for (Map.Entry<String, Object> e : record.getValues().entrySet()) {
            copy.set(e.getKey(), copyValue(e.getValue()));
        }
        return copy;
    }

    private static Object copyValue(Object value) {
        if (value instanceof DynamicObject) {
            return copy((DynamicObject) value);
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            DynamicObjectCollection out = new DynamicObjectCollection(rows.getEntryNumber());
            for (DynamicObject row : rows) {
                out.add(copy(row));
            }
            return out;
        }
        return value;
    }
}
