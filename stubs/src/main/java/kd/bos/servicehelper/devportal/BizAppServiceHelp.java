// Stand-in of the host platform: finds the app of a form (bizappid of its bos_entityobject record).
package kd.bos.servicehelper.devportal;

import kd.bos.entity.EntityMetadataCache;

public class BizAppServiceHelp {

    public static String getAppIdByFormNum(String formNumber) {
        return EntityMetadataCache.getDataEntityType(formNumber).getAppId();
    }
}
