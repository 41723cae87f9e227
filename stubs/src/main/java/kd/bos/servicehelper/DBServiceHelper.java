// Stand-in of the host platform: global id generation (the store's id sequence).
package kd.bos.servicehelper;

import kd.bos.standin.Store;

public class DBServiceHelper {

    public static long genGlobalLongId() {
        return Store.newId();
    }
}
