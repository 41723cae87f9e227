// Stand-in of the host platform: saves flex combinations.
package kd.bos.flex;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.flex.FlexEntireData;

public class FlexService {

    public static long saveFlexData(MainEntityType type, FlexEntireData data) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
