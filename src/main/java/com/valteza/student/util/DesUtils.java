/*
 * Encrypts and decrypts message text with DES; each call builds its own Cipher and key, so the
 * static methods share no cipher state, and decrypt applies the fixed default key.
 */
package com.valteza.student.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 请求/响应报文的 DES 加解密（DES/ECB/PKCS5Padding）。
 * 密钥取密钥字符串 UTF-8 字节的前 8 个字节，密文为不换行的 Base64 文本。
 */
public class DesUtils {

    private static final String ALGORITHM = "DES";
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    // "001" 报文使用的默认密钥
    private static final String DEFAULT_KEY = "Valteza01";

    /**
     * 用指定密钥加密
     */
    public static String encryptWithKey(String src, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, buildKey(key));
        return Base64.encodeToString(cipher.doFinal(src.getBytes(UTF_8)), Base64.NO_WRAP);
    }

    /**
     * 用指定密钥解密
     */
    public static String decryptWithKey(String src, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, buildKey(key));
        // Runs the steps of encryptWithKey in reverse; a different key or altered text usually
        // makes doFinal throw on the padding check.
        return new String(cipher.doFinal(Base64.decode(src, Base64.NO_WRAP)), UTF_8);
    }

    /**
     * 用默认密钥解密
     */
    public static String decrypt(String src) throws Exception {
        return decryptWithKey(src, DEFAULT_KEY);
    }

    private static SecretKey buildKey(String key) throws Exception {
        // DESKeySpec needs at least 8 key bytes and throws InvalidKeyException for a shorter key;
        // bytes past the eighth are ignored.
        DESKeySpec keySpec = new DESKeySpec(key.getBytes(UTF_8));
        return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(keySpec);
    }
}
