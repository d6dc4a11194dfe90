/*
 * Encrypts and decrypts strings with AES, using a key built from the UTF-8 bytes of the given
 * string and an IV set in the constructor, and returns Base64 text. Both operations return an
 * empty string on any failure.
 */
package com.garrorex.lib;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionLib {
    private byte[] _ivBytes;
    private String _encryptType;
    private String _encryptMethod;
    public EncryptionLib() {
        _encryptMethod = "AES/CTR/NoPadding";
        _encryptType = "AES";
        // 16 bytes, the AES block size that the IV must match.
        _ivBytes = "UkUjTve96NgwI84T".getBytes();
    }
    /**
     * Replaces only the cipher transformation; the key algorithm stays AES.
     */
    public void SetEncryptionMethod(String _encryptType) {
        this._encryptMethod = _encryptType;
    }
    public String Encrypt(String key, String toEncrypt) {
        try {
            // The key must encode to 16, 24 or 32 bytes for AES, otherwise init throws and "" is
            // returned.
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), _encryptType);
            IvParameterSpec iv = new IvParameterSpec(_ivBytes);
            Cipher cipher = Cipher.getInstance(_encryptMethod);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] encrypted = cipher.doFinal(toEncrypt.getBytes("UTF-8"));
            // In CTR mode without padding, the ciphertext has the same byte length as the input;
            // Base64.DEFAULT adds line breaks, which Decrypt's decode accepts.
            return Base64.encodeToString(encrypted, Base64.DEFAULT);}
        catch (Exception ex) {
            return "";
        }
    }
    public String Decrypt(String key,String myString) {

        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), _encryptType);
            IvParameterSpec iv = new IvParameterSpec(_ivBytes);
            Cipher cipher = Cipher.getInstance(_encryptMethod);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] decrypted = cipher.doFinal(Base64.decode(myString, Base64.DEFAULT));
            return new String(decrypted, "UTF-8");
        }catch(Exception ex) {
            // "" also results from a key of the wrong size or from input that does not decode as
            // Base64.
            return "";
        }
    }
}
