/*
 * Bounds for image preparation; construction rejects out-of-range values with
 * IllegalArgumentException.
 */
package com.daldato.shared.domain

data class ImagePreparationPolicy(
    val maxDimension: Int,
    val maxPixels: Long,
    val format: PreparedImageFormat,
    val jpegQuality: Int,
) {
    init {
        require(maxDimension in 64..4096)
        // The cap is 16,777,216 pixels, a full 4096-square image.
        require(maxPixels in 1..(4096L * 4096L))
        require(jpegQuality in 1..100)
    }
}
