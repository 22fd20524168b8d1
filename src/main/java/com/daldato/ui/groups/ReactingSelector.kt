/*
 * Function object that passes the chosen message to setReacting, storing it in the reacting state.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.MessageId

internal class ReactingSelector(
    private val reacting: MutableState<MessageId?>,
) : (MessageId) -> Unit {
    override fun invoke(message: MessageId) = setReacting(reacting, message)
}
