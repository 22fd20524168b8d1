package com.daldato.ui.onboarding

import com.daldato.ui.theme.MotionController

/** Forwards the reduce-motion switch to [MotionController]. */
internal val ReduceMotionToggle: (Boolean) -> Unit = { on ->
    MotionController.setReduceMotion(on)
}
