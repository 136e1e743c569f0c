/*
 * Decrypts a Base64 CMS EnvelopedData with the app's PKCS#8 private key through Bouncy Castle and
 * returns the content as UTF-8 text.
 */
package com.garlator.dyrzssl;

import android.util.Base64;

import com.garlator.dyrz.utils.SSLUtils;

import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;

/**
 * 数字信封（CMS EnvelopedData，Base64）
 */
public class DYRZSecurity {

    /**
     * 用应用私钥打开数字信封，失败时返回null
     */
    public static String openEnvelop(String envelope, String appKey) {
        try {
            CMSEnvelopedData envelopedData = new CMSEnvelopedData(Base64.decode(envelope, Base64.DEFAULT));
            // Only the first recipient is tried; an envelope with none throws from next(), and the
            // catch turns that into null.
            RecipientInformation recipient = envelopedData.getRecipientInfos().getRecipients().iterator().next();
            byte[] content = recipient.getContent(new JceKeyTransEnvelopedRecipient(SSLUtils.getPrivateKey(appKey)));
            return new String(content, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
