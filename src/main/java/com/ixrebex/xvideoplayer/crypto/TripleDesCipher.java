/*
 * Encrypts a whole byte array with Triple DES under a caller-supplied key in a single doFinal
 * call.
 */
package com.ixrebex.xvideoplayer.crypto;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class TripleDesCipher {
    private static final String ALGORITHM = "DESede";

    /**
     * 三重DES加密（DESede，ECB/PKCS5Padding）
     *
     * @param key24 24字节密钥
     * @param data  待加密数据
     * @return 加密后的数据，失败时为null
     */
    public static byte[] encrypt(byte[] key24, byte[] data) {
        try {
            SecretKey deskey = new SecretKeySpec(key24, ALGORITHM);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, deskey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
