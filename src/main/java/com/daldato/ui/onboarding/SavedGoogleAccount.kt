/*
 * Holds a saved account as a slot string paired with an email.
 */
package com.daldato.ui.onboarding

data class SavedGoogleAccount(val slot: String, val email: String)
