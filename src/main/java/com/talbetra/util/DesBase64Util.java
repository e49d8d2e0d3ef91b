/*
 * Produces the sign value: it encrypts the UTF-8 text with DES in CBC mode with PKCS5 padding
 * under a fixed key and IV, then Base64-encodes the ciphertext on a single line.
 */
package com.talbetra.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 订单请求的 sign：先 DES 加密，再 Base64 编码
 */
public class DesBase64Util {

    /**
     * DES 密钥（8 字节）
     */
    private static final String KEY = "Td7k2Qx9";
    /**
     * CBC 向量（8 字节）
     */
    private static final byte[] IV = {1, 2, 3, 4, 5, 6, 7, 8};

    /**
     * 加密
     *
     * @param data 明文，如 "userId=1,orderNum=xx,token=xx"
     * @return Base64 编码的密文
     */
    public static String encrypt(String data) throws Exception {
        // DESKeySpec uses the first 8 bytes of the key bytes.
        DESKeySpec keySpec = new DESKeySpec(KEY.getBytes("UTF-8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey secretKey = keyFactory.generateSecret(keySpec);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(IV));
        byte[] bytes = cipher.doFinal(data.getBytes("UTF-8"));
        // NO_WRAP keeps line breaks out of the output so it can be sent as one field.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
