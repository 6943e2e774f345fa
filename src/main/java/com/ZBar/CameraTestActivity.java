package com.ZBar;

import android.app.Activity;

/**
 * Scans a device's QR code with the camera; the text goes back as "serianumber".
 */
public class CameraTestActivity extends Activity {
}
