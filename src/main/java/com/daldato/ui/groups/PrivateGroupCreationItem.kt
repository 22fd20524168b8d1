package com.daldato.ui.groups

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daldato.shared.domain.GroupCreationOutcome
import com.daldato.shared.domain.GroupPickedFile
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.shared.domain.UserId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The Create button. Enabled only while the form is valid and no create is
// running; keeps at least 48 dp of height. "busy" stays set for the whole
// await and is cleared only after the outcome has been handled. A failed
// create shows a generic message; a successful one is passed to onCreated.
internal class PrivateGroupCreationItem(
    private val valid: Boolean,
    private val busy: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val error: MutableState<String?>,
    private val client: PrivateGroupClient?,
    private val users: Set<UserId>,
    private val onCreated: (GroupCreationOutcome) -> Unit,
    private val name: MutableState<String>,
    private val photo: MutableState<GroupPickedFile?>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Read at composition. A second tap can land before recomposition disables the button, so
        // onClick checks busy again.
        val enabled = valid && !busy.value
        Button(
            onClick = {
                if (busy.value) return@Button
                busy.value = true
                error.value = null
                scope.launch {
                    // A null client gives a null result, which is shown as unavailable rather than
                    // failed. The name is sent trimmed.
                    val result = client?.create(
                        name.value.trim(),
                        users,
                        photo.value,
                    )
                    if (result == null) {
                        error.value = GroupWords.unavailable
                    } else {
                        // onCreated runs before busy is cleared, so the button stays disabled
                        // while the outcome is handled.
                        result.onSuccess { onCreated(it) }
                        if (result.isFailure) {
                            error.value = GroupWords.failed
                        }
                    }
                    busy.value = false
                }
            },
            enabled = enabled,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp),
        ) {
            // The spinner replaces the label for exactly as long as busy keeps the button
            // disabled.
            if (busy.value) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp))
            } else {
                Text(GroupWords.create)
            }
        }
    }
}
