/*
 * Sends the caller's accepted terms and privacy revisions to the identity service's reconsent
 * route and turns a successful device session into a completed onboarding state. The steps run in
 * order: encode the request, post it with the current bearer credential, and read at most 131072
 * response bytes. A non-2xx response becomes a CommunicationsException. Otherwise the session is
 * decoded and validated, and the consent it echoes must match every argument. The request bytes
 * and the response bytes are each overwritten in a finally block, so both are cleared on success
 * and on every thrown path.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.ContactVerificationStatus
import com.daldato.shared.domain.DeviceSession
import com.daldato.shared.domain.LegalDocumentId
import com.daldato.shared.domain.LegalDocumentState
import com.daldato.shared.domain.LegalStatus
import com.daldato.shared.domain.OnboardingReconsentRequest
import com.daldato.shared.domain.OnboardingStage
import com.daldato.shared.domain.OnboardingState
import com.daldato.shared.domain.SignInSource

import io.ktor.client.plugins.expectSuccess
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.utils.io.core.readBytes
import io.ktor.utils.io.readRemaining

import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException

import kotlinx.datetime.Instant
import kotlinx.serialization.builtins.serializer

/**
 * Renews onboarding consent after a legal revision. The request body is zeroized afterwards, and the
 * returned state requires the service to report the exact accepted revisions.
 */
internal suspend fun HttpIdentityBackend.renewOnboardingConsentRequest(
    termsVersion: String,
    termsRevision: Long,
    termsLocale: String,
    privacyVersion: String,
    privacyRevision: Long,
    privacyLocale: String
): OnboardingState {
    val proof = OnboardingReconsentRequest(
        termsVersion = termsVersion,
        termsRevision = termsRevision,
        termsLocale = termsLocale,
        privacyVersion = privacyVersion,
        privacyRevision = privacyRevision,
        privacyLocale = privacyLocale
    )
    // The encoded request is held as a byte array so the outer finally can overwrite it after the
    // call, whether or not the call succeeds.
    val body = serviceJson.encodeToString(OnboardingReconsentRequest.serializer(), proof).encodeToByteArray()
    return try {
        val path = "/v1/identity/onboarding/reconsent"
        val response = try {
            client.request(base.resolve(path).toASCIIString()) {
                // Status checking is turned off so error responses reach the code below, where
                // their body can be decoded into a failure reason instead of the client throwing.
                expectSuccess = false
                method = HttpMethod.Post
                // checkNotNull throws IllegalStateException before any request is sent when no
                // credential is available.
                header(HttpHeaders.Authorization, "Bearer " + checkNotNull(credential()).token)
                contentType(ContentType.Application.Json)
                setBody(body)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: IOException) {
            if (path.startsWith("/v1/identity/")) {
                oidcDiagnostic?.invoke("BACKEND_NETWORK_FAILURE route=$path class=${e.javaClass.simpleName}")
            }
            networkFailure(e)
        }
        val channel = response.bodyAsChannel()
        // Read one byte past the limit so an oversized payload is detected.
        val bytes = try {
            channel.readRemaining(131073L).readBytes()
        } catch (e: IOException) {
            networkFailure(e)
        } finally {
            // Cancelling the channel in finally releases any unread remainder of the response,
            // including data beyond the extra byte.
            channel.cancel(null)
        }
        val deviceSession = try {
            // A body of 131073 bytes means the payload passed the limit, so require throws
            // IllegalArgumentException; the finally still zeroes the buffer.
            require(bytes.size <= 131072)
            val status = response.status.value
            if (status < 200 || status >= 300) {
                // The error body must be a JSON string naming a CommunicationsFailure constant, so
                // "CONSENT_REQUIRED" in quotes maps to that value; malformed JSON or an unknown
                // name yields null, which is thrown as IDENTITY_UNAVAILABLE.
                val failure = try {
                    val reason = try {
                        serviceJson.decodeFromString(String.serializer(), bytes.decodeToString())
                    } catch (e: Exception) {
                        throw IllegalArgumentException("Invalid service payload")
                    }
                    CommunicationsFailure.valueOf(reason)
                } catch (e: Exception) {
                    null
                }
                if (path.startsWith("/v1/identity/")) {
                    oidcDiagnostic?.invoke(
                        "BACKEND_FAILURE route=$path status=${response.status.value} " +
                            (failure?.let { "reason=$it" } ?: "reason=undecodable")
                    )
                }
                throw CommunicationsException(failure ?: CommunicationsFailure.IDENTITY_UNAVAILABLE)
            }
            try {
                serviceJson.decodeFromString(DeviceSession.serializer(), bytes.decodeToString())
            } catch (e: Exception) {
                throw IllegalArgumentException("Invalid service payload")
            }
        } finally {
            bytes.fill(0)
        }
        val session = validate(deviceSession)
        // A missing consent, or any difference in the six version, revision or locale fields from
        // what was sent, fails with CONSENT_REQUIRED instead of reporting completion.
        val consent = session.consent?.takeIf {
            it.termsVersion == termsVersion &&
                it.termsRevision == termsRevision &&
                it.termsLocale == termsLocale &&
                it.privacyVersion == privacyVersion &&
                it.privacyRevision == privacyRevision &&
                it.privacyLocale == privacyLocale
        } ?: throw CommunicationsException(CommunicationsFailure.CONSENT_REQUIRED)
        // The mobile contact must be user-confirmed or verified; any other status makes require
        // throw IllegalArgumentException.
        require(session.contacts.mobile in setOf(ContactVerificationStatus.USER_CONFIRMED, ContactVerificationStatus.VERIFIED))
        require(SignInSource.verified(session.contacts, session.emailSource))
        // Keep the service-verified contacts; every legal document is marked accepted at its current revision.
        OnboardingState(
            stage = OnboardingStage.COMPLETE,
            legallyComplete = true,
            documents = LegalDocumentId.entries.map {
                // Each document is reported as satisfied, with no document body and no latest
                // acceptance attached.
                LegalDocumentState(
                    id = it,
                    document = null,
                    status = LegalStatus.ACCEPTED_CURRENT,
                    latestAcceptance = null,
                    satisfied = true
                )
            },
            firstCompletedAt = Instant.fromEpochMilliseconds(consent.acceptedAt),
            contacts = session.contacts,
            verifiedEmail = session.verifiedEmail,
            signInVerified = true,
        )
    } finally {
        body.fill(0)
    }
}
