/*
 * Defines an account verification state whose only constant is VERIFIED.
 */
package com.daldato.ui.onboarding

enum class AccountVerification { VERIFIED }
