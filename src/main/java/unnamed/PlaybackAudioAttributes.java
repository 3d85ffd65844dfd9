/*
 * Holds five integer audio settings, made through Builder or read back from a Bundle, and lazily
 * converts them into a platform AudioAttributes. The conversion always sets content type, flags
 * and usage. It adds the capture policy only on API 29 and up and spatialization only on API 32
 * and up, each through a helper class. toBundle and fromBundle use the same short keys, so a round
 * trip gives an equal object. equals and hashCode compare all five fields.
 */
package unnamed;

import android.media.AudioAttributes;
import android.os.Bundle;

import androidx.annotation.DoNotInline;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.google.android.exoplayer2.Bundleable;
import com.google.android.exoplayer2.util.Util;

/**
 * Attributes for audio playback, which can be converted to platform {@link AudioAttributes} and
 * stored in or restored from a {@link Bundle}.
 */
public final class PlaybackAudioAttributes implements Bundleable {

    /** A builder for {@link PlaybackAudioAttributes} instances. */
    public static final class Builder {

        /**
         * Builder fields are copied unchanged into the built instance; no value is range-checked.
         */
        public int contentType;
        public int flags;
        public int usage;
        public int allowedCapturePolicy;
        public int spatializationBehavior;

        /** Creates a new builder for {@link PlaybackAudioAttributes}. */
        public Builder() {
            // These defaults are what DEFAULT and fromBundle fall back to for any field that is
            // not set.
            contentType = 0;
            flags = 0;
            usage = 1;
            allowedCapturePolicy = 1;
            spatializationBehavior = 0;
        }

        /**
         * See {@link android.media.AudioAttributes.Builder#setContentType(int)}. The
         * default value is 0.
         */
        public Builder setContentType2(int contentType) {
            this.contentType = contentType;
            return this;
        }

        /**
         * See {@link android.media.AudioAttributes.Builder#setFlags(int)}. By default no
         * flags are set.
         */
        public Builder setFlags2(int flags) {
            this.flags = flags;
            return this;
        }

        /**
         * See {@link android.media.AudioAttributes.Builder#setUsage(int)}. The default value
         * is 1.
         */
        public Builder setUsage2(int usage) {
            this.usage = usage;
            return this;
        }

        /**
         * See {@link android.media.AudioAttributes.Builder#setAllowedCapturePolicy(int)}. The
         * default value is 1. Only applied on API level 29 or higher.
         */
        public Builder setAllowedCapturePolicy(int allowedCapturePolicy) {
            this.allowedCapturePolicy = allowedCapturePolicy;
            return this;
        }

        /**
         * See {@link AudioAttributes.Builder#setSpatializationBehavior(int)}. The default value is
         * 0. Only applied on API level 32 or higher.
         */
        public Builder setSpatializationBehavior(
                int spatializationBehavior) {
            this.spatializationBehavior = spatializationBehavior;
            return this;
        }

        /** Creates a new {@link PlaybackAudioAttributes} instance with the selected values. */
        public PlaybackAudioAttributes build() {
            return new PlaybackAudioAttributes(contentType, flags, usage, allowedCapturePolicy, spatializationBehavior);
        }
    }

    /**
     * Built from an untouched Builder, so it holds content type 0, flags 0, usage 1, capture
     * policy 1 and spatialization 0.
     */
    public static final PlaybackAudioAttributes DEFAULT = new Builder().build();

    /**
     * See {@link android.media.AudioAttributes.Builder#setContentType(int)}.
     */
    public final int contentType;

    /**
     * See {@link android.media.AudioAttributes.Builder#setFlags(int)}.
     */
    public final int flags;

    /**
     * See {@link android.media.AudioAttributes.Builder#setUsage(int)}.
     */
    public final int usage;

    /**
     * See {@link android.media.AudioAttributes.Builder#setAllowedCapturePolicy(int)}.
     */
    public final int allowedCapturePolicy;

    /**
     * See {@link AudioAttributes.Builder#setSpatializationBehavior(int)}.
     */
    public final int spatializationBehavior;

    /**
     * Cache for the platform object, filled on the first getAudioAttributesV21 call. The five
     * source fields are final, so the cached value always matches them.
     */
    @Nullable public AudioAttributes audioAttributesV21;

    public PlaybackAudioAttributes(
            int contentType,
            int flags,
            int usage,
            int allowedCapturePolicy,
            int spatializationBehavior) {
        this.contentType = contentType;
        this.flags = flags;
        this.usage = usage;
        this.allowedCapturePolicy = allowedCapturePolicy;
        this.spatializationBehavior = spatializationBehavior;
    }

    @RequiresApi(21)
    public AudioAttributes getAudioAttributesV21() {
        if (audioAttributesV21 == null) {
            AudioAttributes.Builder builder =
                    new AudioAttributes.Builder()
                            .setContentType(contentType)
                            .setFlags(flags)
                            .setUsage(usage);
            // The newer settings are stored on every API level but passed to the platform builder
            // only where the level allows. On older levels they live only in this object and its
            // Bundle.
            if (Util.SDK_INT >= 29) {
                Api29.setAllowedCapturePolicy(builder, allowedCapturePolicy);
            }
            if (Util.SDK_INT >= 32) {
                Api32.setSpatializationBehavior(builder, spatializationBehavior);
            }
            audioAttributesV21 = builder.build();
        }
        return audioAttributesV21;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // getClass is compared rather than instanceof, so both sides must be exactly this class.
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        PlaybackAudioAttributes other = (PlaybackAudioAttributes) obj;
        return contentType == other.contentType
                && flags == other.flags
                && usage == other.usage
                && allowedCapturePolicy == other.allowedCapturePolicy
                && spatializationBehavior == other.spatializationBehavior;
    }

    @Override
    public int hashCode() {
        // Folds the five fields with 17 and 31. The defaults step through 527, 16337, 506448 and
        // 15699889 to 486696559.
        int result = 17;
        result = 31 * result + contentType;
        result = 31 * result + flags;
        result = 31 * result + usage;
        result = 31 * result + allowedCapturePolicy;
        result = 31 * result + spatializationBehavior;
        return result;
    }

    // Bundleable implementation.

    public static final int FIELD_CONTENT_TYPE = 0;
    /**
     * These ids become Bundle keys through keyForField. Changing an id changes its key, so bundles
     * written before the change would no longer fill that field.
     */
    public static final int FIELD_FLAGS = 1;
    public static final int FIELD_USAGE = 2;
    public static final int FIELD_ALLOWED_CAPTURE_POLICY = 3;
    public static final int FIELD_SPATIALIZATION_BEHAVIOR = 4;

    @Override
    public Bundle toBundle() {
        // Writes all five values, so a Bundle made here always carries every key that fromBundle
        // looks for.
        Bundle bundle = new Bundle();
        bundle.putInt(keyForField(FIELD_CONTENT_TYPE), contentType);
        bundle.putInt(keyForField(FIELD_FLAGS), flags);
        bundle.putInt(keyForField(FIELD_USAGE), usage);
        bundle.putInt(keyForField(FIELD_ALLOWED_CAPTURE_POLICY), allowedCapturePolicy);
        bundle.putInt(keyForField(FIELD_SPATIALIZATION_BEHAVIOR), spatializationBehavior);
        return bundle;
    }

    /**
     * Lets Bundleable consumers restore an instance by delegating to fromBundle.
     */
    public static final Bundleable.Creator<PlaybackAudioAttributes> CREATOR =
            bundle -> fromBundle(bundle);

    public static PlaybackAudioAttributes fromBundle(Bundle bundle) {
        PlaybackAudioAttributes.Builder builder = new PlaybackAudioAttributes.Builder();
        // Each key is read only when present, so a missing key keeps the Builder default. For
        // example, a Bundle holding only usage gives content type 0 and capture policy 1.
        if (bundle.containsKey(keyForField(FIELD_CONTENT_TYPE))) {
            builder.setContentType2(bundle.getInt(keyForField(FIELD_CONTENT_TYPE)));
        }
        if (bundle.containsKey(keyForField(FIELD_FLAGS))) {
            builder.setFlags2(bundle.getInt(keyForField(FIELD_FLAGS)));
        }
        if (bundle.containsKey(keyForField(FIELD_USAGE))) {
            builder.setUsage2(bundle.getInt(keyForField(FIELD_USAGE)));
        }
        if (bundle.containsKey(keyForField(FIELD_ALLOWED_CAPTURE_POLICY))) {
            builder.setAllowedCapturePolicy(
                    bundle.getInt(keyForField(FIELD_ALLOWED_CAPTURE_POLICY)));
        }
        if (bundle.containsKey(keyForField(FIELD_SPATIALIZATION_BEHAVIOR))) {
            builder.setSpatializationBehavior(
                    bundle.getInt(keyForField(FIELD_SPATIALIZATION_BEHAVIOR)));
        }
        return builder.build();
    }

    public static String keyForField(int field) {
        // Renders the id in base 36, so ids 0 to 4 become the one-character keys "0" to "4". An id
        // of 35 would become "z".
        return Integer.toString(field, Character.MAX_RADIX);
    }

    /**
     * Keeping the API 29 call in its own class means that method reference is only resolved when
     * this class is used, which the caller does only on API 29 and up. DoNotInline keeps code
     * shrinkers from merging it back into the caller.
     */
    @RequiresApi(29)
    public static final class Api29 {

        @DoNotInline
        public static void setAllowedCapturePolicy(
                AudioAttributes.Builder builder, int allowedCapturePolicy) {
            builder.setAllowedCapturePolicy(allowedCapturePolicy);
        }
    }

    /**
     * Gives the same isolation to the API 32 setting.
     */
    @RequiresApi(32)
    public static final class Api32 {

        @DoNotInline
        public static void setSpatializationBehavior(
                AudioAttributes.Builder builder, int spatializationBehavior) {
            // Called reflectively; failures are ignored.
            try {
                // The method is looked up by name with one int parameter at run time, so this
                // compiles against any SDK. A missing method or a failed invoke lands in the catch
                // below, and the platform default stays.
                builder
                        .getClass()
                        .getMethod("setSpatializationBehavior", Integer.TYPE)
                        .invoke(builder, spatializationBehavior);
            } catch (Exception e) {
                // Ignored.
            }
        }
    }
}
