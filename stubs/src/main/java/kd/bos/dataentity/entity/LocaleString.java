// Stand-in of the host platform: a text in several languages, keyed by language number ("zh_CN", ...).
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.context.RequestContext;

public class LocaleString extends LinkedHashMap<String, String> {

    public LocaleString() {
    }

    /** The text in the current language. */
    public LocaleString(String value) {
        put(RequestContext.get().getLang().toString(), value);
    }

    public LocaleString(Map<String, String> values) {
        putAll(values);
    }

    public String get(String lang) {
        return super.get(lang);
    }

    /** The text in the current language, else in zh_CN. */
    public String getLocaleValue() {
        String v = get(RequestContext.get().getLang().toString());
        return v != null ? v : getLocaleValue_zh_CN();
    }

    public String getLocaleValue_zh_CN() {
        return get("zh_CN");
    }

    @Override
    public String toString() {
        String v = getLocaleValue();
        return v == null ? "" : v;
    }
}
