/*
 * Large widget variant that shows the current recording settings next to the buttons. Its
 * constructor selects the big layout and routes button broadcasts to itself. initWidget reads the
 * same preferences WidgetAudio uses for recording, picks a file icon and description by encoding,
 * and resets the status fields to an idle state.
 */
package dje073.android.audiowidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioFormat;
import android.os.Environment;
import android.widget.RemoteViews;

import dje073.android.audiorecorder.R;
import dje073.android.audioservice.AudioConstant;

public class WidgetAudioBig extends WidgetAudio
{
	public WidgetAudioBig()
	{
    	iLayoutId = R.layout.widgetlayoutbig;
    	cClass = WidgetAudioBig.class;
	}
	
	public void initWidget(Context context, RemoteViews remoteViews) 
    {
    	super.initWidget(context, remoteViews);
		SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.preference_file), Context.MODE_PRIVATE);
		String strDesc = "";
		String sFolder = settings.getString(AudioConstant.PARAM_FOLDER, Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "RecForge");
		int encoding = settings.getInt(AudioConstant.PARAM_ENCODING,  AudioConstant.PARAM_DEFAULT_ENCODING);
		int conf = settings.getInt(AudioConstant.PARAM_CONFIGURATION,  AudioFormat.CHANNEL_CONFIGURATION_MONO);
		int format = settings.getInt(AudioConstant.PARAM_FORMAT,  AudioFormat.ENCODING_PCM_16BIT);
		int frequence = settings.getInt(AudioConstant.PARAM_FREQUENCE,  AudioConstant.PARAM_DEFAULT_FREQUENCE);
		// WAV describes frequency, sample format and channels. OGG and MP3 replace the format with
		// a bitrate label looked up by the frequency's index in AudioConstant.iFrequency, from the
		// mono or stereo table. Any other encoding leaves the description empty and the icon
		// unchanged.
		if (encoding == AudioConstant.WAV_FORMAT)
		{
			strDesc = AudioConstant.getFreq(frequence) + " - " + AudioConstant.getFormat(format) + " - " + AudioConstant.getConfiguration(conf);
			remoteViews.setImageViewResource(R.id.img, R.drawable.filewav);
		}
		else if (encoding == AudioConstant.OGG_FORMAT)
		{
			String strKbps = conf == AudioFormat.CHANNEL_CONFIGURATION_MONO ? AudioConstant.sFormatOggMono[AudioConstant.getId(AudioConstant.iFrequency, frequence)] : AudioConstant.sFormatOggStereo[AudioConstant.getId(AudioConstant.iFrequency, frequence)];
			strDesc = AudioConstant.getFreq(frequence) + " - " + strKbps + " - " + AudioConstant.getConfiguration(conf);
			remoteViews.setImageViewResource(R.id.img, R.drawable.fileogg);
		}
		else if (encoding == AudioConstant.MP3_FORMAT)
		{
			String strKbps = conf == AudioFormat.CHANNEL_CONFIGURATION_MONO ? AudioConstant.sFormatMp3Mono[AudioConstant.getId(AudioConstant.iFrequency, frequence)] : AudioConstant.sFormatMp3Stereo[AudioConstant.getId(AudioConstant.iFrequency, frequence)];
			strDesc = AudioConstant.getFreq(frequence) + " - " + strKbps + " - " + AudioConstant.getConfiguration(conf);
			remoteViews.setImageViewResource(R.id.img, R.drawable.filemp3);
		}
		// Size and duration start at zero, with the duration in gray.
		remoteViews.setTextViewText(R.id.name, "Ready to record ...");
		remoteViews.setTextViewText(R.id.path, sFolder);
		remoteViews.setTextViewText(R.id.description, strDesc);
		remoteViews.setTextViewText(R.id.size, "0 Kb");
		remoteViews.setTextViewText(R.id.duree, "00:00:00");
		remoteViews.setTextColor(R.id.duree, Color.GRAY);
     }

	@Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds)
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
     }

    @Override
    public void onReceive(Context context, Intent intent) 
    {
    	super.onReceive(context, intent);
	} 
}
