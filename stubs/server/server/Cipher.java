/*
 * Part of the stand-in for the app's server: the cipher it shares with the app
 * (security.Decryptor): AES/CBC/PKCS5Padding under the same fixed key and IV, Base64 text.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Cipher {

    private static final byte[] KEY = "rnt-app-cipher-1".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "rnt-app-vector-1".getBytes(StandardCharsets.UTF_8);

    private static javax.crypto.Cipher cipher(int mode) throws Exception {
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }

    public static String encrypt(String text) {
        try {
            return Base64.getEncoder().encodeToString(
                    cipher(javax.crypto.Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String text) {
        try {
            return new String(cipher(javax.crypto.Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text)),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
