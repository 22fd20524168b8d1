package com.daldato.shared.services

import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.DeviceSession
import com.daldato.shared.domain.MobileConfirmation
import com.daldato.shared.domain.VerifiedAccountSession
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
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException

internal class ConfirmMobileAction(
    private val mobile: String,
    private val backend: HttpIdentityBackend,
) {
    suspend operator fun invoke(): VerifiedAccountSession {
        val route = "/v1/identity/mobile/confirm"
        val body = serviceJson
            .encodeToString(MobileConfirmation(mobile))
            .encodeToByteArray()
        try {
            val response = try {
                backend.client.request(backend.base.resolve(route).toASCIIString()) {
                    // Non-2xx responses must return normally so the status and failure reason can
                    // be read below.
                    expectSuccess = false
                    method = HttpMethod.Post
                    // Throws IllegalStateException before any request is sent when no credential
                    // exists.
                    header(HttpHeaders.Authorization, "Bearer ${checkNotNull(backend.credential()).token}")
                    contentType(ContentType.Application.Json)
                    setBody(body)
                }
            } catch (e: CancellationException) {
                // Cancellation propagates unchanged instead of being reported as a network
                // failure.
                throw e
            } catch (e: IOException) {
                if (route.startsWith("/v1/identity/")) {
                    backend.oidcDiagnostic?.invoke(
                        "BACKEND_NETWORK_FAILURE route=$route class=${e.javaClass.simpleName}",
                    )
                }
                backend.networkFailure(e)
            }
            val channel = response.bodyAsChannel()
            // Reads one byte past the limit so oversized payloads can be rejected.
            val payload = try {
                channel.readRemaining(131073L).readBytes()
            } catch (e: IOException) {
                backend.networkFailure(e)
            } finally {
                // Cancelling releases the response stream whether reading succeeded or failed.
                channel.cancel(null)
            }
            val session = try {
                // Rejects bodies over 131072 bytes; the extra byte read above makes an oversized
                // body fail here.
                require(payload.size <= 131072)
                val status = response.status.value
                if (status !in 200..299) {
                    // Error bodies are a JSON string naming a CommunicationsFailure; anything else
                    // becomes IDENTITY_UNAVAILABLE.
                    val failure = try {
                        val reason = try {
                            serviceJson.decodeFromString<String>(payload.decodeToString())
                        } catch (e: Exception) {
                            throw IllegalArgumentException("Invalid service payload")
                        }
                        CommunicationsFailure.valueOf(reason)
                    } catch (e: Exception) {
                        null
                    }
                    if (route.startsWith("/v1/identity/")) {
                        val reason = failure?.let { "reason=$it" } ?: "reason=undecodable"
                        backend.oidcDiagnostic?.invoke(
                            "BACKEND_FAILURE route=$route status=$status $reason",
                        )
                    }
                    throw CommunicationsException(
                        failure ?: CommunicationsFailure.IDENTITY_UNAVAILABLE,
                    )
                }
                try {
                    serviceJson.decodeFromString<DeviceSession>(payload.decodeToString())
                } catch (e: Exception) {
                    throw IllegalArgumentException("Invalid service payload")
                }
            } finally {
                // Raw response bytes are zeroed on every path, including errors.
                payload.fill(0)
            }
            return backend.validate(session)
        } finally {
            // The serialized request is zeroed even when the call throws.
            body.fill(0)
        }
    }
}
