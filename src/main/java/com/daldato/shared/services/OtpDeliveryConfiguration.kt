/*
 * Holds OTP delivery settings (SMS and email senders, code lifetime, resend delay, attempt limit)
 * and checks them all in init, so an invalid instance is never built. fromEnvironment reads a
 * string map and uses defaults for missing keys. A non-numeric value makes toInt throw
 * NumberFormatException, and an out-of-range value fails in init with IllegalArgumentException.
 */
package com.daldato.shared.services

/**
 * Runtime OTP delivery configuration.
 */
class OtpDeliveryConfiguration(
    val smsSender: String?,
    val emailSender: String?,
    val ttlSeconds: Int = 120,
    val resendSeconds: Int = 30,
    val maxAttempts: Int = 5,
) {
    init {
        // An SMS sender is either a plus sign followed by 7 to 15 digits with a nonzero first
        // digit, or 3 to 11 letters and digits starting with a letter.
        smsSender?.let { require(smsSender.matches(Regex("""\+[1-9][0-9]{6,14}|[A-Za-z][A-Za-z0-9]{2,10}"""))) }
        emailSender?.let { require(it.matches(Regex("""[^@\s]+@[^@\s]+\.[^@\s]+"""))) }
        require(ttlSeconds in 60..300)
        require(resendSeconds in 10..120)
        // Both ranges overlap, so this catches a resend delay of 60 seconds with a lifetime of 60
        // seconds.
        require(resendSeconds < ttlSeconds)
        require(maxAttempts in 1..5)
    }
    companion object {
        /** Reads the settings from [values], the process environment by default; blank senders count as unset. */
        fun fromEnvironment(values: Map<String, String> = System.getenv()): OtpDeliveryConfiguration =
            OtpDeliveryConfiguration(
                smsSender = values["SAATVA_OTP_SENDER_NUMBER"]?.ifBlank { null },
                emailSender = values["SAATVA_OTP_EMAIL_SENDER"]?.ifBlank { null },
                ttlSeconds = values["SAATVA_OTP_TTL_SECONDS"]?.toInt() ?: 120,
                resendSeconds = values["SAATVA_OTP_RESEND_SECONDS"]?.toInt() ?: 30,
                maxAttempts = values["SAATVA_OTP_MAX_ATTEMPTS"]?.toInt() ?: 5,
            )
    }
    /**
     * Sender values never appear in the string form.
     */
    override fun toString(): String = "OtpDeliveryConfiguration(redacted)"
}
