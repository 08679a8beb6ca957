/*
 * Home-screen widget base that wires four buttons and turns two of them into requests to
 * AudioService. Subclasses set iLayoutId and cClass in their constructors and override initWidget
 * to fill in their own views. onUpdate builds the RemoteViews from iLayoutId. Open and settings
 * buttons launch activities directly. Action and stop buttons broadcast back to cClass, whose
 * onReceive turns them into service intents. Action builds a timestamped file name and recording
 * options from the shared preferences, and stop sends only a stop flag.
 */
package dje073.android.audiowidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Environment;
import android.widget.RemoteViews;

import dje073.android.audiorecorder.ActivityAudioList;
import dje073.android.audiorecorder.ActivitySettingsAudio;
import dje073.android.audiorecorder.R;
import dje073.android.audioservice.AudioConstant;
import dje073.android.audioservice.AudioService;

import java.util.Calendar;

public class WidgetAudio extends AppWidgetProvider
{
	public static String ACTION_WIDGET_OPEN = "dje073.android.audiowidget.WidgetAudio.ACTION_WIDGET_OPEN";
	public static String ACTION_WIDGET_SETTINGS = "dje073.android.audiowidget.WidgetAudio.ACTION_WIDGET_SETTINGS";
	public static String ACTION_WIDGET_ACTION = "dje073.android.audiowidget.WidgetAudio.ACTION_WIDGET_ACTION";
	public static String ACTION_WIDGET_STOP = "dje073.android.audiowidget.WidgetAudio.ACTION_WIDGET_STOP";
	/**
	 * Concrete widget class that receives the action and stop broadcasts; set by each subclass.
	 */
	Class<?> cClass;
	/**
	 * Layout resource inflated for every update; set by each subclass.
	 */
	int iLayoutId;
	
	/**
	 * Hook for subclasses, called after the buttons are wired and before the views are pushed to
	 * the widgets.
	 */
	public void initWidget(Context context, RemoteViews remoteViews) 
	{
	}

	@Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds)
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), iLayoutId);
		// Button Open
        Intent openIntent = new Intent(context, ActivityAudioList.class);
        openIntent.setAction(ACTION_WIDGET_OPEN);
        // Request code 0 and no flags are used for each pending intent; the intents differ by
        // target class and action.
        PendingIntent pendingIntentOpen = PendingIntent.getActivity(context, 0, openIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.btnRecForge, pendingIntentOpen);
		// Button Settings
        Intent settingsIntent = new Intent(context, ActivitySettingsAudio.class);
        settingsIntent.setAction(ACTION_WIDGET_SETTINGS);
        PendingIntent pendingIntentSettings = PendingIntent.getActivity(context, 0, settingsIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.btnSettings, pendingIntentSettings);
		// Button Action
		Intent actionIntent = new Intent(context, cClass);
		actionIntent.setAction(ACTION_WIDGET_ACTION);
		// Broadcasts go to cClass, so the subclass that owns the layout handles the click.
		PendingIntent pendingIntentAction = PendingIntent.getBroadcast(context, 0, actionIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.btnAction, pendingIntentAction);
		// Button Stop
		Intent stopIntent = new Intent(context, cClass);
		stopIntent.setAction(ACTION_WIDGET_STOP);
		PendingIntent pendingIntentStop = PendingIntent.getBroadcast(context, 0, stopIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.btnStop, pendingIntentStop);
        initWidget(context, remoteViews);
        // One RemoteViews object is applied to every id in appWidgetIds.
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
     }

    @Override
    public void onReceive(Context context, Intent intent) 
    {
    	super.onReceive(context, intent);
 	    final String action = intent.getAction();
	    if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) 
	    {
	        final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
	        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) 
	        {
	            // Forwards the deletion to onDeleted only when the intent carries a valid widget
	            // id.
	            this.onDeleted(context, new int[] { appWidgetId });
	        }
	    } 
	    else 
	    {
			if (intent.getAction().equals(ACTION_WIDGET_ACTION))
			{
				SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.preference_file), Context.MODE_PRIVATE);
				Calendar cal = Calendar.getInstance();
				// The file extension comes from the saved encoding, falling back to the default
				// encoding.
				String strEncod = AudioConstant.getEncoding(settings.getInt(AudioConstant.PARAM_ENCODING, AudioConstant.PARAM_DEFAULT_ENCODING));
				// Without a saved folder, recordings go to a fixed subfolder of external storage.
				String sFolder = settings.getString(AudioConstant.PARAM_FOLDER,  Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "RecForge");
				// The name is the current local time as year, month, day, underscore, hour,
				// minute, second, each part after the year zero-padded to two digits. One is added
				// to the month because Calendar months start at 0.
				String sFileName = sFolder + "/" + String.format("%d%02d%02d_%02d%02d%02d.%s", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH), 
						cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), strEncod);
				// Unsaved settings default to mono, 16-bit PCM, the default frequency and the
				// microphone source.
				int conf = settings.getInt(AudioConstant.PARAM_CONFIGURATION, AudioFormat.CHANNEL_CONFIGURATION_MONO);
				int format = settings.getInt(AudioConstant.PARAM_FORMAT, AudioFormat.ENCODING_PCM_16BIT);
				int frequence = settings.getInt(AudioConstant.PARAM_FREQUENCE, AudioConstant.PARAM_DEFAULT_FREQUENCE);
				int audioSource = settings.getInt(AudioConstant.PARAM_SOURCE, MediaRecorder.AudioSource.MIC);
				Intent serviceIntent = new Intent(context, AudioService.class);
				serviceIntent.putExtra(AudioService.EXTRA_FLAG_REQUEST_RECORD, true);
				serviceIntent.putExtra(AudioService.EXTRA_FLAG_REQUEST_RECORD_FILENAME, sFileName);
				serviceIntent.putExtra(AudioService.EXTRA_FLAG_REQUEST_RECORD_FREQUENCY, frequence);
				serviceIntent.putExtra(AudioService.EXTRA_FLAG_REQUEST_RECORD_ENCODING, format);
				serviceIntent.putExtra(AudioService.EXTRA_FLAG_REQUEST_RECORD_CHANNEL_CONFIGURATION, conf);
				serviceIntent.putExtra(AudioService.EXTRA_FLAG_REQUEST_RECORD_AUDIO_SOURCE, audioSource);
				context.startService(serviceIntent);
			}
			// Checked separately from the action case; the two action strings never match the same
			// intent.
			if (intent.getAction().equals(ACTION_WIDGET_STOP))
			{
				Intent serviceIntent = new Intent(context, AudioService.class);
				serviceIntent.putExtra(AudioService.EXTRA_FLAG_REQUEST_STOP, true);
				context.startService(serviceIntent);
			}
        }
	} 
}
