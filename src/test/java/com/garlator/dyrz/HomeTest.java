/*
 * Opens the home screen through dyrzAuth and checks the three ways it can end. A chosen carrier
 * check finishes the home screen, a method that gives 1011 returns with auth type 9, and backing
 * out gives code 1 with auth type 0.
 */
package com.garlator.dyrz;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import com.garlator.dyrz.ui.DyrzHomeActivity;

import org.junit.Test;

/** The home screen (0): the app's methods from the server, each started by its app id. */
public class HomeTest extends AuthTestBase {

    private DyrzHomeActivity home(String transactionId) throws Exception {
        sdk("demo").dyrzAuth(host, transactionId, callback);
        return started(DyrzHomeActivity.class);
    }

    @Test
    public void carrierCheckChosen() throws Exception {
        DyrzHomeActivity home = home("h-1");
        chooseCarrierCheck(home);
        DYRZResultBean bean = result();
        assertEquals("0", bean.getCode());
        assertEquals(1, (int) bean.getAuthType());
        // Utils.resultCallBack closes all SDK activities after delivering the result, so the home
        // screen is finishing by now.
        assertEquals(true, home.isFinishing());
    }

    @Test
    public void wechatEztIsNotSupported() throws Exception {
        ((Button) view(home("h-2"), "微易通")).performClick();
        DYRZResultBean bean = result();
        assertEquals("1011", bean.getCode());
        assertEquals("暂不支持", bean.getMsg());
        assertEquals(9, (int) bean.getAuthType());
    }

    @Test
    public void backingOutCancels() throws Exception {
        home("h-3").onBackPressed();
        DYRZResultBean bean = result();
        assertEquals("1", bean.getCode());
        assertEquals(0, (int) bean.getAuthType());
    }
}
