// Stands in for Google's OIDC signing keys: the JWKS document the backend fetches, and ID tokens
// signed as Google signs them after a Credential Manager sign-in.
package com.daldato.stubs.backend

import com.daldato.shared.services.CachedJwksKeySource
import com.daldato.shared.services.GoogleOidcConfiguration
import java.security.KeyPairGenerator
import java.security.Signature
import java.security.interfaces.RSAPublicKey
import java.util.Base64
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class StandInGoogleKeys {
    private val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()

    /** The key set as Google's JWKS endpoint serves it. */
    fun document(): CachedJwksKeySource.Document {
        val key = keys.public as RSAPublicKey
        val set = buildJsonObject {
            put("keys", buildJsonArray {
                add(buildJsonObject {
                    put("kty", "RSA"); put("kid", KID); put("use", "sig"); put("alg", "RS256")
                    put("n", encode(key.modulus.toByteArray())); put("e", encode(key.publicExponent.toByteArray()))
                })
            })
        }
        return CachedJwksKeySource.Document(set.toString(), 300)
    }

    /** A verified-email ID token for [subject] and [email], bound to [nonce] and issued now. */
    fun idToken(nonce: String, subject: String, email: String): String {
        val now = System.currentTimeMillis() / 1_000
        val header = part(buildJsonObject { put("alg", "RS256"); put("kid", KID); put("typ", "JWT") })
        val claims = part(buildJsonObject {
            put("iss", "https://accounts.google.com"); put("aud", AUDIENCE); put("azp", AUDIENCE)
            put("sub", subject); put("email", email); put("email_verified", true); put("nonce", nonce)
            put("iat", now); put("exp", now + 3_600)
        })
        val signature = Signature.getInstance("SHA256withRSA").run {
            initSign(keys.private)
            update("$header.$claims".encodeToByteArray())
            sign()
        }
        return "$header.$claims.${encode(signature)}"
    }

    private fun part(value: JsonObject) = encode(value.toString().encodeToByteArray())

    private fun encode(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    companion object {
        /** The web client id built into the app (GoogleServerClient), which tokens are issued for. */
        const val AUDIENCE = "000000000000-placeholder.apps.googleusercontent.com"
        private const val KID = "release-backend-stand-in"

        /** The backend's Google sign-in settings. */
        val configuration = GoogleOidcConfiguration(AUDIENCE)
    }
}
