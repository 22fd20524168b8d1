/*
 * Holds the chats screen's top-bar content as composable lambdas: a brand title with the localized
 * chats label, and a new-chat icon.
 */
package com.daldato.ui.navigation

import androidx.compose.runtime.Composable
import com.daldato.ui.components.BrandTitle
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.localization.Strings

internal val chatsTopBarTitle: @Composable () -> Unit = {
  BrandTitle(Strings.chats)
}

internal val chatsTopBarAction: @Composable () -> Unit = {
  SaatvaIcon(AppIcon.Compose, Strings.new_chat)
}
