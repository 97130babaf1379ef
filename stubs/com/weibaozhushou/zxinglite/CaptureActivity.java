// Stand-in for zxinglite's CaptureActivity (a camera QR-code scanner), which no registry serves
// here. There is no camera: it reads nothing and finishes at once with RESULT_CANCELED, so the
// caller's cancel path runs.
package com.weibaozhushou.zxinglite;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
