/*
 * Calls mobileAuth and bankAuth directly, without the home screen, and reads the single result.
 * For the trusted app the SDK first opens AuthorityActivity, and the tests answer it by pressing
 * its agree or refuse button.
 */
package com.garlator.dyrz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;

import com.garlator.dyrz.ui.AuthorityActivity;

import org.junit.Test;

/** Carrier (1) and bank card (2) checks, and a trusted app's confirmation screen. */
public class CheckTest extends AuthTestBase {

    private void assertToken(int authType) throws InterruptedException {
        DYRZResultBean bean = result();
        assertEquals("0", bean.getCode());
        assertEquals(authType, (int) bean.getAuthType());
        assertFalse(bean.getToken().isEmpty());
    }

    @Test
    public void carrierCheckGetsAToken() throws Exception {
        sdk("demo").mobileAuth(host, NAME, ID_NO, MOBILE, "m-1", callback);
        assertToken(1);
    }

    @Test
    public void anotherMobileFailsWithTheVerifyMessage() throws Exception {
        sdk("demo").mobileAuth(host, NAME, ID_NO, "13900000000", "m-2", callback);
        DYRZResultBean bean = result();
        // A wrong mobile gives 2004 with the same text Utils.getVerifyErrInfo maps to
        // VERIFY_MATCH_ERR.
        assertEquals("2004", bean.getCode());
        assertEquals("身份信息不匹配", bean.getMsg());
    }

    @Test
    public void bankCardCheckGetsAToken() throws Exception {
        sdk("demo").bankAuth(host, NAME, ID_NO, MOBILE, BANK_NO, "b-1", callback);
        assertToken(2);
    }

    @Test
    public void anotherCardFails() throws Exception {
        sdk("demo").bankAuth(host, NAME, ID_NO, MOBILE, "6222000000000000000", "b-2", callback);
        DYRZResultBean bean = result();
        assertEquals("2004", bean.getCode());
        // Only the card is wrong while the mobile is right; the text is the one getVerifyErrInfo
        // gives for VERIFY_BANK_INVALID.
        assertEquals("银行卡无效", bean.getMsg());
        assertEquals(2, (int) bean.getAuthType());
    }

    @Test
    public void trustedAppsUserConfirms() throws Exception {
        sdk("demo-trusted").mobileAuth(host, NAME, ID_NO, MOBILE, "m-3", callback);
        AuthorityActivity screen = started(AuthorityActivity.class);
        // The confirmation screen shows the trusted app's name, found here by its text.
        assertNotNull(view(screen, "可信演示应用"));
        ((Button) view(screen, "同意")).performClick();
        assertToken(1);
    }

    @Test
    public void trustedAppsUserRefuses() throws Exception {
        sdk("demo-trusted").mobileAuth(host, NAME, ID_NO, MOBILE, "m-4", callback);
        ((Button) view(started(AuthorityActivity.class), "拒绝")).performClick();
        DYRZResultBean bean = result();
        // Refusing gives code 1 rather than an error code, and still reports auth type 1.
        assertEquals("1", bean.getCode());
        assertEquals(1, (int) bean.getAuthType());
    }
}
