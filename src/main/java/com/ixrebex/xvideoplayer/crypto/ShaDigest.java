/*
 * Hashes a string with the JDK "SHA" algorithm, which is SHA-1, and renders the 20-byte digest as
 * 40 lowercase hex characters.
 */
package com.ixrebex.xvideoplayer.crypto;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ShaDigest {
    /**
     * 计算字符串的SHA摘要，返回16进制字符串
     *
     * @param str 待计算的字符串
     */
    public static String hash(String str, String charset) {
        //sha加密处理
        MessageDigest sha = null;
        try
        {
            sha = MessageDigest.getInstance("SHA");
            sha.reset();
            sha.update(str.getBytes(charset));
        }
        catch (NoSuchAlgorithmException ex)
        {
            // An unavailable algorithm ends the whole process through System.exit rather than
            // throwing to the caller.
            System.out.println("NoSuchAlgorithmException caught!");
            System.exit(-1);
        }
        catch (UnsupportedEncodingException ex)
        {
            ex.printStackTrace();
        }

        byte[] byteArray = sha.digest();
        StringBuffer md5StrBuff = new StringBuffer();
        for (int i = 0; i < byteArray.length; i++) {

            // Pads single-digit values with a leading zero so each byte takes exactly two
            // characters, e.g. 0x0A gives "0a" rather than "a".
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {

                md5StrBuff.append("0").append(
                        Integer.toHexString(0xFF & byteArray[i]));

            } else {

                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));

            }

        }

        return md5StrBuff.toString();
    }
}
