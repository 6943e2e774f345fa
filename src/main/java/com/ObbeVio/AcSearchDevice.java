package com.ObbeVio;

import android.app.Activity;

/**
 * Searches the local network for devices; a picked one goes back as "searchInfo".
 */
public class AcSearchDevice extends Activity {
}
