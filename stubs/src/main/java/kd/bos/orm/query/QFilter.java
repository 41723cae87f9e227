// Stand-in of the host platform: a query condition ("=" or "in"), with and/or chained onto the first one, left to right.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nest = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nest.add(new Object[]{"AND", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nest.add(new Object[]{"OR", filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Whether a record meets this filter and those chained onto it (stand-in's own). */
    public boolean test(DynamicObject record) {
        boolean result = testSelf(record);
        for (Object[] link : nest) {
            boolean next = ((QFilter) link[1]).test(record);
            result = "AND".equals(link[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean testSelf(DynamicObject record) {
        for (Object actual : values(record, property)) {
            if ("in".equalsIgnoreCase(cp)) {
                Collection<?> options = value instanceof Collection ? (Collection<?>) value
                        : value instanceof Object[] ? List.of((Object[]) value) : List.of(value);
                for (Object option : options) {
                    if (same(actual, option)) {
                        return true;
                    }
                }
            } else if ("=".equals(cp) && same(actual, value)) {
                return true;
            }
        }
        return false;
    }

    /** The values a property path reaches: through a reference, or through every row of an entry. */
    private static List<Object> values(Object from, String path) {
        List<Object> out = new ArrayList<>();
        if (from instanceof Collection) {
            for (Object row : (Collection<?>) from) {
                out.addAll(values(row, path));
            }
            return out;
        }
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        if (from instanceof DynamicObject) {
            Object v = ((DynamicObject) from).get(head);
            if (dot < 0) {
                out.add(v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
            } else {
                out.addAll(values(v, path.substring(dot + 1)));
            }
        } else if (from != null && "id".equals(path)) {
            out.add(from);
        }
        return out;
    }

    private static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Map && b instanceof String) {
            return ((Map<?, ?>) a).containsValue(b);
        }
        if (a instanceof Number || b instanceof Number) {
            try {
                return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return a.toString().equals(b.toString());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property + " " + cp + " " + value);
        for (Object[] link : nest) {
            sb.append(' ').append(link[0]).append(' ').append(link[1]);
        }
        return sb.toString();
    }
}
