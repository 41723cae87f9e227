// Stand-in of the host platform: apps' new features and the users who have seen them.
package kd.bos.sysint.cache;

import java.util.Date;
import java.util.Map;

public class PortalAppFeaturesCache {

    public boolean getUserAppFeatureFlag(Long userId, String appNumber) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public Map<String, String> getAppFeatrue(String appNumber) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public Date getAppFeatureLastUpdateTime(String appNumber) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public void updateUserAppFeatureFlag(Long userId, String appNumber, boolean flag, Date updateTime) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
