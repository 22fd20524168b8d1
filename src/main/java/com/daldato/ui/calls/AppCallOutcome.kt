/*
 * Lists the possible end results of an in-app call.
 */
package com.daldato.ui.calls

enum class AppCallOutcome { COMPLETED, DECLINED, NO_ANSWER, CANCELLED, MISSED, UNAVAILABLE, FAILED, BUSY }
