// Stand-in of the host platform: an operation button added to an attachment panel.
package kd.bos.form.control;

import kd.bos.dataentity.entity.LocaleString;

public class AttachBtnOption {

    private final String key;
    private final LocaleString name;

    public AttachBtnOption(String key, LocaleString name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public LocaleString getName() {
        return name;
    }
}
