/*
 * Groups a call's id, display name and CallType for internal use.
 */
package com.daldato.ui.calling

import com.daldato.shared.domain.CallType

internal class CallHeader(
    val callId: String,
    val name: String,
    val type: CallType,
)
