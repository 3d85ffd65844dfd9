/*
 * Shared factory. The no-argument call returns the result of
 * com.google.android.exoplayer2.extractor.ts.c.d(), while the Uri-and-headers variant hands itself
 * to ExtractorsFactoryHelper.
 */
package unnamed;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;

import java.util.Map;

public final class TsExtractorsFactory implements ExtractorsFactory2 {

    public static final TsExtractorsFactory instance = new TsExtractorsFactory();

    @Override
    public final Extractor[] createExtractors() {
        return com.google.android.exoplayer2.extractor.ts.c.d();
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map responseHeaders) {
        return ExtractorsFactoryHelper.createExtractors(this, uri, responseHeaders);
    }
}
