/*
 * Plain stand-in for the zxinglibrary scanner screen (com.yzq.zxinglibrary is not served).
 * The camera is a device and is not rebuilt here: this screen scans nothing. A real
 * scanner answers its caller with RESULT_OK and the scanned text in the extra "codedContent".
 */
package com.yzq.zxinglibrary.android;

import android.app.Activity;

public class CaptureActivity extends Activity {
}
