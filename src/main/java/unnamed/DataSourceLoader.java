/*
 * Keeps one shared loader that turns a URI string or an input stream into a DanmakuFileSource. It
 * holds the most recently loaded source for getDataSource to return.
 */
package unnamed;

import android.net.Uri;

import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.IllegalDataException;

public class DataSourceLoader implements DanmakuDataSource {
    public DanmakuFileSource dataSource;
    public static volatile DataSourceLoader instance;

    /**
     * Double-checked locking: the volatile field lets the unlocked check see a fully built
     * instance, and the second check inside the lock stops two threads from each creating one.
     */
    public static DanmakuDataSource getInstance() {
        if (instance == null) {
            synchronized (DataSourceLoader.class) {
                if (instance == null) {
                    instance = new DataSourceLoader();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadFromUri(String uri) throws IllegalDataException {
        try {
            dataSource = new DanmakuFileSource(Uri.parse(uri));
        } catch (Exception e) {
            // Any construction failure is rethrown as IllegalDataException, and dataSource keeps
            // its previous value.
            throw new IllegalDataException(e);
        }
    }

    @Override
    public void loadFromStream(InputStream in2) throws IllegalDataException {
        try {
            dataSource = new DanmakuFileSource(in2);
        } catch (Exception e) {
            throw new IllegalDataException(e);
        }
    }

    @Override
    public DanmakuFileSource getDataSource() {
        return dataSource;
    }
}
