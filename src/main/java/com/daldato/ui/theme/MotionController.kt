package com.daldato.ui.theme

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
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

	/** Turns Reduce Motion on or off; the same as assigning [reduceMotion]. */
	@JvmName("applyReduceMotion")
	fun setReduceMotion(on: Boolean) {
		reduceMotion = on
	}

	/**
	 * A short [tween], collapsed to [snap] when Reduce Motion is on.
	 */
	fun <T> spec(durationMillis: Int = 180): AnimationSpec<T> =
		if (reduceMotion) snap() else tween(durationMillis)
}

/**
 * Motion tokens for screen transitions. The durations drop to zero while Reduce Motion is on, so
 * transitions built from them snap instead of playing.
 */
object AppMotion {
	val SHORT: Int get() = if (MotionController.reduceMotion) 0 else 200
	val MEDIUM: Int get() = if (MotionController.reduceMotion) 0 else 300

	/** Decelerates into place, for what enters. */
	val EMPHASIZED_ENTER: Easing = CubicBezierEasing(0.05f, 0.7f, 0.1f, 1f)

	/** Accelerates away, for what leaves. */
	val EMPHASIZED_EXIT: Easing = CubicBezierEasing(0.3f, 0f, 0.8f, 0.15f)
}
