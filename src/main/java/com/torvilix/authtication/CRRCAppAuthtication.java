/*
 * Declines every request, since isNeedHandle returns false, and appAuthtication returns null
 * instead of an authentication result.
 */
package com.torvilix.authtication;

import javax.servlet.http.HttpServletRequest;

import kd.bos.dc.api.model.Account;
import kd.bos.login.thirdauth.app.AppAuthResult;
import kd.bos.login.thirdauth.app.ThirdAppAuthtication;

public class CRRCAppAuthtication extends ThirdAppAuthtication {
    @Override
    public boolean isNeedHandle(HttpServletRequest request, Account currentCenter) {
        return false;
    }

    @Override
    public AppAuthResult appAuthtication(HttpServletRequest request, Account currentCenter) {
        return null;
    }
}
