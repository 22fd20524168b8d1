/*
 * Three peer trust levels, declared from UNKNOWN to VERIFIED.
 */
package com.daldato.shared.crypto

enum class PeerTrust { UNKNOWN, UNVERIFIED, VERIFIED }
