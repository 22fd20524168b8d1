package com.daldato.ui.theme

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Reduce-Motion support: an app-level toggle that [spec] reads to decide
 * whether animations play or snap.
 */
object MotionController {
	/**
	 * Backed by Compose state, so composables that call spec() recompose when this changes. With
	 * it off, spec() gives a 180 ms tween by default.
	 */
	var reduceMotion by mutableStateOf(false)

	/**
	 * A short [tween], collapsed to [snap] when Reduce Motion is on.
	 */
	fun <T> spec(durationMillis: Int = 180): AnimationSpec<T> =
		if (reduceMotion) snap() else tween(durationMillis)
}
