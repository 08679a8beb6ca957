/*
 * Drives AudioService through the main screen's buttons and rows, then checks what it leaves
 * behind: the WAV files, the notification text, the bytes played, and the results handed to other
 * apps. AndroidHost supplies a microphone that delivers a fixed sample value and a speaker whose
 * bytes are captured. host.idleUntil waits for a condition to hold, and waitFinalized waits until
 * the service reports it has stopped. wavData checks a WAV's header sizes before returning its
 * samples, so every test that reads a file also checks that its header matches its length.
 */
package dje073.android.audiorecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import dje073.android.audioservice.AudioConstant;
import dje073.android.audioservice.AudioServiceRemoteCallBack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Recording, recording at the end, playing, the notification, other apps' requests and errors, through AudioService, with WAV files */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest
{
	@After
	public void stopServices() throws Exception
	{
		AndroidHost.stopServices();
	}

	AndroidHost host = new AndroidHost();

	/** Checks the RIFF and data sizes of a WAV against its length, and returns its data */
	static byte[] wavData(File wav) throws Exception
	{
		// These offsets belong to the 44-byte WAV header: the RIFF size at byte 4 counts every
		// byte but the first 8, and the data size at byte 40 counts every byte but the 44 header
		// bytes. A 1044-byte file must therefore hold 1036 and 1000.
		RandomAccessFile raf = new RandomAccessFile(wav, "r");
		byte[] b4 = new byte[4];
		raf.seek(4);
		raf.read(b4);
		assertEquals(wav.length() - 8, AudioConstant.getByteToInt(b4));
		raf.seek(40);
		raf.read(b4);
		assertEquals(wav.length() - 44, AudioConstant.getByteToInt(b4));
		raf.close();
		byte[] all = Files.readAllBytes(wav.toPath());
		// Samples start at byte 44; a file of exactly 44 bytes gives an empty array.
		return Arrays.copyOfRange(all, 44, all.length);
	}

	void waitFinalized() throws Exception
	{
		// Waits until the host reports the service stopped; the tests read a recorded WAV only
		// after this.
		host.idleUntil(host::isStopped);
	}

	String notification()
	{
		Notification n = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		// Notification id 0 is the one whose text the tests check; the result is null when there
		// is no notification, as happens when the notification setting is off.
		return n == null ? null : shadowOf(n).getContentText().toString();
	}

	@Test
	public void recordsAWavWithPauseAndFinalizes() throws Exception
	{
		// Every sample this microphone delivers has magnitude 8000, which is what the sample check
		// below relies on.
		AndroidHost.microphone(8000);
		ActivityAudioList screen = StartTest.start(host);
		screen.btnRecord.performClick();
		host.idleUntil(() -> host.service.getEllapsedTime() > 300);
		File wav = new File(host.service.getFileName());
		assertEquals(StartTest.recForge(), wav.getParentFile());
		assertTrue(wav.getName(), wav.getName().matches("\\d{8}_\\d{6}\\.wav"));
		assertEquals(screen.getString(R.string.local_service_recording), notification());
		// the level meter: 20 log10 of the peak
		assertEquals(20 * Math.log10(8000 / 32767.0), host.service.getDb(), 0.5);
		screen.btnAction.performClick();
		assertTrue(host.service.isPaused());
		assertEquals(screen.getString(R.string.local_service_paused), notification());
		// While paused, sleeping 300 ms must leave the elapsed time unchanged.
		long paused = host.service.getEllapsedTime();
		Thread.sleep(300);
		assertEquals(paused, host.service.getEllapsedTime());
		screen.btnAction.performClick();
		// After resuming, the elapsed time must pass 300 ms beyond the paused value.
		host.idleUntil(() -> host.service.getEllapsedTime() > paused + 300);
		screen.btnStop.performClick();
		// Stop raises a finalize progress dialog on the screen, and its message is the finalize
		// string.
		host.idleUntil(() -> screen.progressFinalizeDialog != null);
		assertEquals(screen.getString(R.string.finalize), shadowOf(screen.progressFinalizeDialog).getMessage().toString());
		waitFinalized();
		// Once stopped, the dialog is dismissed and the notification reads stopped.
		assertFalse(screen.progressFinalizeDialog.isShowing());
		assertEquals(screen.getString(R.string.local_service_stopped), notification());
		byte[] data = wavData(wav);
		// 44100 * 6 / 10 is 26460 bytes, which is 0.6 s at 44100 bytes a second: one 300 ms
		// stretch before the pause and one after it.
		assertTrue(data.length >= 44100 * 6 / 10);
		// Every two-byte sample must have magnitude 8000, so the pause added no silence and split
		// no sample.
		for (int i = 0; i < data.length; i += 2)
		{
			assertEquals(8000, Math.abs(AudioConstant.littleEndianBytes2Short(data[i], data[i + 1])));
		}
		// The finished file also appears in the main screen's list.
		assertTrue(ScreensTest.names(screen).contains(wav.getName()));
	}

	@Test
	public void recordsAtTheEndOfAWav() throws Exception
	{
		// A 1 s tone of amplitude 4000, unlike the microphone's 8000, so the old part and the
		// appended part can be told apart.
		File wav = Wav.write(new File(StartTest.recForge(), "x.wav"), 22050, 1, Wav.tone(22050, 1, 4000));
		long before = wav.length();
		AndroidHost.microphone(8000);
		ActivityAudioList screen = StartTest.start(host);
		StartTest.longPress(screen, "x.wav");
		// This menu row starts recording appended to x.wav itself instead of to a new file.
		StartTest.choose(screen.getString(R.string.record_at_end));
		host.idleUntil(() -> host.service.isRecording() && host.service.getEllapsedTime() > 1500);
		screen.btnStop.performClick();
		waitFinalized();
		byte[] data = wavData(wav);
		// The file grew by more than 44100 / 4, that is 11025 bytes or a quarter second.
		assertTrue(wav.length() > before + 44100 / 4);
		assertEquals(4000, Math.abs(AudioConstant.littleEndianBytes2Short(data[0], data[1])));
		// The first sample is still the file's own 4000 and the last is the microphone's 8000, and
		// wavData has already checked that the header sizes cover both.
		assertEquals(8000, Math.abs(AudioConstant.littleEndianBytes2Short(data[data.length - 2], data[data.length - 1])));
	}

	@Test
	public void playsAWavWithStatusSeekPauseAndStop() throws Exception
	{
		File wav = Wav.write(new File(StartTest.recForge(), "x.wav"), 22050, 1, Wav.tone(22050, 2, 8000));
		// ShadowMediaPlayer needs media info registered for each data source; this one is 2000 ms
		// long with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		ByteArrayOutputStream played = AndroidHost.speaker();
		ActivityAudioList screen = StartTest.start(host);
		// to the end of the file
		StartTest.tap(screen, "x.wav");
		host.idleUntil(() -> host.service.isPlaying());
		assertEquals(screen.getString(R.string.local_service_playing), notification());
		// Playback has run to the end, and the layout shown when nothing plays is visible again.
		host.idleUntil(() -> !host.service.isPlaying() && screen.vLayout0.getVisibility() == View.VISIBLE);
		byte[] data = wavData(wav);
		// the track starts with one buffer of silence, then the file's samples
		byte[] pcm = played.toByteArray();
		// Leading zero bytes are skipped; neither byte of 8000 or -8000 is zero, so start lands
		// exactly on the first sample.
		int start = 0;
		while (pcm[start] == 0)
		{
			start++;
		}
		// After the silence, the played stream must hold the file's data byte for byte.
		assertArrayEquals(data, Arrays.copyOfRange(pcm, start, start + data.length));
		// the status line, pause, seek and stop
		StartTest.tap(screen, "x.wav");
		host.idleUntil(() -> host.service.getEllapsedTime() > 1000);
		TextView status = (TextView) screen.findViewById(R.id.txtAction);
		// With more than 1 s of the 2 s file played, the status shows 0 or 1 s elapsed against
		// 00:00:02.
		assertTrue(status.getText().toString(), status.getText().toString().matches("Play : 00:00:0[01] / 00:00:02"));
		screen.btnAction.performClick();
		host.idleUntil(() -> status.getText().toString().startsWith("Pause : "));
		// The first click switched the status to Pause, and this second click resumes playback.
		screen.btnAction.performClick();
		SeekBar seek = screen.sbFile;
		shadowOf(seek).getOnSeekBarChangeListener().onStartTrackingTouch(seek);
		seek.setProgress(25);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		// The seek goes through the bar's listener as a drag would (start tracking, move, stop
		// tracking); progress 25 must land at 500 ms of the 2000 ms file, give or take 100.
		assertEquals(500, host.service.getEllapsedTime(), 100);
		screen.btnStop.performClick();
		host.idle();
		assertFalse(host.service.isPlaying());
		assertEquals(View.VISIBLE, screen.vLayout0.getVisibility());
	}

	@Test
	public void reportsReachingAScreenThatIsGoneAreDropped() throws Exception
	{
		// the screen's callback once its screen is collected
		AudioServiceRemoteCallBack callback = new AudioServiceRemoteCallBack(null);
		// A callback holding null where its screen would be: each report must return without
		// throwing, and the test passes as long as none throws.
		callback.finalizeProgress(50);
		callback.isInError();
		callback.pauseChanged();
		callback.convertChanged();
		callback.playChanged();
		callback.recordChanged();
		callback.stopChanged("x.wav");
		callback.csfReportProgressIndex(1, true);
		callback.csfReportProgressRecord(0, new int[1]);
		callback.csfReportProgressRecordNumFrames(1);
	}

	@Test
	public void showNotificationSettingRemovesAndRestoresIt() throws Exception
	{
		ActivityAudioList screen = StartTest.start(host);
		// The started notification is posted once the main screen is up; turning the setting off
		// removes it, and turning it back on restores the same text.
		assertEquals(screen.getString(R.string.local_service_started), notification());
		ScreensTest.changeSetting(host, screen, "shownotif", 0);
		assertNull(notification());
		ScreensTest.changeSetting(host, screen, "shownotif", 1);
		assertEquals(screen.getString(R.string.local_service_started), notification());
	}

	@Test
	public void opensAWavFromAnotherApp() throws Exception
	{
		File wav = Wav.write(new File(StartTest.recForge(), "shared.wav"), 22050, 1, Wav.tone(22050, 1, 8000));
		// The speaker gives playback an output; the bytes it receives are not checked here.
		AndroidHost.speaker();
		// A VIEW Intent with a file Uri, as another app sends it: the list opens on the file's
		// folder, and the service plays that file.
		ActivityAudioList screen = host.launch(ActivityAudioList.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(wav)));
		assertEquals(StartTest.recForge().getPath(), ((TextView) screen.findViewById(R.id.txtName)).getText().toString());
		host.idleUntil(() -> host.service.isPlaying());
		assertEquals(wav.getAbsolutePath(), host.service.getFileName());
	}

	/** The MediaStore of the Android 2.x devices that the app was written for: it takes a file's path (_data) */
	public static class MediaStoreOfAndroid2 extends ContentProvider
	{
		/**
		 * The values of the last insert, read back to check the path and MIME type the app gave.
		 */
		ContentValues values;
		/**
		 * The Uri returned by the last insert, compared with the result handed back to the
		 * requesting app.
		 */
		Uri inserted;

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			this.values = values;
			// The id is the values' hash masked to 16 bits, so it is never negative; a hash of -1,
			// for example, gives 65535.
			return inserted = ContentUris.withAppendedId(uri, values.hashCode() & 0xffff);
		}

		@Override
		public boolean onCreate()
		{
			return true;
		}

		/**
		 * The other operations return null or 0, since the tests use only insert.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort)
		{
			return null;
		}

		@Override
		public String getType(Uri uri)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}

	@Test
	public void recordsForAnotherApp() throws Exception
	{
		AndroidHost.microphone(8000);
		// Registered under the MediaStore authority, so the app's inserts into MediaStore reach
		// this provider.
		MediaStoreOfAndroid2 mediaStore = Robolectric.setupContentProvider(MediaStoreOfAndroid2.class, MediaStore.AUTHORITY);
		// A GET_CONTENT request for audio and a RECORD_SOUND request both go through the same
		// record-and-return flow.
		for (Intent request : new Intent[] { new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*"), new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION) })
		{
			ActivityAudioList screen = host.launch(ActivityAudioList.class, request);
			screen.btnRecord.performClick();
			host.idleUntil(() -> host.service.getEllapsedTime() > 300);
			File wav = new File(host.service.getFileName());
			screen.btnStop.performClick();
			host.idleUntil(() -> screen.isFinishing());
			// Stopping a requested recording finishes the screen with RESULT_OK and the inserted
			// Uri as its data.
			assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
			Uri uri = shadowOf(screen).getResultIntent().getData();
			assertEquals(mediaStore.inserted, uri);
			// The stored path is the canonical path of the recording, and its type is audio/wav.
			assertEquals(wav.getCanonicalPath(), mediaStore.values.getAsString(MediaStore.MediaColumns.DATA));
			assertEquals("audio/wav", mediaStore.values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
			waitFinalized();
			Thread.sleep(1000);
		}
	}

	@Test
	public void serviceErrorShowsTheDiagnosticAndFilesIt() throws Exception
	{
		AndroidHost.microphone(8000);
		new File(StartTest.recForge(), "gone").mkdirs();
		ActivityAudioList screen = StartTest.start(host);
		StartTest.tap(screen, "gone");
		// another app removes the folder shown
		new File(StartTest.recForge(), "gone").delete();
		// Recording into the folder shown, which no longer exists, makes the service fail to open
		// its output.
		screen.btnRecord.performClick();
		// the diagnostic is filed once its dialog is shown; the finalize dialog may come before or after it
		host.idleUntil(() -> !ShadowLog.getLogsForTag("ACRA").isEmpty());
		List<String> messages = new ArrayList<>();
		// Every dialog shown is scanned, not just the latest, because of the order noted above.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
		{
			messages.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
		}
		assertTrue(messages.toString(), messages.contains(screen.getString(R.string.incompatibility)));
		// The first ACRA log entry is the filed report; it must carry the library error text for
		// id 1 and the output-open message.
		String report = ShadowLog.getLogsForTag("ACRA").get(0).msg;
		assertTrue(report, report.contains(AudioConstant.getLibErrorFromId(1)));
		assertTrue(report, report.contains("CheapSoundFile output problem (Open)"));
	}
}
