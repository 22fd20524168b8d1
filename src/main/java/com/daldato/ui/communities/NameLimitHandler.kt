/*
 * Sets the name state to at most the first 80 characters of each edit.
 */
package com.daldato.ui.communities

import androidx.compose.runtime.MutableState

internal class NameLimitHandler(private val name: MutableState<String>) : (String) -> Unit {
  override fun invoke(next: String) {
    name.value = next.take(80)
  }
}
