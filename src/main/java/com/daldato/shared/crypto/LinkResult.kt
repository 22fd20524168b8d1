package com.daldato.shared.crypto

/**
 * Result of linking a device.
 */
class LinkResult
