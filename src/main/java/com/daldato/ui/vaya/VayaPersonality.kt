/*
 * Personality traits; VayaPersona holds a set of them, defaulting to WARM alone.
 */
package com.daldato.ui.vaya

enum class VayaPersonality { WARM, WITTY, CALM, THOUGHTFUL }
