/*
 * Checks the .recforge file of gains that is written next to a WAV, both when the WAV is played
 * and while it is recorded, and checks the diagnostic shown for a WAV whose header does not start
 * with RIFF. gains reads that file as consecutive 4-byte big-endian ints, one per 20 ms frame.
 * loudThenSilent builds a WAV whose two halves give different gains.
 */
package dje073.android.audiorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;

/** The .recforge gains that CheapSoundFile writes while a WAV plays or records */
@RunWith(RobolectricTestRunner.class)
public class SoundFileTest
{
	@After
	public void stopServices() throws Exception
	{
		AndroidHost.stopServices();
	}

	/** 22050 Hz mono: a second of square wave at 8000, then a second of silence */
	static File loudThenSilent(String name) throws Exception
	{
		// 44100 zero-filled samples, of which only the first 22050, one second, get the tone, so
		// the second half stays 0.
		short[] samples = new short[44100];
		System.arraycopy(Wav.tone(22050, 1, 8000), 0, samples, 0, 22050);
		return Wav.write(new File(StartTest.recForge(), name), 22050, 1, samples);
	}

	static int[] gains(File wav) throws Exception
	{
		File rf = new File(wav.getPath() + ".recforge");
		// One int for every 4 bytes; any trailing bytes short of 4 are ignored.
		int[] gains = new int[(int) (rf.length() / 4)];
		DataInputStream in = new DataInputStream(new FileInputStream(rf));
		for (int i = 0; i < gains.length; i++)
		{
			gains[i] = in.readInt();
		}
		in.close();
		return gains;
	}

	@Test
	public void playingAWavWritesOneGainPerFrame() throws Exception
	{
		File wav = loudThenSilent("take.wav");
		AndroidHost host = new AndroidHost();
		ActivityAudioList screen = StartTest.start(host);
		StartTest.tap(screen, "take.wav");
		File rf = new File(wav.getPath() + ".recforge");
		// Polls until all 100 frames are written: 44100 samples at 441 samples a frame.
		host.idleUntil(() -> rf.length() == 100 * 4);
		int[] gains = gains(wav);
		// high byte of 8000 is 31, of -8000 is -32: the peak is 32; 20 ms frames of 441 samples
		for (int i = 0; i < 100; i++)
		{
			// Frames 0 to 49 hold the tone and frames 50 to 99 the silence.
			assertEquals("frame " + i, i < 50 ? 32 : 0, gains[i]);
		}
	}

	@Test
	public void recordingAWavWritesItsGainsAsTheAudioArrives() throws Exception
	{
		AndroidHost.microphone(8000);
		AndroidHost host = new AndroidHost();
		ActivityAudioList screen = StartTest.start(host);
		screen.btnRecord.performClick();
		host.idleUntil(() -> host.service.getEllapsedTime() > 500);
		File wav = new File(host.service.getFileName());
		// Gains are already on disk while recording is still running, before stop.
		assertTrue(gains(wav).length > 0);
		screen.btnStop.performClick();
		host.idleUntil(host::isStopped);
		int[] gains = gains(wav);
		// frames of 882 bytes across the recorder's buffers
		assertEquals((wav.length() - 44) / 882, gains.length);
		for (int gain : gains)
		{
			assertEquals(32, gain);
		}
	}

	@Test
	public void playingAWavWithoutRiffShowsTheFileFormatDiagnostic() throws Exception
	{
		File wav = loudThenSilent("broken.wav");
		RandomAccessFile raf = new RandomAccessFile(wav, "rw");
		// Overwrites the first four bytes, RIFF, with RIFX and leaves the rest of the file as it
		// was.
		raf.writeBytes("RIFX");
		raf.close();
		AndroidHost host = new AndroidHost();
		ActivityAudioList screen = StartTest.start(host);
		StartTest.tap(screen, "broken.wav");
		host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.diagnostic), shadowOf(dialog).getTitle().toString());
		assertEquals(screen.getString(R.string.err_play_fileformat), shadowOf(dialog).getMessage().toString());
		// The bad header stops playback before it begins.
		assertFalse(host.service.isPlaying());
	}
}
