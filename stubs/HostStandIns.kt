/*
 * Stands in for the parts of a phone that Robolectric (the app's host here) lacks:
 * - MapLibre's native start (ShadowMapLibre, registered in src/test/resources/robolectric.properties),
 * - the device keystore "AndroidKeyStore" (AndroidKeyStoreStandIn: keys in memory, AES from the JDK),
 * - Android's HttpURLConnection, which is OkHttp's and accepts PATCH: the platform's own
 *   com.android.okhttp.OkUrlFactory from android-all installed as the JVM's URL stream handler factory,
 * - FirebaseInitProvider's FirebaseApp.initializeApp(context).
 * installHostStandIns(context) is called by the start and the tests before MainActivity is created.
 */
package net.dalnerel.jamps.seuraksi.stubs

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import com.android.okhttp.OkHttpClient
import com.android.okhttp.OkUrlFactory
import com.google.firebase.FirebaseApp
import java.io.InputStream
import java.io.OutputStream
import java.net.URL
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec
import org.maplibre.android.MapLibre
import org.maplibre.android.RenderingEngine
import org.maplibre.android.WellKnownTileServer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

fun installHostStandIns(context: Context) {
    // The provider is replaced when it comes from another Robolectric sandbox (other class loader).
    if (Security.getProvider("AndroidKeyStore")?.javaClass != AndroidKeyStoreStandIn::class.java) {
        Security.removeProvider("AndroidKeyStore")
        Security.addProvider(AndroidKeyStoreStandIn())
    }
    // A URL stream handler factory can be set once per JVM, whichever sandbox asks first.
    synchronized(System::class.java) {
        if (System.getProperty("seuraksi.okUrlFactory") == null) {
            URL.setURLStreamHandlerFactory(OkUrlFactory(OkHttpClient()))
            System.setProperty("seuraksi.okUrlFactory", "installed")
        }
    }
    if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context)
}

/** MapLibre.getInstance loads libmaplibre.so, which a desktop JVM cannot: here it does nothing. */
@Implements(value = MapLibre::class, isInAndroidSdk = false)
class ShadowMapLibre {
    companion object {
        @JvmStatic
        @Implementation
        fun getInstance(
            context: Context,
            apiKey: String?,
            tileServer: WellKnownTileServer,
            renderingEngineType: RenderingEngine.Type,
        ): MapLibre? = null
    }
}

/** JCA provider "AndroidKeyStore": a KeyStore and an AES KeyGenerator taking KeyGenParameterSpec. */
class AndroidKeyStoreStandIn : Provider("AndroidKeyStore", "1.0", "in-memory stand-in for the device keystore") {
    init {
        putService(Service(this, "KeyStore", "AndroidKeyStore", MemoryKeyStore::class.java.name, null, null))
        putService(Service(this, "KeyGenerator", "AES", AesKeyGenerator::class.java.name, null, null))
    }

    companion object {
        val keys: MutableMap<String, SecretKey> = Collections.synchronizedMap(LinkedHashMap())
    }
}

class MemoryKeyStore : KeyStoreSpi() {
    private val keys get() = AndroidKeyStoreStandIn.keys
    override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
    override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
    override fun engineGetCertificate(alias: String): Certificate? = null
    override fun engineGetCreationDate(alias: String): Date? = if (alias in keys) Date() else null
    override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
        keys[alias] = key as SecretKey
    }
    override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
        throw UnsupportedOperationException()
    override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
    override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
    override fun engineAliases(): java.util.Enumeration<String> = Collections.enumeration(keys.keys.toList())
    override fun engineContainsAlias(alias: String) = alias in keys
    override fun engineSize() = keys.size
    override fun engineIsKeyEntry(alias: String) = alias in keys
    override fun engineIsCertificateEntry(alias: String) = false
    override fun engineGetCertificateAlias(cert: Certificate): String? = null
    override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
    override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
}

class AesKeyGenerator : KeyGeneratorSpi() {
    private var alias: String? = null
    private var size = 256

    override fun engineInit(random: SecureRandom?) = Unit
    override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
        val spec = params as KeyGenParameterSpec
        alias = spec.keystoreAlias
        if (spec.keySize > 0) size = spec.keySize
    }
    override fun engineInit(keysize: Int, random: SecureRandom?) { size = keysize }
    override fun engineGenerateKey(): SecretKey {
        val key = SecretKeySpec(ByteArray(size / 8).also(SecureRandom()::nextBytes), "AES")
        alias?.let { AndroidKeyStoreStandIn.keys[it] = key }
        return key
    }
}
