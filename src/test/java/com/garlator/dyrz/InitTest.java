/*
 * Checks the results the SDK gives before any method starts: an empty transaction id, an app the
 * server does not know, a stopped app, a method outside the app's list, a request signed with
 * another key, and no server listening. Each test expects a code, a message and the auth type of
 * the method it called.
 */
package com.garlator.dyrz;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.security.KeyPairGenerator;

import android.util.Base64;

import org.junit.Test;

/** DYRZSDKInit: the init step's outcomes before any method runs. */
public class InitTest extends AuthTestBase {

    private void assertResult(String code, String msg, int authType) throws InterruptedException {
        DYRZResultBean bean = result();
        assertEquals(code, bean.getCode());
        assertEquals(msg, bean.getMsg());
        assertEquals(authType, (int) bean.getAuthType());
    }

    @Test
    public void emptyTransactionIdIsAParameterError() throws Exception {
        sdk("demo").mobileAuth(host, NAME, ID_NO, MOBILE, "", callback);
        assertResult("2", "参数不能为空", 1);
    }

    @Test
    public void unknownAppGetsTheServersMessage() throws Exception {
        sdk("no-such-app").mobileAuth(host, NAME, ID_NO, MOBILE, "t-1", callback);
        assertResult("1001", "应用不存在", 1);
    }

    @Test
    public void stoppedAppIsRefused() throws Exception {
        sdk("demo-stopped").dyrzAuth(host, "t-2", callback);
        assertResult("2005", "商户停用", 0);
    }

    @Test
    public void methodMissingFromTheAppsListIsRefused() throws Exception {
        sdk("demo-mobile").bankAuth(host, NAME, ID_NO, MOBILE, BANK_NO, "t-3", callback);
        assertResult("2006", "无有效合约", 2);
    }

    @Test
    public void requestSignedWithAnotherKeyIsRefused() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // Uses a fresh 2048-bit key whose getEncoded form is PKCS#8, the form
        // SSLUtils.getPrivateKey parses, so key loading succeeds and only the signature check
        // fails.
        String otherKey = Base64.encodeToString(generator.generateKeyPair().getPrivate().getEncoded(), Base64.NO_WRAP);
        try {
            DYRZSDK.getInstance("demo", otherKey, DYRZSDK.BUILD_RELEASE).dyrzAuth(host, "t-4", callback);
            assertResult("1001", "签名验证失败", 0);
        } finally {
            // Runs getInstance again with APP_KEY whether or not the assertion passed.
            sdk("demo");
        }
    }

    @Test
    public void noServerListeningIsANetworkError() throws Exception {
        String port = System.getProperty("https.proxyPort");
        // Binding port 0 and then closing the socket leaves a port with nothing listening, so
        // connecting through it is refused.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        try {
            new DYRZSDK();
            sdk("demo").dyrzAuth(host, "t-5", callback);
            assertResult("3001", "网络异常", 0);
        } finally {
            // port was set by AuthServer.startLocal in startServer, so it is not null here; a
            // second DYRZSDK is built after the restore, even when the assertion failed.
            System.setProperty("https.proxyPort", port);
            new DYRZSDK();
        }
    }
}
