// Stand-in for the zbar QR scanner screen com.zbar.lib.CaptureActivity (camera library, not on
// Maven Central; no camera here). It scans nothing: a code reaches it only as the "result" extra
// of the intent that starts it. Started for a result, it hands that code back (RESULT_OK, extra
// "result"); started from the home screen, it opens the add-device screen with tag
// "CaptureActivity" and the code. Without a code it closes with RESULT_CANCELED.
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = getIntent().getStringExtra("result");
        if (code == null) {
            setResult(RESULT_CANCELED);
        } else if (getCallingActivity() != null) {
            setResult(RESULT_OK, new Intent().putExtra("result", code));
        } else {
            Intent intent = new Intent();
            intent.setClassName(this, "com.valbevan.vssmobile.home.AddP2PDeviceActivity");
            intent.putExtra("tag", "CaptureActivity");
            intent.putExtra("result", code);
            startActivity(intent);
        }
        finish();
    }
}
