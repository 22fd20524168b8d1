package com.daldato.ui.onboarding

/** Callback for the e-mail OTP sign-in step that does nothing. */
internal object EmailOtpSignInNoOp : (() -> Unit) {
    /**
     * Returns at once, so calling it any number of times has no effect.
     */
    override fun invoke() {
        // Intentional no-op.
    }
}
