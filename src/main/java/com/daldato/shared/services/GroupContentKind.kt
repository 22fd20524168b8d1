/*
 * Kinds of group content, serialized by kotlinx.serialization under constant names.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
public enum class GroupContentKind { TEXT, REACTION, ATTACHMENT, AVATAR }
