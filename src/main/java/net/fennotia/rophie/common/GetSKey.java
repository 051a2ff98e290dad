/*
 * Builds a key by MD5-hashing cid, today's date as yyyy-MM-dd in the default time zone, a constant
 * string and devcode.
 */
package net.fennotia.rophie.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GetSKey {
    public static String getSKey(String cid, String devcode) {
        Date dt = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(dt);
        return GetMD5Code.encrypt(cid + date + "SKEY_SALT_PLACEHOLDER" + devcode);
    }
}
