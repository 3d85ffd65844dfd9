package com.dalronia.carrytreasure.dev;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;

import androidx.media3.common.C;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.extractor.DefaultExtractorInput;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.extractor.DiscardingTrackOutput;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.TrackOutput;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Robolectric's MediaPlayer doing with a source what a device's does (named in
 * robolectric.properties, so every test and the start have it). Robolectric's reads no file: it
 * plays only sources a test has described to it (ShadowMediaPlayer.addMediaInfo). Here
 * setDataSource opens the source (a server URL, a file, a content URI) and reads its container
 * with media3's extractors (MP4, MP3, ...) for its length; a file with a video track shows its
 * first frame as it starts (MEDIA_INFO_VIDEO_RENDERING_START, 1 ms in: the shadow fires events
 * only after its position). A source it cannot read, or one without sound or picture, is refused
 * as before. It also keeps the playback parameters (speed) the players set, which Robolectric
 * leaves to the missing native player (null). A source a test described itself is used as is.
 */
@Implements(MediaPlayer.class)
public class DeviceMediaPlayer extends ShadowMediaPlayer {
    private PlaybackParams params = new PlaybackParams().setSpeed(1f);

    @Override
    public void doSetDataSource(DataSource source) {
        if (getMediaInfo(source) == null) {
            MediaInfo info = read(source);
            if (info != null) {
                addMediaInfo(source, info);
            }
        }
        super.doSetDataSource(source);
    }

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return params;
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        this.params = params;
    }

    /** The source's length and tracks as its container gives them, or null if it gives none. */
    static MediaInfo read(DataSource source) {
        String location;
        try {
            java.lang.reflect.Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            location = (String) f.get(source);
        } catch (ReflectiveOperationException e) {
            return null;
        }
        if (location == null || location.isEmpty()) {
            return null;
        }
        DefaultDataSource input = new DefaultDataSource(RuntimeEnvironment.getApplication(), true);
        try {
            long length = input.open(new DataSpec(Uri.parse(location)));
            DefaultExtractorInput in = new DefaultExtractorInput(input, 0, length);
            Extractor extractor = null;
            for (Extractor e : new DefaultExtractorsFactory().createExtractors()) {
                boolean sniffed;
                try {
                    sniffed = e.sniff(in);
                } catch (IOException | RuntimeException notThis) {
                    sniffed = false;
                }
                in.resetPeekPosition();
                if (sniffed) {
                    extractor = e;
                    break;
                }
            }
            if (extractor == null) {
                return null;
            }
            SeekMap[] seekMap = new SeekMap[1];
            Set<Integer> types = new HashSet<>();
            extractor.init(new ExtractorOutput() {
                @Override
                public TrackOutput track(int id, int type) {
                    types.add(type);
                    return new DiscardingTrackOutput();
                }

                @Override
                public void endTracks() {
                }

                @Override
                public void seekMap(SeekMap map) {
                    seekMap[0] = map;
                }
            });
            PositionHolder position = new PositionHolder();
            for (int i = 0; i < 10000 && seekMap[0] == null; i++) {
                if (extractor.read(in, position) != Extractor.RESULT_CONTINUE) {
                    break;
                }
            }
            boolean sound = types.contains(C.TRACK_TYPE_AUDIO);
            boolean picture = types.contains(C.TRACK_TYPE_VIDEO);
            if (seekMap[0] == null || seekMap[0].getDurationUs() == C.TIME_UNSET || !(sound || picture)) {
                return null;
            }
            MediaInfo info = new MediaInfo((int) (seekMap[0].getDurationUs() / 1000), 0);
            if (picture) {
                info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
            return info;
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            try {
                input.close();
            } catch (IOException ignored) {
                // the read is over either way
            }
        }
    }
}
