/*
 * Reasons a call can finish, stored in AppCall's end field.
 */
package com.daldato.shared.services

enum class AppCallEnd {
    COMPLETED,
    DECLINED,
    NO_ANSWER,
    CANCELLED,
    MISSED,
    UNAVAILABLE,
    FAILED,
    BUSY,
}
