/*
 * Names the two formats a prepared image can take: PNG and JPEG.
 */
package com.daldato.shared.domain

enum class PreparedImageFormat { PNG, JPEG }
