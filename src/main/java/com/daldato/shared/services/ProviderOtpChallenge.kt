/*
 * Holds an OTP challenge's id and times, and toString hides all fields.
 */
package com.daldato.shared.services

public class ProviderOtpChallenge(public val id: String, public val expiresAt: Long, public val resendAfter: Long) {
  override fun toString(): String = "ProviderOtpChallenge(redacted)"
}
