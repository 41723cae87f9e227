// Stand-in of the host platform: pushes source bills into target bills.
package kd.bos.servicehelper.botp;

import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;

public class ConvertServiceHelper {

    public static ConvertOperationResult push(PushArgs args) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
