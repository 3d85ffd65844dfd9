// Stand-in for orcameralib's com.gamerole.orcameralib.CameraActivity (Baidu OCR camera screen; not
// served by any registry here). There is no camera here, so the screen closes at once with
// RESULT_CANCELED and writes nothing to the "outputFilePath" it was given; the caller takes its
// cancelled path.
package com.gamerole.orcameralib;

import android.app.Activity;
import android.os.Bundle;

public class CameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
