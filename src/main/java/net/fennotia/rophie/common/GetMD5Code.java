/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as lowercase hex. Any exception,
 * including the one a null input causes, is printed and null is returned.
 */
package net.fennotia.rophie.common;

import java.security.MessageDigest;

public class GetMD5Code {
    public static String encrypt(String string) {
        MessageDigest digest;
        String output = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            byte[] bs = digest.digest(string.getBytes("utf-8"));
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bs.length; i++) {
                // Masking turns a signed byte such as -1 into 255, so toHexString gives ff rather
                // than ffffffff.
                int b = bs[i] & 0xFF;
                String s = Integer.toHexString(b);
                // Values below 16 are zero-padded, e.g. 10 gives a, then 0a, so each byte takes
                // two characters.
                if (s.length() == 1) {
                    s = "0" + s;
                }
                sb.append(s);
            }
            output = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }
}
