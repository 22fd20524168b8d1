/*
 * Holds whether the chats list shows archived chats, remembered across recompositions and starting
 * as false.
 */
package com.daldato.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
internal inline fun chatsListShowArchived(): MutableState<Boolean> =
    remember { mutableStateOf(false) }
