/*
 * Pairs a region code with a dial code; label gives, for example, "IN +91".
 */
package com.daldato.ui.onboarding

data class DialCode(
    val region: String,
    val code: String,
) {
    val label: String get() = "$region +$code"
}
