/*
 * Checks AudioConstant's conversions, text formats, byte helpers, setting tables and parent-folder
 * rule, and Arbo reading WAV headers, without starting the service. Files come from a temporary
 * folder made for each test.
 */
package dje073.android.audiorecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;

import dje073.android.audioservice.AudioConstant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

/** The rules that browsing and the settings rest on */
@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final int MONO = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	static final int STEREO = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
	static final int PCM16 = AudioFormat.ENCODING_PCM_16BIT;

	@Test
	public void bytesAndTime()
	{
		// 44100 bytes at 22050 Hz and 2 bytes a sample last 1000 ms; stereo halves it, 8-bit
		// doubles it.
		assertEquals(1000, AudioConstant.getTimeFromBytes(22050, PCM16, MONO, 44100));
		assertEquals(500, AudioConstant.getTimeFromBytes(22050, PCM16, STEREO, 44100));
		assertEquals(2000, AudioConstant.getTimeFromBytes(22050, AudioFormat.ENCODING_PCM_8BIT, MONO, 44100));
		// A zero rate yields 0.
		assertEquals(0, AudioConstant.getTimeFromBytes(0, PCM16, MONO, 44100));
		// 44100 Hz times 2 bytes times 2 channels gives 176400 bytes a second.
		assertEquals(176400, AudioConstant.getBytesFromTime(44100, PCM16, STEREO, 1000));
	}

	@Test
	public void textFormatsOfDurationsAndSizes()
	{
		// 3723004 ms is 1 h 2 min 3 s 4 ms; 999 ms truncates to zero seconds.
		assertEquals("01:02:03", AudioConstant.formatMsToTextSec(3723004));
		assertEquals("01:02:03:004", AudioConstant.formatMsToTextMs(3723004));
		assertEquals("00:00:00", AudioConstant.formatMsToTextSec(999));
		assertEquals("1023 B", AudioConstant.formatByteToTextSize(1023));
		// 88244 / 1024 is about 86.2, shown as a whole number of KB; MB shows two decimals and GB
		// one.
		assertEquals("86 KB", AudioConstant.formatByteToTextSize(88244));
		assertEquals("3.50 MB", AudioConstant.formatByteToTextSize(3.5f * 1024 * 1024));
		assertEquals("2.0 GB", AudioConstant.formatByteToTextSize(2f * 1024 * 1024 * 1024));
	}

	@Test
	public void littleEndianHelpers()
	{
		// Little-endian: the low byte comes first.
		assertArrayEquals(new byte[] { 0x44, 0x33, 0x22, 0x11 }, AudioConstant.intToByte4(0x11223344));
		assertEquals(0x11223344, AudioConstant.getByteToInt(AudioConstant.intToByte4(0x11223344)));
		assertEquals(-2, AudioConstant.getByteToInt(AudioConstant.intToByte4(-2)));
		// Two bytes are read back unsigned, so -2 becomes 0xfffe.
		assertEquals(0xfffe, AudioConstant.getByteToInt(AudioConstant.shortToByte2((short) -2)));
		assertEquals(-300, AudioConstant.littleEndianBytes2Short(AudioConstant.shortToByte2((short) -300)[0], AudioConstant.shortToByte2((short) -300)[1]));
		assertEquals(0x1234, AudioConstant.bigEndianBytes2Short((byte) 0x12, (byte) 0x34));
		// 2049 rounds up to the next power of two.
		assertEquals(4096, AudioConstant.nearestPowerOfTwo(2049));
	}

	@Test
	public void paramsAndIds()
	{
		assertEquals("22kHz", AudioConstant.getParam(AudioConstant.sFrequency, AudioConstant.iFrequency, 22050));
		// An unknown value gives an empty string, and an unknown name or value gives 0 below.
		assertEquals("", AudioConstant.getParam(AudioConstant.sFrequency, AudioConstant.iFrequency, 1234));
		assertEquals(3, AudioConstant.getParam(AudioConstant.sEncoding, AudioConstant.iEncoding, "OGG"));
		assertEquals(0, AudioConstant.getParam(AudioConstant.sEncoding, AudioConstant.iEncoding, "flac"));
		assertEquals(7, AudioConstant.getId(AudioConstant.iFrequency, 44100));
		assertEquals(0, AudioConstant.getId(AudioConstant.iFrequency, 1234));
	}

	@Test
	public void parentFolderEntryFollowsTheFolderLimit()
	{
		String sd = "/sdcard";
		// RECFORGE_FOLDER allows a parent entry only below the RecForge folder, SDCARD_FOLDER only
		// below the card, ALL_FOLDER always, and 0 not even below RecForge.
		assertFalse(AudioConstant.doCreateParent(AudioConstant.RECFORGE_FOLDER, sd + "/RecForge", sd));
		assertTrue(AudioConstant.doCreateParent(AudioConstant.RECFORGE_FOLDER, sd + "/RecForge/a", sd));
		assertFalse(AudioConstant.doCreateParent(AudioConstant.SDCARD_FOLDER, sd, sd));
		assertTrue(AudioConstant.doCreateParent(AudioConstant.SDCARD_FOLDER, sd + "/RecForge", sd));
		assertTrue(AudioConstant.doCreateParent(AudioConstant.ALL_FOLDER, sd, sd));
		assertFalse(AudioConstant.doCreateParent(0, sd + "/RecForge/a", sd));
	}

	@Test
	public void arboReadsTheWavHeader() throws Exception
	{
		// 44100 frames of 2 channels times 3 give a 3-second file.
		File stereo = Wav.write(tmp.newFile("s.wav"), 44100, 2, new short[44100 * 2 * 3]);
		Arbo a = new Arbo(stereo);
		assertEquals(44100, a.getFrequence());
		assertEquals(STEREO, a.getConfig());
		assertEquals(PCM16, a.getFormat());
		assertEquals(3000, a.getMsSize());
		assertEquals("44100Hz - 16 bits - Stereo", a.getDescription());
		assertTrue(a.canRead());
		// shorter than a header
		File small = tmp.newFile("short.wav");
		FileOutputStream out = new FileOutputStream(small);
		// 20 bytes, less than the 44-byte header: empty description, unreadable.
		out.write(new byte[20]);
		out.close();
		a = new Arbo(small);
		assertEquals("", a.getDescription());
		assertFalse(a.canRead());
		// a rate that no recorder setting has
		File odd = Wav.write(tmp.newFile("odd.wav"), 22050, 1, new short[100]);
		RandomAccessFile raf = new RandomAccessFile(odd, "rw");
		// Byte 24 of a standard WAV header holds the sample rate.
		raf.seek(24);
		raf.write(AudioConstant.intToByte4(12345));
		raf.close();
		a = new Arbo(odd);
		assertEquals("12345Hz - 16 bits - Mono", a.getDescription());
		assertFalse(a.canRead());
	}
}
