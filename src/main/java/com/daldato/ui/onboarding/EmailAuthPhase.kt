/*
 * Lists the email sign-in screen states, from detail entry to signed in.
 */
package com.daldato.ui.onboarding

/** Presentation-only phase. */
enum class EmailAuthPhase {
    ENTER_DETAILS,
    SENDING,
    ENTER_CODE,
    VERIFYING,
    SIGNED_IN
}
