/*
 * Relationship roles; VayaPersona holds exactly one, defaulting to CLOSE_FRIEND.
 */
package com.daldato.ui.vaya

enum class VayaRelationship { CLOSE_FRIEND, LISTENER, THOUGHT_PARTNER, MENTOR, MOTIVATOR }
