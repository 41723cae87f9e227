/*
 * Runs the host's third-party sign-in chain against JSON input and writes what happened into a
 * JSON report. run may start a token server from "tokenServer" and keeps it open only while signIn
 * runs. signIn turns "request" into a servlet request and asks the two authenticators in turn
 * whether they handle it; the first that does signs in. The report gets each answer that was
 * asked, then the result, the signed-in user's cached task or the first line of a KDException.
 */
package example;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import com.alibaba.fastjson.JSONObject;
import com.torvilix.authtication.CRRCAppAuthtication;
import com.torvilix.authtication.CRRCZctAppAuthtication;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dc.api.model.Account;
import kd.bos.exception.KDException;
import kd.bos.login.thirdauth.app.AppAuthResult;
import kd.bos.login.thirdauth.app.ThirdAppAuthtication;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.TokenServer;

/** The host's sign-in asks each third-party authenticator, and the one that handles the request signs in. */
final class SignInExample {

    private SignInExample() {
    }

    static void run(String command, JSONObject input, JSONObject report) {
        JSONObject server = input.getJSONObject("tokenServer");
        // With no "tokenServer" the resource is null, and try-with-resources then skips close, so
        // the sign-in runs without a server.
        try (TokenServer tokens = server == null ? null : startTokenServer(server)) {
            signIn(input.getJSONObject("request"), report);
        }
    }

    /** Writes the input's tokens (token -> staff number) to a token file and serves it on 127.0.0.1. */
    private static TokenServer startTokenServer(JSONObject server) {
        try {
            Path file = Files.createTempFile("zct-tokens", ".properties");
            file.toFile().deleteOnExit();
            Properties tokens = new Properties();
            // One entry per token, token=staff number; String.valueOf turns a JSON number such as
            // 1001 into the text "1001".
            server.getJSONObject("tokens").forEach((token, staffNo) -> tokens.setProperty(token, String.valueOf(staffNo)));
            try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                tokens.store(out, null);
            }
            return new TokenServer(file, server.getIntValue("port"), server.getString("keystore"), server.getString("password"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void signIn(JSONObject parameters, JSONObject report) {
        // Only getParameter is answered, from the "request" object, where a missing key gives
        // null; any other servlet method throws, so an authenticator reading headers or the
        // session fails visibly.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                new Class<?>[]{HttpServletRequest.class}, (proxy, method, args) -> {
                    if ("getParameter".equals(method.getName())) {
                        return parameters.getString((String) args[0]);
                    }
                    throw new UnsupportedOperationException("example request: " + method.getName());
                });
        Account account = new Account();
        JSONObject handles = new JSONObject(true);
        report.put("isNeedHandle", handles);
        // The first authenticator that handles the request signs in and the return below ends the
        // loop, so later ones are never asked and are absent from "isNeedHandle". For
        // form=jrx_crrc with a token, CRRCAppAuthtication answers false and CRRCZctAppAuthtication
        // true.
        for (ThirdAppAuthtication auth : new ThirdAppAuthtication[]{new CRRCAppAuthtication(), new CRRCZctAppAuthtication()}) {
            boolean handled = auth.isNeedHandle(request, account);
            handles.put(auth.getClass().getSimpleName(), handled);
            if (!handled) {
                continue;
            }
            try {
                AppAuthResult result = auth.appAuthtication(request, account);
                report.put("result", new JSONObject(true).fluentPut("succeed", result.isSucceed())
                        .fluentPut("userFlag", result.getUserFlag()).fluentPut("userType", Host.json(result.getUserType())));
                // Looked up only after a successful sign-in, by username equal to the user flag; a
                // flag matching no user leaves "userTask" out.
                DynamicObject user = !result.isSucceed() ? null : BusinessDataServiceHelper.loadSingle("bos_user",
                        "number", new QFilter("username", "=", result.getUserFlag()).toArray());
                if (user != null) {
                    // Keyed by the user's number plus "-appaudit", e.g. "E1001-appaudit".
                    report.put("userTask", CacheFactory.getCommonCacheFactory()
                            .getDistributeSessionlessCache(user.getString("number") + "-appaudit").get("userTask"));
                }
            } catch (KDException e) {
                // Only the first message line is kept; an empty message gives "".
                report.put("error", "KDException: " + e.getMessage().lines().findFirst().orElse(""));
            }
            return;
        }
    }
}
