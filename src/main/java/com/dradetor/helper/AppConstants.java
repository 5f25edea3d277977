package com.dradetor.helper;

/**
 * App-wide constants.
 */
public class AppConstants {

    /**
     * The AES key that AESManager encrypts stored preferences with: 16 UTF-8 bytes.
     */
    private static final String ENCRYPTED_KEY = "dR4d3T0rPr3fK3y1";

    public static String getEncryptedKey() {
        return ENCRYPTED_KEY;
    }
}
