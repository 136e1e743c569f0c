/*
 * Starts e-citizen sign-in, waits for EShiMinActivity, and hands its WebView client the redirect
 * URL with a code, as the sign-in page would, then reads the one result.
 */
package com.garlator.dyrz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.ui.EShiMinActivity;

import org.junit.Test;

/** E-citizen sign-in (7): the test plays the sign-in page by redirecting with a code. */
public class EShiMinTest extends AuthTestBase {

    private DYRZResultBean signIn(String code) throws Exception {
        sdk("demo").eShiMinAuth(host, "e-" + code, callback);
        EShiMinActivity screen = started(EShiMinActivity.class);
        // Takes the WebView to be the first child of the content frame, so this only works while
        // the screen sets it as its content view.
        WebView webView = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, Constants.ESHIMEN_Redirect_Url + "?code=" + code);
        return result();
    }

    @Test
    public void registeredCitizenGetsAToken() throws Exception {
        DYRZResultBean bean = signIn("esm-7f3a9c");
        assertEquals("0", bean.getCode());
        assertEquals(7, (int) bean.getAuthType());
        assertFalse(bean.getToken().isEmpty());
    }

    @Test
    public void unknownCodeIsRefused() throws Exception {
        // A code that no registered citizen has gives 2004 with the text getVerifyErrInfo gives
        // for VERIFY_NOT_AUTH.
        DYRZResultBean bean = signIn("esm-unknown");
        assertEquals("2004", bean.getCode());
        assertEquals("未授权", bean.getMsg());
    }
}
