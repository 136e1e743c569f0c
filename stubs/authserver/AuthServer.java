/*
 * Stand-in for the real-name authentication server, which can't be had here. It listens on
 * 127.0.0.1 only and speaks the SDK's wire protocol: each request's params are decrypted with the
 * server's key (server.key) and its sign checked with the app's certificate; apps and people come
 * from data.json; checks answer the verify codes of Constants and issue one-time codes, codes
 * become access tokens, and answers are encrypted for the app and signed with the server's key,
 * whose certificate is server.crt. Its port is an HTTPS proxy (https.proxyHost/proxyPort): each
 * CONNECT is joined to its TLS server, which shows server.crt, made out to the SDK's hosts.
 * Alone: java authserver.AuthServer PORT
 */
package authserver;

import android.util.Base64;

import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.utils.SSLUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AuthServer {

    public static final String SERVER_CERT = resource("server.crt");
    private static final String SERVER_KEY = resource("server.key");
    private static final char[] STORE_PASSWORD = "stand-in".toCharArray();

    private final JSONObject apps;
    private final JSONArray people;
    /** one-time codes and access tokens: {app id, the person's id_card} */
    private final Map<String, String[]> codes = new ConcurrentHashMap<String, String[]>();
    private final Map<String, String[]> tokens = new ConcurrentHashMap<String, String[]>();
    private final SecureRandom random = new SecureRandom();
    private final HttpsServer httpsServer;
    private final ServerSocket proxy;

    public AuthServer(int port) throws Exception {
        JSONObject data = new JSONObject(resource("data.json"));
        apps = data.getJSONObject("apps");
        people = data.getJSONArray("people");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        keys.setKeyEntry("server", SSLUtils.getPrivateKey(SERVER_KEY), STORE_PASSWORD, new Certificate[] {certificate()});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, STORE_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        httpsServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                respond(exchange);
            }
        });
        httpsServer.start();
        proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        tunnel(proxy.accept());
                    } catch (IOException e) {
                        // that client is gone; go on with the next
                    }
                }
            }
        });
    }

    /**
     * Starts on a free port and points this JVM at it: the HTTPS proxy, a trust store holding
     * server.crt, and the SDK's server certificates.
     */
    public static AuthServer startLocal() throws Exception {
        AuthServer server = new AuthServer(0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("server", certificate());
        File trustStore = File.createTempFile("authserver", ".p12");
        trustStore.deleteOnExit();
        OutputStream out = new FileOutputStream(trustStore);
        trusted.store(out, STORE_PASSWORD);
        out.close();
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(STORE_PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        Constants.server_cert = SERVER_CERT;
        Constants.server_cert_t = SERVER_CERT;
        return server;
    }

    public static void main(String[] args) throws Exception {
        AuthServer server = new AuthServer(Integer.parseInt(args[0]));
        System.out.println("authentication server stand-in on 127.0.0.1:" + server.getPort());
    }

    public int getPort() {
        return proxy.getLocalPort();
    }

    /** Joins a client's CONNECT to the TLS server: answers the request, then copies both ways. */
    private void tunnel(Socket client) throws IOException {
        Socket server = new Socket(InetAddress.getLoopbackAddress(), httpsServer.getAddress().getPort());
        copy(client, server, true);
        copy(server, client, false);
    }

    private static void copy(final Socket from, final Socket to, final boolean connect) {
        daemon(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = from.getInputStream();
                    if (connect) {
                        // the CONNECT request ends with an empty line
                        for (int c, breaks = 0; breaks < 4 && (c = in.read()) != -1; ) {
                            breaks = c == '\r' || c == '\n' ? breaks + 1 : 0;
                        }
                        from.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("UTF-8"));
                    }
                    byte[] buffer = new byte[4096];
                    for (int length; (length = in.read(buffer)) != -1; ) {
                        to.getOutputStream().write(buffer, 0, length);
                    }
                } catch (IOException e) {
                    // one side closed the connection
                } finally {
                    try {
                        from.close();
                        to.close();
                    } catch (IOException e) {
                        // already closed
                    }
                }
            }
        });
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }

    private static Certificate certificate() throws Exception {
        return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(Base64.decode(SERVER_CERT, Base64.DEFAULT)));
    }

    private void respond(HttpExchange exchange) throws IOException {
        String answer;
        try {
            String path = exchange.getRequestURI().getPath();
            answer = answer(path.substring(path.indexOf("/v1/") + 3), fields(new String(readAll(exchange.getRequestBody()), "UTF-8"), false));
        } catch (Exception e) {
            answer = error(Constants.sys_err, "请求无法处理");
        }
        byte[] body = URLEncoder.encode(answer, "UTF-8").getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private String answer(String path, Map<String, String> form) throws Exception {
        String appId = form.get("app_id");
        JSONObject app = appId == null ? null : apps.optJSONObject(appId);
        if (app == null) {
            return error(Constants.app_init_err, "应用不存在");
        }
        String appCert = resource(app.getString("cert"));
        byte[] params = SSLUtils.privateKeyDec(base64(form.get("params")), SERVER_KEY);
        if (!SSLUtils.verifySign(appCert, base64(form.get("sign")), params)) {
            return error(Constants.app_init_err, "签名验证失败");
        }
        Map<String, String> p = fields(new String(params, "UTF-8"), true);
        if (path.equals("/app/init")) {
            JSONObject data = new JSONObject().put("status", app.getInt("status")).put("name", app.getString("name"))
                    .put("logo", app.getString("logo")).put("trusted", app.getBoolean("trusted"))
                    .put("auth_types", app.getJSONArray("auth_types"));
            return encrypted(appCert, new JSONObject().put("success", true).put("data", data));
        } else if (path.equals(Config.auth_token)) {
            String[] issued = p.get("code") == null ? null : codes.remove(p.get("code"));
            if (issued == null || !issued[0].equals(appId)) {
                return error(Constants.auth_token_err, "授权码无效");
            }
            String token = newSecret();
            tokens.put(token, issued);
            return encrypted(appCert, new JSONObject().put("success", true).put("access_token", token));
        } else if (path.equals(Config.user_info)) {
            String[] granted = p.get("access_token") == null ? null : tokens.get(p.get("access_token"));
            if (granted == null || !granted[0].equals(appId)) {
                return error(Constants.auth_token_err, "访问令牌无效");
            }
            JSONObject person = person("id_card", granted[1]);
            JSONObject user = new JSONObject().put("name", person.getString("name")).put("id_card", granted[1]);
            byte[] content = URLEncoder.encode(new JSONObject().put("success", true).put("user", user).toString(), "UTF-8").getBytes("UTF-8");
            CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
            generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(appId.getBytes("UTF-8"), SSLUtils.getPublicKey(appCert)));
            byte[] envelope = generator.generate(new CMSProcessableByteArray(content),
                    new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).build()).getEncoded();
            return new JSONObject().put("encrypted", true).put("biz_response", Base64.encodeToString(envelope, Base64.DEFAULT))
                    .put("biz_response_sign", Base64.encodeToString(SSLUtils.sign(content, SERVER_KEY), Base64.DEFAULT)).toString();
        }
        return encrypted(appCert, check(path, p, appId));
    }

    /** A check: verify, success and, when the person passed, a one-time code (not for facefs, whose answer is not used). */
    private JSONObject check(String path, Map<String, String> p, String appId) throws Exception {
        JSONObject person;
        int verify;
        if (path.equals("/auth/alipay") || path.equals("/auth/eshimin")) {
            person = p.get("code") == null ? null : person(path.substring("/auth/".length()), p.get("code"));
            verify = person == null ? Constants.VERIFY_NOT_AUTH : Constants.VERIFY_OK;
        } else {
            person = p.get("id_card") == null ? null : person("id_card", p.get("id_card"));
            if (person == null) {
                verify = Constants.VERIFY_NOT_FINE_DATA;
            } else if (!person.getString("name").equals(p.get("name"))) {
                verify = Constants.VERIFY_NAME_ID_MATCH_ERR;
            } else {
                verify = checkDetails(path, person, p);
            }
        }
        JSONObject result = new JSONObject().put("verify", verify).put("success", verify == Constants.VERIFY_OK);
        if (verify == Constants.VERIFY_OK && !path.equals("/auth/facefs")) {
            String code = newSecret();
            codes.put(code, new String[]{appId, person.getString("id_card")});
            result.put("code", code);
        }
        return result;
    }

    private int checkDetails(String path, JSONObject person, Map<String, String> p) throws Exception {
        if (path.equals("/auth/mobile")) {
            return person.getString("mobile").equals(p.get("mobile_num")) ? Constants.VERIFY_OK : Constants.VERIFY_MATCH_ERR;
        } else if (path.equals("/auth/bank")) {
            if (!person.getString("bank_card").equals(p.get("bank_card"))) {
                return Constants.VERIFY_BANK_INVALID;
            }
            return person.getString("mobile").equals(p.get("mobile_num")) ? Constants.VERIFY_OK : Constants.VERIFY_BANK_PHONE_ERR;
        } else if (path.equals("/auth/facefs")) {
            return Constants.VERIFY_OK;
        } else if (path.equals("/auth/facess") || path.equals("/auth/facethreeele") || path.equals("/auth/facealipay")) {
            if (!person.has("photo")) {
                return Constants.VERIFY_USER_MATCH_NOT_PHOTO;
            }
            return samePhoto(person.getString("photo"), p.get("face_photo")) ? Constants.VERIFY_OK : Constants.VERIFY_FACE_MATCH_ERR;
        }
        throw new IllegalArgumentException("unknown path " + path);
    }

    /** Same size and a mean difference under 16 in each colour channel, so a re-encoded JPEG still matches. */
    private static boolean samePhoto(String stored, String given) throws IOException {
        BufferedImage a = ImageIO.read(new ByteArrayInputStream(Base64.decode(stored, Base64.DEFAULT)));
        BufferedImage b = given == null ? null : ImageIO.read(new ByteArrayInputStream(Base64.decode(given, Base64.DEFAULT)));
        if (a == null || b == null || a.getWidth() != b.getWidth() || a.getHeight() != b.getHeight()) {
            return false;
        }
        long difference = 0;
        for (int x = 0; x < a.getWidth(); x++) {
            for (int y = 0; y < a.getHeight(); y++) {
                for (int shift = 0; shift < 24; shift += 8) {
                    difference += Math.abs((a.getRGB(x, y) >> shift & 0xff) - (b.getRGB(x, y) >> shift & 0xff));
                }
            }
        }
        return difference < 16L * 3 * a.getWidth() * a.getHeight();
    }

    private JSONObject person(String field, String value) throws JSONException {
        for (int i = 0; i < people.length(); i++) {
            if (value.equals(people.getJSONObject(i).optString(field))) {
                return people.getJSONObject(i);
            }
        }
        return null;
    }

    private String newSecret() {
        return new BigInteger(128, random).toString(16);
    }

    private static String encrypted(String appCert, JSONObject biz) throws Exception {
        byte[] content = URLEncoder.encode(biz.toString(), "UTF-8").getBytes("UTF-8");
        return new JSONObject().put("encrypted", true)
                .put("biz_response", Base64.encodeToString(SSLUtils.publicKeyEnc(appCert, content), Base64.DEFAULT))
                .put("biz_response_sign", Base64.encodeToString(SSLUtils.sign(content, SERVER_KEY), Base64.DEFAULT)).toString();
    }

    private static String error(String code, String message) {
        try {
            JSONObject biz = new JSONObject().put("error_code", code).put("error_message", message);
            return new JSONObject().put("encrypted", false).put("biz_response", biz.toString()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The form's and sign's values come URL-encoded once more than Base64. */
    private static byte[] base64(String value) throws IOException {
        return Base64.decode(URLDecoder.decode(value, "UTF-8"), Base64.DEFAULT);
    }

    /** "k=v&k=v": a form decodes each part, the params decode the whole first. */
    private static Map<String, String> fields(String text, boolean decodeWhole) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        if (decodeWhole) {
            text = URLDecoder.decode(text, "UTF-8");
        }
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                String value = pair.substring(equals + 1);
                fields.put(pair.substring(0, equals), decodeWhole ? value : URLDecoder.decode(value, "UTF-8"));
            }
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        return out.toByteArray();
    }

    private static String resource(String name) {
        try {
            return new String(readAll(AuthServer.class.getResourceAsStream(name)), "UTF-8").trim();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
