/*
 * Holds the chats list search text, remembered across recompositions and starting as an empty
 * string.
 */
package com.daldato.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
internal inline fun chatsListQuery(): MutableState<String> =
    remember { mutableStateOf("") }
