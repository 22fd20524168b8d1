/*
 * Returns a callback that opens the add dialog by setting addOpen true.
 */
package com.daldato.ui.contacts

import androidx.compose.runtime.MutableState

internal fun addOpenAction(
    addOpen: MutableState<Boolean>,
): () -> Unit = { addOpen.value = true }
