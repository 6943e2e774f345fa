package com.ObbeVio;

import android.app.Activity;

/**
 * Menu of one DVR, opened from the live view with its node id as "currentId".
 */
public class AcMenu extends Activity {
}
