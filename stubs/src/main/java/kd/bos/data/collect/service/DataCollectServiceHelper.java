// Stand-in of the host platform: takes collected usage data.
package kd.bos.data.collect.service;

import kd.bos.data.collect.model.DataCollect;
import kd.bos.form.IFormView;

public class DataCollectServiceHelper {

    public static void addData(DataCollect data, IFormView view) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
