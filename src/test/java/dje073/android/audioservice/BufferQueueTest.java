/*
 * Exercises AudioService's inner BlockingQueue, which keeps some buffers in memory at a buffer
 * size of 200000 and writes the overflow to audioN.tmp files in the RecForge folder. The tests
 * check that pops return buffers in push order whether or not they spilled, and that the spill
 * files go away once emptied. They also check that a spill file holding an object of another class
 * makes pop throw without that object's readObject running.
 */
package dje073.android.audioservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.NoSuchElementException;

/** The recorder's buffer queue: full, it spills to files in the RecForge folder */
@RunWith(RobolectricTestRunner.class)
public class BufferQueueTest
{
	File folder = new File(Environment.getExternalStorageDirectory(), "RecForge");
	/**
	 * BlockingQueue is an inner class, so it needs a created AudioService instance to belong to.
	 */
	AudioService.BlockingQueue queue = Robolectric.buildService(AudioService.class).create().get().new BlockingQueue();

	@Test
	public void spillsToFilesAndGivesTheBuffersBackInOrder() throws Exception
	{
		folder.mkdirs();
		// at most 2000000 / 200000 = 10 buffers in memory
		queue.setBufferSize(200000);
		// Pushes 25 one-byte buffers, each holding its own index, so each pop can be matched to
		// its push.
		for (int i = 0; i < 25; i++)
		{
			queue.push(new byte[] { (byte) i });
		}
		assertTrue(new File(folder, "audio0.tmp").exists() && new File(folder, "audio1.tmp").exists());
		assertEquals(25, queue.size());
		for (int i = 0; i < 25; i++)
		{
			assertEquals(i, queue.pop()[0]);
		}
		assertEquals(0, queue.size());
		// Popping every buffer also removes the spill files.
		assertFalse(new File(folder, "audio0.tmp").exists() || new File(folder, "audio1.tmp").exists());
	}

	@Test
	public void keepsTheBuffersInMemoryWhenTheyCannotSpill() throws Exception
	{
		// no RecForge folder: no buffer file can be written
		assertFalse(folder.exists());
		queue.setBufferSize(200000);
		for (int i = 0; i < 25; i++)
		{
			queue.push(new byte[] { (byte) i });
		}
		for (int i = 0; i < 25; i++)
		{
			assertEquals(i, queue.pop()[0]);
		}
		assertEquals(0, queue.size());
	}

	/**
	 * Static so that Intruder.readObject, which deserialization runs with no test instance, can
	 * record that it ran.
	 */
	static boolean read;

	/** What a buffer file must not hold: reading it runs code */
	static class Intruder implements Serializable
	{
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
		{
			read = true;
		}
	}

	@Test
	public void refusesAnUnexpectedClassInABufferFile() throws Exception
	{
		folder.mkdirs();
		queue.setBufferSize(200000);
		for (int i = 0; i < 12; i++)
		{
			queue.push(new byte[] { (byte) i });
		}
		// Overwrites the first spill file with a serialized Intruder.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(folder, "audio0.tmp")));
		out.writeObject(new Intruder());
		out.close();
		try
		{
			queue.pop();
			fail("the buffer file was read");
		}
		catch (NoSuchElementException e)
		{
		}
		assertFalse(read);
	}

	@Test
	public void liteEditionIsLimited()
	{
		assertTrue(AudioConstant.isLiteVersion("Lite", "000000000000000"));
		assertTrue(AudioConstant.isLiteVersion("Paypal", "000000000000000"));
		assertTrue(AudioConstant.isLiteVersion("Paypal", "####"));
	}
}
