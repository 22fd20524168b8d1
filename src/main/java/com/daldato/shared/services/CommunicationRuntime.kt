package com.daldato.shared.services

/**
 * Changing this string changes every value built with or checked against this prefix.
 */
const val DIRECT_ATTACHMENT_PREFIX = "saatva-attachment-v1:"
