/*
 * Holds a JSONArray parsed from a string, URL, Uri, file or input stream. It keeps the stream it
 * read from so that release can close it and drop the parsed data.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArraySource implements ReleasableData<JSONArray> {

    public JSONArray json;
    public InputStream stream;

    public JsonArraySource(String json) throws JSONException {
        parse(json);
    }

    public JsonArraySource(URL url) throws JSONException, IOException {
        this(url.openStream());
    }

    /**
     * Only the http, https and file schemes load anything; with any other scheme both fields stay
     * null.
     */
    public JsonArraySource(Uri uri) throws JSONException, IOException {
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme)
                || "https".equalsIgnoreCase(scheme)) {
            load(new URL(uri.toString()).openStream());
        } else if ("file".equalsIgnoreCase(scheme)) {
            load(new FileInputStream(uri.getPath()));
        }
    }
    public JsonArraySource(File file) throws JSONException, FileNotFoundException {
        load(new FileInputStream(file));
    }

    public JsonArraySource(InputStream in) throws JSONException {
        load(in);
    }

    public final void parse(String json) throws JSONException {
        // A null or empty string leaves json null instead of failing.
        if (!TextUtils.isEmpty(json)) {
            this.json = new JSONArray(json);
        }
    }

    public final void load(InputStream in) throws JSONException {
        Objects.requireNonNull(in, "input stream cannot be null!");
        // The stream is kept so that release can close it later.
        this.stream = in;
        parse(IoUtil.readString(in));
    }

    @Override
    public void release() {
        IoUtil.closeQuietly(stream);
        stream = null;
        json = null;
    }

    /**
     * Returns null after release, or when nothing was parsed.
     */
    @Override
    public JSONArray data() {
        return json;
    }

}
