/*
 * Codes 101 and 102 map to their own string resources. Any other code gives the generic login
 * failure message.
 */
package com.ObbeVio.entity;

import android.content.Context;

import com.SelvaRen.R;

/**
 * Turns a login error code into its message.
 */
public class LoginStateCode {
	public static final int USER_NOT_EXIST = 101;// 用户名不存在
	public static final int PASSWORD_ERROR = 102;// 密码错误

	public static String GetDes(int code, Context context) {
		switch (code) {
		case USER_NOT_EXIST:
			return context.getString(R.string.NPC_D_MPI_MON_ERROR_USERID_ERROR);
		case PASSWORD_ERROR:
			return context.getString(R.string.NPC_D_MPI_MON_ERROR_USERPWD_ERROR);
		default:
			return context.getString(R.string.login_failed);
		}
	}
}
