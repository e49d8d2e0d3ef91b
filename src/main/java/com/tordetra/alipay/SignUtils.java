/*
 * Signs a string for alipay orders. The Base64 PKCS8 private key is decoded into an RSA key, and
 * the UTF-8 bytes of the content are signed with SHA1withRSA. The signature is returned as
 * single-line Base64.
 */
package com.tordetra.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单签名：SHA1withRSA，私钥为 PKCS8 格式（Base64）
 */
public class SignUtils {

    private static final String ALGORITHM = "RSA";
    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";
    private static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * @return Base64 编码的签名，失败时为 null
     */
    public static String sign(String content, String privateKey) {
        // Any failure, such as a malformed key or null content, is printed and turns into a null
        // return, so callers must check for null.
        try {
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            KeyFactory keyf = KeyFactory.getInstance(ALGORITHM);
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);

            java.security.Signature signature = java.security.Signature.getInstance(SIGN_ALGORITHMS);
            signature.initSign(priKey);
            signature.update(content.getBytes(DEFAULT_CHARSET));

            byte[] signed = signature.sign();
            // NO_WRAP keeps the encoded signature on one line, without inserted line breaks.
            return Base64.encodeToString(signed, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
