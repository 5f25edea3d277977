/*
 * Encrypts strings with AES in CBC mode and decrypts them again, using one key read from
 * AppConstants when the class loads. encrypt draws a fresh random 16-byte IV, puts it in front of
 * the ciphertext through getCombinedArray and Base64-encodes the result, and decrypt splits that
 * same layout apart. Both methods return null instead of throwing when any step fails.
 */
package com.dradetor.manager;

import android.util.Base64;

import com.dradetor.helper.AppConstants;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESManager {

    /**
     * Its UTF-8 bytes are used directly as the AES key, so they must number 16, 24 or 32; any
     * other length makes cipher.init throw, and both methods then return null.
     */
    private static final String TOKEN_KEY = AppConstants.getEncryptedKey();

    public static String encrypt(String message) {
        try {

            // A new random IV on each call makes the same message encrypt to different text each
            // time.
            byte[] ivData = new byte[16];
            SecureRandom secureRandom = new SecureRandom();
            secureRandom.nextBytes(ivData);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(TOKEN_KEY.getBytes("utf-8"), "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(ivData);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            // PKCS5 padding rounds up to whole 16-byte blocks: a 5-byte message gives 16 bytes of
            // ciphertext, 32 bytes with the IV, and 44 Base64 characters.
            byte[] encryptedDataInBytes = cipher.doFinal(message.getBytes("utf-8"));
            // IV is prepended to the ciphertext
            byte[] resultBytes = getCombinedArray(ivData, encryptedDataInBytes);
            return Base64.encodeToString(resultBytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decrypt(String encryptedData) {
        try {
            byte[] fullData = Base64.decode(encryptedData, Base64.NO_WRAP);

            int startIndex = 0;
            // The first 16 bytes must be the IV that encrypt put there; input shorter than 16
            // bytes makes the second copyOfRange throw, which ends in null.
            int endIndex = 0 + 16;
            byte[] iv = Arrays.copyOfRange(fullData, startIndex, endIndex);

            startIndex = endIndex;
            endIndex = fullData.length;
            byte[] message = Arrays.copyOfRange(fullData, startIndex, endIndex);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(TOKEN_KEY.getBytes("utf-8"), "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            return new String(cipher.doFinal(message), "utf-8");
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] getCombinedArray(byte[] one, byte[] two) {
        byte[] combined = new byte[one.length + two.length];

        for (int i = 0; i < combined.length; ++i)
        {
            // With one of length 16 and two of length 32, indexes 0 to 15 come from one and 16 to
            // 47 come from two[i - 16].
            combined[i] = i < one.length ? one[i] : two[i - one.length];
        }
        return combined;
    }
}
