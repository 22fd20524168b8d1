/*
 * Orders transcript lines by ascending atMs; lines with equal atMs compare as equal.
 */
package com.daldato.shared.services

import java.util.Comparator

private class AtMsComparator : Comparator<TranscriptLine> {
    override fun compare(a: TranscriptLine, b: TranscriptLine): Int = a.atMs.compareTo(b.atMs)
}
