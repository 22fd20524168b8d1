/*
 * Defines the seven kinds a SearchDocument can be; kotlinx serialization encodes each by its
 * constant name, so renaming one changes the encoded form.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
enum class SearchKind { CONVERSATION, CONTACT, MESSAGE, GROUP, COMMUNITY, DOCUMENT, CALL_TRANSCRIPT }
