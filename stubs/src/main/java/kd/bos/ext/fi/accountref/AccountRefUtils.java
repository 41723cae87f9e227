// Stand-in of the host platform: makes a new, unsaved flex value object.
package kd.bos.ext.fi.accountref;

import kd.bos.dataentity.entity.DynamicObject;

public class AccountRefUtils {

    public static DynamicObject createNewFlex() {
        return new DynamicObject("gl_assist");
    }
}
