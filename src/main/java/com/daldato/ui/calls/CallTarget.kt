package com.daldato.ui.calls

import com.daldato.shared.domain.UserId

/**
 * Who a call reaches: a display label and the users to call.
 */
data class CallTarget(val displayName: String, val userIds: List<UserId>)
