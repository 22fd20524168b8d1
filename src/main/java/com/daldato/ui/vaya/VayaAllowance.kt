/*
 * Lists the allowance states the UI can show: unknown, a remaining count, exhausted, or paid.
 */
package com.daldato.ui.vaya

/** VAYA message allowance state. */
sealed interface VayaAllowance {
  data object Unknown : VayaAllowance
  data class Remaining(val messages: Int) : VayaAllowance
  data object Exhausted : VayaAllowance
  data object Paid : VayaAllowance
}
