/*
 * Declares the platform hooks that private-group screens use to pick and save files or photos,
 * draw image bytes and handle back presses, with pick and save results passed back through
 * callbacks.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.daldato.shared.domain.GroupPickedFile

/**
 * Platform file/image picking and saving for private groups.
 */
interface GroupPlatformFiles {
    fun choose(photo: Boolean, result: (Result<GroupPickedFile>) -> Unit)
    fun save(file: GroupPickedFile, result: (Result<Unit>) -> Unit)

    @Composable
    fun Picture(bytes: ByteArray, modifier: Modifier)

    @Composable
    fun Back(enabled: Boolean, action: () -> Unit) {
    }
}
