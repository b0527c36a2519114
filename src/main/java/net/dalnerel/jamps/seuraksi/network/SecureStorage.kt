/*
 * Stores strings in a private SharedPreferences file, encrypted with AES-GCM under a key held in
 * the Android Keystore. Construction first moves the listed session and login values out of two
 * plaintext stores. Writes encrypt and Base64-encode each value. Reads reverse the stored layout
 * and return null when a value is absent or cannot be decrypted.
 */
package net.dalnerel.jamps.seuraksi.network

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import androidx.core.content.edit
import java.nio.ByteBuffer
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import kotlin.text.Charsets

class SecureStorage(context: Context) {
    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    /**
     * Fetched or generated on first encrypt or decrypt, which can already happen inside init when
     * migration copies a value.
     */
    private val key: SecretKey by lazy(::loadOrCreateKey)

    init {
        migrateLegacyValues(context)
    }

    fun getString(name: String): String? = preferences
        .getString(name, null)
        ?.let { encrypted -> runCatching { decrypt(encrypted) }.getOrNull() }

    fun putString(name: String, value: String) {
        preferences.edit { putString(name, encrypt(value)) }
    }

    fun remove(vararg names: String) {
        preferences.edit { names.forEach { name -> remove(name) } }
    }

    private fun migrateLegacyValues(context: Context) {
        migrate(context.getSharedPreferences("seuraksi_settings", Context.MODE_PRIVATE), SESSION_KEYS)
        migrate(context.getSharedPreferences("seuraksi_login", Context.MODE_PRIVATE), LOGIN_KEYS)
    }

    // Moves plaintext values from a legacy store into encrypted storage, keeping any value already stored.
    private fun migrate(source: SharedPreferences, keys: List<String>) {
        val editor = source.edit()
        var changed = false
        keys.forEach { name ->
            val value = source.getString(name, null) ?: return@forEach
            if (preferences.getString(name, null) == null) {
                putString(name, value)
            }
            // The legacy copy is removed even when it was not copied over, so each value migrates
            // at most once.
            editor.remove(name)
            changed = true
        }
        // The source store is written only when at least one listed key was present in it.
        if (changed) editor.apply()
    }

    private fun loadOrCreateKey(): SecretKey {
        // load(null) initializes the Android Keystore, which takes no stream or password.
        val keyStore = KeyStore.getInstance(ANDROID_KEY_STORE).apply { load(null) }
        (keyStore.getKey(KEY_ALIAS, null) as? SecretKey)?.let { return it }

        val spec = KeyGenParameterSpec.Builder(
            KEY_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .build()
        // Generating through the Keystore provider keeps the key material inside the Keystore, and
        // the GCM and no-padding settings match TRANSFORMATION.
        return KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE)
            .apply { init(spec) }
            .generateKey()
    }

    // Stored layout: one byte IV length, the IV, then the ciphertext, Base64 encoded.
    private fun encrypt(value: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // No IV is passed, so the cipher generates a fresh one on each call, and encrypt reads it
        // back from cipher.iv.
        cipher.init(Cipher.ENCRYPT_MODE, key)
        val ciphertext = cipher.doFinal(value.toByteArray(Charsets.UTF_8))
        // For example, a 12-byte IV and a 5-byte plaintext give 5 + 16 tag bytes of ciphertext, so
        // 1 + 12 + 21 = 34 bytes.
        val output = ByteBuffer.allocate(1 + cipher.iv.size + ciphertext.size)
            .put(cipher.iv.size.toByte())
            .put(cipher.iv)
            .put(ciphertext)
        return Base64.encodeToString(output.array(), Base64.NO_WRAP)
    }

    private fun decrypt(encoded: String): String {
        val input = ByteBuffer.wrap(Base64.decode(encoded, Base64.NO_WRAP))
        // Masking with 0xff reads the length byte as unsigned, giving 0 to 255.
        val ivSize = input.get().toInt() and 0xff
        // The strict greater-than check guarantees that at least one ciphertext byte follows the
        // IV.
        require(ivSize in 12..32 && input.remaining() > ivSize) { "Invalid encrypted value" }
        val iv = ByteArray(ivSize).also(input::get)
        val ciphertext = ByteArray(input.remaining()).also(input::get)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // 128 is the GCM authentication tag length in bits. doFinal throws if the tag does not
        // verify.
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, iv))
        return cipher.doFinal(ciphertext).toString(Charsets.UTF_8)
    }

    private companion object {
        const val PREFERENCES_NAME = "seuraksi_secure"
        const val KEY_ALIAS = "seuraksi.credentials.v1"
        const val ANDROID_KEY_STORE = "AndroidKeyStore"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        val SESSION_KEYS = listOf("session_token", "session_user_id", "session_email")
        val LOGIN_KEYS = listOf("email", "test_password", "magic_token")
    }
}
