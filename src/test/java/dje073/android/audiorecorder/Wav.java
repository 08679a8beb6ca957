package dje073.android.audiorecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Writes the WAV files that the tests play, list and convert. */
public class Wav
{
	/** 16-bit PCM WAV of the given interleaved samples */
	public static File write(File file, int rate, int channels, short[] samples) throws IOException
	{
		// The 44-byte header comes first, then 2 bytes for each sample.
		ByteBuffer b = ByteBuffer.allocate(44 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size counts everything after its own 8 bytes, so it is 36 plus the data bytes.
		b.put("RIFF".getBytes()).putInt(36 + samples.length * 2).put("WAVEfmt ".getBytes()).putInt(16);
		// Format 1 is PCM; the byte rate for 8000 Hz mono is 8000 * 1 * 2 = 16000.
		b.putShort((short) 1).putShort((short) channels).putInt(rate).putInt(rate * channels * 2);
		b.putShort((short) (channels * 2)).putShort((short) 16).put("data".getBytes()).putInt(samples.length * 2);
		for (short s : samples)
		{
			b.putShort(s);
		}
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(b.array());
		out.close();
		return file;
	}

	/** Mono tone: a square wave of the given amplitude, seconds long */
	public static short[] tone(int rate, double seconds, int amplitude)
	{
		short[] samples = new short[(int) (rate * seconds)];
		for (int i = 0; i < samples.length; i++)
		{
			// The sign flips every 20 samples, so at 8000 Hz the tone is 8000 / 40 = 200 Hz.
			samples[i] = (short) ((i / 20) % 2 == 0 ? amplitude : -amplitude);
		}
		return samples;
	}
}
