// Stand-in for the host's encryption: AES-GCM from the JDK, one key per mode derived from the host
// setting host.crypto.key (a system property). Text is Base64 of IV and cipher text.
package com.me.devicemanagement.framework.server.security;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoAPI {
    private static final int IV_LENGTH = 12;

    public String encrypt(String plainText, int mode) {
        try {
            return seal(plainText, mode);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Encryption failed", e);
        }
    }

    /** The plain text, or "" when the text is not a cipher text of that mode's key. */
    public String decrypt(String cipherText, int mode) {
        try {
            return open(cipherText, mode);
        } catch (GeneralSecurityException | IllegalArgumentException | ProviderException e) {
            Logger.getLogger("SecurityLogger").log(Level.WARNING, "Decryption failed with mode " + mode, e);
            return "";
        }
    }

    private static String seal(String plainText, int mode) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key(mode), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array());
    }

    private static String open(String cipherText, int mode) throws GeneralSecurityException {
        byte[] data = Base64.getDecoder().decode(cipherText);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key(mode), new GCMParameterSpec(128, Arrays.copyOf(data, IV_LENGTH)));
        return new String(cipher.doFinal(Arrays.copyOfRange(data, IV_LENGTH, data.length)), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec key(int mode) throws GeneralSecurityException {
        String secret = System.getProperty("host.crypto.key", "stand-in host key");
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((secret + ":" + mode).getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }
}
