/*
 * Hashes a string's bytes in the given charset with MD5 and formats the 16-byte digest as
 * lowercase hex.
 */
package com.ixrebex.xvideoplayer.crypto;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Digest {
    /**
     * 计算字符串的MD5摘要，返回小写16进制字符串
     *
     * @param str 待计算的字符串
     */
    public static String hash(String str, String charset) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(str.getBytes(charset));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException ex) {
            // A bad charset name or a missing MD5 provider becomes an unchecked
            // IllegalStateException.
            throw new IllegalStateException(ex);
        }

        byte[] byteArray = md5.digest();
        StringBuffer md5StrBuff = new StringBuffer();
        for (int i = 0; i < byteArray.length; i++) {
            // toHexString drops leading zeros, so byte 0x0a gives "a" and is padded to "0a"; every
            // byte yields two digits, 32 in all.
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        }
        return md5StrBuff.toString();
    }
}
