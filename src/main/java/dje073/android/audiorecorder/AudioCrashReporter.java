package dje073.android.audiorecorder;

import android.os.Bundle;

import org.acra.CrashReportingApplication;

public class AudioCrashReporter extends CrashReportingApplication
{
	@Override
	public String getFormId()
	{
        String sF = "YOUR_FORM_KEY" ;
        
		return sF ;
	}
	
	@Override
	public Bundle getCrashResources()
	{
		Bundle result = new Bundle() ;

        result.putInt("RES_TOAST_TEXT", R.string.crash_toast_text) ;
		
		return result ;
	}
}
