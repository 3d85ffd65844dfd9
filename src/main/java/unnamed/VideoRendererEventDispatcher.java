/*
 * Static handlers that mirror the VideoRendererEventListener callbacks. Each method takes the
 * listener plus that event's arguments and has an empty body, so a call routed here neither
 * reaches the listener nor records anything.
 */
package unnamed;

import androidx.annotation.Nullable;
import androidx.media3.common.Format;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

/** Empty default handlers for {@link VideoRendererEventListener} callbacks. */
public final class VideoRendererEventDispatcher {

    /**
     * The decoder counters passed in are neither read nor forwarded.
     */
    public static void onVideoEnabled(VideoRendererEventListener listener,
                                      final DecoderCounters decoderCounters) {
    }

    /**
     * Decoder name and timing values are accepted and discarded.
     */
    public static void onVideoDecoderInitialized(
            VideoRendererEventListener listener,
            final String decoderName,
            final long initializedTimestampMs,
            final long initializationDurationMs) {
    }

    /**
     * This deprecated two-argument form ignores its format just like the overload that adds a
     * DecoderReuseEvaluation.
     */
    @Deprecated
    public static void onVideoInputFormatChanged(
            VideoRendererEventListener listener,
            final Format format) {
    }

    /**
     * The reuse evaluation may be null, and since the body is empty it is never read.
     */
    public static void onVideoInputFormatChanged(
            VideoRendererEventListener listener,
            final Format format,
            @Nullable final DecoderReuseEvaluation decoderReuseEvaluation) {
    }

    /**
     * The dropped-frame count and elapsed time are not accumulated anywhere.
     */
    public static void onDroppedFrames(
            VideoRendererEventListener listener, final int count, final long elapsedMs) {
    }

    public static void onVideoFrameProcessingOffset(
            VideoRendererEventListener listener, final long totalProcessingOffsetUs, final int frameCount) {
    }

    /**
     * The output object and render time are ignored, so no first-frame signal reaches the
     * listener.
     */
    public static void onRenderedFirstFrame(
            VideoRendererEventListener listener, final Object output, final long renderTimeMs) {
    }

    public static void onVideoDecoderReleased(
            VideoRendererEventListener listener, final String decoderName) {
    }

    public static void onVideoDisabled(
            VideoRendererEventListener listener, final DecoderCounters decoderCounters) {
    }

    public static void onVideoSizeChanged(
            VideoRendererEventListener listener, final VideoSize videoSize) {
    }

    /**
     * The exception is not thrown, logged or forwarded, so codec errors that reach this method
     * stop here.
     */
    public static void onVideoCodecError(VideoRendererEventListener listener, final Exception videoCodecError) {
    }
}
