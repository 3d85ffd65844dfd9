/*
 * Shared factory whose extractor array comes from MatroskaExtractor.a(). The overload that takes a
 * Uri and a map passes this factory to ExtractorsHelper.createExtractors.
 */
package unnamed;

import android.net.Uri;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.mkv.MatroskaExtractor;

import java.util.Map;

/**
 * An {@link ExtractorsFactory} that provides the extractors of {@link MatroskaExtractor}.
 */
public final class MatroskaExtractorsFactory implements ExtractorsFactory {

    /**
     * One shared instance; the class holds no state of its own.
     */
    public static final MatroskaExtractorsFactory INSTANCE = new MatroskaExtractorsFactory();

    @Override
    public final Extractor[] createExtractors() {
        return MatroskaExtractor.a();
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map map) {
        return ExtractorsHelper.createExtractors(this, uri, map);
    }
}
