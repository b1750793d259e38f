package audio

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * An audio file decoded to 16-bit PCM with MediaExtractor and MediaCodec. The samples are grouped
 * in frames of [SAMPLES_PER_FRAME] samples per channel, each with one gain for the waveform; frames
 * are the unit of the write methods, of media.Player and of WaveformView.pixelsToFrames.
 */
class SoundFile private constructor(private val file: File) {

    fun interface ProgressListener {
        /** Gets the decoded fraction, 0 to 1; returning false stops the decoding. */
        fun reportProgress(fractionComplete: Double): Boolean
    }

    private var sampleRate = 0
    private var channels = 0
    private var bitrateKbps = 0
    private var numSamples = 0
    private var samples = ShortArray(0)
    private var frameGains = IntArray(0)

    /** The file's extension in capitals, e.g. "MP3". */
    fun getFileType(): String = file.extension.uppercase(Locale.US)

    fun getSampleRate(): Int = sampleRate

    /** The average bitrate of the source file in kbit/s. */
    fun getBitrate(): Int = bitrateKbps

    fun getChannels(): Int = channels

    /** Samples per channel. */
    fun getNumSamples(): Int = numSamples

    fun getSamplesPerFrame(): Int = SAMPLES_PER_FRAME

    fun getNumFrames(): Int = frameGains.size

    /** One root-mean-square gain per frame, over all channels. */
    fun getFrameGains(): IntArray = frameGains

    /** The interleaved samples, [getNumSamples] times [getChannels] values. */
    fun getSamples(): ShortArray = samples

    /**
     * Android has no MP3 encoder (MediaCodec encodes AAC, AMR, FLAC and Opus only), so this always
     * throws; callers then write the selection with [writeWav].
     */
    fun writeMp3(outFile: File, startFrame: Int, numFrames: Int) {
        throw IOException("No MP3 encoder is available to write ${outFile.name} (frames $startFrame + $numFrames)")
    }

    /**
     * Writes frames [startFrame] to [startFrame] + [numFrames] (clipped to the file) as a 16-bit PCM
     * WAV file. [fadeIn] and [fadeOut] ramp the first and the last second linearly from and to
     * silence (half the selection each when it is shorter than two seconds).
     */
    fun writeWav(outFile: File, startFrame: Int, numFrames: Int, fadeIn: Boolean = false, fadeOut: Boolean = false) {
        val first = (startFrame.toLong() * SAMPLES_PER_FRAME).coerceIn(0L, numSamples.toLong()).toInt()
        val last = ((startFrame.toLong() + numFrames) * SAMPLES_PER_FRAME).coerceIn(first.toLong(), numSamples.toLong()).toInt()
        val count = last - first
        val dataBytes = count * channels * 2
        val fadeLength = min(sampleRate, count / 2)
        BufferedOutputStream(FileOutputStream(outFile)).use { out ->
            val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            header.put("RIFF".toByteArray()).putInt(36 + dataBytes).put("WAVE".toByteArray())
            header.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(channels.toShort())
            header.putInt(sampleRate).putInt(sampleRate * channels * 2).putShort((channels * 2).toShort()).putShort(16)
            header.put("data".toByteArray()).putInt(dataBytes)
            out.write(header.array())
            val chunk = ByteBuffer.allocate(SAMPLES_PER_FRAME * channels * 2).order(ByteOrder.LITTLE_ENDIAN)
            for (i in 0 until count) {
                var gain = 1.0
                if (fadeIn && i < fadeLength) gain *= i.toDouble() / fadeLength
                if (fadeOut && i >= count - fadeLength) gain *= (count - 1 - i).toDouble() / fadeLength
                for (c in 0 until channels) {
                    chunk.putShort((samples[(first + i) * channels + c] * gain).toInt().toShort())
                }
                if (!chunk.hasRemaining()) {
                    out.write(chunk.array(), 0, chunk.position())
                    chunk.clear()
                }
            }
            out.write(chunk.array(), 0, chunk.position())
        }
    }

    private fun decode(listener: ProgressListener?) {
        val extractor = MediaExtractor()
        var codec: MediaCodec? = null
        try {
            extractor.setDataSource(file.absolutePath)
            val track = (0 until extractor.trackCount).firstOrNull {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
            } ?: throw IOException("No audio track in ${file.name}")
            val format = extractor.getTrackFormat(track)
            extractor.selectTrack(track)
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            val durationUs = if (format.containsKey(MediaFormat.KEY_DURATION)) format.getLong(MediaFormat.KEY_DURATION) else 0L
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
            codec.configure(format, null, null, 0)
            codec.start()

            // Sized from the duration plus a second, so that most files never grow the array.
            var pcm = ShortArray(((durationUs / 1_000_000.0 + 1) * sampleRate * channels).toInt())
            var count = 0
            val info = MediaCodec.BufferInfo()
            var inputDone = false
            while (true) {
                if (!inputDone) {
                    val inIndex = codec.dequeueInputBuffer(TIMEOUT_US)
                    if (inIndex >= 0) {
                        val size = extractor.readSampleData(codec.getInputBuffer(inIndex)!!, 0)
                        if (size < 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputDone = true
                        } else {
                            val timeUs = extractor.sampleTime
                            codec.queueInputBuffer(inIndex, 0, size, timeUs, 0)
                            extractor.advance()
                            val fraction = if (durationUs > 0) (timeUs.toDouble() / durationUs).coerceIn(0.0, 1.0) else 0.0
                            if (listener != null && !listener.reportProgress(fraction)) break
                        }
                    }
                }
                val outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US)
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    sampleRate = codec.outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                    channels = codec.outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                } else if (outIndex >= 0) {
                    val buffer = codec.getOutputBuffer(outIndex)!!
                    buffer.limit(info.offset + info.size)
                    buffer.position(info.offset)
                    val shorts = buffer.order(ByteOrder.nativeOrder()).asShortBuffer()
                    val n = shorts.remaining()
                    if (count + n > pcm.size) pcm = pcm.copyOf(max(pcm.size * 2, count + n))
                    shorts.get(pcm, count, n)
                    count += n
                    codec.releaseOutputBuffer(outIndex, false)
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
                }
            }
            samples = pcm.copyOf(count)
            numSamples = if (channels > 0) count / channels else 0
            bitrateKbps = if (numSamples > 0) (file.length() * 8 * sampleRate / numSamples / 1000).toInt() else 0
            computeFrameGains()
        } finally {
            // stop throws when the codec never started; the release must happen anyway.
            codec?.let { runCatching { it.stop() }; it.release() }
            extractor.release()
        }
    }

    private fun computeFrameGains() {
        val frames = (numSamples + SAMPLES_PER_FRAME - 1) / SAMPLES_PER_FRAME
        frameGains = IntArray(frames) { frame ->
            val from = frame * SAMPLES_PER_FRAME * channels
            val to = min((frame + 1) * SAMPLES_PER_FRAME, numSamples) * channels
            var sum = 0.0
            for (i in from until to) sum += samples[i].toDouble() * samples[i]
            sqrt(sum / (to - from)).toInt()
        }
    }

    companion object {
        const val SAMPLES_PER_FRAME = 1024
        private const val TIMEOUT_US = 10_000L
        private val EXTENSIONS = setOf(
            "mp3", "wav", "m4a", "mp4", "aac", "3gp", "3gpp", "amr", "ogg", "opus", "flac", "mka", "webm"
        )

        /**
         * Decodes the file at [path]. Returns null when there is no path or its extension is not one
         * the platform decodes; throws when the file cannot be read or decoded. When [listener]
         * returns false the decoding stops and the part decoded so far is returned.
         */
        @JvmStatic
        fun create(path: String?, listener: ProgressListener?): SoundFile? {
            if (path == null) return null
            val file = File(path)
            if (file.extension.lowercase(Locale.US) !in EXTENSIONS) return null
            if (!file.exists()) throw IOException("$path does not exist")
            return SoundFile(file).apply { decode(listener) }
        }
    }
}
