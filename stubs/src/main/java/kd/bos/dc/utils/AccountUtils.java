// Stand-in of the host platform: finds a data-centre account (dc_account record).
package kd.bos.dc.utils;

import kd.bos.dc.api.model.Account;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AccountUtils {

    public static Account getAccountById(String accountId) {
        if (BusinessDataServiceHelper.loadSingle(accountId, "dc_account") == null) {
            return null;
        }
        Account account = new Account();
        account.setId(accountId);
        return account;
    }
}
