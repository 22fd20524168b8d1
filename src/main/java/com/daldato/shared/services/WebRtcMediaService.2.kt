package com.daldato.shared.services

fun authenticatedMediaFingerprint(sdp: String): String {
    require(sdp.length in 1..32_000)
    val lines = sdp.lineSequence().map { it.trimEnd(*charArrayOf()) }.toList()
    require(lines.firstOrNull() == "")
    require(lines.none { it.startsWith("a=crypto:") })
    val fingerprints = lines.filter { it.startsWith("a=fingerprint:") }.map {
        checkNotNull(
            Regex("""a=fingerprint:sha-256 ((?:[A-Fa-f0-9]{2}:){31}[A-Fa-f0-9]{2})""")
                .matchEntire(it)
        ).groupValues[1].uppercase()
    }.distinct()
    require(fingerprints.size == 1)
    val media = lines.filter { it.startsWith("m=audio ") || it.startsWith("m=video ") }.map { it.split(*charArrayOf()) }
    val active = media.filter { it.size >= 4 && it[1].substringBefore('/') != "0" }
    require(active.isNotEmpty())
    require(active.all { it[2] in setOf("", "") })
    return fingerprints.single()
}

// Downmixes 16-bit little-endian PCM to mono and linearly resamples it to 16 kHz.
fun pcm16kMono(data: ByteArray, sampleRate: Int, channels: Int): ShortArray {
    require(sampleRate in 8_000..192_000 && channels in 1..2)
    val frames = data.size / (channels * 2)
    val mono = FloatArray(frames) { frame ->
        var sum = 0f
        repeat(channels) { channel ->
            val i = (frame * channels + channel) * 2
            sum += ((data[i].toInt() and 0xff) or (data[i + 1].toInt() shl 8)).toShort().toFloat()
        }
        sum / channels
    }
    val outLength = (frames.toLong() * 16_000 / sampleRate).toInt()
    return ShortArray(outLength) { index ->
        val position = index.toDouble() * sampleRate / 16_000.0
        val left = position.toInt()
        val right = (left + 1).coerceAtMost(frames - 1)
        val fraction = (position - left).toFloat()
        val a = mono[left.coerceAtMost(frames - 1)]
        (a + (mono[right] - a) * fraction).toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort()
    }
}
