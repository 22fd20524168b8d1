/*
 * Issues six-digit one-time codes and later checks them, keeping only a keyed MAC of each code in
 * the shared store under a random challenge id. Issue validates and normalises the destination,
 * then in one store transaction purges stale state, applies the limits and saves a provisional
 * record. It then sends the code through the channel's gateway and marks the record accepted only
 * if that send succeeds. Verify rejects records that are not accepted, counts each attempt,
 * compares MACs and deletes the record on a match.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.OtpChannel
import com.daldato.shared.domain.OtpCode
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CancellationException

/** Backend-controlled OTP delivery and verification through the injected gateways. */
class BackendControlledOtpProvider internal constructor(
    private val store: IdentityAuthorityStore,
    private val config: OtpDeliveryConfiguration,
    private val sms: OtpDeliveryGateway? = null,
    private val email: OtpDeliveryGateway? = null,
    private val now: () -> Long = System::currentTimeMillis,
) : OtpDeliveryProvider {
    /**
     * Shared source for every generated code digit.
     */
    private val random = SecureRandom()

    private fun canonical(channel: OtpChannel, value: String): String {
        // Accepts 3 to 254 characters with no whitespace or control characters; any failed require
        // throws IllegalArgumentException.
        require(value.length in 3..254 && value.none { it.isWhitespace() || it.isISOControl() })
        return when (channel) {
            // Requires a plus sign and then 7 to 15 digits, with the first digit not zero.
            OtpChannel.MOBILE -> value.also { require(Regex("\\+[1-9][0-9]{6,14}").matches(it)) }
            OtpChannel.EMAIL -> {
                require(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(value))
                value.substringBefore('@') + "@" + value.substringAfter('@').lowercase()
            }
        }
    }

    private fun digest(pepper: ByteArray, purpose: String, channel: OtpChannel, destination: String, code: CharArray): ByteArray {
        // NUL separators keep the fields from running into each other. The purpose is "rate" for
        // rate-limit keys or the challenge id for code MACs, which binds a code to one challenge.
        val prefix = "saatva-backend-otp-v1\u0000$purpose\u0000${channel.name}\u0000$destination\u0000".encodeToByteArray()
        val input = ByteArray(prefix.size + code.size)
        return try {
            prefix.copyInto(input)
            // Keeps only the low byte of each character, which is exact for ASCII digits.
            for (index in code.indices) input[prefix.size + index] = code[index].code.toByte()
            ContentProtection.mac(pepper, input)
        } finally {
            // Wipes the plaintext buffers after the MAC is computed, whether it succeeds or
            // throws.
            prefix.fill(0); input.fill(0)
        }
    }

    override suspend fun issue(channel: OtpChannel, destination: String): ProviderOtpChallenge {
        val canonical = canonical(channel, destination)
        val gateway = (if (channel == OtpChannel.MOBILE) sms else email)
            ?: throw CommunicationsException(CommunicationsFailure.CONFIGURATION_UNAVAILABLE)
        val sender = (if (channel == OtpChannel.MOBILE) config.smsSender else config.emailSender)
            ?: throw CommunicationsException(CommunicationsFailure.CONFIGURATION_UNAVAILABLE)
        val id = UUID.randomUUID().toString()
        // Each of the six digits is drawn uniformly from 0 to 9.
        val code = CharArray(6) { ('0'.code + random.nextInt(10)).toChar() }
        return try {
            val provisional = store.transaction {
                // Removes expired codes and rate windows at least one hour old before any limit is
                // checked.
                it.backendOtps.entries.removeAll { item -> item.value.expiresAt <= now() }
                it.rates.entries.removeAll { item -> now() - item.value.startedAt >= 3_600_000L }
                // Caps pending codes at 1000 across all destinations.
                if (it.backendOtps.size >= 1000) throw CommunicationsException(CommunicationsFailure.RATE_LIMITED)
                // Rate windows are keyed by a MAC of the destination rather than the destination itself
                val mac = digest(it.pepper, "rate", channel, canonical, CharArray(0))
                val key = try { "otp-delivery:" + Base64.getEncoder().encodeToString(mac) } finally { mac.fill(0) }
                val window = it.rates.getOrPut(key) { RateWindow(now(), 0) }
                // Allows five issues per destination in each hour-long window.
                if (window.count >= 5) throw CommunicationsException(CommunicationsFailure.RATE_LIMITED)
                if (it.backendOtps.values.any { record -> record.channel == channel && record.destination == canonical && record.resendAfter > now() }) {
                    throw CommunicationsException(CommunicationsFailure.RESEND_COOLDOWN)
                }
                // Counts the issue before the send, so a failed delivery still uses quota.
                window.count += 1
                // addExact throws ArithmeticException on overflow. For example, a ttlSeconds of
                // 300 gives now plus 300,000 ms.
                val record = BackendOtpRecord(channel, canonical, Math.addExact(now(), config.ttlSeconds * 1_000L), Math.addExact(now(), config.resendSeconds * 1_000L), digest(it.pepper, id, channel, canonical, code))
                it.backendOtps[id] = record
                record
            }
            try {
                gateway.send(OtpDeliveryRequest(channel, sender, canonical, code)).getOrThrow()
                // Once delivery succeeds, drops older codes for the same destination so only the
                // newest stays valid.
                store.transaction { item ->
                    item.backendOtps.entries.removeAll { it.key != id && it.value.channel == channel && it.value.destination == canonical }
                    checkNotNull(item.backendOtps[id]).accepted = true
                }
                ProviderOtpChallenge(id, provisional.expiresAt, provisional.resendAfter)
            } catch (error: Exception) {
                // Rolls back the provisional record and zeroes its MAC on any failure.
                // Cancellation and CommunicationsException are rethrown as they are, and other
                // errors become IDENTITY_UNAVAILABLE.
                store.transaction { it.backendOtps.remove(id)?.mac?.fill(0) }
                if (error is CancellationException) throw error
                if (error is CommunicationsException) throw error
                throw CommunicationsException(CommunicationsFailure.IDENTITY_UNAVAILABLE)
            }
        } finally { code.fill('\u0000') }
    }

    override suspend fun verify(providerChallenge: String, code: OtpCode): VerifiedIdentifier =
        try {
            val result = store.transaction {
                val record = it.backendOtps[providerChallenge]
                    ?: return@transaction null to CommunicationsFailure.CHALLENGE_INVALID
                if (!record.accepted) return@transaction null to CommunicationsFailure.CHALLENGE_INVALID
                if (record.expiresAt <= now()) return@transaction null to CommunicationsFailure.CHALLENGE_EXPIRED
                if (record.attempts >= config.maxAttempts) return@transaction null to CommunicationsFailure.TOO_MANY_ATTEMPTS
                // Counts the attempt before comparing. With maxAttempts 3, a third wrong code
                // reports TOO_MANY_ATTEMPTS.
                record.attempts += 1
                val expected = code.useValue { value -> digest(it.pepper, providerChallenge, record.channel, record.destination, value) }
                // Compares in constant time.
                val matched = try { MessageDigest.isEqual(expected, record.mac) } finally { expected.fill(0) }
                if (!matched) null to if (record.attempts >= config.maxAttempts) CommunicationsFailure.TOO_MANY_ATTEMPTS else CommunicationsFailure.OTP_INVALID
                else {
                    // Deletes the record on a match, so each code verifies at most once.
                    it.backendOtps.remove(providerChallenge); record.mac.fill(0)
                    VerifiedIdentifier(record.channel, record.destination) to null
                }
            }
            // Each outcome sets exactly one side of the pair.
            result.first ?: throw CommunicationsException(checkNotNull(result.second))
        } finally {
            // Clears the submitted code on every path.
            code.clear()
        }
}
