// Stands in for the SMS and e-mail gateways that deliver one-time codes: each code it is given is
// kept for whoever reads it (a test) and printed for the person running the stand-in.
package com.daldato.stubs.backend

import com.daldato.shared.services.OtpDeliveryGateway
import com.daldato.shared.services.OtpDeliveryRequest
import java.util.concurrent.ConcurrentHashMap

class StandInOtpDelivery : OtpDeliveryGateway {
    private val codes = ConcurrentHashMap<String, String>()

    override suspend fun send(request: OtpDeliveryRequest): Result<Unit> {
        val code = String(request.code)
        codes[request.destination] = code
        println("Release backend stand-in: ${request.channel} code for ${request.destination} is $code")
        return Result.success(Unit)
    }

    /** The last code sent to [destination], or null. */
    fun code(destination: String): String? = codes[destination]
}
