/*
 * Function object that records the tapped message in the jump state through setJump.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.MessageId

internal class JumpSelector(
    private val jump: MutableState<MessageId?>,
) : (MessageId) -> Unit {
    override fun invoke(message: MessageId) = setJump(jump, message)
}
