/*
 * Keys each transcript segment by its id for list identity.
 */
package com.daldato.ui.calling

private object TranscriptListKey : (TranscriptSegmentUi) -> Any? {
    override fun invoke(segment: TranscriptSegmentUi): Any? =
        segment.id
}
