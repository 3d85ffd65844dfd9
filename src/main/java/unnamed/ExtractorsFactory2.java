package unnamed;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;

import java.util.List;
import java.util.Map;

/** Factory that creates arrays of extractors.*/
public interface ExtractorsFactory2 {

  /** Shared instance of the default extractor factory. */
  ExtractorsFactory2 DEFAULT = DefaultExtractorsFactory.INSTANCE;

  /**
   * Creates an array of new extractor instances.
   *
   * @return An array of new extractors.
   */
  Extractor[] createExtractors();

  /**
   * Creates an array of new extractor instances for the media at {@code uri}.
   *
   * @param uri The {@link Uri} where the media is stored.
   * @param responseHeaders A {@link Map} of HTTP headers associated with the response to a request
   *     for the media.
   * @return An array of new extractors.
   */
  Extractor[] createExtractors(Uri uri, Map<String, List<String>> responseHeaders);
}
