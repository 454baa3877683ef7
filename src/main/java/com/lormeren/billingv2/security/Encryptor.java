/*
 * Computes SHA-1 digests of text as lowercase hex: SHA1 hashes the text's ISO-8859-1 bytes and
 * hands the 20-byte digest to convertToHex.
 */
package com.lormeren.billingv2.security;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Encryptor {

    /**
     * Converts each byte into two lowercase hexadecimal characters, high nibble first
     */
    private static String convertToHex(byte[] byteData)
    {
        StringBuilder hexStringBuffer = new StringBuilder();
        for (byte data: byteData) {
            // The high nibble is masked to 0–15; e.g. byte 0xAB gives 10, and 'a' + 10 - 10 yields
            // 'a'.
            hexStringBuffer.append((char)((
                            (0 <= ((data >>> 4) & 0x0f))
                    && (9 >= ((data >>> 4) & 0x0f))) ?
                    '0' + ((data >>> 4) & 0x0f) :
                    'a' + ((data >>> 4) & 0x0f) - 10));
            hexStringBuffer.append((char)((
                            (0 <= (data & 0x0f))
                    && (9 >= (data & 0x0f))) ?
                    '0' + (data & 0x0f) :
                    'a' + (data & 0x0f) - 10));
        }
        return hexStringBuffer.toString();
    }

    public static String SHA1(String source) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
        // Characters outside Latin-1 are replaced by '?' before hashing.
        byte[] bytes = source.getBytes("iso-8859-1");
        messageDigest.update(bytes, 0, bytes.length);
        // A SHA-1 digest is 20 bytes, so this returns 40 characters.
        String hash = convertToHex(messageDigest.digest());
        return hash;
    }
}
