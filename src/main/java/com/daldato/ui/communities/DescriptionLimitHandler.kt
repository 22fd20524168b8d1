/*
 * Sets the description state to at most the first 500 characters of each edit.
 */
package com.daldato.ui.communities

import androidx.compose.runtime.MutableState

internal class DescriptionLimitHandler(private val description: MutableState<String>) : (String) -> Unit {
  override fun invoke(next: String) {
    description.value = next.take(500)
  }
}
