/*
 * Adapts a per-segment content-type function to an index lookup; an out-of-range index throws.
 */
package com.daldato.ui.calling

private class TranscriptListContentTypeFunction(
    private val contentType: (transcriptListContentType: TranscriptSegmentUi) -> Any?,
    private val items: List<TranscriptSegmentUi>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
