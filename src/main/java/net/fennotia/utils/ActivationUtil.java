/*
 * Derives a per-install machine ID and a registration code from it, and checks an entered
 * activation code against a value derived from that registration code. The machine ID is the MD5
 * hex of a random UUID, created once and kept in the default shared preferences. Both codes come
 * from the same step: hash an input and the fixed mRegistrationCode with SHA-1, join the two
 * digests, and hash again. Only getMachineID touches storage, and it uses the Context from the
 * constructor.
 */
package net.fennotia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ActivationUtil {
    
    private static final String[] strDigits = {"0", "1", "2", "3", "4", "5",  
        "6", "7", "8","9", "a","b","c","d","e","f"};
      /**
       * Fixed input mixed into every derived code; changing it changes all registration and
       * activation codes.
       */
      private String mRegistrationCode = "4000000000";
      Context m_ctx=null;
      public ActivationUtil(Context ctx) {
		  m_ctx=ctx;
	}
    /**
     * Lifts a negative byte into 0..255 before splitting it into two nibbles, e.g. -1 becomes 255,
     * and 255/16=15, 255%16=15 give "ff".
     */
    private static String byteToArrayString(byte bByte) {  
        int iRet = bByte;  
        if (iRet < 0) {  
            iRet += 256;  
        }  
        int iD1 = iRet / 16;  
        int iD2 = iRet % 16;  
        return strDigits[iD1] + strDigits[iD2];  
    }  
      
    private static String byteToString(byte[] bByte) {  
        StringBuffer sBuffer = new StringBuffer();  
        for (int i = 0; i < bByte.length; i++) {  
            sBuffer.append(byteToArrayString(bByte[i]));  
        }  
        return sBuffer.toString();  
    }  
      
    /**
     * Returns the 32-character MD5 hex of the string's default-charset bytes; if MD5 is
     * unavailable it returns a string equal to the input.
     */
    public static String GetMD5Code(String strObj) {  
        String resultString = null;  
        try {  
            resultString = new String(strObj);  
            MessageDigest md = MessageDigest.getInstance("MD5");  
            //          md.digest() 该函数返回值为存放哈希值结果的byte数组  
            resultString = byteToString(md.digest(strObj.getBytes()));  
          
        } catch (NoSuchAlgorithmException ex) {  
            ex.printStackTrace();  
        }  
        return resultString;  
    }
    // 获取机器码(MachineID)
    public String getMachineID() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        String identifyID = sp.getString("identity", null);
        if (identifyID == null) {
            // Runs only on the first call for this install; commit() writes synchronously so later
            // calls read back the same ID.
            identifyID =GetMD5Code(UUID.randomUUID().toString());
            sp.edit().putString("identity", identifyID).commit();
        }
        return identifyID;
    }
    
    // 获取注册码
    public String getRegistrationCode() {
        // Two 20-byte digests are joined into 40 bytes and hashed again, giving a 40-character hex
        // string, or null if UTF-8 encoding fails.
        String identify = getMachineID();
        try {
            byte[] b1 = SHA1(identify.getBytes("UTF8"));
            byte[] b2 = SHA1(mRegistrationCode.getBytes("UTF8"));
            List<byte[]> list = new ArrayList<byte[]>(
                    b1.length + b2.length);
            list.add(b1);
            list.add(b2);
            byte[] b3 = sysCopy(list);
            b3 = SHA1(b3);
            return bytetoString(b3);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 校验激活码
    public Boolean getActivationState(String paramString) {
      try
      {
        byte [] arrayOfByte1 = SHA1(getRegistrationCode().getBytes("UTF8"));
        byte [] arrayOfByte2 = SHA1(this.mRegistrationCode.getBytes("UTF8"));
        List localList = new ArrayList(arrayOfByte1.length + arrayOfByte2.length);
        localList.add(arrayOfByte1);
        localList.add(arrayOfByte2);
        byte [] tempbytearray = SHA1(sysCopy(localList));
        String  temps =this.bytetoString(tempbytearray);
        // Exact, case-sensitive match against lower-case hex; a null argument throws rather than
        // returning false.
        if(paramString.equals(temps)) return true; 
      }
      catch (UnsupportedEncodingException localUnsupportedEncodingException)
      {
    	  localUnsupportedEncodingException.printStackTrace();
      }  
      return false;
      
    }
    
    
    private byte[] SHA1(byte[] data) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("sha-1");
            digest.update(data);
            return digest.digest(); 
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        
    }
    
    /**
     * Masking with 0xFF avoids negative hex, and single digits get a leading zero, so 0x05 gives
     * "05" and every byte yields two characters.
     */
    private String bytetoString(byte[] digest) {
        String str = "";
        String temp = "";
        for (int i = 0; i < digest.length; i++) {
            temp = (Integer.toHexString(digest[i] & 0xFF));
            if (temp.length() == 1) {
                temp = "0" + temp;
            }
            str += temp;
        }
        return str;
    }
    
    /**
     * Concatenates the arrays in list order, e.g. two 20-byte digests give 40 bytes with the
     * second at offset 20.
     */
    private byte[] sysCopy(List<byte[]> srcArrays) {
           int len = 0;
           for (byte[] srcArray:srcArrays) {
               len+=srcArray.length;
           }
           byte[] destArray = new byte[len];
           int destLen = 0;
           for (byte[] srcArray:srcArrays) {
               System.arraycopy(srcArray, 0, destArray, destLen, srcArray.length);
               destLen += srcArray.length;
           }
           return destArray;
       }
}
