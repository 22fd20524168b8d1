/*
 * Verifies a Google-signed RS256 ID token and returns the provider, subject and email it asserts.
 * verify first checks the token's shape and header. It then fetches the RSA key for the header's
 * kid from OidcKeySource and checks the signature over the header and payload text. After that it
 * checks issuer, audience, authorized party, time window, nonce, subject and email in that order.
 * Every rejection goes through fail as AUTHENTICATION_FAILED. Only a key lookup that throws or
 * yields null becomes IDENTITY_UNAVAILABLE.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import java.security.MessageDigest
import java.security.Signature
import java.util.Base64
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull

internal class GoogleIdTokenVerifier(
    private val configuration: GoogleOidcConfiguration,
    private val keys: OidcKeySource,
    private val now: () -> Long = { System.currentTimeMillis() },
) : OidcTokenVerifier {
    override suspend fun verify(idToken: String, expectedNonce: String): OidcIdentity {
        // The 8192-character cap bounds work before any decoding, and an empty expected nonce is
        // refused outright.
        if (idToken.length !in 1..8192 || expectedNonce.isEmpty()) fail()
        val parts = idToken.split('.')
        if (parts.size != 3 || parts.any(String::isEmpty)) fail()
        val header = json(part(parts[0]))
        // Only RS256 passes, so tokens declaring other algorithms fail, and any crit header is
        // refused.
        if (header.text("alg") != "RS256" || header["crit"] != null) fail()
        val type = header.text("typ")
        if (type != null && type != "JWT") fail()
        val keyId = header.text("kid")?.takeIf { it.length in 1..128 } ?: fail()
        val key = try {
            keys.key(keyId)
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            null
        } ?: throw CommunicationsException(CommunicationsFailure.IDENTITY_UNAVAILABLE)
        // The signature covers the original base64url text of header and payload, not their
        // decoded bytes.
        val data = "${parts[0]}.${parts[1]}".encodeToByteArray()
        val valid = try {
            Signature.getInstance("SHA256withRSA").apply {
                initVerify(key)
                update(data)
            }.verify(part(parts[2]))
        } catch (_: Exception) {
            false
        }
        if (!valid) fail()
        val claims = json(part(parts[1]))
        if ((claims.text("iss") ?: fail()) !in GoogleOidcConfiguration.ISSUERS) fail()
        val audience = claims.text("aud") ?: fail()
        if (audience != configuration.audience &&
            audience != configuration.desktopAudience
        ) fail()
        val party = claims.text("azp")
        // For the main audience, azp must be in authorizedParties when that set is nonempty; for
        // the desktop audience, azp may be absent but otherwise must equal aud.
        if (audience == configuration.audience) {
            if (configuration.authorizedParties.isNotEmpty() &&
                party !in configuration.authorizedParties
            ) fail()
        } else if (party != null && party != audience) {
            fail()
        }
        // With skew 60 and exp 1000, current 1059 passes and 1060 fails; iat may be up to 60
        // seconds ahead.
        val current = now() / 1_000
        if (current >= claims.seconds("exp") + configuration.clockSkewSeconds ||
            claims.seconds("iat") > current + configuration.clockSkewSeconds
        ) fail()
        val nonce = claims.text("nonce") ?: fail()
        // isEqual compares the bytes in time independent of where they differ.
        if (!MessageDigest.isEqual(nonce.encodeToByteArray(), expectedNonce.encodeToByteArray())
        ) fail()
        val subject = claims.text("sub")?.takeIf {
            it.length in 1..255 && it.none(Char::isISOControl)
        } ?: fail()
        val email = claims.text("email")?.takeIf {
            it.length in 3..254 && it.none { character ->
                character.isWhitespace() || character.isISOControl()
            }
        } ?: fail()
        // Accepts JSON true or the exact string "true"; anything else, including absence, fails.
        if ((claims["email_verified"] as? JsonPrimitive)?.let {
            it.booleanOrNull ?: it.content.toBooleanStrictOrNull()
        } != true) fail()
        return OidcIdentity(GoogleOidcConfiguration.PROVIDER, subject, email)
    }

    private fun fail(): Nothing =
        throw CommunicationsException(CommunicationsFailure.AUTHENTICATION_FAILED)

    // The URL decoder accepts the unpadded segments tokens use; bad characters become an
    // authentication failure.
    private fun part(value: String): ByteArray = try {
        Base64.getUrlDecoder().decode(value)
    } catch (_: IllegalArgumentException) {
        fail()
    }
    private fun json(bytes: ByteArray): JsonObject = try {
        Json.parseToJsonElement(bytes.decodeToString()).jsonObject
    } catch (_: Exception) {
        fail()
    }
    // Missing, non-primitive or non-string values give null, so a numeric claim reads as absent.
    private fun JsonObject.text(name: String): String? =
        (this[name] as? JsonPrimitive)?.takeIf(JsonPrimitive::isString)?.content
    // Requires an unquoted JSON integer within Long range; "123" as a string fails.
    private fun JsonObject.seconds(name: String): Long {
        val primitive = this[name] as? JsonPrimitive ?: fail()
        if (primitive.isString) fail()
        return primitive.longOrNull ?: fail()
    }
}
