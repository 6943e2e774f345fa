/*
 * Process-wide static settings for the server address and port, plus session values;
 * GetFileTimeFormatstring formats FileTime, in milliseconds, as minutes:seconds.
 */
package com.ObbeVio.utils;

public class StreamData
{
	public static String Server = "server.example";
	/**
	 * Copies Server's value once, at class initialisation; later changes to Server do not change
	 * ServerAddress.
	 */
	public static String ServerAddress = Server;
	public static int Port=8300;
	public static String ConfigXmlname;
	public static String NodelistXmlname;
	public static String CustomName;
	public static int CustomID=0;
	public static long LoginTime=0;
	public static int FileTime=0;
	public static String NODE_LIST;
	
	public static String GetFileTimeFormatstring()
	{
		// Example: FileTime 125000 gives 2 minutes and 5 seconds, so the result is "2:5", with no
		// zero padding.
		int FileMinute=FileTime/60000;
		int FileSecond=(FileTime%60000)/1000;
		String FileTimeString=""+FileMinute+":"+FileSecond;
		return FileTimeString;
	}
}
