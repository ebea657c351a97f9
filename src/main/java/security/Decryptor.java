package security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher the app shares with its server: AES/CBC/PKCS5Padding under a fixed key and IV,
 * Base64 text. It opens the {"response": …} envelope of the second request style and encodes the
 * PIN (deterministic, so two encodings of one PIN compare equal).
 */
public class Decryptor {

    private static final byte[] KEY = "rnt-app-cipher-1".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "rnt-app-vector-1".getBytes(StandardCharsets.UTF_8);

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }

    public static String decrypt(String cipherText) throws Exception {
        byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
        return new String(plain, StandardCharsets.UTF_8);
    }

    public static String encrypt(String plainText) {
        try {
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(sealed, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
