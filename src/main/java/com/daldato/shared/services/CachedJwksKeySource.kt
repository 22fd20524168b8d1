package com.daldato.shared.services

import java.math.BigInteger
import java.security.KeyFactory
import java.security.interfaces.RSAPublicKey
import java.security.spec.RSAPublicKeySpec
import java.util.Base64
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

/**
 * OIDC key source backed by a JWKS document: the set is fetched through [fetch] and cached
 * until the document's own freshness hint expires (clamped between [minRefreshMillis] and
 * [maxCacheMillis]), re-fetched on demand when a `kid` is unknown, and keeps the last good
 * set when a refresh fails. RSA public keys are built from the public components (`n`/`e`)
 * with the platform `KeyFactory`.
 */
class CachedJwksKeySource(
    private val fetch: suspend () -> Document,
    private val now: () -> Long = { System.currentTimeMillis() },
    private val minRefreshMillis: Long = 60_000,
    private val maxCacheMillis: Long = 86_400_000,
) : OidcKeySource {

    /** A JWKS document body plus its freshness hint (null when none is available). */
    class Document(val json: String, val maxAgeSeconds: Long?)

    private val mutex = Mutex()
    private var keys: Map<String, RSAPublicKey> = emptyMap()
    private var expiresAt = Long.MIN_VALUE
    // Half of Long.MIN_VALUE so that the first `current - lastAttempt` cannot overflow.
    private var lastAttempt = Long.MIN_VALUE / 2

    override suspend fun key(kid: String): RSAPublicKey? = mutex.withLock {
        val current = now()
        // A fresh cache answers known kids without fetching; an unknown kid falls through to a
        // refresh attempt.
        if (current < expiresAt) keys[kid]?.let { return it }
        // Throttle fetch attempts — including failed ones — so cycling `kid` values
        // cannot turn every lookup into a fetch.
        if (current - lastAttempt >= minRefreshMillis) {
            // Recorded before fetching so a failed or empty fetch still counts toward the
            // throttle.
            lastAttempt = current
            try {
                val document = fetch()
                val parsed = parse(document.json)
                // An empty result keeps the previous keys and expiry, so one bad document does not
                // wipe the cache.
                if (parsed.isNotEmpty()) {
                    keys = parsed
                    val maxAge = document.maxAgeSeconds ?: 300L
                    // No hint gives 300 s, so 300_000 ms; a 10 s hint gives 10_000 ms, which is
                    // raised to minRefreshMillis, 60_000.
                    expiresAt = current + maxAge.times(1_000).coerceIn(minRefreshMillis, maxCacheMillis)
                }
            } catch (ce: CancellationException) {
                // Rethrown so the generic catch below never swallows coroutine cancellation.
                throw ce
            } catch (e: Exception) {
                // Fail closed: if the cache is also unusable the lookup misses.
            }
        }
        // Past expiry the cached set no longer answers, even when the refresh failed.
        if (current < expiresAt) keys[kid] else null
    }

    companion object {
        /** Parses a JWKS JSON set into RSA public keys indexed by `kid`. */
        fun parse(json: String): Map<String, RSAPublicKey> {
            // A document without a "keys" member yields an empty map; malformed JSON throws.
            val set = Json.parseToJsonElement(json).jsonObject["keys"]
                ?.jsonArray ?: return emptyMap()
            // More than 32 entries throws IllegalArgumentException, which key() catches, so the
            // old set stays.
            require(set.size <= MaxKeysPerSet)
            val factory = KeyFactory.getInstance("RSA")
            return set.mapNotNull { element ->
                val key = element as? JsonObject ?: return@mapNotNull null
                if (key.string("kty") != "RSA") return@mapNotNull null
                // Only signature keys, with alg absent or RS256.
                if (key.string("use") != null && key.string("use") != "sig") return@mapNotNull null
                if (key.string("alg") != null && key.string("alg") != "RS256") return@mapNotNull null
                // Kid is the cache identity: bound its length.
                val kid = key.string("kid")?.takeIf { it.length in 1..MaxKidLength }
                    ?: return@mapNotNull null
                val decoder = Base64.getUrlDecoder()
                // Signum 1 reads the bytes as an unsigned magnitude, so a leading high bit cannot
                // make n or e negative.
                val modulus = BigInteger(1, decoder.decode(key.string("n") ?: return@mapNotNull null))
                val exponent = BigInteger(1, decoder.decode(key.string("e") ?: return@mapNotNull null))
                // Key-size floor: moduli below 2048 bits are rejected.
                if (modulus.bitLength() < MinModulusBits) return@mapNotNull null
                // With a duplicate kid, toMap keeps the last entry.
                kid to factory.generatePublic(RSAPublicKeySpec(modulus, exponent)) as RSAPublicKey
            }.toMap()
        }

        /**
         * Numbers, booleans and nulls count as absent here.
         */
        private fun JsonObject.string(name: String): String? =
            (this[name] as? JsonPrimitive)?.takeIf { it.isString }?.content

        /** Minimum accepted RSA modulus size in bits. */
        private const val MinModulusBits = 2048

        /** Maximum number of entries accepted in one key set. */
        private const val MaxKeysPerSet = 32

        /** Maximum key-ID length. */
        private const val MaxKidLength = 128
    }
}
