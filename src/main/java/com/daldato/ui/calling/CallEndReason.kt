/*
 * Lists the outcomes by which a call can end.
 */
package com.daldato.ui.calling

enum class CallEndReason { NORMAL, REJECTED, MISSED, FAILED, TRANSFERRED }
