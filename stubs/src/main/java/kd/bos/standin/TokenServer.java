// Stand-in of the outside token-check server that sign-in calls: answers from a token file, on 127.0.0.1 only.
package kd.bos.standin;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Answers GET ...?jwtToken=T with {"Response":{"body":{"userStaffNo":N}}} when the token file (properties: T=N) holds
 * T, else with a Response without body. Serves https when given a keystore (made with keytool), else http.
 */
public final class TokenServer implements AutoCloseable {

    private final Path tokenFile;
    private final HttpServer server;

    /** Starts on 127.0.0.1:port (0: a free port). */
    public TokenServer(Path tokenFile, int port, String keystore, String password) {
        this.tokenFile = tokenFile;
        try {
            InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port);
            if (keystore == null) {
                server = HttpServer.create(address, 0);
            } else {
                KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keys.init(KeyStore.getInstance(Path.of(keystore).toFile(), password.toCharArray()), password.toCharArray());
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(keys.getKeyManagers(), null, null);
                HttpsServer https = HttpsServer.create(address, 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                server = https;
            }
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("token server: " + e, e);
        }
        server.createContext("/", this::answer);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String token = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("jwtToken=")) {
                token = URLDecoder.decode(pair.substring(9), StandardCharsets.UTF_8);
            }
        }
        Properties tokens = new Properties();
        try (Reader in = Files.newBufferedReader(tokenFile, StandardCharsets.UTF_8)) {
            tokens.load(in);
        }
        String staffNo = token == null ? null : tokens.getProperty(token);
        JSONObject response = new JSONObject();
        if (staffNo != null) {
            response.put("body", new JSONObject().fluentPut("userStaffNo", staffNo));
        }
        byte[] out = new JSONObject().fluentPut("Response", response).toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }
}
