/*
 * Configures ACRA crash reporting for the application, supplying the report form id and the string
 * shown as a toast after a crash.
 */
package dje073.android.audiorecorder;

import android.os.Bundle;

import org.acra.CrashReportingApplication;

public class AudioCrashReporter extends CrashReportingApplication
{
	@Override
	public String getFormId()
	{
        
		return "YOUR_FORM_KEY" ;
	}
	
	@Override
	public Bundle getCrashResources()
	{
		Bundle result = new Bundle() ;

        result.putInt("RES_TOAST_TEXT", R.string.crash_toast_text) ;
		
		return result ;
	}
}
