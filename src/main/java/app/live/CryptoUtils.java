/*
 * Turns Base64 text back into a UTF-8 string by AES decryption, using the key's UTF-8 bytes as the
 * key.
 */
package app.live;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 解密（AES/ECB/PKCS5Padding，密钥为 key 的 UTF-8 字节，密文为 Base64 文本）
 */
public class CryptoUtils {

    public static String decrypt(String cipherText, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key text must encode to 16, 24 or 32 bytes or init throws; bad Base64 or bad padding
        // also surfaces as an exception.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] plain = cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
