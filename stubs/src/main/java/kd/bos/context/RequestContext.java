// Stand-in of the host platform: the current request's context (user, account, tenant, language...), set by the host.
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {

    /**
     * In this stub a single context is shared by every thread, and set replaces it for all of
     * them, whereas the platform keeps the context of each request on its own thread.
     */
    private static RequestContext current = new RequestContext();

    private String userId;
    private String userOpenId;
    private String accountId;
    private String tenantId;
    private long orgId;
    private String globalSessionId;
    private String clientFullContextPath;
    private Lang lang = Lang.zh_CN;

    public static RequestContext get() {
        return current;
    }

    /** The host sets the context of the request it serves (stand-in's own). */
    public static void set(RequestContext context) {
        current = context;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserOpenId() {
        return userOpenId;
    }

    public void setUserOpenId(String userOpenId) {
        this.userOpenId = userOpenId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getGlobalSessionId() {
        return globalSessionId;
    }

    public void setGlobalSessionId(String globalSessionId) {
        this.globalSessionId = globalSessionId;
    }

    public String getClientFullContextPath() {
        return clientFullContextPath;
    }

    public void setClientFullContextPath(String clientFullContextPath) {
        this.clientFullContextPath = clientFullContextPath;
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }
}
