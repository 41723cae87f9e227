// Stand-in of the host platform: finds a data-centre account.
package kd.bos.dc.utils;

import kd.bos.dc.api.model.Account;

public class AccountUtils {

    public static Account getAccountById(String accountId) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
