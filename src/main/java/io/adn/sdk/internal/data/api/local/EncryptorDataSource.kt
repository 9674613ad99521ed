package io.adn.sdk.internal.data.api.local

import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Token key shared with the ad server (AES-256, Base64).
 */
internal const val TOKEN_KEY_BASE64 = "q3Fv2bJ8mR1xT6cW0yN4pL7sK9dA5eH2gU8zV1iO3tQ="

/**
 * Encrypts bid tokens with AES-256-GCM: the output is the 12-byte random IV followed by the
 * ciphertext and its 16-byte tag.
 */
internal class EncryptorDataSource(private val random: SecureRandom) {
    private val key = SecretKeySpec(Base64.decode(TOKEN_KEY_BASE64, Base64.DEFAULT), "AES")

    fun encrypt(bytes: ByteArray): ByteArray {
        val iv = ByteArray(IV_SIZE).also(random::nextBytes)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_BITS, iv))
        return iv + cipher.doFinal(bytes)
    }

    private companion object {
        const val IV_SIZE = 12
        const val TAG_BITS = 128
    }
}
