/*
 * Stand-in for ACRA 2's ErrorReporter (org.acra), which no package registry serves.
 * It keeps the custom data and, on handleSilentException, writes the report
 * (the exception and the custom data) to the Android log. No network.
 */
package org.acra;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class ErrorReporter
{
	private static final ErrorReporter sInstance = new ErrorReporter();

	private final Map<String, String> mCustomData = new LinkedHashMap<String, String>();

	public static ErrorReporter getInstance()
	{
		return sInstance;
	}

	public synchronized void addCustomData(String key, String value)
	{
		mCustomData.put(key, value);
	}

	public synchronized void handleSilentException(Throwable e)
	{
		Log.e("ACRA", "Silent exception report " + mCustomData, e);
	}
}
