/*
 * Transforms a string with one of four digests or encodings chosen by mode, then forces the result
 * to exactly 24 characters. ApiClient uses that 24-character result as its cipher key.
 */
package com.ixrebex.xvideoplayer.crypto;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

public class TextEncoder {
    /**
     * 文字进行转码
     *
     * @param str     字符串
     * @param encMode 转码模式;1-MD5、2-SHA、3-Base64、4-Hmac-SHA-256，其他值结果为空串
     * @param charset 字符集
     * @return 返回转码后补齐或截取为24位的数据
     */
    public static String encode(String str, int encMode, String charset) {
        String conver = str;
        String result = "";
        // Modes other than 1 to 4 leave result empty, which the length step below turns into 24 X
        // characters.
        switch (encMode) {
            case 1:
                //调用md5进行转码
                result = Md5Digest.hash(conver, charset);
                break;
            case 2:
                //调用sha进行转码
                result = ShaDigest.hash(conver, charset);
                break;
            case 3:
                //调用Base64进行转码
                try {
                    result = new String(Base64.encodeBase64(conver.getBytes(charset)),charset);
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }
                break;
            case 4:
                //Hmac-SHA-256转码
                result = HmacSigner.sign(conver, charset);
                break;
        }
        // Example: a 40-character SHA hex string keeps characters 0 to 11 and 28 to 39, while a
        // 16-character string gets 8 X characters appended. A result of exactly 24 characters
        // passes through unchanged.
        int strLengXX = 24;   //此处为设定的目标长度
        int strLeng = result.length();
        if (strLengXX > strLeng) {
            //不足24位则补X
            for (int i = strLeng; i < strLengXX; i++) {
                result += "X";   //补码方式
            }
        } else if (strLengXX < strLeng) {
            //超出长度则取前12位与后12位
            String strPre = result.substring(0, 12);
            String strSub = result.substring(strLeng - 12);
            result = strPre + strSub;
        }
        return result;
    }
}
