/*
 * For each of the three widget sizes in turn, creates the widget through Robolectric's widget
 * manager, checks its idle text, starts a recording from its action button and stops it from its
 * stop button. The recorded WAV must sit in the RecForge folder and hold at least 300 ms of audio,
 * and it is deleted before the next size.
 */
package dje073.android.audiorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import dje073.android.audiowidget.WidgetAudioBig;
import dje073.android.audiowidget.WidgetAudioMedium;
import dje073.android.audiowidget.WidgetAudioSmall;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest
{
	@After
	public void stopServices() throws Exception
	{
		AndroidHost.stopServices();
	}

	@Test
	public void widgetsShowIdleThenRecordAndStopThroughTheService() throws Exception
	{
		AndroidHost host = new AndroidHost();
		AndroidHost.microphone(10000);
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(host.app));
		// the folder that the app made at its first start
		File folder = new File(Environment.getExternalStorageDirectory(), "RecForge");
		folder.mkdirs();
		Object[][] sizes = { { WidgetAudioBig.class, R.layout.widgetlayoutbig }, { WidgetAudioMedium.class, R.layout.widgetlayoutmedium }, { WidgetAudioSmall.class, R.layout.widgetlayoutsmall } };
		for (Object[] size : sizes)
		{
			@SuppressWarnings("unchecked")
			int id = widgets.createWidget((Class<WidgetAudioBig>) size[0], (Integer) size[1]);
			View widget = widgets.getViewFor(id);
			assertEquals("00:00:00", ((TextView) widget.findViewById(R.id.duree)).getText().toString());
			// Not every layout has a name view, so its text is checked only where one exists.
			if (widget.findViewById(R.id.name) != null)
			{
				assertEquals("Ready to record ...", ((TextView) widget.findViewById(R.id.name)).getText().toString());
			}
			widget.findViewById(R.id.btnAction).performClick();
			host.idleUntil(() -> host.service.getEllapsedTime() > 300);
			assertTrue(host.service.getFileName().endsWith(".wav"));
			File wav = new File(host.service.getFileName());
			assertEquals(folder, wav.getParentFile());
			widgets.getViewFor(id).findViewById(R.id.btnStop).performClick();
			host.idleUntil(host::isStopped);
			// 22050 frames a second of 2 bytes each for 300 ms: 22050 * 2 * 300 / 1000 = 13230
			// bytes.
			assertTrue(ServiceTest.wavData(wav).length >= 22050 * 2 * 300 / 1000);
			wav.delete();
			// the next recording's name, from the clock's seconds, is another one
			Thread.sleep(1000);
		}
	}
}
