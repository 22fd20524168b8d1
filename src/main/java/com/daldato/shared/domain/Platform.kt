package com.daldato.shared.domain

/**
 * The client platform a device registered from.
 */
enum class Platform { ANDROID, IOS, WEB, DESKTOP_JVM }
