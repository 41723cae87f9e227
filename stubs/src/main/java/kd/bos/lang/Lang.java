// Stand-in of the host platform: the languages a user may work in.
package kd.bos.lang;

import java.util.Locale;

public enum Lang {
    zh_CN, zh_TW, en_US, en;

    public Locale getLocale() {
        String[] parts = name().split("_");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }
}
