/*
 * Holds the helpers shared by all commands. load runs first, from Main: it installs the request
 * context, copies settings into system properties and refills the record store by saving each
 * input record. record and value turn JSON into records recursively: nested objects become
 * referenced records, object arrays entry rows, zh_CN objects multilingual text, date-shaped
 * strings dates and integers longs. view builds a FormView from a form description. report, store
 * and json go the other way, turning views, store contents and records back into JSON, with dates
 * written in the one pattern held in DATE.
 */
package example;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.form.control.Control;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.DataModel;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;

/**
 * The host's part shared by every command: fills the stand-in from the input (context, settings, store),
 * builds views, and turns records and views into the report.
 */
public final class Host {

    /**
     * One pattern serves both parsing and printing; value uses only its first 10 characters for
     * date-only strings.
     */
    private static final String DATE = "yyyy-MM-dd HH:mm:ss";

    private Host() {
    }

    /** Sets the request context and the settings, and fills the store: entity -> records. */
    public static void load(JSONObject input) {
        JSONObject context = input.getJSONObject("context");
        // A new RequestContext is installed even when the input has no context object.
        RequestContext rc = new RequestContext();
        if (context != null) {
            rc.setUserId(context.getString("userId"));
            rc.setUserOpenId(context.getString("userOpenId"));
            rc.setAccountId(context.getString("accountId"));
            rc.setTenantId(context.getString("tenantId"));
            // getLongValue gives 0 when orgId is absent.
            rc.setOrgId(context.getLongValue("orgId"));
            rc.setGlobalSessionId(context.getString("globalSessionId"));
            rc.setClientFullContextPath(context.getString("clientFullContextPath"));
            if (context.getString("lang") != null) {
                // lang must name a Lang constant, or valueOf throws; load runs outside Main's try,
                // so the program then ends without a report.
                rc.setLang(Lang.valueOf(context.getString("lang")));
            }
        }
        RequestContext.set(rc);
        JSONObject settings = input.getJSONObject("settings");
        if (settings != null) {
            // Settings become JVM system properties, with every value turned into text.
            settings.forEach((k, v) -> System.setProperty(k, String.valueOf(v)));
        }
        // The store is emptied before saving, so only this input's records exist.
        Store.clear();
        JSONObject store = input.getJSONObject("store");
        if (store != null) {
            for (String entity : store.keySet()) {
                for (Object record : store.getJSONArray(entity)) {
                    // Records are saved one at a time, in entity order and then array order.
                    SaveServiceHelper.save(new DynamicObject[]{record(entity, (JSONObject) record)});
                }
            }
        }
    }

    /** A record of an entity from a JSON object: a nested object is a reference, an array of objects entry rows. */
    public static DynamicObject record(String entity, JSONObject json) {
        // A _entity key overrides the entity name and is not kept as a field; for example, a field
        // "org" holding {"_entity":"bos_org"} becomes a bos_org record.
        DynamicObject record = new DynamicObject(json.getString("_entity") != null ? json.getString("_entity") : entity);
        for (Map.Entry<String, Object> e : json.entrySet()) {
            if (!"_entity".equals(e.getKey())) {
                // Values are converted recursively, and the field name serves as the entity name
                // of any nested record.
                record.set(e.getKey(), value(e.getKey(), e.getValue()));
            }
        }
        return record;
    }

    /** A field's value from JSON: {"zh_CN": ...} is multilingual text, a "yyyy-MM-dd[ HH:mm:ss]" text a date. */
    public static Object value(String name, Object v) {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            // Any object with a zh_CN key is taken as multilingual text, with all of its keys kept
            // as languages.
            if (o.containsKey("zh_CN")) {
                Map<String, String> texts = new LinkedHashMap<>();
                o.forEach((k, t) -> texts.put(k, String.valueOf(t)));
                return new OrmLocaleValue(texts);
            }
            return record(name, o);
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            // Only the first element decides: an array that starts with an object becomes entry
            // rows, and then every element must be an object. Empty arrays and arrays of plain
            // values stay JSONArray.
            if (!a.isEmpty() && a.get(0) instanceof JSONObject) {
                DynamicObjectCollection rows = new DynamicObjectCollection(name);
                for (Object row : a) {
                    rows.add(record(name, (JSONObject) row));
                }
                return rows;
            }
            return a;
        }
        if (v instanceof Integer) {
            // fastjson parses small whole numbers as Integer; these are widened to Long, while
            // other numbers pass through unchanged.
            return ((Integer) v).longValue();
        }
        if (v instanceof String && ((String) v).matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
            try {
                // The pattern is cut to the text's length: 10 characters use yyyy-MM-dd, 19 use
                // the full pattern.
                return new SimpleDateFormat(DATE.substring(0, ((String) v).length())).parse((String) v);
            } catch (ParseException e) {
                // Text that fails to parse stays a string.
                return v;
            }
        }
        return v;
    }

    /** A view of a form: "formId", its "fields" (the bill's data), "customParams", "pageId". */
    public static FormView view(JSONObject form, Control... controls) {
        FormView view = new FormView(form.getString("formId"));
        if (form.getString("pageId") != null) {
            view.setPageId(form.getString("pageId"));
        }
        if (form.getJSONObject("fields") != null) {
            view.setModel(new DataModel(record(form.getString("formId"), form.getJSONObject("fields"))));
        }
        if (form.getJSONObject("customParams") != null) {
            // Custom parameters are merged into the show parameter's existing map rather than
            // replacing it.
            view.getFormShowParameter().getCustomParams().putAll(form.getJSONObject("customParams"));
        }
        // appId and parentFormId are set even when absent, in which case they become null.
        view.getFormShowParameter().setAppId(form.getString("appId"));
        view.getFormShowParameter().setParentFormId(form.getString("parentFormId"));
        for (Control control : controls) {
            view.addControl(control);
        }
        return view;
    }

    /** What a view recorded: only the lists that hold something. */
    public static JSONObject report(FormView view) {
        JSONObject out = new JSONObject(true);
        put(out, "messages", view.messages);
        put(out, "tips", view.tips);
        put(out, "successes", view.successes);
        put(out, "errors", view.errors);
        put(out, "openedUrls", view.openedUrls);
        put(out, "invokedOperations", view.invokedOperations);
        put(out, "clientCallBacks", view.clientCallBacks);
        JSONArray forms = new JSONArray();
        // Each shown form is reduced to its formId, show type and converted custom parameters.
        view.shownForms.forEach(p -> forms.add(new JSONObject(true).fluentPut("formId", p.getFormId())
                .fluentPut("showType", p.getOpenStyle().getShowType()).fluentPut("customParams", json(p.getCustomParams()))));
        put(out, "shownForms", forms);
        JSONArray actions = new JSONArray();
        // Each client action is wrapped in a one-element list before conversion, so every entry of
        // clientActions is itself a JSON array.
        view.clientActions.forEach(a -> actions.add(json(List.of(a))));
        put(out, "clientActions", actions);
        if (!view.visible.isEmpty()) {
            // visible is put as the view's own map, without conversion.
            out.put("visible", view.visible);
        }
        if (!view.controlMetadata.isEmpty()) {
            out.put("controlMetadata", json(view.controlMetadata));
        }
        if (view.closed) {
            out.put("closed", true);
        }
        return out;
    }

    private static void put(JSONObject out, String key, List<?> list) {
        if (!list.isEmpty()) {
            out.put(key, json(list));
        }
    }

    /** The store's records, by entity, as JSON. */
    public static JSONObject store() {
        JSONObject out = new JSONObject(true);
        for (String entity : Store.entities()) {
            out.put(entity, json(Store.find(entity, new QFilter[0])));
        }
        return out;
    }

    /** Any value as JSON: records as objects of their fields, dates as text. */
    public static Object json(Object v) {
        // Records recurse through their field map, so nested records and entry rows come out as
        // nested objects and arrays.
        if (v instanceof DynamicObject) {
            return json(((DynamicObject) v).getValues());
        }
        // This check must come before the Map branch, since a LocaleString is a Map; its values
        // are copied as they are, without conversion.
        if (v instanceof LocaleString) {
            return new JSONObject(new LinkedHashMap<>((LocaleString) v));
        }
        if (v instanceof Map) {
            JSONObject out = new JSONObject(true);
            ((Map<?, ?>) v).forEach((k, x) -> out.put(String.valueOf(k), json(x)));
            return out;
        }
        if (v instanceof Iterable) {
            JSONArray out = new JSONArray();
            ((Iterable<?>) v).forEach(x -> out.add(json(x)));
            return out;
        }
        // Arrays go through List.of, which throws NullPointerException on a null element.
        if (v instanceof Object[]) {
            return json(List.of((Object[]) v));
        }
        if (v instanceof Date) {
            return new SimpleDateFormat(DATE).format((Date) v);
        }
        if (v instanceof Number || v instanceof Boolean || v instanceof String || v == null) {
            // BigDecimal becomes plain text without trailing zeros, so 12.500 gives "12.5" and
            // 1E+3 gives "1000"; other numbers, booleans, strings and null stay as they are.
            return v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : v;
        }
        return String.valueOf(v);
    }
}
