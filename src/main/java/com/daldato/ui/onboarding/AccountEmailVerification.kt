package com.daldato.ui.onboarding

/**
 * Email verification for the account-connect flow: [sendCode] sends a code to the address,
 * [verifyCode] checks the code the member entered for it.
 */
interface AccountEmailVerification {
    suspend fun sendCode(email: String): SendCodeResult
    /**
     * The same email must be passed here that sendCode was called with.
     */
    suspend fun verifyCode(email: String, code: String): VerifyCodeResult
}
