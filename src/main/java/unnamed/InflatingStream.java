package unnamed;

import com.jcraft.jzlib.InflaterInputStream;

import java.io.IOException;
import java.io.InputStream;

/** jzlib's inflating stream under the name ZlibInputStream reads through. */
public class InflatingStream extends InflaterInputStream {

    public InflatingStream(InputStream in, boolean nowrap) throws IOException {
        super(in, nowrap);
    }
}
