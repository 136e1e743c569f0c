/*
 * Runs Alipay authorisation through the SDK, both alone and with a name and ID to compare, after
 * filling in the Alipay merchant values in Constants. Each test checks the one result's code,
 * message or auth type.
 */
package com.garlator.dyrz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.Base64;

import com.garlator.dyrz.config.Constants;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;

/** Alipay authorisation (4), alone and compared with a given name and ID; the stand-in signs in as alipay.account. */
public class AlipayTest extends AuthTestBase {

    @Before
    public void setMerchant() throws Exception {
        Constants.ALIPAY_APPID = "2021000000000001";
        Constants.ALIPAY_PID = "2088000000000001";
        // Encrypts APP_KEY with the same DESede/ECB/PKCS5Padding scheme and zero-padded 24-byte
        // key that SSLUtils.des3decode undoes, so des3decode with this key gives APP_KEY back from
        // RSA_PRIVATE2.
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf("com.garlator.dyrz".getBytes("UTF-8"), 24), "DESede"));
        Constants.RSA_PRIVATE2 = Base64.encodeToString(cipher.doFinal(APP_KEY.getBytes("UTF-8")), Base64.NO_WRAP);
        System.setProperty("alipay.account", "zhangsan@alipay.example");
    }

    @Test
    public void aloneGetsAToken() throws Exception {
        sdk("demo").alipayAuth(host, "a-1", callback);
        DYRZResultBean bean = result();
        assertEquals("0", bean.getCode());
        assertEquals(4, (int) bean.getAuthType());
        assertFalse(bean.getToken().isEmpty());
    }

    @Test
    public void comparedWithTheHoldersNameAndId() throws Exception {
        sdk("demo").alipayAuth(host, NAME, ID_NO, "a-2", callback);
        assertEquals("0", result().getCode());
    }

    @Test
    public void comparedWithAnotherName() throws Exception {
        sdk("demo").alipayAuth(host, "李四", ID_NO, "a-3", callback);
        DYRZResultBean bean = result();
        assertEquals("2008", bean.getCode());
        assertEquals("身份信息比对失败", bean.getMsg());
    }

    @Test
    public void noAccountSignedInIsACancel() throws Exception {
        // The property is cleared only for this test; setMerchant sets it again before the next
        // test in this class.
        System.clearProperty("alipay.account");
        sdk("demo").alipayAuth(host, "a-4", callback);
        DYRZResultBean bean = result();
        assertEquals("2001", bean.getCode());
        assertEquals("用户中途取消", bean.getMsg());
    }
}
