/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, carrying the ciphertext
 * as Base64 text. encode passes the UTF-8 bytes through aesEncryptToBytes and then base64Encode.
 * decode reverses this with base64Decode and then aesDecryptByBytes. Both use the fixed KEY, and
 * main performs one round trip as a check.
 */
package chance.program.liumin.bigchance.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class DesUtil {
    /**
     * PKCS5 padding always adds 1 to 16 bytes, so ciphertext length is always a multiple of 16.
     * For example, an 11-byte input becomes one 16-byte block.
     */
    private static final String ALGORITHMSTR = "AES/ECB/PKCS5Padding";
    /**
     * The bytes of this string are used directly as the AES key. Their count must be 16, 24 or 32,
     * or Cipher.init throws InvalidKeyException. Changing the key makes earlier ciphertexts
     * undecodable.
     */
    private static final String KEY = "abcdefgabcdefgab";

    /**
     * 加密数据
     *
     * @param content 需要加密的内容
     * @param key     加密密码
     * @return 加密后的字节
     * @throws UnsupportedEncodingException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static byte[] aesEncryptToBytes(String content, String key) throws UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        kgen.init(128);

        Cipher cipher = Cipher.getInstance(ALGORITHMSTR);
        // The key string's bytes are taken as they are, with no hashing, so the key's length alone
        // decides the AES key size.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));

        return cipher.doFinal(content.getBytes("utf-8"));
    }

    /**
     * 解密数据
     *
     * @param content  加密的数据
     * @param password 密钥
     * @return 解密后的字符串
     * @throws NoSuchPaddingException
     */
    public static String aesDecryptByBytes(byte[] content, String password) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        kgen.init(128);
        Cipher cipher = Cipher.getInstance(ALGORITHMSTR);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(password.getBytes(), "AES"));

        // doFinal removes the padding. It usually throws BadPaddingException when the content was
        // made with a different key or has been altered.
        byte[] result = cipher.doFinal(content);

        // On Android the default charset is UTF-8, which matches the encoding used in
        // aesEncryptToBytes.
        return new String(result); // 明文
    }
    public static byte[] base64Decode(String content){
        // DEFAULT decoding accepts the line breaks that base64Encode produces. Malformed input
        // throws IllegalArgumentException.
        return Base64.decode(content.getBytes(),Base64.DEFAULT);
    }

    public static String base64Encode(byte[] content){
        // DEFAULT wraps lines at 76 characters and ends the output with a newline, so callers that
        // need a single bare token must trim the result.
        return Base64.encodeToString(content,Base64.DEFAULT);
    }
    /**
     * 加密数据
     *
     * @param content 需要加密的内容
     * @return 加密后base64编码的字符串
     * @throws UnsupportedEncodingException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static String encode(String content) throws UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        byte[] b = aesEncryptToBytes(content, KEY);
        return base64Encode(b);
    }

    /**
     * 解密数据
     *
     * @param content
     *          base64编码的待解密字符串
     * @return 解密后的字符串
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws NoSuchPaddingException
     */
    public static String decode(String content) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] b = base64Decode(content);
        String s = aesDecryptByBytes(b, KEY);
        return s;
    }

    /**
     * The 11-character test string encrypts to one 16-byte block. That block becomes 24 Base64
     * characters plus the trailing newline, so the printed length is 25, and decoding returns the
     * original text.
     */
    public static void main(String[] args) throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String content = "Test String";
        System.out.println("jiami before: " + content);
        System.out.println("key: " + KEY);
        String s1 = encode(content);
        System.out.println(s1.length()+":jiami after: " + s1);
        String s2 = decode(s1);
        System.out.println("jiemi after: " + s2);
    }
}
