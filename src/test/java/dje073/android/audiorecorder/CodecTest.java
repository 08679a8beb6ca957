/*
 * Exercises the app under Robolectric with the real MP3 and Ogg Vorbis codec libraries. Test files
 * are made by encoding a 2-second tone; recordings come from the fake microphone in real time.
 * Each test drives the list screen through its AndroidHost, waits on the service's state with
 * idleUntil, and checks lengths by decoding the results, with tolerances for timing. Settings are
 * written straight to the app's shared preferences, and the @After method stops every service so
 * no thread posts into the next test.
 */
package dje073.android.audiorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import dje073.android.audiorecorderlib.NativeLibLame;
import dje073.android.audiorecorderlib.NativeLibOggVorbis;
import dje073.android.audioservice.AudioConstant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

/** Recording, recording at the end, playing, converting and the codec versions with MP3 and Ogg Vorbis, through the codec libraries */
@RunWith(RobolectricTestRunner.class)
public class CodecTest
{
	@After
	public void stopServices() throws Exception
	{
		AndroidHost.stopServices();
	}

	/**
	 * JUnit builds a new instance for each test, so each test gets its own host, registered for
	 * stopServices.
	 */
	AndroidHost host = new AndroidHost();

	/**
	 * Little-endian 16-bit: 8000, which is 0x1F40, becomes 0x40 then 0x1F.
	 */
	static byte[] pcm(short[] samples)
	{
		byte[] b = new byte[samples.length * 2];
		for (int i = 0; i < samples.length; i++)
		{
			b[2 * i] = (byte) samples[i];
			b[2 * i + 1] = (byte) (samples[i] >> 8);
		}
		return b;
	}

	/** 2 s of 22050 Hz mono tone, encoded by the app's MP3 codec */
	static File mp3(String name)
	{
		File f = new File(StartTest.recForge(), name);
		// The parent folder must exist before the encoder opens the path.
		f.getParentFile().mkdirs();
		NativeLibLame lame = new NativeLibLame();
		// Calls keep the encoder's order: init with the path, feed all PCM, uninit, then detach.
		lame.InitLameEncoderWithConfig(f.getPath(), AudioConstant.i22050Mono);
		lame.StoreDataEncoder(pcm(Wav.tone(22050, 2, 8000)));
		lame.UnInitLameEncoder();
		lame.Detach();
		return f;
	}

	/** 2 s of 22050 Hz mono tone, encoded by the app's Ogg Vorbis codec */
	static File ogg(String name)
	{
		File f = new File(StartTest.recForge(), name);
		f.getParentFile().mkdirs();
		NativeLibOggVorbis vorbis = new NativeLibOggVorbis();
		vorbis.InitOggVorbisEncoderWithConfig(f.getPath(), new int[] { 22050, 1, 10 });
		vorbis.StoreDataEncoder(pcm(Wav.tone(22050, 2, 8000)));
		vorbis.UnInitOggVorbisEncoder();
		vorbis.Detach();
		return f;
	}

	@Test
	public void listDescribesMp3AndOgg() throws Exception
	{
		File mp3 = mp3("a.mp3");
		ogg("b.ogg");
		// The mp3 row needs its duration registered with the media player shadow; the ogg row gets
		// 00:00:02 without it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		List<String> rows = StartTest.screen(StartTest.start(host));
		// Rows 1 and 2 hold the ogg before the mp3; the ogg bitrate may be any number.
		assertTrue(rows.get(1), rows.get(1).matches("b\\.ogg \\| 22050Hz - \\d+kbpls - Mono \\| 00:00:02 \\| .*"));
		assertTrue(rows.get(2), rows.get(2).matches("a\\.mp3 \\| 22050Hz - 64kbps - Mono - \\(576\\) \\| 00:00:02 \\| .*"));
	}

	@Test
	public void aboutShowsTheCodecVersionsAndStartsItsLinks() throws Exception
	{
		ActivityAbout about = host.launch(ActivityAbout.class, new Intent());
		assertTrue(((TextView) about.findViewById(R.id.lameversion)).getText().toString().matches("\\s+Version 3\\.\\d+.*"));
		assertTrue(((TextView) about.findViewById(R.id.oggversion)).getText().toString().matches("\\s+Version 1\\.\\d+.*"));
		assertTrue(((TextView) about.findViewById(R.id.vorbisversion)).getText().toString().contains("libVorbis 1."));
		about.findViewById(R.id.app_market_feedback).performClick();
		// Each click starts an activity; getNextStartedActivity returns them in order.
		assertEquals("http://market.android.com/details?id=dje073.android.audiorecorderlite", shadowOf(about).getNextStartedActivity().getDataString());
		about.findViewById(R.id.app_contact_mail).performClick();
		// The mail intent is wrapped as EXTRA_INTENT; its first address is checked.
		Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(about.getString(R.string.app_contact_mail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		int[] links = { R.id.app_contact_facebook, R.id.app_contact_twitter, R.id.app_contact_google };
		int[] urls = { R.string.app_contact_facebook, R.string.app_contact_twitter, R.string.app_contact_google };
		for (int i = 0; i < links.length; i++)
		{
			about.findViewById(links[i]).performClick();
			assertEquals(about.getString(urls[i]), shadowOf(about).getNextStartedActivity().getDataString());
		}
	}

	/** Length in ms of the PCM that the app's codec decodes from an MP3 or an Ogg file */
	static long decodedMs(File f)
	{
		long bytes = 0;
		if (f.getName().endsWith(".mp3"))
		{
			NativeLibLame lame = new NativeLibLame();
			lame.GetFileInfoDecoder(f.getPath());
			// The rate counts samples of all channels; ms is bytes over two bytes a sample: 88200
			// bytes at 22050 give 2000 ms.
			int rate = lame.GefFileSampleRate() * lame.GefFileConfig();
			lame.InitLameDecoder(f.getPath());
			while (lame.DecodeEof() == 0)
			{
				lame.Decode(4096);
				// Counts 4096 bytes a call whatever Decode returns, so the result can overshoot by
				// one block, about 93 ms at 22050 mono.
				bytes += 4096;
			}
			lame.UnInitLameDecoder();
			lame.Detach();
			return bytes * 1000 / (2 * rate);
		}
		NativeLibOggVorbis vorbis = new NativeLibOggVorbis();
		vorbis.OpenFileInfoDecoder(f.getPath());
		int rate = vorbis.GefFileSampleRate() * vorbis.GefFileConfig();
		vorbis.InitOggVorbisDecoder(f.getPath());
		while (vorbis.DecodeEof() == 0)
		{
			vorbis.Decode(4096);
			bytes += 4096;
		}
		vorbis.UnInitOggVorbisDecoder();
		vorbis.Detach();
		return bytes * 1000 / (2 * rate);
	}

	void setting(String key, int value)
	{
		// commit writes synchronously, so the next click reads the new value.
		host.app.getSharedPreferences(host.app.getString(R.string.preference_file), 0).edit().putInt(key, value).commit();
	}

	/** Records for about a second from the record button, and stops */
	File record(ActivityAudioList screen) throws Exception
	{
		screen.btnRecord.performClick();
		host.idleUntil(() -> host.service.getEllapsedTime() >= 1000);
		// The name is read before stopping, because a stopped service reports "null".
		File f = new File(host.service.getFileName());
		screen.btnStop.performClick();
		host.idleUntil(host::isStopped);
		return f;
	}

	@Test
	public void recordsMp3AndOggAndRecordsAtTheEndOfAnMp3() throws Exception
	{
		AndroidHost.microphone(8000);
		ActivityAudioList screen = StartTest.start(host);
		// 2 selects MP3 and 3 Ogg, as the asserted extensions show.
		setting("encoding", 2);
		File mp3 = record(screen);
		assertTrue(mp3.getName().endsWith(".mp3"));
		long ms = decodedMs(mp3);
		assertEquals(1000, ms, 300);
		Thread.sleep(1000);
		setting("encoding", 3);
		File ogg = record(screen);
		assertTrue(ogg.getName().endsWith(".ogg"));
		assertEquals(1000, decodedMs(ogg), 300);
		// Registers the decoded length so the list shows the mp3's duration before recording at
		// its end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo((int) ms, 0));
		screen.createList(StartTest.recForge().getPath());
		StartTest.longPress(screen, mp3.getName());
		StartTest.choose(screen.getString(R.string.record_at_end));
		// Elapsed time counts from the file's start, so this waits for the existing length plus
		// one more second.
		host.idleUntil(() -> host.service.getEllapsedTime() >= ms + 1000);
		screen.btnStop.performClick();
		host.idleUntil(host::isStopped);
		assertEquals(ms + 1000, decodedMs(mp3), 400);
	}

	@Test
	public void playsMp3AndOggToTheEnd() throws Exception
	{
		mp3("a.mp3");
		ogg("b.ogg");
		java.io.ByteArrayOutputStream played = AndroidHost.speaker();
		ActivityAudioList screen = StartTest.start(host);
		for (String name : new String[] { "a.mp3", "b.ogg" })
		{
			played.reset();
			StartTest.tap(screen, name);
			host.idleUntil(() -> host.service.isPlaying());
			// Waits for playback to start and then end, so each file is played through.
			host.idleUntil(() -> !host.service.isPlaying());
			byte[] pcm = played.toByteArray();
			// 2 s of 22050 Hz mono 16-bit is 88200 bytes, within 12000.
			assertEquals(name, 2 * 22050 * 2, pcm.length, 12000);
			int peak = 0;
			for (int i = 0; i + 1 < pcm.length; i += 2)
			{
				// The low byte is masked and the high one sign-extended to rebuild each sample;
				// the peak should be near the 8000 amplitude.
				peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
			}
			assertEquals(name, 8000, peak, 3000);
		}
	}

	@Test
	public void convertsFromTheFileMenu() throws Exception
	{
		Wav.write(new File(StartTest.recForge(), "take.wav"), 22050, 1, Wav.tone(22050, 2, 8000));
		mp3("m.mp3");
		ogg("o.ogg");
		ActivityAudioList screen = StartTest.start(host);
		// Each row: source, name of the menu string resource, expected output.
		String[][] conversions = { { "take.wav", "mp3_conversion", "take.mp3" }, { "take.wav", "ogg_conversion", "take.ogg" }, { "m.mp3", "wav_conversion", "m.wav" }, { "o.ogg", "wav_conversion", "o.wav" } };
		for (String[] c : conversions)
		{
			StartTest.longPress(screen, c[0]);
			StartTest.choose(screen.getString(screen.getResources().getIdentifier(c[1], "string", screen.getPackageName())));
			host.idleUntil(() -> host.service.isConverting());
			assertTrue(screen.convertDialog.isShowing());
			assertEquals(screen.getString(R.string.conversion_progress), ((TextView) screen.convertDialog.findViewById(R.id.textconvert)).getText().toString());
			host.idleUntil(() -> !host.service.isConverting());
			File to = new File(StartTest.recForge(), c[2]);
			// WAV length skips the 44-byte header at 44100 bytes a second, which is 22050 Hz mono
			// 16-bit.
			long ms = c[2].endsWith(".wav") ? (to.length() - 44) * 1000 / 44100 : decodedMs(to);
			assertEquals(c[2], 2000, ms, 300);
			assertTrue(c[2], StartTest.screen(screen).toString().contains(c[2] + " | "));
		}
	}

	@Test
	public void convertsAWavRecordingWhenItStops() throws Exception
	{
		AndroidHost.microphone(8000);
		setting("convertauto", 1);
		setting("convert", 2);
		setting("convertdelete", 1);
		ActivityAudioList screen = StartTest.start(host);
		screen.btnRecord.performClick();
		host.idleUntil(() -> host.service.getEllapsedTime() >= 1000);
		File wav = new File(host.service.getFileName());
		screen.btnStop.performClick();
		host.idleUntil(() -> host.service.isConverting());
		// Measured while the wav still exists, before convertdelete removes it.
		long wavMs = (wav.length() - 44) * 1000 / 44100;
		File mp3 = new File(wav.getPath().replace(".wav", ".mp3"));
		host.idleUntil(() -> !wav.exists());
		host.idleUntil(() -> !host.service.isConverting());
		assertEquals(wavMs, decodedMs(mp3), 300);
		// Only the mp3 is left in the list.
		assertEquals("[" + mp3.getName() + "]", ScreensTest.names(screen).toString());
	}

	@Test
	public void liteEditionPausesAnMp3RecordingAfter180Seconds() throws Exception
	{
		// At 60 times real time, 180 s of audio takes about 3 s.
		AndroidHost.microphone(8000, 60);
		setting("encoding", 2);
		ActivityAudioList screen = StartTest.start(host);
		screen.btnRecord.performClick();
		host.idleUntil(() -> host.service.isPaused());
		assertEquals(180000, host.service.getEllapsedTime(), 2000);
		android.app.NotificationManager nm = (android.app.NotificationManager) host.app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		assertEquals("Light version limitation of 180 seconds reached.", shadowOf(shadowOf(nm).getNotification(1)).getContentText().toString());
		screen.btnStop.performClick();
		host.idleUntil(host::isStopped);
	}
}
