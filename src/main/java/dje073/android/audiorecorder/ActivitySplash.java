/*
 * Splash screen that checks storage and audio settings before moving to the main audio list.
 * onCreate applies the saved language and theme and makes sure the app's folder exists on external
 * storage. It then requires either that the saved frequency, configuration and format are
 * accepted, or that AudioConstant.isMinGoodSettingsFound succeeds. On success it corrects the
 * stored AGC and storage-location preferences and posts a delayed task that starts
 * ActivityAudioList and finishes this activity; on failure it shows an error message in red.
 * onDestroy removes any pending task.
 */
package dje073.android.audiorecorder;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.TextView;

import dje073.android.audioservice.AudioConstant;

import java.io.File;

public class ActivitySplash extends Activity
{
	/**
	 * Delay in milliseconds before the posted task opens the list screen.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 500;
	/**
	 * Holds the delayed launch task so that onDestroy can remove it.
	 */
	private Handler mHandler;
	private TextView tvSd;
	
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
        SharedPreferences settings = this.getSharedPreferences(getString(R.string.preference_file), 0);
        AudioConstant.setLanguage(this, settings.getInt(AudioConstant.PARAM_LOCALE,AudioConstant.PARAM_DEFAULT_LOCALE));
        AudioConstant.setTheme(this, settings.getInt(AudioConstant.PARAM_THEME,AudioConstant.PARAM_DEFAULT_THEME));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activitysplash);
        }
        else
        {
            setContentView(R.layout.activitysplash);
            new ActionBarHelper().Hide(this);
        }
	    mHandler = new Handler();
        tvSd = (TextView)findViewById(R.id.sd);
        // The color is set up front so that the text written on either failure path below shows in
        // red.
        tvSd.setTextColor(Color.RED);
        File f1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"RecForge");
        // mkdirs runs only when the folder is absent. If it also fails, storage is treated as
        // unavailable.
        if (f1.exists() || f1.mkdirs())
        {
            // Because || short-circuits, isMinGoodSettingsFound is called with the preference file
            // only when the saved combination is rejected.
            if (AudioConstant.isSettingsOk(settings.getInt(AudioConstant.PARAM_FREQUENCE,AudioConstant.PARAM_DEFAULT_FREQUENCE), settings.getInt(AudioConstant.PARAM_CONFIGURATION,AudioFormat.CHANNEL_CONFIGURATION_MONO), settings.getInt(AudioConstant.PARAM_FORMAT,AudioFormat.ENCODING_PCM_16BIT))||
                AudioConstant.isMinGoodSettingsFound(getSharedPreferences(getString(R.string.preference_file), 0)))
            {
                // When AGC is stored as disabled (1) but the current combination does not support
                // it, the flag is reset to 0.
                if (settings.getInt(AudioConstant.PARAM_AGC_DISABLED,AudioConstant.PARAM_DEFAULT_AGC_DISABLED)==1)
                {
                    if (!AudioConstant.isAgcSupported(settings.getInt(AudioConstant.PARAM_FREQUENCE,AudioConstant.PARAM_DEFAULT_FREQUENCE), settings.getInt(AudioConstant.PARAM_CONFIGURATION,AudioFormat.CHANNEL_CONFIGURATION_MONO), settings.getInt(AudioConstant.PARAM_FORMAT,AudioFormat.ENCODING_PCM_16BIT)))
                    {
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt(AudioConstant.PARAM_AGC_DISABLED, 0);
                        editor.commit();
                    }
                }
                // A value of -1 means no storage-location choice has been stored, so it is set
                // once: to the app folder when the stored folder string is empty or missing,
                // otherwise to the SD card folder.
                if (settings.getInt(AudioConstant.PARAM_LIMIT_TO_SDCARD,-1)==-1)
                {
                    if (settings.getString(AudioConstant.PARAM_FOLDER,"").equalsIgnoreCase(""))
                    {
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt(AudioConstant.PARAM_LIMIT_TO_SDCARD, AudioConstant.RECFORGE_FOLDER);
                        editor.commit();
                    }
                    else
                    {
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt(AudioConstant.PARAM_LIMIT_TO_SDCARD, AudioConstant.SDCARD_FOLDER);
                        editor.commit();
                    }
                }
                // uid keeps its initial value if the device id cannot be read; any exception from
                // the telephony service is swallowed so that startup continues.
                String uid = "####";
                try
                {
                    TelephonyManager tManager = (TelephonyManager)ActivitySplash.this.getSystemService(TELEPHONY_SERVICE);
                    uid = tManager.getDeviceId();
                }
                catch (Exception e)
                {
                }
    	        if(AudioConstant.isLiteVersion(getString(R.string.version), uid))
    	        {
    		        // The launch runs on this activity's handler after the delay. Finishing right
    		        // after it removes the splash from the back stack.
    		        mHandler.postDelayed(new Runnable() 
    		        {
    		            public void run()
    		            {
    			        	// Create new Activity
    			            Intent mainIntent = new Intent(ActivitySplash.this, ActivityAudioList.class);
    			            ActivitySplash.this.startActivity(mainIntent);
    			            // Close activity
    			            ActivitySplash.this.finish();
    		            }
    		        }, SPLASH_DISPLAY_LENGHT);
    	        }
    	        else
    	        {
    		        mHandler.postDelayed(new Runnable() 
    		        {
    		            public void run()
    		            {
    			        	// Create new Activity
    			            Intent mainIntent = new Intent(ActivitySplash.this, ActivityAudioList.class);
    			            ActivitySplash.this.startActivity(mainIntent);
    			            // Close activity
    			            ActivitySplash.this.finish();
    		            }
    		        }, SPLASH_DISPLAY_LENGHT);
    	        }
            }
            else
            {
                // Neither failure path posts a task, so the splash stays on screen showing the
                // message.
                tvSd = (TextView)findViewById(R.id.sd);
                tvSd.setText("16 bits acquisition not supported");
            }
        }
        else
        {
            tvSd = (TextView)findViewById(R.id.sd);
            tvSd.setText("SD Card required");
        }
	}

	public void onDestroy()
	{
		// the user left before the splash delay: no main screen
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
