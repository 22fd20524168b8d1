/*
 * Sets the shared reacting message state to null whenever this callback is invoked.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.MessageId

internal class ClearReacting(private val reacting: MutableState<MessageId?>) : () -> Unit {
    override fun invoke() {
        reacting.value = null
    }
}
