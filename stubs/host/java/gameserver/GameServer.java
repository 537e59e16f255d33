// Stand-in for the game's server (remote_config.php, subscription_checker.php): an HTTPS server
// on 127.0.0.1:443 in the test JVM, answering from the request and its own data file,
// stubs/host/gameserver.json. The host names are pointed here by -Djdk.net.hosts.file.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
    /** The secret RBIAPManager checks the HMAC header with. */
    private static final String HMAC_SECRET = "HMAC_SECRET_PLACEHOLDER";
    private static HttpsServer server;
    private static JSONObject data;

    /** Starts the server once per JVM and reloads its data file. */
    public static synchronized void start() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/host/gameserver.json")), StandardCharsets.UTF_8));
        if (server != null) return;
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS", "Conscrypt");
        sslContext.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/product/", GameServer::handle);
        server.start();
    }

    /** The remote config the server answers with, for a test to change. */
    public static JSONObject remoteConfig() throws JSONException {
        return data.getJSONObject("remote_config");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/product/generic/remote_config.php")) answer(exchange, remoteConfig());
            else if (path.equals("/product/IAP/subscription_checker.php")) subscription(exchange);
            else exchange.sendResponseHeaders(404, -1);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void subscription(HttpExchange exchange) throws IOException, JSONException {
        JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JSONObject known = data.getJSONObject("subscriptions").optJSONObject(request.optString("product_id"));
        JSONObject info = known == null ? null : known.optJSONObject(request.optString("token"));
        JSONObject answer = new JSONObject();
        if (info != null && "subs".equals(request.optString("item_type"))) {
            answer.put("status", "OK").put("message", info.toString());
        } else {
            JSONObject error = new JSONObject().put("code", 410).put("message", "The subscription purchase is no longer available.");
            answer.put("status", "KO").put("error_code", 2).put("message", new JSONObject().put("error", error).toString());
        }
        answer(exchange, answer);
    }

    private static void answer(HttpExchange exchange, JSONObject json) throws IOException {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.getResponseHeaders().add("HMAC", hmac(body));
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String hmac(byte[] body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(HMAC_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(body)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
