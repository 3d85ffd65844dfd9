/*
 * Shared loader that builds a DanmakuSource from a URL or a stream and keeps the latest one for
 * getDataSource, which returns null until a load succeeds.
 */
package unnamed;

import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.IllegalDataException;

public class DanmakuLoader implements DanmakuDataSource {
    public static DanmakuLoader instance;
    public DanmakuSource dataSource;

    public static DanmakuLoader getInstance(){
        if(instance==null)
            instance=new DanmakuLoader();
        return instance;
    }

    @Override
    public void load(String url) throws IllegalDataException {
        try {
            // Any exception from building the source is rethrown wrapped in IllegalDataException,
            // and the previous source is kept. The stream overload does no such wrapping.
            dataSource =new DanmakuSource(url);
        } catch (Exception e) {
            throw new IllegalDataException(e);
        }
    }

    @Override
    public void load(InputStream stream){
        dataSource =new DanmakuSource(stream);
    }

    @Override
    public DanmakuSource getDataSource() {
        return dataSource;
    }
}
