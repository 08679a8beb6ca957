package dje073.android.audiorecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import dje073.android.audioservice.AudioService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;

/**
 * Plays the Android system's part for the tests and the start, and no more: it creates
 * AudioService, serves its binder to bindService, delivers the intents given to
 * startService to onStartCommand, and launches activities as the launcher and
 * startActivity would.
 */
public class AndroidHost
{
	public final Application app = RuntimeEnvironment.getApplication();
	public final AudioService service = Robolectric.buildService(AudioService.class).create().get();

	/** The hosts of the running test, whose services are stopped at its end */
	static final java.util.List<AndroidHost> hosts = new java.util.ArrayList<>();

	public AndroidHost()
	{
		hosts.add(this);
		// bindService for AudioService returns this host's own service binder, so activities talk
		// to the instance the tests inspect.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));
	}

	/** Runs what is posted to the main thread, delivering the service intents on the way. */
	public void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
		// onStartCommand can start services in turn, so intents are taken until none remains,
		// running posted work after each.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; )
		{
			service.onStartCommand(intent, 0, 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the main thread until the condition holds, for work done on the service's threads. */
	public void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception
	{
		// Polls every 20 ms for at most 60 s, running main-thread work between tries and once more
		// after the condition holds.
		for (long end = System.currentTimeMillis() + 60000; !condition.call(); Thread.sleep(20))
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out");
			}
			idle();
		}
		idle();
	}

	/** The microphone: a square wave of the given amplitude, delivered in real time */
	public static void microphone(final int amplitude)
	{
		microphone(amplitude, 1);
	}

	/** The microphone, delivering speed times faster than real time */
	public static void microphone(final int amplitude, final int speed)
	{
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource()
		{
			int n;

			@Override
			public int readInByteArray(byte[] buffer, int offset, int size, boolean isBlocking)
			{
				// n counts samples across reads, so the wave continues between buffers. A trailing
				// odd byte is left untouched.
				for (int i = offset; i + 1 < offset + size; i += 2, n++)
				{
					// The sign flips every 20 samples, giving a 40-sample period. Bytes are
					// little-endian.
					short s = (short) ((n / 20) % 2 == 0 ? amplitude : -amplitude);
					buffer[i] = (byte) s;
					buffer[i + 1] = (byte) (s >> 8);
				}
				try
				{
					// Sleeps as long as the bytes last: 4410 bytes of 22050 Hz mono take 100 ms,
					// or 1 ms at speed 60.
					Thread.sleep(size * 1000L / (record.getSampleRate() * record.getChannelCount() * 2 * speed));
				}
				catch (InterruptedException e)
				{
				}
				return size;
			}
		});
	}

	/** The speaker: keeps what is played, at the pace of real time */
	public static ByteArrayOutputStream speaker()
	{
		final ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((track, data, format) ->
		{
			played.write(data, 0, data.length);
			try
			{
				// Same pacing as the microphone, at real time only.
				Thread.sleep(data.length * 1000L / (track.getSampleRate() * track.getChannelCount() * 2));
			}
			catch (InterruptedException e)
			{
			}
		});
		return played;
	}

	/** Stops what each host's service still plays, records or converts, so that none of its threads posts into the next test */
	public static void stopServices() throws Exception
	{
		for (AndroidHost host : hosts)
		{
			host.service.stopFile();
			host.idleUntil(host::isStopped);
		}
		// The next test starts with no hosts.
		hosts.clear();
	}

	/** Whether the service is back to idle: no file recorded, played or converted, and its finalizing thread ended */
	public boolean isStopped() throws Exception
	{
		// The field is private, hence reflection.
		java.lang.reflect.Field finalize = AudioService.class.getDeclaredField("thFinalizeRecord");
		finalize.setAccessible(true);
		Thread thread = (Thread) finalize.get(service);
		// getFileName gives the text "null" when no file is in use.
		return "null".equals(service.getFileName()) && (thread == null || !thread.isAlive());
	}

	public <T extends Activity> T launch(Class<T> activityClass, Intent intent)
	{
		T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		idle();
		return activity;
	}

	/** Follows the Intent that an activity started, as startActivity would. */
	public Activity followStartedActivity() throws ClassNotFoundException
	{
		Intent intent = shadowOf(app).getNextStartedActivity();
		// The activity class comes from the intent's component.
		return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}
}
