/*
 * Performs password-based AES-GCM encryption of byte arrays and also offers a separate PBKDF2
 * password hash. Encrypt draws a fresh random salt and IV, derives a 256-bit key through
 * GetPasswordKey, and returns IV, salt and ciphertext in one buffer. Decrypt reads that layout
 * back and derives the same key from the same password. Every call overwrites the instance fields
 * iv and salt, and both methods return null on any failure.
 */
package com.evvivo.sxtrack.generic;

import java.nio.ByteBuffer;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class WtsCrypt {

    byte[] iv = "123456789012".getBytes(); // replaced by a random 12-byte IV on encrypt, read back on decrypt
    byte[] salt = "SALT_PLACEHOLDER".getBytes(); // PBE salt, replaced by a random 16-byte salt on encrypt
    byte[] NaCl = "SALT_PLACEHOLDER".getBytes(); // salt for the password hash
    String noEncryptionMarker = "PlainMarker";

    /**
     * Derives 256 bits with PBKDF2WithHmacSHA1, 66 iterations and the fixed NaCl salt, so equal
     * passwords always give equal hashes. If derivation throws, it returns the marker string's
     * bytes followed by the password's bytes instead.
     */
    public byte[] GetPasswordHash(String password) {

        byte[] result;
        try {
            char[] chars = password.toCharArray();
            PBEKeySpec spec = new PBEKeySpec(chars, NaCl, 66, 256);
            SecretKeyFactory skf = javax.crypto.SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            result = skf.generateSecret(spec).getEncoded();
        }
        catch (Exception e) {
            result = (noEncryptionMarker + password).getBytes();
        }

        return result;
    }

    /**
     * Reads the current salt field, so the caller must set salt first. It runs 140 iterations and
     * produces 256 bits, which suits an AES-256 key.
     */
    private byte[] GetPasswordKey(String password) {

        byte[] result;
        char[] chars = password.toCharArray();

        try {

            javax.crypto.spec.PBEKeySpec spec = new PBEKeySpec(chars, salt, 140, 256);
            javax.crypto.SecretKeyFactory skf = javax.crypto.SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            byte[] hash = skf.generateSecret(spec).getEncoded();

            result = hash;
        }
        catch (Exception e) {
            e.printStackTrace();

            result = password.getBytes();
        }

        return result;
    }


    public byte[] Encrypt(byte[] input, String password) {

        byte[] result = input;

        try {
            SecureRandom random = new SecureRandom();
            salt = new byte[16];
            random.nextBytes(salt);

            byte[] key = GetPasswordKey(password);
            SecretKeySpec secret = new SecretKeySpec(key, "AES");

            iv = new byte[12];
            random.nextBytes(iv);

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");

            cipher.init(Cipher.ENCRYPT_MODE, secret, new IvParameterSpec(iv));
            byte[] ciphertext = cipher.doFinal(input);
            // Result layout: IV, salt, ciphertext
            ByteBuffer byteBuffer = ByteBuffer.allocate(
                    salt.length + iv.length + ciphertext.length);
            // The order must match Decrypt's reads: 12 IV bytes, then 16 salt bytes, then the
            // ciphertext.
            byteBuffer.put(iv);
            byteBuffer.put(salt);
            byteBuffer.put(ciphertext);
            result = byteBuffer.array();
        }
        catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    public byte[] Decrypt(byte[] byteBuffer, String password) {

        byte[] result;
        
        try {
            // Extract IV and salt
            ByteBuffer bb = ByteBuffer.wrap(byteBuffer);

            // Decrypt takes the IV and salt from the buffer, not from earlier Encrypt state. Input
            // shorter than 28 bytes throws BufferUnderflowException, which is caught below and
            // yields null.
            bb.get(iv = new byte[12]);
            bb.get(salt = new byte[16], 0, 16);
            byte[] ciphertext = new byte[bb.remaining()];
            bb.get(ciphertext);

            byte[] key = GetPasswordKey(password);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            // doFinal checks the GCM tag, so a wrong password or altered bytes throw here and
            // Decrypt returns null.
            result = cipher.doFinal(ciphertext);
        }
        catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }
}
