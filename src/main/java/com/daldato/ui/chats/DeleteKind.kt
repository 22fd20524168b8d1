/*
 * Kinds of deletion that a DeleteOption pairs with an availability flag.
 */
package com.daldato.ui.chats

enum class DeleteKind { FOR_ME, FOR_EVERYONE, REMOVE_FOR_EVERYONE }
