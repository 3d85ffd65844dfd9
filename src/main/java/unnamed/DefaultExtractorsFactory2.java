/*
 * Extractor factory with one shared INSTANCE that hands both creation calls to ExtractorsHelper,
 * passing itself along for the URI-aware form.
 */
package unnamed;

import android.net.Uri;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;

import java.util.List;
import java.util.Map;

public final class DefaultExtractorsFactory2 implements ExtractorsFactory {

  public static final DefaultExtractorsFactory2 INSTANCE = new DefaultExtractorsFactory2();

  @Override
  public final Extractor[] createExtractors() {
    return ExtractorsHelper.createDefaultExtractors();
  }

  @Override
  public Extractor[] createExtractors(Uri uri, Map<String, List<String>> responseHeaders) {
    // The URI and the response headers are passed through together with this factory.
    return ExtractorsHelper.createExtractorsForUri(this, uri, responseHeaders);
  }
}
