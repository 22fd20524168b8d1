/*
 * Records microphone audio as Ogg Opus with MediaRecorder and collects it in memory through a pipe
 * instead of a file. start creates the pipe, starts a reader coroutine that drains it, prepares
 * and starts the recorder, and launches a ticker that publishes elapsed time and peak level.
 * finish stops the recorder and closes the write end so the reader reaches end of stream, then
 * waits for the bytes and keeps them as an EncodedVoice that stop hands out once. The mutex orders
 * start, finish, stop and cancel, while guard protects recorder from the ticker and from close,
 * which never takes the mutex.
 */
package com.daldato.shared.services

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.os.Build
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class AndroidOpusVoiceCapture(context: Context) : NativeVoiceCapture {
    private val context = context.applicationContext
    /**
     * SupervisorJob keeps a failure in the reader, ticker or a listener launch from cancelling the
     * other children; close cancels the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mutex = Mutex()
    /**
     * A plain monitor is used here because the ticker and the non-suspending close touch recorder
     * without holding the mutex.
     */
    private val guard = Any()
    private val status = MutableStateFlow<VoiceCaptureState>(VoiceCaptureState.Idle)

    private var recorder: MediaRecorder? = null
    private var readEnd: ParcelFileDescriptor? = null
    private var writeEnd: ParcelFileDescriptor? = null
    private var output: Deferred<ByteArray>? = null
    /**
     * While this is non-null, start fails its check until stop or cancel clears it.
     */
    private var completed: EncodedVoice? = null
    private var ticker: Job? = null
    private var started = 0L
    private var closed = false

    override val state: StateFlow<VoiceCaptureState> = status.asStateFlow()

    override suspend fun start(): Result<Unit> = try {
        mutex.withLock {
            withContext(Dispatchers.IO) {
                // A failed check throws IllegalStateException, which the outer catch reports as
                // STORAGE_FAILURE.
                check(!closed && recorder == null && completed == null)
                // The OGG output format and OPUS encoder constants need API 29.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    throw CommunicationsException(CommunicationsFailure.MEDIA_UNAVAILABLE)
                }
                if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    throw CommunicationsException(CommunicationsFailure.MEDIA_PERMISSION_REQUIRED)
                }
                val pipe = ParcelFileDescriptor.createPipe()
                readEnd = pipe[0]
                writeEnd = pipe[1]
                // The reader starts before the recorder so the pipe keeps draining while audio is
                // written.
                output = scope.async {
                    ParcelFileDescriptor.AutoCloseInputStream(pipe[0]).use { input ->
                        val buffer = ByteArray(8192)
                        val bytes = SensitiveAudioOutput()
                        try {
                            while (true) {
                                // Cancellation is only noticed here, between reads.
                                coroutineContext.ensureActive()
                                val count = input.read(buffer)
                                // read returns -1 once finish has closed the write end and the
                                // remaining data is consumed.
                                if (count < 0) break
                                // Buffered recording is capped at 4 MiB
                                require(bytes.size() + count <= 4 * 1024 * 1024)
                                bytes.write(buffer, 0, count)
                            }

                            bytes.toByteArray()
                        } finally {
                            // The scratch buffer is zeroed and the collector closed on success,
                            // failure and cancellation alike.
                            buffer.fill(0)
                            bytes.close()
                        }
                    }
                }
                val next = MediaRecorder()
                try {
                    next.setAudioSource(MediaRecorder.AudioSource.MIC)
                    next.setOutputFormat(MediaRecorder.OutputFormat.OGG)
                    next.setAudioEncoder(MediaRecorder.AudioEncoder.OPUS)
                    next.setAudioSamplingRate(48000)
                    next.setAudioChannels(1)
                    next.setAudioEncodingBitRate(24000)
                    // 180,000 ms is three minutes, the same upper bound finish clamps the duration
                    // to.
                    next.setMaxDuration(180_000)
                    next.setOutputFile(pipe[1].fileDescriptor)
                    // At the limit, finish runs in the background and sets Ready, and a later stop
                    // returns the stored result through finish's early return.
                    next.setOnInfoListener { _, what, _ ->
                        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                            scope.launch { finish() }
                        }
                    }
                    // cancel sets Idle, so Failed is written afterwards and is the state observers
                    // finally see.
                    next.setOnErrorListener { _, _, _ ->
                        scope.launch {
                            cancel()
                            status.value = VoiceCaptureState.Failed(CommunicationsFailure.MEDIA_UNAVAILABLE)
                        }
                    }
                    next.prepare()
                    // Holding guard keeps close from releasing between the closed check and start.
                    // Publishing recorder first lets cancel or close release it.
                    synchronized(guard) {
                        check(!closed)
                        recorder = next
                        next.start()
                    }
                    started = SystemClock.elapsedRealtime()
                    status.value = VoiceCaptureState.Recording(durationMillis = 0L)
                    // Example: maxAmplitude 16384 gives a peak of about 0.5. Amplitudes are
                    // clamped to 0..32767 before scaling.
                    ticker = scope.launch {
                        while (isActive) {
                            delay(500)
                            val amplitude = synchronized(guard) {
                                // The ticker ends by itself once finish, cancel or close has
                                // cleared recorder.
                                recorder?.maxAmplitude ?: return@launch
                            }
                            status.value = VoiceCaptureState.Recording(
                                durationMillis = SystemClock.elapsedRealtime() - started,
                                peak = amplitude.coerceIn(0, 32767) / 32767f,
                            )
                        }
                    }
                } catch (cause: Exception) {
                    // Setup failed, so the recorder is released and both pipe ends are closed. The
                    // reader is also cancelled, the error is published and the cause is rethrown
                    // for mapping.
                    next.release()
                    synchronized(guard) { recorder = null }
                    writeEnd?.close()
                    readEnd?.close()
                    output?.cancel()
                    status.value = VoiceCaptureState.Failed(CommunicationsFailure.MEDIA_UNAVAILABLE)
                    throw cause
                }
            }
        }
        Result.success(Unit)
    } catch (cause: CancellationException) {
        throw cause
    } catch (cause: CommunicationsException) {
        Result.failure(cause)
    } catch (cause: IllegalArgumentException) {
        Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
    } catch (cause: Exception) {
        Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
    }

    private suspend fun finish(): Result<Unit> = try {
        mutex.withLock {
            withContext(Dispatchers.IO) {
                // Returning here makes finish a no-op after the max-duration path already
                // completed.
                if (completed != null) return@withContext
                ticker?.cancel()
                val current = synchronized(guard) {
                    // Clearing recorder under guard stops the ticker and close from using it after
                    // release. With no active recording, checkNotNull fails and the result is
                    // STORAGE_FAILURE.
                    checkNotNull(recorder).also { recorder = null }
                }
                status.value = VoiceCaptureState.Stopping
                try {
                    try {
                        // stop may throw. The finally still releases the recorder and closes the
                        // write end, so the reader is not left waiting.
                        current.stop()
                    } finally {
                        current.release()
                        writeEnd?.close()
                        writeEnd = null
                    }

                    // Waits at most 10 s for the reader. A timeout yields null, which becomes
                    // STORAGE_FAILURE, and a reader that hit the size cap rethrows
                    // IllegalArgumentException here.
                    val bytes = checkNotNull(withTimeoutOrNull(10_000L) { checkNotNull(output).await() })
                    try {
                        requireOpus(bytes)
                        completed = EncodedVoice(
                            bytes = bytes,
                            durationMillis = (SystemClock.elapsedRealtime() - started)
                                .coerceIn(1L, 180_000L),
                        )
                    } catch (cause: Exception) {
                        // Rejected audio is zeroed before the error propagates.
                        bytes.fill(0)
                        throw cause
                    }
                    status.value = VoiceCaptureState.Ready(checkNotNull(completed).durationMillis)
                } catch (cause: Exception) {
                    status.value = VoiceCaptureState.Failed(CommunicationsFailure.MEDIA_UNAVAILABLE)
                    throw cause
                } finally {
                    // readEnd is closed on every outcome, success or failure.
                    readEnd?.close()
                    readEnd = null
                }
            }
        }
        Result.success(Unit)
    } catch (cause: CancellationException) {
        throw cause
    } catch (cause: CommunicationsException) {
        Result.failure(cause)
    } catch (cause: IllegalArgumentException) {
        Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
    } catch (cause: Exception) {
        Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
    }

    /**
     * A second stop finds both completed and recorder null, so finish fails with STORAGE_FAILURE.
     */
    override suspend fun stop(): Result<EncodedVoice> = try {
        finish().getOrThrow()
        Result.success(
            mutex.withLock {
                // The mutex is taken again here, so a cancel in between can clear completed, and
                // the checkNotNull then fails with STORAGE_FAILURE.
                checkNotNull(completed).also { completed = null }
            }
        )
    } catch (cause: CancellationException) {
        throw cause
    } catch (cause: CommunicationsException) {
        Result.failure(cause)
    } catch (cause: IllegalArgumentException) {
        Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
    } catch (cause: Exception) {
        Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
    }

    /**
     * cancel runs on the caller's dispatcher. It tears down every resource, discards any unclaimed
     * result and returns to Idle, which allows a new start.
     */
    override suspend fun cancel(): Result<Unit> = try {
        mutex.withLock {
            ticker?.cancel()
            synchronized(guard) {
                recorder?.release()
                recorder = null
            }
            writeEnd?.close()
            readEnd?.close()
            writeEnd = null
            readEnd = null
            output?.cancel()
            completed?.close()
            completed = null
            status.value = VoiceCaptureState.Idle
        }
        Result.success(Unit)
    } catch (cause: CancellationException) {
        throw cause
    } catch (cause: CommunicationsException) {
        Result.failure(cause)
    } catch (cause: IllegalArgumentException) {
        Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
    } catch (cause: Exception) {
        Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
    }

    /**
     * close sets closed before releasing anything, so start's check under guard sees it.
     * Cancelling the scope stops the reader, the ticker and any pending listener launches, and
     * every later start fails its first check.
     */
    override fun close() {
        closed = true
        ticker?.cancel()
        scope.cancel()
        synchronized(guard) {
            recorder?.release()
            recorder = null
        }
        writeEnd?.close()
        readEnd?.close()
        completed?.close()
        completed = null
    }
}
