/*
 * Lists the kinds a self-chat entry can have; they drive how it is shown and which attachments are
 * allowed.
 */
package com.daldato.ui.vaya

enum class SelfItemKind { TEXT, LINK, PHOTO, MEDIA, DOCUMENT, VOICE }
