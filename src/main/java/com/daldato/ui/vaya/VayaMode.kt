/*
 * Lists the six modes that VayaService.send receives with each message.
 */
package com.daldato.ui.vaya

enum class VayaMode { TALK, LISTEN, THINK, ADVICE, CHEER, ASK }
