package com.daldato.shared.messaging

import java.io.DataInputStream

/**
 * The tail is empty, an 8-byte expiry (-1 means none), or that expiry plus a view-once byte.
 */
fun readAuthenticatedChatTail(input: DataInputStream): Pair<Long?, Boolean> {
    val avail = input.available()
    require(avail == 0 || avail == 8 || avail == 9)
    val expires = if (avail >= 8) input.readLong().also { require(it >= -1) }.takeUnless { it == -1L } else null
    val viewOnce = avail == 9
    // The trailing flag byte, when present, must be exactly 1.
    require(!viewOnce || input.readUnsignedByte() == 1)
    require(input.available() == 0)
    return expires to viewOnce
}
