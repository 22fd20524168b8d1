package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * The user's typed full mobile number.
 * [toString] is redacted so the number is not exposed in string output.
 */
@Serializable
class MobileConfirmation(val mobile: String) {
    /**
     * Plain class, so equals and hashCode compare identity, not the number.
     */
    override fun toString(): String = "MobileConfirmation(redacted)"
}
