/*
 * Tests CRRCZctAppAuthtication end to end against a local TokenServer serving a token file. setUp
 * saves one bos_user, number E1001 and username zhangsan, under tenant crrc. request builds a
 * servlet request that answers only getParameter, from a map. The authenticator checks the token
 * at the URL in the tenant setting crrc_zct.token.url or the plain zct.token.url, then signs in
 * the user with the number the token maps to and caches the task under that number.
 */
package com.torvilix.authtication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dc.api.model.Account;
import kd.bos.exception.KDException;
import kd.bos.login.thirdauth.app.AppAuthResult;
import kd.bos.login.thirdauth.app.UserType;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Store;
import kd.bos.standin.TokenServer;

public class CRRCZctAppAuthticationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final CRRCZctAppAuthtication auth = new CRRCZctAppAuthtication();

    @Before
    public void setUp() {
        Store.clear();
        RequestContext context = new RequestContext();
        context.setTenantId("crrc");
        RequestContext.set(context);
        DynamicObject user = new DynamicObject("bos_user");
        user.set("number", "E1001");
        user.set("username", "zhangsan");
        SaveServiceHelper.save(new DynamicObject[]{user});
    }

    @After
    public void tearDown() {
        // The https test restores all properties itself, so only this one is cleared here.
        System.clearProperty("crrc_zct.token.url");
        RequestContext.set(new RequestContext());
    }

    private static HttpServletRequest request(Map<String, String> parameters) {
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                new Class<?>[]{HttpServletRequest.class}, (proxy, method, args) -> {
                    if ("getParameter".equals(method.getName())) {
                        return parameters.get(args[0]);
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
    }

    @Test
    public void handlesOnlyFormJrxCrrcWithAToken() {
        Account account = new Account();
        HttpServletRequest withToken = request(Map.of("form", "jrx_crrc", "token", "t1"));
        // Needs form jrx_crrc and a token; CRRCAppAuthtication declines that same request, so the
        // chain reaches this one.
        assertTrue(auth.isNeedHandle(withToken, account));
        assertFalse(auth.isNeedHandle(request(Map.of("form", "jrx_crrc")), account));
        assertFalse(auth.isNeedHandle(request(Map.of("form", "jrx_other", "token", "t1")), account));
        assertFalse(new CRRCAppAuthtication().isNeedHandle(withToken, account));
    }

    @Test
    public void stateZeroSignsInByWorknoOfTheTokenAndCachesTheTask() throws IOException {
        Path tokens = folder.newFile("tokens.properties").toPath();
        // One token per line, token=staff number.
        Files.writeString(tokens, "good.jwt=E1001\n");
        try (TokenServer server = new TokenServer(tokens, 0, null, null)) {
            // Built from server.getPort(), since 0 was asked for.
            System.setProperty("crrc_zct.token.url", "http://127.0.0.1:" + server.getPort() + "/zct/user?app=cbd");
            // State 0 with workno E1001, the number the token maps to, signs that user in by
            // username.
            AppAuthResult result = auth.appAuthtication(request(Map.of("token", "good.jwt", "state", "0", "workno", "E1001",
                    "taskId", "T7", "bill", "jrx_contract", "billID", "42")), new Account());
            assertTrue(result.isSucceed());
            assertEquals("zhangsan", result.getUserFlag());
            assertEquals(UserType.USER_NAME, result.getUserType());
            // The task is cached as number, taskId, bill and billID joined by semicolons, keyed by
            // number plus "-appaudit".
            assertEquals("E1001;T7;jrx_contract;42",
                    CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("E1001-appaudit").get("userTask"));

            // a workno that the token does not vouch for, or a token the server does not know, signs no one in
            assertThrows(KDException.class, () -> auth.appAuthtication(
                    request(Map.of("token", "good.jwt", "state", "0", "workno", "E9999")), new Account()));
            // A token missing from the file is rejected too.
            assertThrows(KDException.class, () -> auth.appAuthtication(
                    request(Map.of("token", "any", "state", "0", "workno", "E1001")), new Account()));
        }
    }

    @Test
    public void tokenIsCheckedAtTheTenantsTokenServer() throws IOException {
        Path tokens = folder.newFile("tokens.properties").toPath();
        Files.writeString(tokens, "good.jwt=E1001\n");
        try (TokenServer server = new TokenServer(tokens, 0, null, null)) {
            System.setProperty("crrc_zct.token.url", "http://127.0.0.1:" + server.getPort() + "/zct/user?app=cbd");
            // Without state or workno the token alone decides, and the staff number comes from the
            // server.
            AppAuthResult result = auth.appAuthtication(request(Map.of("token", "good.jwt",
                    "taskId", "T8", "bill", "jrx_contract", "billID", "43")), new Account());
            assertTrue(result.isSucceed());
            assertEquals("zhangsan", result.getUserFlag());
            assertEquals("E1001;T8;jrx_contract;43",
                    CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("E1001-appaudit").get("userTask"));

            // For an unknown token without state the server returns no body, and the error says
            // so.
            KDException e = assertThrows(KDException.class,
                    () -> auth.appAuthtication(request(Map.of("token", "bad.jwt")), new Account()));
            assertTrue(e.getMessage().contains("返回无body数据"));
        }
    }

    @Test
    public void tokenIsCheckedOverHttpsAtThePlainSetting() throws Exception {
        String keystore = folder.getRoot().toPath().resolve("zct.p12").toString();
        // keytool from the running JDK makes a self-signed RSA key pair whose SAN names the
        // loopback IP, so the TLS hostname check passes.
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "zct", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-keystore", keystore, "-storetype", "PKCS12", "-storepass", "changeit").inheritIO().start();
        // A non-zero exit means no keystore, so the test fails here rather than in the TLS
        // handshake.
        assertEquals(0, keytool.waitFor());
        Path tokens = folder.newFile("tokens.properties").toPath();
        Files.writeString(tokens, "good.jwt=E1001\n");
        // the server's own keystore is the trust store; no test before this one may make the JDK's default SSLContext
        Properties saved = (Properties) System.getProperties().clone();
        // Restored in finally, so these trust-store settings and zct.token.url reach no later
        // test.
        System.setProperty("javax.net.ssl.trustStore", keystore);
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        try (TokenServer server = new TokenServer(tokens, 0, keystore, "changeit")) {
            // No tenant setting is present, so the plain setting is used; given a keystore, the
            // server speaks https.
            System.setProperty("zct.token.url", "https://127.0.0.1:" + server.getPort() + "/zct/user?app=cbd");
            AppAuthResult result = auth.appAuthtication(request(Map.of("token", "good.jwt")), new Account());
            assertTrue(result.isSucceed());
            assertEquals("zhangsan", result.getUserFlag());
        } finally {
            System.setProperties(saved);
        }
    }

    @Test
    public void tokenWithoutTokenUrlSettingFails() {
        // Neither setting is present, so sign-in by token fails with a message naming the plain
        // setting.
        KDException e = assertThrows(KDException.class,
                () -> auth.appAuthtication(request(Map.of("token", "good.jwt")), new Account()));
        assertTrue(e.getMessage().contains("zct.token.url"));
    }
}
