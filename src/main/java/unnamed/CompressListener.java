package unnamed;

import java.io.File;

/** Progress of a {@link CompressBuilder} run: one onSuccess or onError per source. */
public interface CompressListener {

    void onStart();

    void onSuccess(String source, File compressFile);

    void onError(String source, Throwable e);
}
