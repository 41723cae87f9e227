/*
 * Logs a user in from a third-party mobile app. It checks a token with a remote service that
 * returns a staff number, then matches that number to a bos_user record. isNeedHandle decides
 * whether a request enters this flow. appAuthtication picks a workno-checked path or a token-only
 * path, and both call getTokenStaffNo, which reads its URL through getMcConfig. When a taskId is
 * passed, either path stores the task in a distributed cache named after the user's number.
 */
package com.torvilix.authtication;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dc.api.model.Account;
import kd.bos.exception.KDException;
import kd.bos.exception.LoginErrorCode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.thirdauth.app.AppAuthResult;
import kd.bos.login.thirdauth.app.ThirdAppAuthtication;
import kd.bos.login.thirdauth.app.UserType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.bos.util.HttpUtils;
import kd.bos.util.StringUtils;

public class CRRCZctAppAuthtication extends ThirdAppAuthtication {
    final private static Log logger = LogFactory.getLog(CRRCZctAppAuthtication.class);

    @Override
    public boolean isNeedHandle(HttpServletRequest request, Account currentCenter) {
        boolean isNeed = false;
        String token = request.getParameter("token");
        String formKey = request.getParameter("form");

        // The token is masked only when non-empty; a null or empty token is logged as it is.
        logger.error("进入免登陆，token" + (StringUtils.isNotEmpty(token) ? "***" : token) + "formKey" + formKey);
        // Only requests for form jrx_crrc that carry a non-empty token are handled; every other
        // request is declined.
        if("jrx_crrc".equals(formKey) && StringUtils.isNotEmpty(token)){
            isNeed = true;
        }
        return isNeed;
    }

    @Override
    public AppAuthResult appAuthtication(HttpServletRequest request, Account currentCenter) {
        AppAuthResult result = new AppAuthResult();
        // The result starts as failed, so a branch that ends without setSucceed(true) returns a
        // failed login instead of throwing; for example, state=1 with a workno returns failed.
        result.setSucceed(false);
        try {
            logger.error("进入登陆");
            String token = request.getParameter("token");
            String state = request.getParameter("state");
            String workno = request.getParameter("workno");

            // 如果存在state、workno的参数
            if (state != null && workno != null && !state.isEmpty() && !workno.isEmpty()
            ) {
                // Only state 0 does any work; any other non-empty state skips the lookup and
                // leaves the result failed.
                if (state.equals("0")) {
                    logger.warn("查询用户信息...");
                    String userStaffNo = workno;
                    // 工号须与token验证所得的工号一致
                    if (!userStaffNo.equals(getTokenStaffNo(token))) {
                        String msg = String.format("工号与token不符，请核对双方系统工号！");
                        logger.error(msg);
                        throw new KDException(LoginErrorCode.loginBizException, msg);
                    }
                    // The user is found by number, so the staff number must equal a bos_user
                    // number exactly.
                    DynamicObject user = BusinessDataServiceHelper.loadSingle("bos_user", "number,username",
                            new QFilter("number", "=", userStaffNo).toArray());
                    // A blank lookup result means no user has that number, and the login is
                    // refused.
                    if (!kd.bos.dataentity.utils.StringUtils.isNotBlank(user)) {
                        String msg = String.format("工号验证错误，请核对双方系统工号！");
                        logger.error(msg);
                        throw new KDException(LoginErrorCode.loginBizException, msg);
                    }
                    result.setSucceed(true);
                    result.setUserFlag(user.getString("username"));
                    result.setUserType(UserType.USER_NAME);

                    String taskId = request.getParameter("taskId");
                    String bill = request.getParameter("bill");
                    String billID = request.getParameter("billID");
                    String userNumber = user.getString("number");

                    logger.error("taskId..." + taskId);
                    // Missing bill or billID are concatenated as the text null; for example,
                    // number 1001 with taskId 77 and neither bill parameter stores
                    // 1001;77;null;null.
                    if (taskId != null) {
                        // 缓存 userNumber-appaudit，key userTask，value userNumber;taskId;bill;billID
                        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(userNumber + "-appaudit");
                        cache.put("userTask", userNumber + ";" + taskId + ";" + bill + ";" + billID);

                        logger.error("userTask..." + cache.get("userTask"));

                    }
                }
            } else { //中车通免登陆
                // Without both state and workno, the staff number comes from the token alone; the
                // lookup, result and task cache then mirror the state 0 branch.
                String userStaffNo = getTokenStaffNo(token);
                DynamicObject user = BusinessDataServiceHelper.loadSingle("bos_user", "number,username", new QFilter("number", "=", userStaffNo).toArray());

                if (!kd.bos.dataentity.utils.StringUtils.isNotBlank(user)) {
                    String msg = String.format("工号验证错误，请核对双方系统工号！");
                    logger.error(msg);
                    throw new KDException(LoginErrorCode.loginBizException, msg);
                }
                result.setSucceed(true);
                result.setUserType(UserType.USER_NAME);
                result.setUserFlag(user.getString("username"));

                String taskId = request.getParameter("taskId");
                String bill = request.getParameter("bill");
                String billID = request.getParameter("billID");
                String userNumber = user.getString("number");
                logger.error("taskId....." + taskId);
                if (taskId != null) {
                    DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(userNumber + "-appaudit");
                    cache.put("userTask", userNumber + ";" + taskId + ";" + bill + ";" + billID);

                    logger.error("userTask....." + cache.get("userTask"));
                }
            }
        } catch (Exception e) {
            // Every exception in the try, including the KDExceptions thrown above, is rethrown as
            // one KDException whose message starts with App验证错误 and carries the stack trace.
            logger.error(e);
            String sMsg = String.format("App验证错误:%s", ExceptionUtils.getExceptionStackTraceMessage(e));
            throw new KDException(LoginErrorCode.loginBizException, sMsg);
        }
        return result;
    }

    /**
     * 到中车通验证token，返回其员工工号
     */
    private String getTokenStaffNo(String token) throws IOException, InterruptedException {
        // The token is appended with &, so the configured URL must already contain a query string.
        String zcttokenurl = getMcConfig("zct.token.url", true);
        // 日志及提示中不输出token
        String maskedUrl = zcttokenurl + "&jwtToken=***";

        zcttokenurl = zcttokenurl + "&jwtToken=" + token;
        String jsonresult = null;
        logger.error("token验证地址：" + maskedUrl);
        // URLs starting with https go through HttpsClient.doGet, and any other URL goes through
        // HttpUtils.request.
        if (zcttokenurl.startsWith("https")) {
            jsonresult = HttpsClient.doGet(zcttokenurl);
        } else {
            jsonresult = HttpUtils.request(zcttokenurl);
        }

        logger.error("token验证地址返回值：" + jsonresult);
        if (StringUtils.isBlank(jsonresult)) {
            throw new KDException(LoginErrorCode.loginBizException, "无法从中车通获取到用户工号信息，请检查网络及token,请求地址为：" + maskedUrl);
        }

        // The reply is read as Response.body.userStaffNo; if body has no userStaffNo key, null is
        // returned.
        JSONObject rsobject = JSON.parseObject(jsonresult);
        JSONObject response = (JSONObject) rsobject.get("Response");

        JSONObject body = (JSONObject) response.get("body");

        if (body == null) {
            String msg = String.format("获取中车通员工信息，返回无body数据！地址" + maskedUrl + "json" + jsonresult);
            logger.error(msg);
            throw new KDException(LoginErrorCode.loginBizException, msg);
        }
        return body.getString("userStaffNo");
    }

    /**
     * Reads a JVM system property by key first. Only when it is absent and isTalentParam is true
     * is the tenant-prefixed key tried; for example, tenant t1 with key zct.token.url gives
     * t1_zct.token.url.
     */
    public String getMcConfig(String propertyKey,boolean isTalentParam){

        //优先获取主配置
        String returnParamValue = System.getProperty(propertyKey);
        //获取当前租户ID
        String tenantId = RequestContext.get().getTenantId();

        //主配置为空，且可加上租户前缀配置
        if(returnParamValue == null && isTalentParam){
            //继续获取租户私有配置
            returnParamValue = System.getProperty(tenantId + "_" + propertyKey);
        }

        //租户私有配置为空
        if(returnParamValue == null){
            // When neither key is set, a KDException is thrown instead of returning null, so
            // callers never receive null.
            logger.warn("获取mc配置[" + propertyKey + "]为空,请检查！");
            throw new KDException("获取mc配置[" + propertyKey + "]为空,请检查！");
        }else{
            return returnParamValue;
        }

    }
}
