package com.daldato.ui.onboarding

/** Pure, state-free verification input rules shared by destination entry and the code step. */
object VerificationInput {
    private val emailPattern = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]{2,}$")

    fun digitsOnly(text: String): String = text.filter(Char::isDigit)

    /** 6 to 14 national digits, and at most 15 digits together with the dial code. */
    fun isValidMobile(dial: DialCode, national: String): Boolean {
        val digits = digitsOnly(national)
        // Dial code plus national digits stay within 15 digits, so "91" allows at most 13 national
        // digits.
        return digits.length in 6 until 15 && dial.code.length + digits.length <= 15
    }

    fun isValidEmail(email: String): Boolean = emailPattern.matches(email.trim())

    /**
     * The E.164 destination: '+', the dial code (without '+') and ONLY the national digits.
     * For India ("91") an 11-digit number starting with a trunk '0' drops that '0'.
     */
    fun mobileDestination(dial: DialCode, national: String): String {
        val digits = digitsOnly(national)
        // Only "91" strips a trunk zero, and other dial codes keep the digits as entered. With
        // "91", "098765 43210" gives "+919876543210".
        val local = if (dial.code == "91" && digits.length == 11 && digits.startsWith("0")) {
            digits.drop(1) // single trunk '0' before the 10-digit subscriber number
        } else {
            digits
        }
        return "+${dial.code}$local"
    }

    /**
     * Normalises find-account mobile input to E.164, or returns null. Accepts a number with a
     * leading '+', an Indian number pasted with its "91" prefix, or national digits combined
     * with [dial].
     */
    fun discoveryMobile(input: String, dial: DialCode = DialCodes.default): String? {
        val raw = input.trim()
        if (raw.isEmpty() || !raw.all { it.isDigit() || it in " -.()+" }) return null
        // At most one '+', and only as the first character.
        if (raw.count { it == '+' } > 1 || raw.contains('+') && !raw.startsWith("+")) return null

        val digits = digitsOnly(raw)
        val e164 = when {
            // A number starting with '+' skips isValidMobile and is checked only by the final
            // pattern.
            raw.startsWith('+') -> "+$digits"
            dial.code == "91" && digits.length == 12 && digits.startsWith("91") -> "+$digits"
            else -> {
                val destination = mobileDestination(dial, digits)
                // Validates without the Indian trunk '0', so the 11-digit form meets the same
                // length rule.
                val fingerprint = digits.removePrefix(if (dial.code == "91" && digits.length == 11) "0" else "")
                if (!isValidMobile(dial, fingerprint)) return null
                destination
            }
        }
        // '+', a non-zero first digit, then 7 to 15 digits in total.
        return e164.takeIf { it.matches(Regex("\\+[1-9][0-9]{6,14}")) }
    }

    const val MIN_CODE_LENGTH = 4
    const val MAX_CODE_LENGTH = 12

    /** Keeps only ASCII letters and digits, bounded to [MAX_CODE_LENGTH]. */
    fun cleanCode(text: String): String =
        text.filter { it in '0'..'9' || it in 'a'..'z' || it in 'A'..'Z' }.take(MAX_CODE_LENGTH)

    /**
     * Masks a destination for display: mobile hides every digit except the last 4;
     * email keeps the first character and domain (`a•••@domain.com`).
     */
    fun masked(channel: VerificationChannel, destination: String): String = when (channel) {
        // "+919876543210" becomes "+••••••••3210". Non-digits such as '+' stay visible.
        VerificationChannel.MOBILE -> destination.dropLast(4).map {
            if (it.isDigit()) '•' else it
        }.joinToString("") + destination.takeLast(4)
        VerificationChannel.EMAIL -> {
            val at = destination.indexOf('@')
            if (at > 1) "${destination.first()}${"•".repeat(at - 1)}${destination.substring(at)}" else destination
        }
    }
}
