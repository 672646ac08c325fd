/*
 * Decrypts Base64 text with single DES in ECB mode with PKCS5 padding and returns the plaintext as
 * UTF-8. Any decoding, key or padding error is thrown to the caller.
 */
package passenger.dadiba.xiamen.utils;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import passenger.dadiba.xiamen.api.Constant;

/**
 * 解密服务端下发的翼支付商户数据：Base64 文本，DES/ECB/PKCS5Padding，
 * 密钥为与服务端共用的 Constant.KEY 的前 8 个字节（UTF-8）
 */
public class DESUtil {

    public static String decryptDES(String encrypted) throws Exception {
        // Keeps the first 8 UTF-8 bytes, or zero-pads a shorter key, because DESKeySpec reads
        // exactly 8 bytes.
        byte[] key = Arrays.copyOf(Constant.KEY.getBytes("UTF-8"), 8);
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
        return new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), "UTF-8");
    }
}
