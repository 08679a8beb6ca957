/*
 * Small home-screen widget: gives WidgetAudio its layout and class, and on init shows only a zero
 * duration in gray.
 */
package dje073.android.audiowidget;

import android.content.Context;
import android.graphics.Color;
import android.widget.RemoteViews;

import dje073.android.audiorecorder.R;

public class WidgetAudioSmall extends WidgetAudio
{
	public WidgetAudioSmall()
	{
    	iLayoutId = R.layout.widgetlayoutsmall;
    	cClass = WidgetAudioSmall.class;
	}
	
	public void initWidget(Context context, RemoteViews remoteViews) 
    {
    	super.initWidget(context, remoteViews);
		remoteViews.setTextViewText(R.id.duree, "00:00:00");
		remoteViews.setTextColor(R.id.duree, Color.GRAY);
     }
}
