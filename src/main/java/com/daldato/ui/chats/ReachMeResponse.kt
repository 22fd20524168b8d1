/*
 * Three answer choices: call now, in 15 minutes, or later.
 */
package com.daldato.ui.chats

enum class ReachMeResponse { CALL_NOW, IN_15_MIN, LATER }
