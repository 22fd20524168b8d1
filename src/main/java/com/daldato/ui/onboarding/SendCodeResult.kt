package com.daldato.ui.onboarding

/** Result of sending a verification code. */
sealed interface SendCodeResult {
  /** Code sent. */
  data class Sent(val resendAfterSeconds: Int, val expiresInSeconds: Int?) : SendCodeResult

  /** Code could not be sent (a [VerificationError]). */
  data class Failed(val error: VerificationError) : SendCodeResult
}
