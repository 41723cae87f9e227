// Stand-in of the host platform: a multilingual field value as stored on a record.
package kd.bos.dataentity.entity;

import java.util.Map;

public class OrmLocaleValue extends LocaleString {

    public OrmLocaleValue(Map<String, String> values) {
        super(values);
    }
}
