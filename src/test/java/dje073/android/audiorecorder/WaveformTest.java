/*
 * Drives the recorder screen under Robolectric to check the waveform view against a WAV whose
 * first second is loud and whose second is silent. playWithWaveform sets up what each playback
 * test needs: the 2 s media info given to the shadow player, the gains side file fully written,
 * and the waveform shown with the service paused. The tests then read the view through a recording
 * Canvas, its zoom buttons, a tap, and its growing maxPos while recording.
 */
package dje073.android.audiorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** The waveform of a WAV being played or recorded */
@RunWith(RobolectricTestRunner.class)
public class WaveformTest
{
	@After
	public void stopServices() throws Exception
	{
		AndroidHost.stopServices();
	}

	/**
	 * JUnit builds a new test instance for each test, so each test gets its own host.
	 */
	AndroidHost host = new AndroidHost();

	/** Plays the loud-then-silent WAV of 2 s with its waveform shown, once its gains are written */
	ActivityAudioList playWithWaveform() throws Exception
	{
		File wav = SoundFileTest.loudThenSilent("take.wav");
		// Registers a duration of 2000 ms with no preparation delay, so the shadow player can
		// prepare this file.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		AndroidHost.speaker();
		ActivityAudioList screen = StartTest.start(host);
		StartTest.tap(screen, "take.wav");
		// 100 frames of 4 bytes each: 2 s at one frame per 20 ms.
		host.idleUntil(() -> new File(wav.getPath() + ".recforge").length() == 100 * 4);
		screen.mViewMode.performClick();
		screen.btnAction.performClick();
		host.idle();
		assertTrue(host.service.isPaused());
		assertEquals(View.VISIBLE, screen.mWaveformView.getVisibility());
		return screen;
	}

	@Test
	public void playedWavDrawsTallColumnsWhereItIsLoud() throws Exception
	{
		ActivityAudioList screen = playWithWaveform();
		ViewWaveform view = screen.mWaveformView;
		final Map<Integer, Float> heights = new HashMap<Integer, Float>();
		int offset = view.getOffset();
		view.draw(new Canvas()
		{
			@Override
			public void drawLine(float x0, float y0, float x1, float y1, Paint paint)
			{
				// Keeps the longest line drawn at each column x0, so a column's height is its
				// tallest segment.
				heights.put((int) x0, Math.max(heights.containsKey((int) x0) ? heights.get((int) x0) : 0, y1 - y0));
			}
		});
		// one pixel a frame at the first zoom level: column x draws frame offset + x
		int tall = 0;
		int flat = 0;
		// Frames 0 to 49 are the loud first second and must pass a fifth of the view height;
		// frames 50 to 99 are the silence, at 2 px or less. With an offset of 0, columns 0 to 49
		// are tall and 50 to 99 are flat.
		for (int x = 0; x + offset < 100; x++)
		{
			if (x + offset < 50)
			{
				assertTrue("column " + x, heights.get(x) > view.getMeasuredHeight() / 5);
				tall++;
			}
			else
			{
				assertTrue("column " + x, heights.get(x) <= 2);
				flat++;
			}
		}
		// Both counts above zero show that the screen held part of each half.
		assertTrue(tall > 0 && flat > 0);
	}

	@Test
	public void zoomButtonsScaleTheTimeAndStopAtTheEnds() throws Exception
	{
		ActivityAudioList screen = playWithWaveform();
		ViewWaveform view = screen.mWaveformView;
		View zoomIn = screen.findViewById(R.id.btnZoomIn);
		View zoomOut = screen.findViewById(R.id.btnZoomOut);
		// a frame of 20 ms is one pixel at the first zoom level
		double second = 50;
		// 1000 ms at 20 ms a frame gives 50 px.
		assertEquals(second, view.millisecsToPixels(1000), 0.5);
		while (zoomIn.isEnabled())
		{
			zoomIn.performClick();
			second *= 2;
			assertEquals(second, view.millisecsToPixels(1000), 0.5);
		}
		// Each zoom in doubles the scale, 50 to 100 to 200, so the button turns off after two
		// steps.
		assertEquals(200, second, 0);
		while (zoomOut.isEnabled())
		{
			zoomOut.performClick();
			second /= 2;
			assertEquals(second, view.millisecsToPixels(1000), 0.5);
		}
		// Zooming out halves the scale, 200 to 100, 50, 25 and 12.5, which takes four steps.
		assertEquals(12.5, second, 0);
		assertFalse(view.canZoomOut());
	}

	@Test
	public void shortTapSeeksThePlayback() throws Exception
	{
		ActivityAudioList screen = playWithWaveform();
		ViewWaveform view = screen.mWaveformView;
		int x = 40;
		// The expected time comes from the view's own pixel mapping, taken before the tap moves
		// the playback.
		long seekMs = view.screenPixelsToMillisecs(x);
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
		// A down and an up 50 ms apart at the same point make a short tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
		assertEquals(seekMs, host.service.getEllapsedTime(), 1);
	}

	@Test
	public void recordingWaveformGrowsAsFramesArrive() throws Exception
	{
		AndroidHost.microphone(8000);
		ActivityAudioList screen = StartTest.start(host);
		screen.btnRecord.performClick();
		host.idleUntil(() -> host.service.getEllapsedTime() > 200);
		screen.mViewMode.performClick();
		// Waits first for any frame, then for more than 10 further frames.
		host.idleUntil(() -> screen.mWaveformView.maxPos() > 0);
		int first = screen.mWaveformView.maxPos();
		host.idleUntil(() -> screen.mWaveformView.maxPos() > first + 10);
		screen.btnStop.performClick();
		host.idleUntil(host::isStopped);
	}
}
