package com.daldato.ui.calling

/**
 * Maps a list index to the key of the transcript segment at that index.
 */
private class TranscriptListKeyFunction(
    private val key: (transcriptListKey: TranscriptSegmentUi) -> Any?,
    private val items: List<TranscriptSegmentUi>,
) : (Int) -> Any? {
    /**
     * The index must lie within items, or List.get throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
