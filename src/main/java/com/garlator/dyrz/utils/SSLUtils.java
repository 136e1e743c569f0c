/*
 * Wraps JCA RSA, SHA-with-RSA signatures and 3DES around Base64 key material. Public keys come
 * from a Base64 X.509 certificate and private keys from Base64 PKCS#8, and each method parses its
 * key again on every call. publicKeyEnc and privateKeyDec form the matched pair for RSA data of
 * any length, and sign and verifySign the matched pair for SHA256withRSA.
 */
package com.garlator.dyrz.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * RSA加解密、签名验签（PKCS#1 v1.5，超过一个块的数据逐块处理）
 */
public class SSLUtils {

    public static PublicKey getPublicKey(String certBase64) throws Exception {
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        return factory.generateCertificate(new ByteArrayInputStream(Base64.decode(certBase64, Base64.DEFAULT))).getPublicKey();
    }

    public static PrivateKey getPrivateKey(String keyBase64) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(keyBase64, Base64.DEFAULT)));
    }

    /**
     * 证书公钥加密
     */
    public static byte[] publicKeyEnc(String certBase64, byte[] data) throws Exception {
        PublicKey publicKey = getPublicKey(certBase64);
        // Each plaintext block is the modulus size in bytes minus 11, the PKCS#1 v1.5 padding
        // overhead. A 2048-bit key gives 256 - 11 = 245, so 600 bytes go in as 245 + 245 + 110 and
        // come out as three 256-byte blocks, 768 bytes in all.
        return rsa(Cipher.ENCRYPT_MODE, publicKey, data, ((RSAKey) publicKey).getModulus().bitLength() / 8 - 11);
    }

    /**
     * 私钥解密
     */
    public static byte[] privateKeyDec(byte[] data, String keyBase64) throws Exception {
        PrivateKey privateKey = getPrivateKey(keyBase64);
        // Ciphertext blocks are exactly the modulus size, so the data must be a whole number of
        // them, as publicKeyEnc produces: 768 bytes under a 2048-bit key split into three 256-byte
        // blocks.
        return rsa(Cipher.DECRYPT_MODE, privateKey, data, ((RSAKey) privateKey).getModulus().bitLength() / 8);
    }

    private static byte[] rsa(int mode, Key key, byte[] data, int blockSize) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // One Cipher serves every block because doFinal returns it to its initialised state; empty
        // data skips the loop and gives an empty array.
        for (int offset = 0; offset < data.length; offset += blockSize) {
            out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
        }
        return out.toByteArray();
    }

    /**
     * SHA256withRSA私钥签名
     */
    public static byte[] sign(byte[] data, String keyBase64) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(getPrivateKey(keyBase64));
        signature.update(data);
        return signature.sign();
    }

    /**
     * 证书公钥验签（SHA256withRSA）
     */
    public static boolean verifySign(String certBase64, byte[] sign, byte[] data) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(getPublicKey(certBase64));
        signature.update(data);
        return signature.verify(sign);
    }

    /**
     * 支付宝授权信息签名，RSA2为SHA256withRSA，否则SHA1withRSA；失败时返回null
     */
    public static String sign(String content, String keyBase64, boolean rsa2) {
        try {
            // The content is signed as UTF-8 bytes and returned as Base64 without line breaks; any
            // failure, a bad key included, becomes null, unlike the byte[] sign above, which
            // throws.
            Signature signature = Signature.getInstance(rsa2 ? "SHA256withRSA" : "SHA1withRSA");
            signature.initSign(getPrivateKey(keyBase64));
            signature.update(content.getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 3DES解密（DESede/ECB/PKCS5Padding，密钥按24字节截取或补零），data为Base64
     */
    public static String des3decode(String key, String data) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        // Arrays.copyOf fits the UTF-8 key to 24 bytes: a 17-byte key, such as the one AlipayTest
        // uses, gets seven zero bytes appended, and a longer key loses everything past byte 24.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 24), "DESede"));
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
    }
}
