package com.example.security

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Passphrase encryption for vault fields, backups and offline packets: a 256-bit key derived with
 * PBKDF2 from the passphrase and a random salt, AES-GCM with a random IV. The result is one
 * Base64 text holding salt, IV and ciphertext, so it decrypts with the passphrase alone.
 */
object AesGcmEncryption {
    private const val SALT_BYTES = 16
    private const val IV_BYTES = 12
    private const val TAG_BITS = 128
    private const val ITERATIONS = 10_000
    private val random = SecureRandom()

    private fun deriveKey(passphrase: String, salt: ByteArray): SecretKeySpec {
        val spec = PBEKeySpec(passphrase.toCharArray(), salt, ITERATIONS, 256)
        val keyBytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
        return SecretKeySpec(keyBytes, "AES")
    }

    fun encrypt(plainText: String, passphrase: String): String {
        val salt = ByteArray(SALT_BYTES).also { random.nextBytes(it) }
        val iv = ByteArray(IV_BYTES).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, deriveKey(passphrase, salt), GCMParameterSpec(TAG_BITS, iv))
        val sealed = cipher.doFinal(plainText.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(salt + iv + sealed, Base64.NO_WRAP)
    }

    /** Throws when the passphrase is wrong or the text was altered (the GCM tag does not match). */
    fun decrypt(cipherText: String, passphrase: String): String {
        val all = Base64.decode(cipherText, Base64.NO_WRAP)
        require(all.size > SALT_BYTES + IV_BYTES) { "Cipher text too short" }
        val salt = all.copyOfRange(0, SALT_BYTES)
        val iv = all.copyOfRange(SALT_BYTES, SALT_BYTES + IV_BYTES)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, deriveKey(passphrase, salt), GCMParameterSpec(TAG_BITS, iv))
        return String(cipher.doFinal(all, SALT_BYTES + IV_BYTES, all.size - SALT_BYTES - IV_BYTES), Charsets.UTF_8)
    }

    fun sha256Hex(input: String): String =
        MessageDigest.getInstance("SHA-256").digest(input.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}
