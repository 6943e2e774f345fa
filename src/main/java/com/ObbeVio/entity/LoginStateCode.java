package com.ObbeVio.entity;

import android.content.Context;

/**
 * Turns a login error code into its message.
 */
public class LoginStateCode {
	public static String GetDes(int code, Context context) {
		return "" + code;
	}
}
