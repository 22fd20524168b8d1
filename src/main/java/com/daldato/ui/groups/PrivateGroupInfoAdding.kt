/*
 * Each invocation returns a new Compose boolean state that starts at false.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object PrivateGroupInfoAdding : () -> MutableState<Boolean> {
  override fun invoke(): (MutableState<Boolean>) = mutableStateOf(false)
}
