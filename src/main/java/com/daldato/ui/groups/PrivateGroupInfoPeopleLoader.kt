/*
 * Loads people from the client into the given state when the call succeeds.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.GroupPerson
import com.daldato.shared.domain.PrivateGroupClient

internal suspend fun loadPeopleInto(
  client: PrivateGroupClient?,
  state: MutableState<List<GroupPerson>>,
) {
  // With a null client, return without touching the state.
  val c = client ?: return
  val result = c.people()
  if (result.isSuccess) state.value = result.getOrThrow()
}
