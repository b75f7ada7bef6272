/*
 * Computes an HMAC-SHA256 of a string under a fixed key and returns it as lowercase hex, so the
 * 32-byte digest becomes 64 characters.
 */
package com.ixrebex.xvideoplayer.crypto;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

public class HmacSigner {
    public static String sign(String source, String encoding) {
        Mac mac = null;
        byte[] key = null, src = null, mag = null;
        String out = "";
        try {
            mac = Mac.getInstance("HMACSHA256");
            // The key and the message are both converted with the same charset the caller gives.
            key = "HMAC_KEY_PLACEHOLDER".getBytes(encoding);
            src = source.getBytes(encoding);
            mac.init(new SecretKeySpec(key, "HMACSHA256"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        mag = mac.doFinal(src);
        //对32字节的结果进行16进制转换
        byte[] hex = new Hex().encode(mag);
        out = new String(hex);
        return out;
    }
}
