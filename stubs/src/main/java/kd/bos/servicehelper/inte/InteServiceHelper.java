// Stand-in of the host platform: the enabled languages (inte_enabledlang records: number, isdefault).
package kd.bos.servicehelper.inte;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.inte.api.EnabledLang;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class InteServiceHelper {

    public static List<EnabledLang> getEnabledLang() {
        List<EnabledLang> langs = new ArrayList<>();
        for (DynamicObject r : Store.find("inte_enabledlang", new QFilter[0])) {
            EnabledLang lang = new EnabledLang();
            lang.setNumber(r.getString("number"));
            lang.setIsDefault(Boolean.TRUE.equals(r.get("isdefault")));
            langs.add(lang);
        }
        return langs;
    }
}
