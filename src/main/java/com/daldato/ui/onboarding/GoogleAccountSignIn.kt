package com.daldato.ui.onboarding

/** Account-only seam for onboarding Google sign-in. */
fun interface GoogleAccountSignIn {
    /**
     * As a fun interface, a lambda can supply signIn; diagnostic stays a no-op.
     */
    suspend fun signIn(): GoogleSignInResult

    /** Local completion breadcrumb; does nothing by default. */
    fun diagnostic(stage: String) {}
}
