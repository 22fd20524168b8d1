/*
 * Serializable mutable record of mobile and email contacts, with their pending, confirmed and
 * verified forms and verification states.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.ContactVerificationStatus
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so decoding accepts input missing any of these fields.
 */
@Serializable
data class AuthorityContacts(
    var mobile: String? = null,
    var email: String? = null,
    var pendingMobile: String? = null,
    var pendingEmail: String? = null,
    var mobileState: ContactVerificationStatus? = null,
    var emailState: ContactVerificationStatus? = null,
    var provider: String? = null,
    var confirmedMobile: String? = null,
    var verifiedEmail: String? = null,
    var emailSource: String? = null,
)
