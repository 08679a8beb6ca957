/*
 * Records audio to WAV, MP3 or Ogg files, plays such files back and converts between them, as a
 * bound Android service that keeps a single current operation in an AudioInstance running on its
 * own thread. Each start method builds a fresh AudioInstance and starts its thread, which parks on
 * a mutex until a recording, playing or converting flag is set, then runs the loop for that mode
 * and tears it down when the flag clears. MP3 and Ogg recording push captured buffers into a
 * BlockingQueue, which a BufferEncode thread drains into the native encoder. Stopping a recording
 * goes through a FinalizeRecord thread that pauses capture, waits for the queue to drain, clears
 * the instance and can chain an automatic conversion. Every state change is broadcast to the
 * registered remote callbacks under mutexCallback, and shown in four home-screen widget sizes and
 * in an ongoing notification. The first error is latched in service fields by waitError, which
 * then blocks its caller until every mode flag is cleared.
 */
package dje073.android.audioservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RemoteViews;

import dje073.android.audiorecorder.ActivityAudioList;
import dje073.android.audiorecorder.ActivitySettingsAudio;
import dje073.android.audiorecorder.R;
import dje073.android.audiorecorderlib.NativeLibLame;
import dje073.android.audiorecorderlib.NativeLibOggVorbis;
import dje073.android.audiowidget.WidgetAudio;
import dje073.android.audiowidget.WidgetAudioBig;
import dje073.android.audiowidget.WidgetAudioMedium;
import dje073.android.audiowidget.WidgetAudioSmall;
import dje073.android.audiowidget.WidgetAudioXSmall;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.LinkedList;

public class AudioService extends Service
{
	/*
	 * Reasons for refreshing the widgets
	 */
	public static final int WIDGET_INIT = 0;	
	/**
	 * Reasons passed to refreshWidget. Only four of them change what it does beyond reading the
	 * current state: WIDGET_INIT rebuilds the widget manager and view array, WIDGET_STOP forces
	 * the idle layout, WIDGET_RECORD shows "---" instead of a file size, and WIDGET_END drops the
	 * views after the final push. The other reasons only serve to log and to trigger a refresh.
	 */
	public static final int WIDGET_FINALIZE_PROGRESS = 1;	
	public static final int WIDGET_EOF = 2;
	public static final int WIDGET_STOP = 3;
	public static final int WIDGET_RECORD = 4;
	public static final int WIDGET_PLAY = 5;
	public static final int WIDGET_CONVERT = 6;
	public static final int WIDGET_PAUSE = 7;
	public static final int WIDGET_END = 8;
	public static final int WIDGET_ERROR = 9;
	public static final int WIDGET_TIMER = 10;
	
	/** 
	 * Delay before the idle notification is shown again (milliseconds)
	 */
	private static final int REFRESH_NOTIF = 2000;
	
	/**
	 * Intent extra keys read by onStartCommand. The two boolean flags choose between starting or
	 * pausing a recording and stopping. The frequency, encoding, channel and source extras fall
	 * back to the AudioConstant PARAM_DEFAULT values when absent, so a bare record request still
	 * starts with the defaults.
	 */
	public static final String EXTRA_FLAG_REQUEST_STOP = "requestStop";
	public static final String EXTRA_FLAG_REQUEST_RECORD = "requestRecord";
	public static final String EXTRA_FLAG_REQUEST_RECORD_FILENAME = "requestRecordFilename";
	public static final String EXTRA_FLAG_REQUEST_RECORD_FREQUENCY = "requestRecordFrequency";
	public static final String EXTRA_FLAG_REQUEST_RECORD_ENCODING = "requestRecordEncoding";
	public static final String EXTRA_FLAG_REQUEST_RECORD_CHANNEL_CONFIGURATION = "requestRecordChannelConfiguration";
	public static final String EXTRA_FLAG_REQUEST_RECORD_AUDIO_SOURCE = "requestRecordAudioSource";
	public static final String EXTRA_FLAG_REQUEST_RECORD_TIMEOUT = "requestTimeout";

	
	/**
	 * Manages the instance on the stream thread
	 */
	private Thread thAudioInstance;
	/**
	 * The single current operation. Null means idle, and every delegating getter below then
	 * returns a neutral default. Each start method replaces it; stopFile or FinalizeRecord sets it
	 * back to null, but only after its thread has ended.
	 */
	private AudioInstance myAudioInstance; 
	
	
	/**
	 * Exists only during MP3 or Ogg style recording. It is started by the record start methods
	 * after the recording flag is set, because BufferEncode.run loops only while myAudioInstance
	 * is non-null. FinalizeRecord stops it and nulls both fields once the queue is empty.
	 */
	private Thread thBufferEncode;
	private BufferEncode myBufferEncode;

	/**
	 * While this thread is alive, a recording is being finalized. onStartCommand then ignores all
	 * commands, stopFile will not start a second finalizer, and getFinalizeProgress reports
	 * iFinalizeProgress instead of 100.
	 */
	private Thread thFinalizeRecord;
	private FinalizeRecord myFinalizeRecord;

	/**
	 * Remote interface returned to the bound clients
	 */
	private AudioServiceRemote binder;

	/**
	 * Exposes the shared callback list. Every beginBroadcast in this class runs inside
	 * synchronized(mutexCallback), so code that broadcasts through this list must take the same
	 * lock.
	 */
	public RemoteCallbackList<IAudioServiceRemoteCallBack> getCallbacks()
	{
		return callbacks;
	}
	
	RemoteCallbackList<IAudioServiceRemoteCallBack> callbacks = new RemoteCallbackList<IAudioServiceRemoteCallBack>();
    /**
     * RemoteCallbackList allows only one broadcast at a time: a nested beginBroadcast throws
     * IllegalStateException. Broadcasts here come from the audio thread, the encoder, the
     * finalizer and the main thread, so this lock serialises them.
     */
    private final Object mutexCallback = new Object();

	/**
	 * Forwards the CheapSoundFile progress to the registered callbacks
	 */
	ICheapSoundFileProgressListener csfListener = new ICheapSoundFileProgressListener()
	{
		// Each method fans one progress event out to every registered client. A RemoteException
		// from a dead client is swallowed, so the remaining clients are still served. This method
		// returns true; the two record variants below return false.
		public boolean reportProgressIndex(int index, boolean bEnd)
		{
			synchronized (mutexCallback)
			{
				// N is fixed by beginBroadcast. getBroadcastItem(i) is valid only for 0..N-1 and
				// only until finishBroadcast, which is why finishBroadcast runs after the loop
				// even when calls fail.
				final int N = callbacks.beginBroadcast();
		        for (int i=0; i<N; i++)
		        {
		            try
					{
						callbacks.getBroadcastItem(i).csfReportProgressIndex(index, bEnd);
					}
					catch (RemoteException e)
					{
					}
		        }
		        callbacks.finishBroadcast();
		        return true;
			}
		}

		// Forwards the frame count and the sample array unchanged to each client, under the same
		// lock as the other broadcasts.
		public boolean reportProgressRecord(final int numFrames, final int[] data)
		{
			synchronized (mutexCallback)
			{
				final int N = callbacks.beginBroadcast();
		        for (int i=0; i<N; i++)
		        {
		            try
					{
						callbacks.getBroadcastItem(i).csfReportProgressRecord(numFrames, data);
					}
					catch (RemoteException e)
					{
					}
		        }
		        callbacks.finishBroadcast();
				return false;
			}
		}

		// Forwards only a frame count. Clients get a lighter update than reportProgressRecord,
		// without the sample data.
		public boolean reportProgressRecordNumFrames(int numFrames)
		{
			synchronized (mutexCallback)
			{
				final int N = callbacks.beginBroadcast();
		        for (int i=0; i<N; i++)
		        {
		            try
					{
						callbacks.getBroadcastItem(i).csfReportProgressRecordNumFrames(numFrames);
					}
					catch (RemoteException e)
					{
					}
		        }
		        callbacks.finishBroadcast();
				return false;
			}
		}

	};

	/**
	 * Notification manager to post notifications
	 */
	private NotificationManager mNM;
	
	/**
	 * Widget manager
	 */
	private AppWidgetManager manager_;
	private RemoteViews[] remoteViews_;
	
	/**
	 * -1 until a run starts, then 0 to 99 while FinalizeRecord drains the queue. waitError and the
	 * end of AudioInstance.run set it to 100. Clients read it through getFinalizeProgress and the
	 * finalizeProgress callback.
	 */
	private int iFinalizeProgress = -1;
	
	/**
	 * Error latch shared with AudioInstance. The first waitError sets bIsInError, iError and
	 * sLibError together. resetIsInError clears all three, and it runs at the end of each run that
	 * had a file name, or when a client calls it. iError -1 means no error.
	 */
	private boolean bIsInError = false;
	
	private int iError = -1;
	private String sLibError = "";

	/**
	 * Detect EOF event
	 */
	private boolean bIsEof = false;
	
	/**
	 * Set by FinalizeRecord when the finished recording is a WAV file and automatic conversion is
	 * enabled. While it is true, the end of the recording's run skips stopChanged and WIDGET_STOP,
	 * so clients see the conversion follow without an idle step in between.
	 */
	private boolean bConvertAtEnd = false;
	
	/**
	 * Finalisation
	 */
	private boolean bFinalize = false;

	/**
	 * Loaded from preferences in onCreate (the stored int 1 means on). Every path that posts a
	 * notification checks it first, so with it off nothing is posted, though cancelAll still runs.
	 */
	private boolean bShowNotif = false;

	/**
	 * Applies the change at once. Turning it on posts the idle "started" notice or the one for the
	 * current state. Turning it off cancels all notifications, including the separate id 1
	 * limitation notice.
	 */
	public void setShowNotif(boolean bShowNotif)
	{
		this.bShowNotif = bShowNotif;
		if (this.bShowNotif)
		{
			if (myAudioInstance == null)
			{
				showNotification(R.drawable.bigrecord, R.string.local_service_label, R.string.local_service_started);
			}
			else
			{
				showNotification();
			}
		}
		else
		{
			 // Cancel the persistent notification.
			mNM.cancelAll();			
		}
	}

	/**
	 * The three error getters read the latch that waitError fills. Clients poll them after the
	 * isInError callback.
	 */
	public boolean isInError()
	{
		return bIsInError;
	}

	public int getError()
	{
		return iError;
	}
	
	public String getLibError()
	{
		return sLibError;
	}

	/**
	 * Clears the latch so the next waitError can report again. Until this runs, later waitError
	 * calls return immediately without storing anything.
	 */
	public void resetIsInError()
	{
		this.bIsInError = false;
		this.sLibError = "";
		this.iError = -1;
	}

	/**
	 * While no finalizer thread is alive this reports 100. A client polling after finalization
	 * ends, or when no finalization was needed, therefore sees completion rather than a stale
	 * partial value.
	 */
	public int getFinalizeProgress()
	{
		if (thFinalizeRecord != null && thFinalizeRecord.isAlive())
			return iFinalizeProgress;
		return 100;
	}

	/**
	 * This getter and the similar ones below delegate to the current AudioInstance. When idle they
	 * return 0, false, the text "null", -120 dB or a null array, so clients can call them at any
	 * time.
	 */
	public int getAudioEncoding()
	{
		if (myAudioInstance != null)
		{
			return myAudioInstance.getAudioEncoding();
		}
		return 0;
	}

	public int getAudioSource()
	{
		if (myAudioInstance != null)
		{
			return myAudioInstance.getAudioSource();
		}
		return 0;
	}

	public int getChannelConfiguration()
	{
		if (myAudioInstance != null)
		{
			return myAudioInstance.getChannelConfiguration();
		}
		return 0;
	}

	public long getEllapsedTime()
	{
		if (myAudioInstance != null)
		{
			return myAudioInstance.getEllapsedTime();
		}
		return 0;
	}

	/**
	 * Returns the four-character text "null" rather than a null reference when there is no
	 * instance or file.
	 */
	public String getFileNameShort()
	{
		if (myAudioInstance != null && myAudioInstance.getFileName()!=null)
		{
			return myAudioInstance.getFileName().getName();
		}
		return "null";
	}

	/**
	 * Absolute path of fileName. During a conversion this is the destination file; refreshWidget
	 * keeps the part before the last slash as the folder shown.
	 */
	public String getFileName()
	{
		if (myAudioInstance != null && myAudioInstance.getFileName()!=null)
		{
			return myAudioInstance.getFileName().getAbsolutePath();
		}
		return "null";
	}

	/**
	 * During a conversion fileNameConvert holds the source file, so these two getters name the
	 * file being read, while getFileName names the file being written.
	 */
	public String getFileNameConvertShort()
	{
		if (myAudioInstance != null && myAudioInstance.getFileNameConvert()!=null)
		{
			return myAudioInstance.getFileNameConvert().getName();
		}
		return "null";
	}

	public String getFileNameConvert()
	{
		if (myAudioInstance != null && myAudioInstance.getFileNameConvert()!=null)
		{
			return myAudioInstance.getFileNameConvert().getAbsolutePath();
		}
		return "null";
	}

	public int getFrequency()
	{
		if (myAudioInstance != null)
		{
			return myAudioInstance.getFrequency();
		}
		return 0;		
	}

	/**
	 * -120 matches the floor that computeDb returns for a buffer with no positive sample, so idle
	 * and silence read the same.
	 */
	public float getDb()
	{
		if (myAudioInstance != null)
		{
			return myAudioInstance.getDb();
		}
		return -120.0f;		
	}

	/**
	 * While playing, this is the same tempBuffer that the audio thread keeps overwriting. While
	 * recording, each read stores a fresh copy. Readers should copy it if they need a stable
	 * snapshot.
	 */
	public byte[] getBuffer()
	{
		if (myAudioInstance != null)
		{
			return myAudioInstance.getBuffer();
		}
		return null;		
	}
	
	/**
	 * CheapSoundFile exists only for play and record operations. Conversion never creates one, and
	 * the run tail destroys it and sets it to null.
	 */
	public CheapSoundFile getCheapSoundFile()
	{
			if (myAudioInstance != null)
			{
				return myAudioInstance.getCheapSoundFile();
			}
			return null;		
	}
	
	/**
	 * Duration in bytes and in time of the current file. setPlayingPosition uses their ratio to
	 * map a byte offset to a time.
	 */
	public long getTotalPlayingByte()
	{
		if (myAudioInstance != null)
		{
			return myAudioInstance.getTotalPlayingByte();
		}
		return 0;
	}

	public long getTotalPlayingTime()
	{
		if (myAudioInstance != null)
		{
			return myAudioInstance.getTotalPlayingTime();
		}
		return 0;
	}
	
	public boolean isPaused()
	{
		if (myAudioInstance != null)
		{
			return myAudioInstance.isPaused();
		}
		return false;
	}

	public boolean isPlaying()
	{
		if (myAudioInstance != null)
		{
			return myAudioInstance.isPlaying();
		}
		return false;
	}
	
	public boolean isRecording()
	{
		if (myAudioInstance != null)
		{
			return myAudioInstance.isRecording();
		}
		return false;
	}

	public boolean isConverting()
	{
		if (myAudioInstance != null)
		{
			return myAudioInstance.isConverting();
		}
		return false;
	}

	/**
	 * Created when the service object is built, so runnables posted to it run on that thread,
	 * which for an Android service is the main thread. Widget updates, delayed notifications and
	 * the posted stopFile all run there.
	 */
	private Handler handler = new Handler();

	/**
	 * Posted 2 s after the "stopped" notification. If still idle when it fires, it replaces that
	 * notice with the "started" notice; if a new operation has begun, it does nothing.
	 */
	private final Runnable mCbNotif = new Runnable()
	{
		public void run()
		{
			// Display a notification about us starting.
			if (myAudioInstance == null)
				showNotification(R.drawable.bigrecord, R.string.local_service_label, R.string.local_service_started);
		}
	};

	/**
	 * Resumes a paused operation. Every control entry point (seek, pause, stop) removes a pending
	 * copy before acting, so a queued resume cannot undo a later command.
	 */
	private final Runnable mCbReStart = new Runnable()
	{
		public void run()
		{
			setPauseFile(false);
		}
	};

	/**
	 * Cancels any queued resume, then forwards the byte offset. AudioInstance ignores it unless it
	 * is playing.
	 */
	public void setPlayingPosition(long positionInBytes)
	{
		handler.removeCallbacks(mCbReStart);
		if (myAudioInstance != null)
		{
			myAudioInstance.setPlayingPosition(positionInBytes);
		}
	}

	/**
	 * Toggles pause on the current instance, then refreshes the notification. onStartCommand uses
	 * this when a record request arrives while busy, so a second record press pauses or resumes.
	 */
	public void pauseFile()
	{
		handler.removeCallbacks(mCbReStart);
		if (myAudioInstance != null)
		{
			myAudioInstance.setPaused(!myAudioInstance.isPaused());
		}
		showNotification();
	}

	/**
	 * Sets pause to an explicit value. The light-version check calls it with true from the audio
	 * thread.
	 */
	public void setPauseFile(boolean bPause)
	{
		handler.removeCallbacks(mCbReStart);
		if (myAudioInstance != null)
		{
			myAudioInstance.setPaused(bPause);
		}
		showNotification();
	}

	/**
	 * The thread is started before the playing flag is set, so it parks on the mutex while
	 * CheapSoundFile parses the file. The flag set at the end is what wakes it.
	 */
	public void startPlayFile(String sFileName, int iFrequency, int iAudioEncoding, int iChannelConfiguration)
	{
		myAudioInstance = new AudioInstance();
		myAudioInstance.setFileName(new File(sFileName));
		myAudioInstance.setFrequency(iFrequency);
		myAudioInstance.setAudioEncoding(iAudioEncoding);
		myAudioInstance.setChannelConfiguration(iChannelConfiguration);
		thAudioInstance = new Thread(myAudioInstance);
		thAudioInstance.start();
        try
		{
			// The outer class writes the inner instance's private field directly; the run tail
			// later stops and destroys it.
			myAudioInstance.mSoundFile_ = CheapSoundFile.create(new File(sFileName).getAbsolutePath(), csfListener);
		}
		catch (Exception e1)
		{
			// On failure the error is latched first; waitError returns at once because no mode
			// flag is set yet. setPlaying(true) then wakes the parked thread, which skips its loop
			// because bIsInError is true, and stopFile waits for it to finish.
			myAudioInstance.waitError(AudioConstant.ERROR_STARTPLAYFILE, e1.getMessage());	

	    	// On attend que l'erreur soit procésser
	    	myAudioInstance.setPlaying(true);
	    	stopFile();
	    	
	    	return;
		}
		myAudioInstance.setPlaying(true);
		showNotification();
	}
	
	/**
	 * Same start order as playback, with the audio source added. The source reaches the
	 * AudioRecord constructor in run.
	 */
	public void startRecordFile(String sFileName, int iFrequency, int iAudioEncoding, int iChannelConfiguration, int iAudioSource)
	{
		myAudioInstance = new AudioInstance();
		myAudioInstance.setFileName(new File(sFileName));
		myAudioInstance.setFrequency(iFrequency);
		myAudioInstance.setAudioEncoding(iAudioEncoding);
		myAudioInstance.setChannelConfiguration(iChannelConfiguration);
		myAudioInstance.setAudioSource(iAudioSource);
		thAudioInstance = new Thread(myAudioInstance);
		thAudioInstance.start();
        
        try
		{
			// The virtual CheapSoundFile is filled from captured buffers in the record loop
			// through AddAudioVirtual. The last argument is false here and true in the append
			// variant.
			myAudioInstance.mSoundFile_ = CheapSoundFile.createVirtual(new File(sFileName).getAbsolutePath(), myAudioInstance.getFrequency(), myAudioInstance.getChannelConfiguration(), myAudioInstance.getAudioEncoding(), csfListener, false);
		}
		catch (Exception e1)
		{
			myAudioInstance.waitError(AudioConstant.ERROR_STARTRECORDFILE, e1.getMessage());		

			// On attend que l'erreur soit procésser
	    	myAudioInstance.setRecording(true);
	    	stopFile();

			return;
		}
		
		myAudioInstance.setRecording(true);
		showNotification();
		
		// The encoder thread starts only after setRecording(true) succeeds. On the error path
		// above it is never created, which is why FinalizeRecord tolerates a null thBufferEncode.
		myBufferEncode = new BufferEncode();
		thBufferEncode = new Thread(myBufferEncode);
		thBufferEncode.start();
	}

	/**
	 * Append variant. run seeds nbDone from the existing file's duration and, for WAV, seeks the
	 * output to its end instead of writing a new header.
	 */
	public void startRecordFileAtEnd(String sFileName, int iFrequency, int iAudioEncoding, int iChannelConfiguration, int iAudioSource)
	{
		myAudioInstance = new AudioInstance();
		myAudioInstance.setFileName(new File(sFileName));
		myAudioInstance.setFrequency(iFrequency);
		myAudioInstance.setAudioEncoding(iAudioEncoding);
		myAudioInstance.setChannelConfiguration(iChannelConfiguration);
		myAudioInstance.setAudioSource(iAudioSource);
		// Must happen before setRecording(true) wakes the thread, because run reads
		// isRecordingAtEnd only once after waking.
		myAudioInstance.setRecordingAtEnd(true);
		thAudioInstance = new Thread(myAudioInstance);
		thAudioInstance.start();
		
        try
		{
			myAudioInstance.mSoundFile_ = CheapSoundFile.createVirtual(new File(sFileName).getAbsolutePath(), myAudioInstance.getFrequency(), myAudioInstance.getChannelConfiguration(), myAudioInstance.getAudioEncoding(), csfListener, true);
		}
		catch (Exception e1)
		{
			myAudioInstance.waitError(AudioConstant.ERROR_STARTRECORDFILEATEND, e1.getMessage());	
			  
			// On attend que l'erreur soit procésser
	    	myAudioInstance.setRecording(true);
	    	stopFile();
			

			return;
		}		

		myAudioInstance.setRecording(true);
		showNotification();
		
		myBufferEncode = new BufferEncode();
		thBufferEncode = new Thread(myBufferEncode);
		thBufferEncode.start();
	}
	
	/**
	 * Converts from the source file to the destination file. Note the swapped roles: fileName is
	 * the destination and fileNameConvert the source. Because setFileNameConvert runs second,
	 * lTotalPlayingMsSize ends as the source's duration.
	 */
	public void startConvertFile(String sSrcFileName, String sDestFileName, int iFrequency, int iAudioEncoding, int iChannelConfiguration, boolean bDeleteConvertedFile)
	{
		myAudioInstance = new AudioInstance();
		myAudioInstance.setFileName(new File(sDestFileName));
		myAudioInstance.setFileNameConvert(new File(sSrcFileName));
		myAudioInstance.setFrequency(iFrequency);
		myAudioInstance.setAudioEncoding(iAudioEncoding);
		myAudioInstance.setChannelConfiguration(iChannelConfiguration);
		// Marks the destination for deletion. Only reaching EOF clears that mark, so a conversion
		// stopped early leaves no partial output.
		myAudioInstance.setConvertParams(bDeleteConvertedFile);
		thAudioInstance = new Thread(myAudioInstance);
		thAudioInstance.start();
		// Setting the flag wakes the parked thread. No CheapSoundFile is created for conversions.
		myAudioInstance.setConverting(true);
		showNotification();
	}

	/**
	 * Callback methode called when EOF is reached
	 */
	public void eof()
	{
		// Called on the audio thread when the WAV read returns -1 or a decoder reports its end.
		// Setting bIsEof makes the play and convert loops idle in 100 ms waits until stopFile
		// clears their flag.
		bIsEof = true;

		synchronized (mutexCallback)
		{
			final int N = callbacks.beginBroadcast();
	        for (int i=0; i<N; i++)
	        {
	            try
				{
					callbacks.getBroadcastItem(i).isEof();
				}
				catch (RemoteException e1)
				{
				}
	        }
	        callbacks.finishBroadcast();
		}
		
		// The widget refresh only posts work to the handler, so it returns at once even though
		// this runs on the audio thread.
		refreshWidget(WIDGET_EOF);
		
		// Si c'est une conversion, ne pas effacer les deux fichiers
		if (isConverting())
		{
			// bConfirmDeleteConvertedFile is what run checks after converting to delete the
			// source. Since only EOF sets it, an interrupted conversion never removes the source
			// file.
			if (myAudioInstance.bDeleteConvertedFile)
			{
				myAudioInstance.bConfirmDeleteConvertedFile = true;
			}

			// Ne pas effacer le fichier destination car la conversion est terminée
			myAudioInstance.bDeleteFile = false;
		}
		
		// Arrete le flux à l'EOF
		handler.post(new Runnable()
		{
			public void run()
			{
				// Posted rather than called directly, because stopFile polls until thAudioInstance
				// has ended. Called on that same thread, it would wait on itself forever.
				stopFile();
			}						
		});
	}

	/**
	 * Three independent branches. A recording is not stopped here; it hands off to a single
	 * FinalizeRecord thread. Playback and conversion are stopped in line: the caller blocks,
	 * polling every 100 ms, until the audio thread has exited, then the instance is dropped and
	 * the notification updated.
	 */
	public void stopFile()
	{
		handler.removeCallbacks(mCbReStart);
		// The isAlive guard keeps repeated stop requests from starting a second finalizer while
		// one is still draining the queue.
		if (myAudioInstance != null && myAudioInstance.isRecording() && (thFinalizeRecord == null || !thFinalizeRecord.isAlive()))
		{
			// Arret du thread d'enregistrement des tampons
			// Si le buffer est encore remplit, on s'assure qu'il est vidé avant de quitter
			
			// On attend que les autre thread soient tous terminé
			myFinalizeRecord = new FinalizeRecord();
			thFinalizeRecord = new Thread(myFinalizeRecord);
			thFinalizeRecord.start();
		}
		
		if (myAudioInstance != null && myAudioInstance.isPlaying())
		{
			// Clearing the flag ends the play loop at its next check, or within 100 ms if paused
			// or at EOF. The thread then releases AudioTrack and the decoders before it ends.
			myAudioInstance.setPlaying(false);		    

	        // On attend que l'action soit terminée
	        while (thAudioInstance != null && thAudioInstance.isAlive())
	        {
	            try
	            {
	                Thread.sleep(100);
	            }
	            catch (InterruptedException e)
	            {
	                e.printStackTrace();
	            }
	        }
	        
	        // On nullifie le thread de la lecture audio
	        thAudioInstance = null;
        	// Nulled only after the thread is gone, so no getter sees a half-torn-down instance
        	// from this path.
        	myAudioInstance = null;
        	
    		showNotification();
		}

		// The conversion branch mirrors playback. The run tail deletes the destination or the
		// source according to the flags set by setConvertParams and eof.
		if (myAudioInstance != null && myAudioInstance.isConverting())
		{
			myAudioInstance.setConverting(false);		    

	        // On attend que l'action soit terminée
	        while (thAudioInstance != null && thAudioInstance.isAlive())
	        {
	            try
	            {
	                Thread.sleep(100);
	            }
	            catch (InterruptedException e)
	            {
	                e.printStackTrace();
	            }
	        }
	        
	        // On nullifie le thread de la lecture audio
	        thAudioInstance = null;
        	myAudioInstance = null;
    		showNotification();
		}
	}

	/**
	 * The whole rebuild is posted to the handler, so widget work runs on one thread and callers on
	 * audio threads never block on it. Each run builds fresh RemoteViews for the four sizes (index
	 * 0 xsmall, 1 small, 2 medium, 3 big), derives colour, text and button images from the current
	 * state, wires the click intents and pushes each view to its provider.
	 */
	public void refreshWidget(final int what)
	{
		// Logs the reason at DBG_INFO. The last argument is passed to AudioConstant.DEBUG
		// unchanged.
		AudioConstant.DEBUG(AudioConstant.DBG_INFO, "AudioService", "refreshWidget(" + what + ")", 2);
		// Initialisation du widget
		handler.post(new Runnable()
		{
			public void run()
			{
				int i;
   				// The manager and array are recreated on INIT, or when a previous WIDGET_END left
   				// the array null. Otherwise the array is reused, but its four views are still
   				// replaced just below.
   				if (what == WIDGET_INIT || remoteViews_ == null)
   				{
   					manager_ = AppWidgetManager.getInstance(getApplicationContext());
		    		remoteViews_ = new RemoteViews[4];
   				}
				remoteViews_[0] = new RemoteViews(getPackageName(), R.layout.widgetlayoutxsmall);
				remoteViews_[1] = new RemoteViews(getPackageName(), R.layout.widgetlayoutsmall);
				remoteViews_[2] = new RemoteViews(getPackageName(), R.layout.widgetlayoutmedium);
				remoteViews_[3] = new RemoteViews(getPackageName(), R.layout.widgetlayoutbig);
				String sName="";
				String sPath = "";
				String sDesc = "";
				String sDur="";
				String sDurShort="";
				String sDurExtraShort="";
				String sSize="";
				int color = 0;
				int iType = 0;
				int iBtnAction = R.drawable.record;
				int iBtnStop = R.drawable.stop2disabled;
				int iBtnActionVisibility = View.VISIBLE;
				int iBtnStopVisibility = View.GONE;
				// Idle layout when a stop is requested or nothing is active: grey text, zero
				// duration, "0B" and the configured recording folder.
				if (what == WIDGET_STOP || (!isPlaying() && !isRecording() && !isConverting() && !isPaused()))
				{
			    	SharedPreferences settings = getSharedPreferences(getString(R.string.preference_file), MODE_PRIVATE);
					sName = "Ready to record ...";
					// Falls back to a folder under external storage when no folder preference is
					// saved.
					sPath = settings.getString(AudioConstant.PARAM_FOLDER, Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "RecForge");
					sDur = "00:00:00";
					sDurShort = sDur;
					sDurExtraShort = sDur;
					sSize = "0B";
					color = Color.GRAY;
				}
				else
				{
					// Active layout: name, folder and format details come from the current
					// instance.
					sName = getFileNameShort();
					if (sName==null)
						sName="";
					// Keeps the folder part of the path, for example "/sdcard/x/a.wav" becomes
					// "/sdcard/x". A path with no slash gives an empty folder.
					sPath = getFileName();
					if (sPath != null)
					{
						if (sPath.lastIndexOf("/")!=-1)
						{
							sPath = sPath.substring(0, sPath.lastIndexOf("/"));
						}
						else
						{
							sPath = "";
						}
					}
					else
					{
						sPath = "";
					}
					int iFormat = 0;
					// The format is chosen by extension. An unmatched extension leaves iFormat 0,
					// so no branch below runs and the description and icon stay empty.
					if (getFileName().endsWith(".wav")){iFormat = AudioConstant.WAV_FORMAT;}
					if (getFileName().endsWith(".mp3")){iFormat = AudioConstant.MP3_FORMAT;}
					if (getFileName().endsWith(".ogg")){iFormat = AudioConstant.OGG_FORMAT;}
					int iChannelConfiguration = getChannelConfiguration();
					int iAudioEncoding = getAudioEncoding();
					int iFrequency = getFrequency();
					sDur = "";
					// For a WIDGET_RECORD refresh the file is still growing, so "---" is shown.
					// Any other reason reads File.length at that moment.
					if (what != WIDGET_RECORD)
					{
						sSize = AudioConstant.formatByteToTextSize(new File(getFileName()).length());
					}
					else
					{
						sSize = "---";
					}
					
					// Priority: paused, then playing, then recording, then converting. While
					// paused, the action button shows the resume icon for whichever mode is
					// active, and the stop button is hidden on the xsmall view.
					if (isPaused())
					{
						color = Color.YELLOW;
						sDur = getString(R.string.pause);
						if (isPlaying())
						{
							iBtnAction = R.drawable.play;
						}
						else if (isRecording())
						{
							iBtnAction = R.drawable.record;
						}
						else if (isConverting())
						{
							iBtnAction = R.drawable.convert;
						}
						iBtnStop = R.drawable.stop;
						iBtnActionVisibility = View.VISIBLE;
						iBtnStopVisibility = View.GONE;
					}
					else if (isPlaying())
					{
						color = Color.GREEN;
						sDur = getString(R.string.play);
						iBtnAction = R.drawable.pause;
						iBtnStop = R.drawable.stop;
						iBtnActionVisibility = View.GONE;
						iBtnStopVisibility = View.VISIBLE;
					}
					else if (isRecording())
					{
						color = Color.RED;
						sDur = getString(R.string.record);
						iBtnAction = R.drawable.pause;
						iBtnStop = R.drawable.stop;
						iBtnActionVisibility = View.GONE;
						iBtnStopVisibility = View.VISIBLE;
					}
					else if (isConverting())
					{
						color = Color.CYAN;
						sDur = getString(R.string.convert);
						iBtnAction = R.drawable.pause;
						iBtnStop = R.drawable.stop;
						iBtnActionVisibility = View.GONE;
						iBtnStopVisibility = View.VISIBLE;
					}
						
					// Finalization overrides the state chosen above with yellow text and disabled
					// icons. FinalizeRecord pauses the instance first, so the paused branch has
					// already run and is replaced here.
					if (bFinalize)
					{
						color = Color.YELLOW;
						sDur = getString(R.string.finalize);
						if (isPlaying())
						{
							iBtnAction = R.drawable.play2disabled;
						}
						else if (isRecording())
						{
							iBtnAction = R.drawable.record2disabled;
						}
						else if (isConverting())
						{
							iBtnAction = R.drawable.convert2disabled;
						}
						iBtnStop = R.drawable.stop2disabled;
						iBtnActionVisibility = View.VISIBLE;
						iBtnStopVisibility = View.GONE;
					}
		
					// All three duration labels share one text. Only the xsmall and small views
					// read the short versions.
					sDurShort = sDur;
					sDurExtraShort = sDur;
		
					// WAV shows frequency, encoding and channels. Ogg and MP3 replace the encoding
					// with a bitrate label from the mono or stereo table, indexed by the position
					// of the frequency in AudioConstant.iFrequency.
					if (iFormat == AudioConstant.WAV_FORMAT)
					{
						sDesc = AudioConstant.getFreq(iFrequency) + " - " + AudioConstant.getFormat(iAudioEncoding) + " - " + AudioConstant.getConfiguration(iChannelConfiguration);
						iType = dje073.android.audiorecorder.R.drawable.filewav;
					}
					else if (iFormat == AudioConstant.OGG_FORMAT)
					{
						String strKbps = "";
						if (iChannelConfiguration == AudioFormat.CHANNEL_CONFIGURATION_MONO)
						{
							// The array index comes from AudioConstant.getId. A frequency outside
							// AudioConstant.iFrequency depends on what getId returns for it.
							strKbps = AudioConstant.sFormatOggMono[AudioConstant.getId(AudioConstant.iFrequency, iFrequency)];
						}
						else
						{
							strKbps = AudioConstant.sFormatOggStereo[AudioConstant.getId(AudioConstant.iFrequency, iFrequency)];
						}
						sDesc = AudioConstant.getFreq(iFrequency) + " - " + strKbps + " - " + AudioConstant.getConfiguration(iChannelConfiguration);
						iType = dje073.android.audiorecorder.R.drawable.fileogg;
					}
					else if (iFormat == AudioConstant.MP3_FORMAT)
					{
						String strKbps = "";
						if (iChannelConfiguration == AudioFormat.CHANNEL_CONFIGURATION_MONO)
						{
							strKbps = AudioConstant.sFormatMp3Mono[AudioConstant.getId(AudioConstant.iFrequency, iFrequency)];
						}
						else
						{
							strKbps = AudioConstant.sFormatMp3Stereo[AudioConstant.getId(AudioConstant.iFrequency, iFrequency)];
						}
						sDesc = AudioConstant.getFreq(iFrequency) + " - " + strKbps + " - " + AudioConstant.getConfiguration(iChannelConfiguration);
						iType = dje073.android.audiorecorder.R.drawable.filemp3;
					}
				}
		
				// All sizes
				for(i = 0; i < remoteViews_.length; i++)
				{
					remoteViews_[i].setImageViewResource(R.id.btnAction, iBtnAction);
					remoteViews_[i].setImageViewResource(R.id.btnStop, iBtnStop);
					remoteViews_[i].setTextColor(R.id.duree, color);
					remoteViews_[i].setTextViewText(R.id.duree, sDur);	
				}
				
				// Xsmall
				remoteViews_[0].setTextViewText(R.id.duree, sDurExtraShort);	
		
				// On xsmall only one of the action and stop buttons is visible at a time: stop
				// while actively running, action when idle, paused or finalizing.
				remoteViews_[0].setViewVisibility(R.id.btnAction, iBtnActionVisibility);
				remoteViews_[0].setViewVisibility(R.id.btnStop, iBtnStopVisibility);
				
				
				// Small
				remoteViews_[1].setTextViewText(R.id.duree, sDurShort);	
		
				// Medium
				remoteViews_[2].setTextViewText(R.id.name, sName);
				remoteViews_[2].setTextViewText(R.id.duree, sDur);	
				
				// Big
				remoteViews_[3].setTextViewText(R.id.name, sName);
				remoteViews_[3].setTextViewText(R.id.path, sPath);
				remoteViews_[3].setTextViewText(R.id.description, sDesc);
				remoteViews_[3].setTextViewText(R.id.size, sSize);
				remoteViews_[3].setTextViewText(R.id.duree, sDur);
				remoteViews_[3].setImageViewResource(R.id.img, iType);

				
		        // Create an Intent to open the recording list
				Intent open = new Intent(getApplicationContext(), ActivityAudioList.class);
				// The medium and big views share the open-list and settings intents. The other two
				// sizes have no such buttons wired here.
				open.setAction(WidgetAudio.ACTION_WIDGET_OPEN);
		        // All PendingIntents here use request code 0 and flags 0. They stay distinct
		        // because PendingIntent identity compares the Intent's action and target, and each
		        // one differs in class or action.
		        PendingIntent pendingOpen = PendingIntent.getActivity(getApplicationContext(), 0, open, 0);
				remoteViews_[2].setOnClickPendingIntent(R.id.btnRecForge, pendingOpen);
				remoteViews_[3].setOnClickPendingIntent(R.id.btnRecForge, pendingOpen);
				
		        // Create an Intent to open the settings
				Intent settings = new Intent(getApplicationContext(), ActivitySettingsAudio.class);
				settings.setAction(WidgetAudio.ACTION_WIDGET_SETTINGS);
		        PendingIntent pendingSettings = PendingIntent.getActivity(getApplicationContext(), 0, settings, 0);
				remoteViews_[2].setOnClickPendingIntent(R.id.btnSettings, pendingSettings);
				remoteViews_[3].setOnClickPendingIntent(R.id.btnSettings, pendingSettings);
				
		        // Action and stop buttons broadcast to the provider of each widget size
				for(i = 0; i < remoteViews_.length; i++)
				{
					// The action and stop buttons broadcast to the provider class that matches the
					// view's size index.
					Class<?> cClass = null;
					switch(i)
					{
						case 0:cClass = WidgetAudioXSmall.class;break;
						case 1:cClass = WidgetAudioSmall.class;break;
						case 2:cClass = WidgetAudioMedium.class;break;
						case 3:cClass = WidgetAudioBig.class;break;
						default:cClass = WidgetAudioBig.class;break;
					}
					Intent actionRecord = new Intent(getApplicationContext(), cClass);
					actionRecord.setAction(WidgetAudio.ACTION_WIDGET_ACTION);
			        // getBroadcast delivers ACTION_WIDGET_ACTION to that provider, which handles
			        // the press.
			        PendingIntent pendingActionRecord = PendingIntent.getBroadcast(getApplicationContext(), 0, actionRecord, 0);
					remoteViews_[i].setOnClickPendingIntent(R.id.btnAction, pendingActionRecord);
		         
					Intent actionStopRecord = new Intent(getApplicationContext(), cClass);
					actionStopRecord.setAction(WidgetAudio.ACTION_WIDGET_STOP);
			        PendingIntent pendingActionStopRecord = PendingIntent.getBroadcast(getApplicationContext(), 0, actionStopRecord, 0);
					remoteViews_[i].setOnClickPendingIntent(R.id.btnStop, pendingActionStopRecord);
				}
				// updateAppWidget with a ComponentName pushes the same views to every placed
				// widget of that size. The catch keeps one failing update from throwing out of the
				// handler runnable.
				try
				{
					manager_.updateAppWidget(new ComponentName(getApplicationContext(), WidgetAudioXSmall.class), remoteViews_[0]);            
					manager_.updateAppWidget(new ComponentName(getApplicationContext(), WidgetAudioSmall.class), remoteViews_[1]);            
					manager_.updateAppWidget(new ComponentName(getApplicationContext(), WidgetAudioMedium.class), remoteViews_[2]);            
					manager_.updateAppWidget(new ComponentName(getApplicationContext(), WidgetAudioBig.class), remoteViews_[3]);            
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

				// WIDGET_END drops the views after the final push, which makes the next refresh
				// rebuild the manager and the array.
				if (what == WIDGET_END)
				{
					remoteViews_[0] = null;
					remoteViews_[1] = null;
					remoteViews_[2] = null;
					remoteViews_[3] = null;
					remoteViews_ = null;
				}
			}
		});
	}

	/**
	 * Returns the AudioServiceRemote built in onCreate. After onDestroy this field is null.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// The binder is created before anything else so that a bind arriving right after creation
		// has an object to return.
		binder = new AudioServiceRemote(this);
		mNM = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// The preference is stored as an int; only the value 1 turns notifications on.
		bShowNotif = (getSharedPreferences(getString(R.string.preference_file), MODE_PRIVATE).getInt(AudioConstant.PARAM_SHOW_NOTIF, AudioConstant.PARAM_DEFAULT_SHOW_NOTIF) == 1);
		// The initial refresh is posted, so it runs after onCreate returns and shows the idle
		// layout.
		refreshWidget(WIDGET_INIT);
	}

	/**
	 * Handles command intents, such as those from the widgets. START_STICKY asks the system to
	 * restart the service after it is killed, and a restart can deliver a null intent, hence the
	 * null checks.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		try
		{
			// Pas de nouvelle commande pendant la finalisation
			if (thFinalizeRecord != null && thFinalizeRecord.isAlive())
			{
				// No new command is accepted while a recording is being finalized, so a second
				// stop or record cannot interfere with the draining queue.
				return START_STICKY;
			}
			// A record request starts recording only when idle. Otherwise it toggles pause, which
			// makes one widget button act as record, pause and resume.
			if (intent != null && intent.getBooleanExtra(EXTRA_FLAG_REQUEST_RECORD, false))
			{
				if (!isRecording() && !isPlaying() && !isConverting())
				{
					String sFileName = intent.getStringExtra(EXTRA_FLAG_REQUEST_RECORD_FILENAME);
					int iFrequency = intent.getIntExtra(EXTRA_FLAG_REQUEST_RECORD_FREQUENCY, AudioConstant.PARAM_DEFAULT_FREQUENCE);
					int iAudioEncoding = intent.getIntExtra(EXTRA_FLAG_REQUEST_RECORD_ENCODING, AudioConstant.PARAM_DEFAULT_FORMAT);
					int iChannelConfiguration = intent.getIntExtra(EXTRA_FLAG_REQUEST_RECORD_CHANNEL_CONFIGURATION, AudioConstant.PARAM_DEFAULT_CONFIGURATION);
					int iAudioSource = intent.getIntExtra(EXTRA_FLAG_REQUEST_RECORD_AUDIO_SOURCE, AudioConstant.PARAM_DEFAULT_SOURCE);
					startRecordFile(sFileName, iFrequency, iAudioEncoding, iChannelConfiguration, iAudioSource);
					return START_STICKY;
				}
				// Busy with something: this toggles pause whatever the active mode is.
				pauseFile();
				return START_STICKY;
			}
			// A stop request while idle is ignored; otherwise it goes to stopFile, which for a
			// recording starts finalization.
			if (intent != null && intent.getBooleanExtra(EXTRA_FLAG_REQUEST_STOP, false))
			{
				if (!isRecording() && !isPlaying() && !isConverting())
				{
					return START_STICKY;
				}
				stopFile();
				return START_STICKY;
			}
		}
		catch (NullPointerException e)
		{
			// A NullPointerException raised in the branches above is printed, and control falls
			// through to handleCommand.
			e.printStackTrace();
		}
		// Intents with neither flag, null intents and failed branches end here; handleCommand acts
		// only when idle.
		handleCommand(intent);
		return START_STICKY;
	}

	/**
	 * Older entry point for start requests; it only posts the idle notification through
	 * handleCommand.
	 */
	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
		handleCommand(intent);
	}

	@Override
	public void onDestroy()
	{
		// The END refresh is only posted, so it runs after this method returns; it still needs a
		// live handler and context.
		refreshWidget(WIDGET_END);
		handler.removeCallbacks(mCbNotif);
		binder = null;
		// kill unregisters every client, and later broadcasts reach no one.
		callbacks.kill();
		// Cancel the persistent notification.
		mNM.cancelAll();
		super.onDestroy();
	}

	/**
	 * Posts the idle "started" notification with id 0 only when no operation is active and
	 * notifications are on. The Notification is built even when it is not shown.
	 */
	void handleCommand(Intent intent)
	{
		if (myAudioInstance == null)
		{
			Notification notification = new Notification(R.drawable.bigrecord, "", System.currentTimeMillis());
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, ActivityAudioList.class), 0);
			notification.setLatestEventInfo(this, getText(R.string.local_service_label), getText(R.string.local_service_started), contentIntent);
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_NO_CLEAR;
			// Checked after building, so with the preference off this does nothing visible.
			if (bShowNotif)
			{
				mNM.notify(0, notification);
			}
		}
	}

	/**
	 * Shows the notification matching the current state
	 */
	private void showNotification()
	{
		// Maps state to icon and text with priority paused, then recording, then playing, then
		// converting. This order differs from the widget's. When idle, it shows "stopped" and
		// queues mCbNotif to switch to "started" 2 s later. An instance with no active mode
		// cancels all notifications.
		if (myAudioInstance == null)
		{
			showNotification(R.drawable.stop, R.string.local_service_label, R.string.local_service_stopped);
			// A new mCbNotif is posted on each idle call without removing earlier ones. Each copy
			// checks for idleness when it fires, so extra copies only repost the same notice.
			handler.postDelayed(mCbNotif, REFRESH_NOTIF);
		}
		else if (myAudioInstance.isPaused())
		{
			showNotification(R.drawable.pause, R.string.local_service_label, R.string.local_service_paused);
		}
		else if (myAudioInstance.isRecording())
		{
			showNotification(R.drawable.record, R.string.local_service_label, R.string.local_service_recording);
		}
		else if (myAudioInstance.isPlaying())
		{
			showNotification(R.drawable.play, R.string.local_service_label, R.string.local_service_playing);
		}
		else if (myAudioInstance.isConverting())
		{
			showNotification(R.drawable.convert, R.string.local_service_label, R.string.local_service_converting);
		}
		else
		{
			mNM.cancelAll();
		}
	}

	/**
	 * Ongoing and no-clear flags keep the notice from being swiped away. The fixed id 0 makes each
	 * call replace the previous state notice.
	 */
	private void showNotification(int drawable, int label, int desc)
	{
		if (bShowNotif)
		{
			Notification notification = new Notification(drawable, "", System.currentTimeMillis());
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, ActivityAudioList.class), 0);
			notification.setLatestEventInfo(this, getText(label), getText(desc), contentIntent);
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_NO_CLEAR;
			mNM.notify(0, notification);
		}
	}

	/**
	 * Variant with free text and a caller-chosen id. The light-version limit uses id 1, so that
	 * notice sits beside the state notice instead of replacing it.
	 */
	private void showNotification(int drawable, int label, String desc, int id)
	{
		if (bShowNotif)
		{
			Notification notification = new Notification(drawable, "", System.currentTimeMillis());
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, ActivityAudioList.class), 0);
			notification.setLatestEventInfo(this, getText(label), desc, contentIntent);
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_NO_CLEAR;
			mNM.notify(id, notification);
		}
	}

	class FinalizeRecord implements Runnable
	{
		/**
		 * Runs on its own thread so the caller of stopFile is not blocked. Steps: pause capture,
		 * drain the queue while reporting progress, stop the encoder, clear the recording flag,
		 * wait for the audio thread, drop the instance, then start an automatic conversion if one
		 * was set up.
		 */
		public void run()
		{
			// Met l'enregistrement en pause
			myAudioInstance.setPaused(true);

			// The pause comes first so no new buffers are read and the queue can only shrink.
			// bFinalize makes the widget show the finalizing state.
			bFinalize = true;
    		refreshWidget(WIDGET_FINALIZE_PROGRESS);

	    	SharedPreferences settings = getSharedPreferences(getString(R.string.preference_file), MODE_PRIVATE);
	    	// Automatic conversion applies only to WAV recordings, and only when the preference is
	    	// 1.
	    	bConvertAtEnd = (myAudioInstance.getFileName().getAbsolutePath().endsWith(".wav") && settings.getInt(AudioConstant.PARAM_CONVERT_AUTO, AudioConstant.PARAM_DEFAULT_CONVERT_AUTO)==1);
			boolean bDeleteConvert = (settings.getInt(AudioConstant.PARAM_CONVERT_DELETE, AudioConstant.PARAM_DEFAULT_CONVERT_DELETE)==1);
			// The destination replaces the last four characters of the source path with the target
			// extension: "/x/rec.wav" with MP3_FORMAT gives "/x/rec.mp3". An unknown format leaves
			// the name empty.
			int iFormat = settings.getInt(AudioConstant.PARAM_CONVERT, AudioConstant.PARAM_DEFAULT_CONVERT);
			String sSrcFileName = myAudioInstance.getFileName().getAbsolutePath();
			String sDstFileName = "";
			switch(iFormat)
			{
				default:break;
				case AudioConstant.WAV_FORMAT:
					sDstFileName = sSrcFileName.substring(0, sSrcFileName.length()-4) + ".wav";
					break;
				case AudioConstant.MP3_FORMAT:
					sDstFileName = sSrcFileName.substring(0, sSrcFileName.length()-4) + ".mp3";
					break;
				case AudioConstant.OGG_FORMAT:
					sDstFileName = sSrcFileName.substring(0, sSrcFileName.length()-4) + ".ogg";
					break;
			}
				
			// The stream parameters are copied now, because myAudioInstance is set to null before
			// the conversion starts.
			int iFrequency = myAudioInstance.getFrequency();
			int iAudioEncoding = myAudioInstance.getAudioEncoding();
			int iChannelConfiguration = myAudioInstance.getChannelConfiguration();

    		// Snapshot of the backlog, used below as the 100 % base for progress.
    		int iTotal = myAudioInstance.audioBufferQueue.size();

	    	iFinalizeProgress = 0;
   			// Loop every 200 ms while the encoder thread lives: broadcast the current progress,
   			// then either stop the encoder once the queue is empty or recompute progress.
   			while(thBufferEncode != null && thBufferEncode.isAlive())
			{
				try
	            {
					Thread.sleep(200);
	            }
	            catch (InterruptedException e)
	            {
	                e.printStackTrace();
	            }
    			synchronized (mutexCallback)
    			{
    				final int N = callbacks.beginBroadcast();
    		        for (int i=0; i<N; i++)
    		        {
    		            try
    					{
    						callbacks.getBroadcastItem(i).finalizeProgress(iFinalizeProgress);
    					}
    					catch (RemoteException e)
    					{
    					}
    		        }
    		        callbacks.finishBroadcast();
    			}

    			// Once the queue is empty, the state is set to done and the thread is interrupted
    			// so a wait in pop returns at once. Then up to 50 polls of 100 ms, 5 s in all,
    			// give it time to exit. Nulling thBufferEncode ends the outer loop.
    			if (myAudioInstance.audioBufferQueue.size() == 0)
    			{
    				// On attend que les autre thread soient tous terminé
    				myBufferEncode.setState(BufferEncode.STATE_DONE);
    				// Même avec un setState, il faut faire sérieusement remonter
    				// le thread car il peut bloquer sur un wait ?
    				thBufferEncode.interrupt();
			        for (int i=0; thBufferEncode != null && thBufferEncode.isAlive() && i<50; i++)
			        {
			            try
			            {
			                Thread.sleep(100);
			            }
			            catch (InterruptedException e)
			            {
			                e.printStackTrace();
			            }
			        }
			        thBufferEncode = null;
    			}
    			else
    			{
    				if (iTotal != 0)
    				{
	    				// Progress from the items left. Example: iTotal 200 with 50 left gives 100
	    				// - 5000/200 = 75. It is clamped to 1..99, so a queue that grew past
	    				// iTotal shows 1, and 100 is kept for completion.
	    				iFinalizeProgress = Math.min(Math.max(100 - (myAudioInstance.audioBufferQueue.size() * 100) / iTotal, 1), 99);
    				}
    				else
    				{
    					// A zero snapshot cannot serve as a divisor, so 99 is reported until the
    					// queue reads empty.
    					iFinalizeProgress = 99;
    				}
    			}
			}
   			// The encoder thread has been stopped, or was never started, before capture stops, so
   			// the native encoder is no longer fed when the run tail calls UnInit on it.
   			myBufferEncode = null;

			// Clearing the flag ends the capture loop, even while paused, because that loop
			// re-checks the flag after each 100 ms wait. The run tail then closes the file or the
			// encoder.
			myAudioInstance.setRecording(false);

	        // On attend que l'action soit terminée
	        while (thAudioInstance != null && thAudioInstance.isAlive())
	        {
	            try
	            {
	                Thread.sleep(100);
	            }
	            catch (InterruptedException e)
	            {
	                e.printStackTrace();
	            }
	        }
			
	        // On nullifie le thread de la lecture audio
	        thAudioInstance = null;
    		// Dropped only after the audio thread has exited. The notification that follows then
    		// shows "stopped".
    		myAudioInstance = null;

    		
    		showNotification();
			

			// Cleared before a conversion starts so that refreshWidget no longer shows the
			// finalizing state.
			bFinalize = false;

			// Pour les conversion automatique
			if (bConvertAtEnd)
			{
				// Cleared before startConvertFile, so the conversion's own run tail broadcasts
				// stopChanged and refreshes to WIDGET_STOP normally.
				bConvertAtEnd = false;
				startConvertFile(sSrcFileName, sDstFileName, iFrequency, iAudioEncoding, iChannelConfiguration, bDeleteConvert);
			}
		}
	}
	
	/*
	 * Buffer BlockingQueue
	 */
	class BlockingQueue
	{
	    /**
	     * Producer and consumer queue of byte buffers that spills to disk. pushQueue's monitor
	     * guards all three lists. push appends new buffers; pop serves popQueue first, then
	     * refills it from the oldest spill file, and reads pushQueue only when no file is pending.
	     * Because a spill always takes the whole of pushQueue, the order of buffers is kept.
	     */
	    private final LinkedList<byte[]> pushQueue = new LinkedList<byte[]>();
	    private final LinkedList<byte[]> popQueue = new LinkedList<byte[]>();
	    /**
	     * Paths of spill files, oldest first. Each file holds one serialized LinkedList of
	     * buffers.
	     */
	    private final LinkedList<String> fileQueue = new LinkedList<String>();
	    
	    /**
	     * size counts buffers in memory and on disk together; push adds one and pop removes one.
	     * fIndex numbers the spill files. maxSize is 300 until setBufferSize replaces it.
	     */
	    int size = 0;
	    int fIndex = 0;
	    int maxSize = 300;
	    
		/**
		 * Called by the capture thread. When pushQueue already holds more than maxSize buffers,
		 * the whole list is written to a temporary file and cleared before the new buffer is
		 * added.
		 */
		public void push(byte[] o)
	    {
	        synchronized (pushQueue)
	        {
	        	// Trop de tampons en memoire : on les vide dans un fichier temporaire
	        	if (pushQueue.size() > maxSize)
	        	{
	        		// Spill file name: "audio" plus fIndex plus ".tmp" in the configured folder.
	        		// For example, folder "/sdcard/x" with fIndex 0 gives "/sdcard/x/audio0.tmp";
	        		// a trailing slash is added when missing.
	        		String strName = null;
	        		try
	        		{
	        	    	SharedPreferences settings = getSharedPreferences(getString(R.string.preference_file), MODE_PRIVATE);
	        			strName = settings.getString(AudioConstant.PARAM_FOLDER, Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "RecForge/");
	        			if (!strName.endsWith("/"))
	        				strName = strName + "/";
	    	    		strName = String.format("%saudio%d.tmp",strName, fIndex);
	        			FileOutputStream file = new FileOutputStream(strName);
	        			try
	        			{
	        				ObjectOutputStream output = new ObjectOutputStream(file);
	        				output.writeObject(pushQueue);
	        				output.close();
	        			}
	        			finally
	        			{
	        				file.close();
	        			}
	    	    		// The file is queued and the list cleared only after both streams closed
	    	    		// without error. On an IOException the partial file is removed, the
	    	    		// buffers stay in memory, and the next push tries again.
	    	    		fileQueue.add(strName);
	        			fIndex++;
	        			pushQueue.clear();
		        	}
	        		catch(IOException e)
	        		{
	        			// the buffers stay in memory
	        			new File(strName).delete();
	        		}
	        	}
	            // The buffer is always added, whether the spill worked or not. notify wakes a pop
	            // waiting on the same monitor.
	            pushQueue.add(o);
	            size++;
	            pushQueue.notify();
	        }
	    }
	    
	    /**
	     * Called by BufferEncode. It blocks in 100 ms waits only when all three sources are empty.
	     * An interrupt from FinalizeRecord surfaces as InterruptedException from wait.
	     */
	    @SuppressWarnings("unchecked")
		public byte[] pop() throws InterruptedException
	    {
	        synchronized (pushQueue)
	        {
	            // Loaded spill buffers are served before anything in pushQueue, because they are
	            // older.
	            if (popQueue.isEmpty())
	            {
	            	if (fileQueue.isEmpty())
	            	{
		                // The timed wait also gives up the monitor, so push can add while pop
		                // waits.
		                while (pushQueue.isEmpty())
		                {
		                    pushQueue.wait(100);
		                }
		                size--;
		                return pushQueue.removeFirst();
	            	}
	            	else
	            	{
	            		// The file is removed from the queue first and deleted after loading, so
	            		// each spill file is read once.
	            		String strName = fileQueue.removeFirst();
	            		try
						{
	        				ObjectInputStream input = openBufferInput(strName);
	        				try
	        				{
	        					// Deserialization goes through openBufferInput, which only
	        					// resolves the two expected classes.
	        					Object o = input.readObject();
	        					LinkedList<byte[]> p = (LinkedList<byte[]>)o;
	        					while (!p.isEmpty())
	        					{
	        						popQueue.add(p.removeFirst());
	        					}
	        				}
	        				catch (ClassNotFoundException e)
	        				{
	        					e.printStackTrace();
	        				}
	        				finally
	        				{
	        					input.close();
	        				}
						}
						catch(IOException e)
						{
						}
	            		new File(strName).delete();
	            	}
	            }
	            size--;
	            // Serves the oldest loaded buffer. size drops by one on this path as on the direct
	            // path above.
	            return popQueue.removeFirst();
	        }
	    }
	    
	    /**
	     * resolveClass is called for each class named in the stream. Only java.util.LinkedList and
	     * byte arrays are allowed; anything else raises InvalidClassException, an IOException that
	     * pop catches.
	     */
	    private ObjectInputStream openBufferInput(String strName) throws IOException
	    {
	    	return new ObjectInputStream(new FileInputStream(strName))
	    	{
	    		@Override
	    		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
	    		{
	    			String name = desc.getName();
	    			if (!"java.util.LinkedList".equals(name) && !"[B".equals(name))
	    			{
	    				throw new InvalidClassException(name, "Unexpected class in buffer file");
	    			}
	    			return super.resolveClass(desc);
	    		}
	    	};
	    }

	    /**
	     * Total count across memory and spill files. FinalizeRecord reads it to compute progress.
	     */
	    public int size()
	    {
	    	return size;
	    }

	    public void setBufferSize(int bufferSize)
	    {
	        // About 2,000,000 bytes of buffers kept in memory before spilling. For example, a
	        // 4096-byte buffer gives 2000000 / 4096 = 488 buffers. run calls this only after
	        // forcing the size above 1.
	        this.maxSize = 2000000 / bufferSize;
	    }
	}
	
	/*
	 * Buffer Encode Thread
	 */
	class BufferEncode implements Runnable
	{
	    /** Constant for {@link #mState} indicating we are in the STOP state. */
	    static final int STATE_DONE = 0;

	    /** Constant for {@link #mState} indicating we are in the RUNNING state. */
	    static final int STATE_RUNNING = 1;

	    /**
	     * STATE_RUNNING while encoding. FinalizeRecord sets STATE_DONE once the queue is empty.
	     */
	    int mState;

	    public void setState(int state)
		{
			mState = state;
		}
  

		// Encode les tampons en attente
		public void run()
		{
			// Runs at the platform's urgent-audio priority so encoding keeps pace with capture.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

			mState = STATE_RUNNING;
			
			byte[] tempBuffer2;
			
	        // The loop also ends if the instance goes null. An interrupted pop falls to continue,
	        // re-checks the state, and exits after FinalizeRecord's setState.
	        while (mState == STATE_RUNNING && myAudioInstance != null)
	        {
	        	try
				{
	            	// Blocks until a buffer is available or the thread is interrupted.
	            	tempBuffer2 = myAudioInstance.audioBufferQueue.pop();
	            }
	            catch (InterruptedException e)
	            {
	            	continue;
	            }
	            catch (Exception e)
				{
					e.printStackTrace();
					continue;
				}
	        		
	        	// WAV recordings write straight to the file in the capture loop and never push, so
	        	// for them this thread only waits in pop.
	        	switch (myAudioInstance.file_format)
	        	{
	        		case AudioConstant.WAV_FORMAT:
	        		{
	        			break;	
	        		}
	        		case AudioConstant.MP3_FORMAT:
	        		{
	        			// The native encoder receives buffers in the order they were captured.
	        			if (tempBuffer2 != null)
	    					myAudioInstance.mp3Lame.StoreDataEncoder(tempBuffer2);
	        			break;
	        		}
	        		case AudioConstant.OGG_FORMAT:
	        		{
	        			if (tempBuffer2 != null)
	    					myAudioInstance.oggVorbisLib.StoreDataEncoder(tempBuffer2);
	        			break;
	        		}
	        	}
				try
				{
					// A 20 ms pause between buffers. An interrupt here is swallowed, and the loop
					// condition then sees STATE_DONE.
					Thread.sleep(20);
				}
				catch (InterruptedException e)
				{
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
	        }

		}
	}
	
	/**
	 * ReadAudioFile Thread
	 */
	public class AudioInstance implements Runnable
	{
		/**
		 * Intervalle de temps pour le GC (millisecondes)
		 */
		private static final int REFRESH_GC = 5000;

        
        /**
         * Reports an error and waits until the current operation is stopped.
         */
        public void waitError(int error, String libError)
        {
        	// Only the first error is kept until resetIsInError. It sets progress to 100, stores
        	// the code and message, broadcasts finalizeProgress and isInError, refreshes the
        	// widget, then polls every 100 ms until the playing, recording and converting flags
        	// are all false. On the audio thread this stalls the operation until a client stops
        	// it; before any mode flag is set it returns at once.
        	if (!bIsInError)
        	{
        		// 100 tells clients polling finalize progress that nothing more will happen.
        		iFinalizeProgress = 100;
    			iError = error;
    			sLibError = libError;
    			bIsInError = true;
    			
    			synchronized (mutexCallback)
    			{
    				final int N = callbacks.beginBroadcast();
    		        for (int i=0; i<N; i++)
    		        {
    		            try
    					{
    						callbacks.getBroadcastItem(i).finalizeProgress(iFinalizeProgress);
    						callbacks.getBroadcastItem(i).isInError();
    					}
    					catch (RemoteException e)
    					{
    					}
    		        }
    		        callbacks.finishBroadcast();
    			}

    			// The widget reads the state when the handler runs this, not now.
    			refreshWidget(WIDGET_ERROR);
                // Attente que l'opération soit arrêtée
            	while(isPlaying || isRecording || isConverting)
            	{
            		// The timed wait on mutex wakes early when a set* method notifies. An
            		// interrupt is turned into an IllegalStateException.
            		synchronized (mutex)
            		{
            			try
            			{
            				mutex.wait(100);
            			}
            			catch (InterruptedException e)
            			{
            				throw new IllegalStateException("Wait() interrupted!", e);
            			}
            		}
            	}
        	}
        }

	    
	    /**
	     * AudioInstance holds one operation's settings, files, native coders and state flags. The
	     * flags are volatile because control threads write them while the audio thread reads them
	     * in its loops. Setters change them under mutex and notify, which wakes run both from its
	     * initial wait and from its pause waits.
	     */
	    private AudioTrack playInstance;
	    private AudioRecord recordInstance;
		/**
		 * At most one of recording, playing and converting is set by the start methods.
		 * isRecordingAtEnd selects appending; isDecoderRunning gates seeks.
		 */
		private volatile boolean isRecording;
		private volatile boolean isRecordingAtEnd;
		private volatile boolean isPlaying;
		private volatile boolean isDecoderRunning;
		private volatile boolean isConverting;
		private volatile boolean isPaused;
        /** 
         * Input stream
         */
        private RandomAccessFile rafIn;

        /** 
         * Output stream
         */
        private RandomAccessFile rafOut;

        /**
         * MP3 encoder / decoder
         */
        public NativeLibLame mp3Lame;
        
        /**
         * Ogg Vorbis encoder / decoder
         */
        public NativeLibOggVorbis oggVorbisLib;

		/**
		 * Defaults come from the constructor: 8000 Hz, mono, 16-bit PCM, microphone.
		 */
		private int audioEncoding;
        private int audioSource;
		private int frequency;
		private int channelConfiguration;
        /**
         * Set from the extension by setFileName and setFileNameConvert. An extension other than
         * .mp3, .wav or .ogg leaves 0, and no format case in run matches it.
         */
        public int file_format;
        public int file_format_Convert;
        
        /**
         * Deletion flags for conversions. bDeleteConvertedFile is the caller's request;
         * bConfirmDeleteConvertedFile is set only by eof; bDeleteFile is set by setConvertParams
         * and cleared by eof.
         */
        public boolean bDeleteConvertedFile;
        public boolean bConfirmDeleteConvertedFile;
        public boolean bDeleteFile;
        
        /**
         * Last buffer, need a displayer
         */
        private byte[] audioBuffer = null;
        
        /*
         * Buffer
         */
        public BlockingQueue audioBufferQueue = new BlockingQueue();

        /**
         * Buffer size
         */
        public int bufferSize = 0;

        /*
         * Ouput file
         */
        private File fileName;
        /**
         * Source of a conversion; fileName is then the destination.
         */
        private File fileNameConvert;

        /**
         * Keeps the CPU running while streaming
         */
        private PowerManager.WakeLock wakeLock = null;

        /*
         * Mutex for synchronization of start
         */
        private final Object mutex = new Object();
        /**
         * Guards db between the audio thread, which writes it once per buffer, and the client
         * threads that read it.
         */
        private final Object mutexDb = new Object();
        
        /**
         * Cheap sound file
         */
        private CheapSoundFile  mSoundFile_ = null;

        /*
         * Calculated db
         */
        private float db;
        
        /**
		 * Total playing ms size
		 */
		private long lTotalPlayingMsSize;

        /**
         * Device id, or "####" if it cannot be read. It is passed with the version string to
         * AudioConstant.isLiteVersion.
         */
        private String uid;
        
        /*
         * Reading by threads
         */
        private long nbDone = 0;
        
        // GC TIMER !!!
        private Runnable mCbGCTimer = new Runnable()
        {
        	// Runs on the service handler every 5 s while a run is active. If free memory fell
        	// more than 25,000 bytes since the last collection, for example from 3,000,000 to
        	// 2,970,000, it forces a collection and takes a new baseline.
        	private Runtime r = Runtime.getRuntime();
        	private long lastGc = r.freeMemory();
            public void run()
            {
            	// On lance le GC si on a perdu 25ko de mémoire
            	long newGc = r.freeMemory();
            	if (lastGc - newGc > 1000 * 25)
            	{
        			r.gc();
        			System.gc();
        			System.runFinalization();
        			lastGc = r.freeMemory();
            	}
            	// Reschedules itself; run removes it at start and at each exit.
            	handler.postDelayed(mCbGCTimer, REFRESH_GC);
            }
        };
	    
        /**
    	 * For check when the light version have reached limitations
    	 */
    	private volatile long lastSentLightVersionLimitation = 0;
        
        /**
         * Also resets the service-wide error, EOF, convert-at-end and finalize flags, so building
         * a new instance clears any error latched by the previous operation.
         */
        public AudioInstance()
		{
			super();
			/*
			 * Initialisation des valeurs par défaut
			 */
			audioBuffer = null;
			// Defaults apply until the start method's setters replace them.
			setChannelConfiguration(AudioFormat.CHANNEL_CONFIGURATION_MONO);
			setAudioEncoding(AudioFormat.ENCODING_PCM_16BIT);
			setAudioSource(MediaRecorder.AudioSource.MIC);
			setFrequency(8000);
			isPaused = false;
			lastSentLightVersionLimitation = 0;
			mSoundFile_ = null;
			
			
	        // Get the wakelock in order to be sure the CPU will not go of
	        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
	        // A partial wake lock keeps the CPU running with the screen off. It is acquired when a
	        // mode loop starts and on resume, and released on pause and when the loop ends.
	        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AudioInstance wakelock");

	        // A failure to read the id is replaced by a fixed placeholder, so the light-version
	        // check still gets a value.
	        try
	        {
            	TelephonyManager tManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    			uid = tManager.getDeviceId();
	        }
	        catch(Exception e)
	        {
	        	uid = "####";
	        }
	        
	        bIsInError = false;
	        iError = -1;
			bIsEof = false;
			bConvertAtEnd = false;
			bFinalize = false;
			bDeleteConvertedFile = false;
			bConfirmDeleteConvertedFile = false;
			bDeleteFile = false;
		}

		/**
		 * The run parks until a mode flag or the error latch is set, raises its priority, then
		 * runs the recording, playing or converting block, and finally broadcasts the stop, resets
		 * the error and cancels the GC timer.
		 */
		public void run()
        {
			// Initialise le timer GC
            handler.removeCallbacks(mCbGCTimer);
            handler.postDelayed(mCbGCTimer, REFRESH_GC);
        	
    		// -1 marks that no finalize progress has been reported for this run.
    		iFinalizeProgress = -1;
			isPaused = false;
			synchronized (mutex)
			{
				// An untimed wait that relies on the setter's notify. Start methods set a flag
				// even on their error path, so the thread wakes there too.
				while (!isPlaying && !isRecording && !isConverting && !bIsInError)
				{
					try
					{
						mutex.wait();
					}
					catch (InterruptedException e)
					{
						throw new IllegalStateException("Wait() interrupted!", e);
					}
				}
			}
			
			// Raised after waking, so the parked thread does not hold an audio priority while
			// idle.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			
		    // A null file name skips every block, including the final reset and broadcast.
		    if (fileName != null)
		    {		
		    	
				int iRet=0;
				// nbDone counts bytes processed. getEllapsedTime derives time from it and the
				// stream parameters, and setPlayingPosition treats it as the current read offset.
				nbDone = 0;
		
				// Recording: check the settings, size the buffer, create the AudioRecord, set up
				// the writer or encoder for the format, then loop reading into it.
				if (isRecording)
				{
					/*
					 * Check configuration
					 */
					if (!AudioConstant.isSettingsOk(getFrequency(), getChannelConfiguration(), getAudioEncoding()))
					{
						// If the requested settings are rejected, the saved preferences are used
						// instead; if no working settings were ever found, it reports an error.
						if (!AudioConstant.isMinGoodSettingsFound(getSharedPreferences(getString(R.string.preference_file), MODE_PRIVATE)))
						{
							waitError(AudioConstant.ERROR_NOTMINGOODSETTINGSFOUND, "");
						}
						else
						{
							SharedPreferences settings = getSharedPreferences(getString(R.string.preference_file), MODE_PRIVATE);
							setFrequency(settings.getInt(AudioConstant.PARAM_FREQUENCE, AudioConstant.PARAM_DEFAULT_FREQUENCE));
							setChannelConfiguration(settings.getInt(AudioConstant.PARAM_CONFIGURATION, AudioConstant.PARAM_DEFAULT_CONFIGURATION));
							setAudioEncoding(settings.getInt(AudioConstant.PARAM_FORMAT, AudioConstant.PARAM_DEFAULT_FORMAT));
						}
					}

					if (isRecordingAtEnd)
					{
						// Avance l'enregistrement pour que le début soit le plus proche possible de la fin
						nbDone = getBytesFromTime(lTotalPlayingMsSize);
						// In append mode nbDone starts at the existing file's length in bytes, so
						// elapsed time continues from it. The light-limit baseline moves with it,
						// so audio already on disk does not count toward the limit.
						lastSentLightVersionLimitation = getEllapsedTime();
					}

					/*
					 * Buffer creation
					 */
					bufferSize = AudioRecord.getMinBufferSize(getFrequency(), getChannelConfiguration(), getAudioEncoding());
					// waitError here blocks until a stop clears the recording flag. The fallback
					// size of 10 only lets the remaining setup run through to cleanup.
					if (bufferSize <= 1)
					{
						waitError(AudioConstant.ERROR_RECORDGETMINBUFFERSIZE,"getMinBufferSize(" + getFrequency() + ", " + getChannelConfiguration() + ", " + getAudioEncoding() + ") <= 1)");
						bufferSize = 10;
					}
					// The size is passed through AudioConstant.nearestPowerOfTwo and checked again
					// with the same fallback.
					bufferSize = AudioConstant.nearestPowerOfTwo(bufferSize);
					if (bufferSize <= 1)
					{
						waitError(AudioConstant.ERROR_RECORDNEARESTPOWEROFTWO,"nearestPowerOfTwo(" + bufferSize + ") <= 1");
						bufferSize = 10;
					}
					// A constructor exception is reported, and recordInstance stays null; the
					// checks below handle that.
					try
					{
						recordInstance = new AudioRecord(getAudioSource(),
															getFrequency(),
															getChannelConfiguration(),
															getAudioEncoding(),
															bufferSize);
					}
					catch (Exception e)
					{
						waitError(AudioConstant.ERROR_RECORDINIT,e.getMessage());
						
					}
						
					/*
					 * Check if success initialized
					 */
				    int iCountTimeout = 500;
				    // Polls the AudioRecord state every 50 ms, for at most 500 ms (10 polls).
				    try
				    {
					    while (recordInstance != null && recordInstance.getState() != AudioRecord.STATE_INITIALIZED && iCountTimeout > 0)
					    {
							Thread.sleep(50);
							iCountTimeout-=50;
					    }
				    }
				    catch (InterruptedException e)
				    {
						e.printStackTrace();
				    }
				    // Either no object or no initialized state counts as failure.
				    if (recordInstance == null || recordInstance.getState() != AudioRecord.STATE_INITIALIZED)
				    {
				    	waitError(AudioConstant.ERROR_RECORDINITFAILED,"");
				    }
					
					// One reusable read buffer. The queue's spill threshold is set from the same
					// size on the next line.
					byte[] tempBuffer = new byte[bufferSize];
		        	/*
		        	 * File creation
		        	 */
					audioBufferQueue.setBufferSize(bufferSize);
					
					// No timeout to the CPU
			        if (wakeLock != null)
			        {
			        	try
			        	{
							if (!wakeLock.isHeld())
							{
								wakeLock.acquire();
							}
			        	}
				        catch(Exception e)
				        {
				        	e.printStackTrace();
				        }
			        }
			        
		        	// Per-format output setup. WAV opens the file directly, writing a 44-byte
		        	// header with zero sizes that the run tail fills in. MP3 and Ogg create native
		        	// encoders that write to the file themselves.
		        	switch (file_format)
		        	{
		        		case AudioConstant.WAV_FORMAT:
		        		{
		        			try
		        			{
			        			// "rw" opens without truncating an existing file. In append mode
			        			// the pointer moves to its end so new samples follow the old ones.
			        			rafOut = new RandomAccessFile(fileName, "rw");

			        			if (isRecordingAtEnd)
			        			{
			        				// Place le pointeur à la fin, amélioration pour le fichiers wav qui peuvent etre très gros
			        				rafOut.seek(rafOut.length());
			        			}
		        			}
		        			catch (IOException e)
		        			{
		            			waitError(AudioConstant.ERROR_RECORDATENDFILE, e.getMessage());
		        			}
		        			catch (Exception e)
		        			{
		            			waitError(AudioConstant.ERROR_RECORDATENDFILE, "Exception = " + e.getMessage());
		        			}

		        			// Only a fresh recording writes a header; appending keeps the existing
		        			// one and its offsets.
		        			if (!isRecordingAtEnd)
		        			{
			        			/** 
			        			 * id RIFF rifftype fmt fmtSize fmtTag nChannels samplesPerSecond bytesPerSecond nBlockAlign nBitsPerSample dataChunkId
			        			 */
			                    try
				        		{
				        			/*
				        			 * Riff     : RIFF
				        			 * Taille   : a completer
				        			 * Riff type: WAVE
				        			 * data id  : data
				        			 * data chunk size: 0 by default
				        			 * Wave Header
				        			 * format tag : 0x01 = WAV
				        			 * channels : 1 mono, 2 stereo
				        			 * sample per second
				        			 * bytes per second
				        			 * bit per sample
				        			 */
			        				rafOut.writeBytes("RIFF"); 
			        				// Placeholder RIFF size, patched at close once the file length
			        				// is known.
			        				rafOut.write(AudioConstant.intToByte4(0));   // total sound wav size
			        				rafOut.writeBytes("WAVE");  
			        				
			        				/* Wave header : 
			        				 * (4 bytes) Sound format = 16
			        				 * (2 bytes) PCM a 1
			        				 * (2 bytes) channels 2 max
			        				 * (4 bytes) Frequency 
			        				 * (4 bytes) =SampleRate * NumChannels * BitsPerSample/8
			        				 * (2 bytes) = NumChannels * BitsPerSample/8
			        				 * (2 bytes) =16
			        				 */
			        				rafOut.writeBytes("fmt "); 
			        				// fmt chunk of 16 bytes with format tag 1. For 44100 Hz stereo
			        				// 16-bit, the byte rate is 44100*16/8*2 = 176400, the block
			        				// align 2*2 = 4 and the bit depth 16.
			        				rafOut.write(AudioConstant.intToByte4(0x10));
			        				rafOut.write(AudioConstant.shortToByte2((short)1));
			        				rafOut.write(AudioConstant.shortToByte2((short)(getChannelConfiguration() == AudioFormat.CHANNEL_CONFIGURATION_MONO ? 1 : 2)));
			        				rafOut.write(AudioConstant.intToByte4(getFrequency()));
			        				rafOut.write(AudioConstant.intToByte4(getFrequency() * (getAudioEncoding() == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16) / 8 * (getChannelConfiguration() == AudioFormat.CHANNEL_CONFIGURATION_MONO ? 1 : 2)));
			        				rafOut.write(AudioConstant.shortToByte2((short)((getAudioEncoding() == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2) * (getChannelConfiguration() == AudioFormat.CHANNEL_CONFIGURATION_MONO ? 1 : 2))));
			        				rafOut.write(AudioConstant.shortToByte2((short)(getAudioEncoding() == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16)));
			        				
			        				// Placeholder data size. The header is 12 bytes of RIFF plus
			        				// 24 of fmt plus 8 of data header, 44 bytes in all, which is
			        				// why the size fields are patched at offsets 4 and 40.
			        				rafOut.writeBytes("data"); 
				         			rafOut.write(AudioConstant.intToByte4(0)); // total sample count in bytes 
				        		}
			                    catch (IOException e)
			        			{
			            			waitError(AudioConstant.ERROR_RECORDCREATEFILE, e.getMessage());
			        			}
			        			catch (Exception e)
			        			{
			            			waitError(AudioConstant.ERROR_RECORDCREATEFILE, "Exception = " + e.getMessage());
			        			}
		        			}
	        			    
		        			break;	
		        		}
		        		
		        		case AudioConstant.MP3_FORMAT:
		        		{
		        			// The encoder must exist before any buffer is pushed; BufferEncode
		        			// calls StoreDataEncoder on it.
		        			mp3Lame = new NativeLibLame();
		        			/*
		        			 * Fill initialize parameters with the fill input as
		        			 * Input configuration : frequency, pcm8/pcm16 and 1 for mono
		                     */
		                    switch (frequency)
		        			{
		        				// Each listed rate picks a mono or a stereo config array from
		        				// AudioConstant; the two tests are exclusive. A rate not listed,
		        				// or another channel value, leaves the encoder uninitialised.
		        				case 8000:
		        				{
		    			        	if (channelConfiguration == AudioFormat.CHANNEL_CONFIGURATION_MONO)
		    			        	{
		    							mp3Lame.InitLameEncoderWithConfig(fileName.getAbsolutePath(), AudioConstant.i8000Mono);
		    			        	}
		    	                    if (channelConfiguration == AudioFormat.CHANNEL_CONFIGURATION_STEREO)
		    	                    {
		    							mp3Lame.InitLameEncoderWithConfig(fileName.getAbsolutePath(), AudioConstant.i8000Stereo);
		    	                    }
			        				break;	
		        				}
		        				case 11025:
		        				{
		    			        	if (channelConfiguration == AudioFormat.CHANNEL_CONFIGURATION_MONO)
		    			        	{
		    							mp3Lame.InitLameEncoderWithConfig(fileName.getAbsolutePath(), AudioConstant.i11025Mono);
		    			        	}
		    	                    if (channelConfiguration == AudioFormat.CHANNEL_CONFIGURATION_STEREO)
		    	                    {
		    							mp3Lame.InitLameEncoderWithConfig(fileName.getAbsolutePath(), AudioConstant.i11025Stereo);
		    	                    }
		    	                    break;	
		        				}
		        				case 12000:
		        				{
		    			        	if (channelConfiguration == AudioFormat.CHANNEL_CONFIGURATION_MONO)
		    			        	{
		    							mp3Lame.InitLameEncoderWithConfig(fileName.getAbsolutePath(), AudioConstant.i12000Mono);
		    			        	}
		    	                    if (channelConfiguration == AudioFormat.CHANNEL_CONFIGURATION_STEREO)
		    	                    {
		    							mp3Lame.InitLameEncoderWithConfig(fileName.getAbsolutePath(), AudioConstant.i12000Stereo);
		    	                    }
			        				break;	
		        				}
		        				case 16000:
		        				{
		    			        	if (channelConfiguration == AudioFormat.CHANNEL_CONFIGURATION_MONO)
		    			        	{
		    							mp3Lame.InitLameEncoderWithConfig(fileName.getAbsolutePath(), AudioConstant.i16000Mono);
		    			        	}
		    	                    if (channelConfiguration == AudioFormat.CHANNEL_CONFIGURATION_STEREO)
		    	                    {
		    							mp3Lame.InitLameEncoderWithConfig(fileName.getAbsolutePath(), AudioConstant.i16000Stereo);
		    	                    }
			        				break;	
		        				}
		        				case 22050:
		        				{
		    			        	if (channelConfiguration == AudioFormat.CHANNEL_CONFIGURATION_MONO)
		    			        	{
		    							mp3Lame.InitLameEncoderWithConfig(fileName.getAbsolutePath(), AudioConstant.i22050Mono);
		    			        	}
		    	                    if (channelConfiguration == AudioFormat.CHANNEL_CONFIGURATION_STEREO)
		    	                    {
		    							mp3Lame.InitLameEncoderWithConfig(fileName.getAbsolutePath(), AudioConstant.i22050Stereo);
		    	                    }
			        				break;	
		        				}
		        				case 24000:
		        				{
		    			        	if (channelConfiguration == AudioFormat.CHANNEL_CONFIGURATION_MONO)
		    			        	{
		    							mp3Lame.InitLameEncoderWithConfig(fileName.getAbsolutePath(), AudioConstant.i24000Mono);
		    			        	}
		    	                    if (channelConfiguration == AudioFormat.CHANNEL_CONFIGURATION_STEREO)
		    	                    {
		    							mp3Lame.InitLameEncoderWithConfig(fileName.getAbsolutePath(), AudioConstant.i24000Stereo);
		    	                    }
			        				break;	
		        				}
		        				case 32000:
		        				{
		    			        	if (channelConfiguration == AudioFormat.CHANNEL_CONFIGURATION_MONO)
		    			        	{
		    							mp3Lame.InitLameEncoderWithConfig(fileName.getAbsolutePath(), AudioConstant.i32000Mono);
		    			        	}
		    	                    if (channelConfiguration == AudioFormat.CHANNEL_CONFIGURATION_STEREO)
		    	                    {
		    							mp3Lame.InitLameEncoderWithConfig(fileName.getAbsolutePath(), AudioConstant.i32000Stereo);
		    	                    }
			        				break;	
		        				}
		        				case 44100:
		        				{
		    			        	if (channelConfiguration == AudioFormat.CHANNEL_CONFIGURATION_MONO)
		    			        	{
		    							mp3Lame.InitLameEncoderWithConfig(fileName.getAbsolutePath(), AudioConstant.i44100Mono);
		    			        	}
		    	                    if (channelConfiguration == AudioFormat.CHANNEL_CONFIGURATION_STEREO)
		    	                    {
		    							mp3Lame.InitLameEncoderWithConfig(fileName.getAbsolutePath(), AudioConstant.i44100Stereo);
		    	                    }
			        				break;	
		        				}
		        				case 48000:
		        				{
		    			        	if (channelConfiguration == AudioFormat.CHANNEL_CONFIGURATION_MONO)
		    			        	{
		    							mp3Lame.InitLameEncoderWithConfig(fileName.getAbsolutePath(), AudioConstant.i48000Mono);
		    			        	}
		    	                    if (channelConfiguration == AudioFormat.CHANNEL_CONFIGURATION_STEREO)
		    	                    {
		    							mp3Lame.InitLameEncoderWithConfig(fileName.getAbsolutePath(), AudioConstant.i48000Stereo);
		    	                    }
			        				break;	
		        				}
		        			}

		        			break;	
		        		}

		        		case AudioConstant.OGG_FORMAT:
		        		{
		        			oggVorbisLib = new NativeLibOggVorbis();
		        			/*
		        			 * Fill initialize parameters with the fill input as
		        			 * Input configuration : frequency, channels and quality
		                     */
		    			    int iParam[] = new int[3];
		    			    // Parameter order: sample rate, channel count (1 for mono, else 2),
		    			    // then the third entry, passed as 10 for every Ogg recording here.
		    			    iParam[0] = frequency;
		                    iParam[1] = channelConfiguration == AudioFormat.CHANNEL_CONFIGURATION_MONO ? 1 : 2;
		                    iParam[2] = 10;
							oggVorbisLib.InitOggVorbisEncoderWithConfig(fileName.getAbsolutePath(), iParam);

		        			break;	
		        		}
		        	}
					
					try
					{
						// Capture starts only if the AudioRecord initialized; otherwise waitError
						// above is already holding the thread until stop.
						if (recordInstance != null && recordInstance.getState() == AudioRecord.STATE_INITIALIZED)
						{
				            recordInstance.startRecording();
						}
					}
				    catch (Exception e)
				    {
				    	waitError(AudioConstant.ERROR_RECORDSTART, e.getMessage());
				    }
			        // The loop runs until a stop clears the flag or an error is latched. Pausing
			        // is handled inside the loop, so the flag is seen within 100 ms even while
			        // paused.
			        while (isRecording && !bIsInError)
			        {
						synchronized (mutex)
						{
							if (isPaused)
							{
								try
								{
									// A timed wait on mutex; setPaused and setRecording notify it,
									// so resume and stop take effect at once.
									mutex.wait(100);
								}
								catch (InterruptedException e)
								{
									throw new IllegalStateException("Wait() interrupted!", e);
								}
								continue;
							}
						}
		        		
			        	try
						{
			        		// Reads up to one buffer. A negative error code is turned into an
			        		// IllegalStateException below, which ends the thread.
			        		iRet = recordInstance.read(tempBuffer, 0, bufferSize);
			            }
			            catch (Exception e)
						{
							waitError(AudioConstant.ERROR_RECORDREAD, e.getMessage());
						}
			            if (iRet == AudioRecord.ERROR_INVALID_OPERATION)
	                    {
	                        throw new IllegalStateException("read() returned AudioRecord.ERROR_INVALID_OPERATION");
	                    }
	                    else if (iRet == AudioRecord.ERROR_BAD_VALUE)
	                    {
	                        throw new IllegalStateException("read() returned AudioRecord.ERROR_BAD_VALUE");
	                    }
	                    // nbDone grows by the bytes actually read, which drives the elapsed time
	                    // and the light limit.
	                    nbDone += iRet;

	            		
						// WAV writes straight to disk. MP3, and every other format through
						// default, copies exactly iRet bytes into a new array, because tempBuffer
						// is reused on the next read, then pushes it for BufferEncode.
						switch (file_format)
			        	{
				        	case AudioConstant.WAV_FORMAT:
				        	{
				        		try
					        	{
				        			rafOut.write(tempBuffer, 0, iRet);
			            		}
			                    catch (IOException e)
			        			{
			            			waitError(AudioConstant.ERROR_RECORDWRITEFILE, e.getMessage());
			        			}
			        			catch (Exception e)
			        			{
			            			waitError(AudioConstant.ERROR_RECORDWRITEFILE, "Exception = " + e.getMessage());
			        			}
				        		break;
				        	}
			        		
				        	case AudioConstant.MP3_FORMAT:
				        	{
        						/*
        						 * Bufferise les données avant encodage
        						 */
				                byte[] d = new byte[iRet];
	                            for (int i = 0; i < iRet; i++)
	                                d[i] = tempBuffer[i];
				        		audioBufferQueue.push(d);
				        		break;
				        	}
			        		
				        	default:
				        	{
        						/*
        						 * Bufferise les données avant encodage
        						 */
				                byte[] d = new byte[iRet];
	                            for (int i = 0; i < iRet; i++)
	                                d[i] = tempBuffer[i];
				        		audioBufferQueue.push(d);
				        		break;
				        	}
			        	}
			        	
						// A trimmed copy is used for the level meter, for getBuffer readers and
						// for the virtual CheapSoundFile.
						audioBuffer = Arrays.copyOf(tempBuffer, iRet);
						setDb(computeDb());

						if (mSoundFile_ != null)
						{
							mSoundFile_.AddAudioVirtual(audioBuffer);
						}

						/*
						 * Check light limitation (180 seconds)
						 */
						if (file_format != 1 && AudioConstant.isLiteVersion(getString(R.string.version), uid))
						{
							// Light-version limit, for formats other than 1: once elapsed time
							// passes the baseline by more than 180000, the baseline moves, notice
							// id 1 is shown and the recording pauses. For example, at 180001 with
							// baseline 0 it triggers, and the next notice comes after 360001.
							if (getEllapsedTime() - lastSentLightVersionLimitation > 180000L)
							{
								lastSentLightVersionLimitation = getEllapsedTime();
		
								// Affiche un popup pour la version limit√©
								String lbl2 = String.format("Light version limitation of %d seconds reached.", 180);
								showNotification(R.drawable.donate, R.string.local_service_label, lbl2, 1);
								// This pauses from the audio thread; the user must resume, and the
								// loop waits in its pause branch until then.
								setPauseFile(true);
							}
						}
			        }

			        try
			        {
			            // stop runs only on an initialized recorder, but release runs on any
			            // recorder that was created.
			            if (recordInstance != null && recordInstance.getState() == AudioRecord.STATE_INITIALIZED)
			            {
				            recordInstance.stop();
			            }
						if (recordInstance != null)
						{
							recordInstance.release();
						}
			        }
			        catch (Exception e)
			        {
			        	waitError(AudioConstant.ERROR_RECORDCLOSE, e.getMessage());
			        }

					// WAV finish: close the writer, reopen the file and patch the two sizes. For a
					// 44-byte header plus 88200 bytes of data, the length 88244 gives 88236 at
					// offset 4 and 88200 at offset 40.
					switch (file_format)
		        	{
		        		case AudioConstant.WAV_FORMAT:
		        		{
	        				try
		        			{
				        		rafOut.close();
				        	}
		    				catch(IOException e)
		                    {
			                    waitError(AudioConstant.ERROR_RECORDCLOSE, e.getMessage());
		                    }
		                    catch(Exception e)
		        			{
		            			waitError(AudioConstant.ERROR_RECORDCLOSE, "Exception = " + e.getMessage());
		        			}

	        				// Il faut compléter le header
	        				// Ouvrir le fichier en lecture/ecriture et compléter le header
	        				// RIFF + (int)taille 8 + WAVE + fmt  + taille (16)
	        				// data + 4 + taille data
	                    	try
			                {
								RandomAccessFile file = new RandomAccessFile(fileName, "rw");
								// Ajoute la taille RIFF apres le RIFF
								file.seek(4);
								file.write(AudioConstant.intToByte4((int)(file.length()-8)));
								// Ajoute la taille des données au niveau du data
								file.seek(0);
								file.seek(40);
								file.write(AudioConstant.intToByte4((int)(file.length()-44)));
								file.close();
			                }
				            catch(IOException e)
				            {
			        			waitError(AudioConstant.ERROR_RECORDCLOSEFILE, e.getMessage());
				            }
				            catch(Exception e)
		        			{
		            			waitError(AudioConstant.ERROR_RECORDCLOSEFILE, "Exception = " + e.getMessage());
		        			}
		        			
	                    	
		        			break;	
		    			}
		        		
		    			case AudioConstant.MP3_FORMAT:
		        		{
		            		// FinalizeRecord drains the queue and stops BufferEncode before
		            		// clearing the recording flag, so the encoder is uninitialised only
		            		// after its last buffer.
		            		mp3Lame.UnInitLameEncoder();
		            		mp3Lame.Detach();
		            		
		        			break;	
		        		}
		    			
		        		case AudioConstant.OGG_FORMAT:
		        		{
		            		oggVorbisLib.UnInitOggVorbisEncoder();
		            		oggVorbisLib.Detach();
		        			break;	
		        		}
		        	}
					
			        // Released after the files are closed, so the CPU stays awake through the
			        // header patch and encoder shutdown.
			        if (wakeLock != null)
			        {
			        	try
			        	{
							if (wakeLock.isHeld())
							{
								wakeLock.release();
							}
			        	}
				        catch(Exception e)
				        {
				        	e.printStackTrace();
				        }
			        }
			        
		            // On s'assure que la lecture de CheapSoundFile soit bien arretée
		            if (mSoundFile_ != null) 
		            { 
		            	// Arret de demande lecture mSoundFile_
		            	if (mSoundFile_.getState() == 1) 
		            	{
		            		// Stop handshake with CheapSoundFile: when its state reads 1, it is
		            		// set to 2, then polled every 5 ms until it reads 0. Only then is the
		            		// listener detached and the object destroyed.
		            		mSoundFile_.setState(2);
		            		// On doit attendre que l'action soit terminée
		            		while (mSoundFile_.getState() != 0)
		            		{
		            			try
		        				{
		        					Thread.sleep(5);
		        				}
		        				catch (Exception e)
		        				{
		        					e.printStackTrace();
		        				}
		            		}
		            	} 
		            	
		            	// Désallocation de la trame
		            	mSoundFile_.setProgressListener(null);
		        		mSoundFile_.Destroy();
		        		mSoundFile_ = null; 
		            }
				}
				
				// Playback: size and create the AudioTrack, open the file or decoder, then loop
				// writing to the track and reading the next chunk.
				if (isPlaying)
				{
					// If the file is gone, the flag is cleared and the GC timer stopped, and the
					// run returns without the stop broadcast and without resetting errors.
					if (!fileName.exists())
					{
						isPlaying=false;
						handler.removeCallbacks(mCbGCTimer);
						return;
					}

					// Ouverture du fichier
					bufferSize = AudioTrack.getMinBufferSize(getFrequency(), getChannelConfiguration(), getAudioEncoding());
					if (bufferSize <= 1)
					{
						waitError(AudioConstant.ERROR_PLAYGETMINBUFFERSIZE, "getMinBufferSize(" + getFrequency() + ", " + getChannelConfiguration() + ", " + getAudioEncoding() + ") <= 1)");
						bufferSize = 10;
					}
					bufferSize = AudioConstant.nearestPowerOfTwo(bufferSize);
					if (bufferSize <= 1)
					{
						waitError(AudioConstant.ERROR_PLAYNEARESTPOWEROFTWO, "nearestPowerOfTwo(" + bufferSize + ") <= 1");
						bufferSize = 10;
					}
					try
					{
						// Stream mode: the track plays what write feeds it, one buffer per pass.
						playInstance = new AudioTrack(AudioManager.STREAM_MUSIC,
												getFrequency(),
												getChannelConfiguration(),
												getAudioEncoding(),
												bufferSize,
												AudioTrack.MODE_STREAM);
					}
					catch (Exception e)
					{
						waitError(AudioConstant.ERROR_PLAYINIT, e.getMessage());
					}
					/*
					 * Check if success initialized
					 */
				    int iCountTimeout = 500;
				    // Polls up to 500 ms, in 50 ms steps, for the track to initialize.
				    try
				    {
					    while (playInstance != null && playInstance.getState() != AudioTrack.STATE_INITIALIZED && iCountTimeout > 0)
					    {
							Thread.sleep(50);
							iCountTimeout-=50;
					    }
				    }
				    catch (InterruptedException e)
				    {
						e.printStackTrace();
				    }
				    if (playInstance == null || playInstance.getState() != AudioTrack.STATE_INITIALIZED)
				    {
				    	waitError(AudioConstant.ERROR_PLAYINITFAILED, "");
				    }
				    
					// Reusable chunk buffer. It starts zero-filled, so the first write sends
					// silence before the first read fills it.
					byte[] tempBuffer = new byte[bufferSize];
		        	/*
		        	 * File creation
		        	 */
					audioBufferQueue.setBufferSize(bufferSize);
					
					// Set before the decoders are created. setPlayingPosition tests it before
					// seeking MP3 or Ogg.
					isDecoderRunning = true;

					// No timeout to the CPU
			        if (wakeLock != null)
			        {
			        	try
			        	{
							if (!wakeLock.isHeld())
							{
								wakeLock.acquire();
							}
			        	}
				        catch(Exception e)
				        {
				        	e.printStackTrace();
				        }
			        }
			        
		        	// WAV: the data offset is found from the fmt chunk size stored at offset 16.
		        	// The extra bytes beyond 16 shift the data header. For example, a fmt size of
		        	// 18 gives extra 2, so 4 bytes are read at 42 and 46 header bytes are skipped.
		        	switch (file_format)
		        	{
		        		case AudioConstant.WAV_FORMAT:
		        		{
		        			/*
		        			 * Buffer creation
		        			 */
		        			try
		        			{
		        				rafIn = new RandomAccessFile(fileName, "r");
		        			}
		        			catch (IOException e)
		        			{
		            			waitError(AudioConstant.ERROR_PLAYREADFILE, e.getMessage());
		        			}
		        			catch (Exception e)
		        			{
		            			waitError(AudioConstant.ERROR_PLAYREADFILE, "Exception = " + e.getMessage());
		        			}
					
		            		long iHeaderSize = 0;
		        			try
		        			{
		        				RandomAccessFile f = new RandomAccessFile(fileName, "r"); 
		        		        f.seek(0);
		        		      
		        		        f.seek(16);
		        		    	byte b[] = new byte[4];
		        		    	f.read(b, 0, b.length);	      

		        		        // Info des données
		        		        //data chunk size 4
		        		        int sizeExtraFormatByte = AudioConstant.getByteToInt(b)-16;
		        		        // A fmt size under 16 is treated as 16, so the skip never drops
		        		        // below the 44-byte layout.
		        		        if (sizeExtraFormatByte<0)
		        		        	sizeExtraFormatByte = 0;
		        		        // Sauter extra éventuel
		        		        f.seek(0);
		        		        f.seek(40+sizeExtraFormatByte);
						    	b = new byte[4];
						    	f.read(b, 0, b.length);	

		        		        // After reading the 4-byte data size, the pointer sits at the
		        		        // first sample; that position is the header length to skip.
		        		        iHeaderSize = f.getFilePointer();
		                          
		        		        f.close();
		        			}
		        			catch (IOException e)
		        			{
		            			waitError(AudioConstant.ERROR_PLAYREADFILEHEADER, e.getMessage());
		        			}
		        			catch (Exception e)
		        			{
		            			waitError(AudioConstant.ERROR_PLAYREADFILEHEADER, "Exception = " + e.getMessage());
		        			}
		        			
		        			
			                try
			                {
				                // rafIn is a separate handle opened at 0, so skipping the header
				                // length positions it on the first sample.
				                rafIn.skipBytes((int)iHeaderSize);
	                        }
	                        catch (Exception e)
	                        {
	                            e.printStackTrace();
	                        }
		        		}
		        		break;		        		

		        		
		        		case AudioConstant.MP3_FORMAT:
		        		{
		        			// Decoder variants read the file by path and return decoded chunks of
		        			// a requested size.
		        			mp3Lame = new NativeLibLame();
			        		mp3Lame.InitLameDecoder(fileName.getAbsolutePath());
			        		break;		        		
		        		}
		        		
		        		case AudioConstant.OGG_FORMAT:
		        		{
		        			oggVorbisLib = new NativeLibOggVorbis();
			        		oggVorbisLib.InitOggVorbisDecoder(fileName.getAbsolutePath());
		        			break;	
		        		}
		        	}
					
					try
					{
						if (playInstance != null && playInstance.getState() == AudioTrack.STATE_INITIALIZED)
						{
							playInstance.play();
						}
					}
					catch (Exception e)
					{
						waitError(AudioConstant.ERROR_PLAYSTART, e.getMessage());
					}
					// Cleared before the loop so that playback runs. After eof() sets it, the loop
					// idles in 100 ms waits until the posted stopFile clears the playing flag.
					bIsEof = false;
			        while (isPlaying && !bIsInError)
			        {
						synchronized (mutex)
						{
							if (isPaused || bIsEof)
							{
								try
								{
									mutex.wait(100);
								}
								catch (InterruptedException e)
								{
									throw new IllegalStateException("Wait() interrupted!", e);
								}
								continue;
							}
						}
		        		
			        	try
						{
			        		// Each pass writes the chunk from the previous pass, then reads the
			        		// next one. nbDone grows by the bytes the track accepted, so elapsed
			        		// time follows what was sent to the track.
			        		iRet = playInstance.write(tempBuffer, 0, bufferSize);
			            }
			            catch (Exception e)
						{
							waitError(AudioConstant.ERROR_PLAYREAD, e.getMessage());
						}
	                    if (iRet == AudioTrack.ERROR_INVALID_OPERATION)
	                    {
	                        throw new IllegalStateException("read() returned AudioTrack.ERROR_INVALID_OPERATION");
	                    }
	                    else if (iRet == AudioTrack.ERROR_BAD_VALUE)
	                    {
	                        throw new IllegalStateException("read() returned AudioRecord.ERROR_BAD_VALUE");
	                    }
	                    else if (iRet == AudioTrack.ERROR_INVALID_OPERATION)
	                    {
	                        throw new IllegalStateException("read() returned AudioRecord.ERROR_INVALID_OPERATION");
	                    }
	                    nbDone += iRet;
			        	
			        	int iLectureRet = 0;

						switch (file_format)
			        	{
			        		case AudioConstant.WAV_FORMAT:
			        		{
			        			try
			        			{
				        			// A short read leaves the rest of tempBuffer as before. -1
				        			// marks the end of the data and calls eof.
				        			iLectureRet = rafIn.read(tempBuffer, 0, bufferSize);
							                 
				        			if (iLectureRet == -1)
				        			{
				        				// Notifie la données est finie
				        				eof();
				        			}
	                            }
	                            catch (Exception e)
	                            {
	                                e.printStackTrace();
	                            }
			        			break;
		        			}
			        		
			        		case AudioConstant.MP3_FORMAT:
			        		{
			                    // The decoded array is copied over the full bufferSize; DecodeEof
			                    // returning nonzero means the decoder has reached the end.
			                    byte[] d = mp3Lame.Decode(bufferSize);
			                    for (int i = 0; i < bufferSize; i++)
			                        tempBuffer[i] = d[i];

			                    iLectureRet = mp3Lame.DecodeEof();
								if (iLectureRet != 0)
								{
									// Notifie la données est finie
									eof();						
								}
								break;
			        		}
			        		
			        		case AudioConstant.OGG_FORMAT:
			        		{
			                    byte[] d = oggVorbisLib.Decode(bufferSize);
			                    for (int i = 0; i < bufferSize; i++)
			                        tempBuffer[i] = d[i];

			                    iLectureRet = oggVorbisLib.DecodeEof();
								if (iLectureRet != 0)
								{
									// Notifie la données est finie
									eof();						
								}
								break;
			        		}
			        	}
			        	
						// Shares tempBuffer without copying; getBuffer readers see it change on
						// the next pass.
						audioBuffer = tempBuffer;
						// The level is computed from the chunk about to be written on the next
						// pass.
						setDb(computeDb());
						
						/*
						 * Check light limitation for ogg and mp3 (180 seconds)
						 */
						if (file_format != 1 && AudioConstant.isLiteVersion(getString(R.string.version), uid))
						{
							if (getEllapsedTime() - lastSentLightVersionLimitation > 180000L)
							{
								lastSentLightVersionLimitation = getEllapsedTime();
		
								// Affiche un popup pour la version limit√©
								String lbl2 = String.format("Light version limitation of %d seconds reached.", 180);
								showNotification(R.drawable.donate, R.string.local_service_label, lbl2, 1);
								setPauseFile(true);
							}
						}
			        }

			        // flush drops samples not yet played before stop, so playback halts at once.
			        // release runs on any track that was created.
			        try
			        {
			            if (playInstance != null && playInstance.getState() == AudioTrack.STATE_INITIALIZED)
			            {
				            playInstance.flush();
				            playInstance.stop();
			            }
			            if (playInstance != null)
			            {
			            	playInstance.release();
			            }
			        }
			        catch (Exception e)
			        {
			        	waitError(AudioConstant.ERROR_PLAYCLOSE, e.getMessage());
			        }

			        switch (file_format)
			        	{
			        		case AudioConstant.WAV_FORMAT:
			        		{
				        		try
				        		{
					        		rafIn.close();
				        		}
				        		catch(IOException e)
				        		{
				        			waitError(AudioConstant.ERROR_PLAYCLOSEFILE, e.getMessage());
				        		}
				        		catch(Exception e)
				        		{
				        			waitError(AudioConstant.ERROR_PLAYCLOSEFILE, "Exception = " + e.getMessage());
				        		}
      			    			break;	
			        		}
			        		
			        		case AudioConstant.MP3_FORMAT:
			        		{
				        		mp3Lame.UnInitLameDecoder();
				        		mp3Lame.Detach();
				        		break;	
			        		}
			        		
			        		case AudioConstant.OGG_FORMAT:
			        		{
				        		oggVorbisLib.UnInitOggVorbisDecoder();
				        		oggVorbisLib.Detach();
			        			break;	
			        		}
			        	}

						// Cleared after the decoders are freed, so later seeks skip the MP3 and
						// Ogg branches.
						isDecoderRunning = false;

					// timeout to the CPU
			        if (wakeLock != null)
			        {
			        	try
			        	{
							if (wakeLock.isHeld())
							{
								wakeLock.release();
							}
			        	}
				        catch(Exception e)
				        {
				        	e.printStackTrace();
				        }
			        }

		            // On s'assure que la lecture de CheapSoundFile soit bien arretée
		            if (mSoundFile_ != null) 
		            { 
		            	// Arret de demande lecture mSoundFile_
		            	if (mSoundFile_.getState() == 1) 
		            	{
		            		// Same CheapSoundFile stop handshake as after recording: set state 2
		            		// and wait for 0 before destroying it.
		            		mSoundFile_.setState(2);
		            		// On doit attendre que l'action soit terminée
		            		while (mSoundFile_.getState() != 0)
		            		{
		            			try
		        				{
		        					Thread.sleep(5);
		        				}
		        				catch (Exception e)
		        				{
		        					e.printStackTrace();
		        				}
		            		}
		            	} 
		            	
		            	// Désallocation de la trame
		            	mSoundFile_.setProgressListener(null);
		        		mSoundFile_.Destroy();
		        		mSoundFile_ = null; 
		            }
				}
				
				// Conversion: decode the source chunk by chunk and write or encode it into the
				// destination, with no audio device involved.
				if (isConverting)
				{
					// A missing source ends the run early, with no stop broadcast and no file
					// deletion.
					if (!fileNameConvert.exists())
					{
						isConverting=false;
						handler.removeCallbacks(mCbGCTimer);
						return;
					}

					// The source is opened according to its own format, file_format_Convert; the
					// destination uses file_format.
					switch (file_format_Convert)
		        	{
		        		case AudioConstant.WAV_FORMAT:
		        		{
		        			/*
		        			 * Buffer creation
		        			 */
		        			try
		        			{
		        				// WAV source: the same header-length logic as playback finds the
		        				// first sample.
		        				rafIn = new RandomAccessFile(fileNameConvert.getAbsolutePath(), "r");
		        			}
		        			catch (IOException e)
		        			{
		        				waitError(AudioConstant.ERROR_CONVERTREADFILE, e.getMessage());
		        			}
		        			catch (Exception e)
		        			{
		        				waitError(AudioConstant.ERROR_CONVERTREADFILE, "Exception = " + e.getMessage());
		        			}
					
		            		long iHeaderSize = 0;
		        			try
		        			{
		        				RandomAccessFile f = new RandomAccessFile(fileNameConvert.getAbsolutePath(), "r"); 
		        		        f.seek(0);
		        		      
		        		        f.seek(16);
		        		    	byte b[] = new byte[4];
		        		    	f.read(b, 0, b.length);	      

		        		        // Info des données
		        		        //data chunk size 4
		        		        int sizeExtraFormatByte = AudioConstant.getByteToInt(b)-16;
		        		        if (sizeExtraFormatByte<0)
		        		        	sizeExtraFormatByte = 0;
		        		        // Sauter extra éventuel
		        		        f.seek(0);
		        		        f.seek(40+sizeExtraFormatByte);
						    	b = new byte[4];
						    	f.read(b, 0, b.length);	

		        		        iHeaderSize = f.getFilePointer();
		                          
		        		        f.close();
		        			}
		        			catch (IOException e)
		        			{
		            			waitError(AudioConstant.ERROR_CONVERTREADFILEHEADER, e.getMessage());
		        			}
		        			catch (Exception e)
		        			{
		            			waitError(AudioConstant.ERROR_CONVERTREADFILEHEADER, "Exception = " + e.getMessage());
		        			}
		        			
		        			
			                try
			                {
				                rafIn.skipBytes((int)iHeaderSize);
	                        }
	                        catch (Exception e)
	                        {
	                            e.printStackTrace();
	                        }
		        		}
		        		break;		        		

		        		case AudioConstant.MP3_FORMAT:
		        		{
		        			mp3Lame = new NativeLibLame();
			        		mp3Lame.InitLameDecoder(fileNameConvert.getAbsolutePath());
			        		break;		        		
		        		}
		        		
		        		case AudioConstant.OGG_FORMAT:
		        		{
		        			oggVorbisLib = new NativeLibOggVorbis();
			        		oggVorbisLib.InitOggVorbisDecoder(fileNameConvert.getAbsolutePath());
		        			break;	
		        		}
		        	}
					
					// AudioTrack's minimum size is used only as the chunk size here. The fallback
					// is 2048 rather than 10.
					bufferSize = AudioTrack.getMinBufferSize(getFrequency(), getChannelConfiguration(), getAudioEncoding());
					if (bufferSize <= 1)
					{
						waitError(AudioConstant.ERROR_CONVERTGETMINBUFFERSIZE, "getMinBufferSize(" + getFrequency() + ", " + getChannelConfiguration() + ", " + getAudioEncoding() + ") <= 1)");
						bufferSize = 2048;
					}
					bufferSize = AudioConstant.nearestPowerOfTwo(bufferSize);
					if (bufferSize <= 1)
					{
						waitError(AudioConstant.ERROR_CONVERTNEARESTPOWEROFTWO, "nearestPowerOfTwo(" + bufferSize + ") <= 1");
						bufferSize = 2048;
					}
					
					// Every pass reads into, and writes out, this one buffer.
					byte[] tempBuffer = new byte[bufferSize];

					// No timeout to the CPU
			        if (wakeLock != null)
			        {
			        	try
			        	{
							if (!wakeLock.isHeld())
							{
								wakeLock.acquire();
							}
			        	}
				        catch(Exception e)
				        {
				        	e.printStackTrace();
				        }
			        }
			        
			        // The destination and its PARAM_RECFORGE_EXT side file are deleted first, so
			        // output is built from an empty file.
			        fileName.delete();
			        (new File(fileName.getAbsolutePath()+AudioConstant.PARAM_RECFORGE_EXT)).delete();

		        	// Destination setup mirrors recording: a WAV header with zero sizes, or a
		        	// native encoder chosen by rate and channels.
		        	switch (file_format)
		        	{
		        		case AudioConstant.WAV_FORMAT:
		        		{
		        			/*
		        			 * Buffer creation
		        			 */
		        			try
		        			{
		        				rafOut = new RandomAccessFile(fileName.getAbsolutePath(), "rw");
		        			}
		        			catch (IOException e)
		        			{
		            			waitError(AudioConstant.ERROR_CONVERTCREATEFILE, e.getMessage());
		        			}
		        			catch (Exception e)
		        			{
		            			waitError(AudioConstant.ERROR_CONVERTCREATEFILE, "Exception = " + e.getMessage());
		        			}
		        			
		                    try
			        		{
			        			/*
			        			 * Riff     : RIFF
			        			 * Taille   : a completer
			        			 * Riff type: WAVE
			        			 * data id  : data
			        			 * data chunk size: 0 by default
			        			 * Wave Header
			        			 * format tag : 0x01 = WAV
			        			 * channels : 1 mono, 2 stereo
			        			 * sample per second
			        			 * bytes per second
			        			 * bit per sample
			        			 */
			        				rafOut.writeBytes("RIFF"); 
			        				// Placeholder, patched after the loop, exactly as for
			        				// recordings.
			        				rafOut.write(AudioConstant.intToByte4(0));   // total sound wav size
			        				rafOut.writeBytes("WAVE");  
			        				
			        				/* Wave header : 
			        				 * (4 bytes) Sound format = 16
			        				 * (2 bytes) PCM a 1
			        				 * (2 bytes) channels 2 max
			        				 * (4 bytes) Frequency 
			        				 * (4 bytes) =SampleRate * NumChannels * BitsPerSample/8
			        				 * (2 bytes) = NumChannels * BitsPerSample/8
			        				 * (2 bytes) =16
			        				 */
			        				rafOut.writeBytes("fmt "); 
			        				rafOut.write(AudioConstant.intToByte4(0x10));
			        				rafOut.write(AudioConstant.shortToByte2((short)1));
			        				rafOut.write(AudioConstant.shortToByte2((short)(getChannelConfiguration() == AudioFormat.CHANNEL_CONFIGURATION_MONO ? 1 : 2)));
			        				rafOut.write(AudioConstant.intToByte4(getFrequency()));
			        				rafOut.write(AudioConstant.intToByte4(getFrequency() * (getAudioEncoding() == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16) / 8 * (getChannelConfiguration() == AudioFormat.CHANNEL_CONFIGURATION_MONO ? 1 : 2)));
			        				rafOut.write(AudioConstant.shortToByte2((short)((getAudioEncoding() == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2) * (getChannelConfiguration() == AudioFormat.CHANNEL_CONFIGURATION_MONO ? 1 : 2))));
			        				rafOut.write(AudioConstant.shortToByte2((short)(getAudioEncoding() == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16)));
			        				
			        				rafOut.writeBytes("data"); 
		        					rafOut.write(AudioConstant.intToByte4(0)); // total sample count in bytes 
			        		}
		                    catch (IOException e)
		        			{
		            			waitError(AudioConstant.ERROR_CONVERTCREATEFILEHEADER, e.getMessage());
		        			}
		        			catch (Exception e)
		        			{
		            			waitError(AudioConstant.ERROR_CONVERTCREATEFILEHEADER, "Exception = " + e.getMessage());
		        			}
			        		
		        			break;	
		        		}
		        		
		        		case AudioConstant.MP3_FORMAT:
		        		{
		        			mp3Lame = new NativeLibLame();
		        			/*
		        			 * Fill initialize parameters with the fill input as
		        			 * Input configuration : frequency, pcm8/pcm16 and 1 for mono
		                     */
		                    switch (getFrequency())
		        			{
		        				// Same rate and channel table as recording; a rate not listed
		        				// leaves the encoder uninitialised.
		        				case 8000:
		        				{
		    			        	if (getChannelConfiguration() == AudioFormat.CHANNEL_CONFIGURATION_MONO)
		    			        	{
		    							mp3Lame.InitLameEncoderWithConfig(fileName.getAbsolutePath(), AudioConstant.i8000Mono);
		    			        	}
		    	                    if (getChannelConfiguration() == AudioFormat.CHANNEL_CONFIGURATION_STEREO)
		    	                    {
		    							mp3Lame.InitLameEncoderWithConfig(fileName.getAbsolutePath(), AudioConstant.i8000Stereo);
		    	                    }
			        				break;	
		        				}
		        				case 11025:
		        				{
		    			        	if (getChannelConfiguration() == AudioFormat.CHANNEL_CONFIGURATION_MONO)
		    			        	{
		    							mp3Lame.InitLameEncoderWithConfig(fileName.getAbsolutePath(), AudioConstant.i11025Mono);
		    			        	}
		    	                    if (getChannelConfiguration() == AudioFormat.CHANNEL_CONFIGURATION_STEREO)
		    	                    {
		    							mp3Lame.InitLameEncoderWithConfig(fileName.getAbsolutePath(), AudioConstant.i11025Stereo);
		    	                    }
		    	                    break;	
		        				}
		        				case 12000:
		        				{
		    			        	if (getChannelConfiguration() == AudioFormat.CHANNEL_CONFIGURATION_MONO)
		    			        	{
		    							mp3Lame.InitLameEncoderWithConfig(fileName.getAbsolutePath(), AudioConstant.i12000Mono);
		    			        	}
		    	                    if (getChannelConfiguration() == AudioFormat.CHANNEL_CONFIGURATION_STEREO)
		    	                    {
		    							mp3Lame.InitLameEncoderWithConfig(fileName.getAbsolutePath(), AudioConstant.i12000Stereo);
		    	                    }
			        				break;	
		        				}
		        				case 16000:
		        				{
		    			        	if (getChannelConfiguration() == AudioFormat.CHANNEL_CONFIGURATION_MONO)
		    			        	{
		    							mp3Lame.InitLameEncoderWithConfig(fileName.getAbsolutePath(), AudioConstant.i16000Mono);
		    			        	}
		    	                    if (getChannelConfiguration() == AudioFormat.CHANNEL_CONFIGURATION_STEREO)
		    	                    {
		    							mp3Lame.InitLameEncoderWithConfig(fileName.getAbsolutePath(), AudioConstant.i16000Stereo);
		    	                    }
			        				break;	
		        				}
		        				case 22050:
		        				{
		    			        	if (getChannelConfiguration() == AudioFormat.CHANNEL_CONFIGURATION_MONO)
		    			        	{
		    							mp3Lame.InitLameEncoderWithConfig(fileName.getAbsolutePath(), AudioConstant.i22050Mono);
		    			        	}
		    	                    if (getChannelConfiguration() == AudioFormat.CHANNEL_CONFIGURATION_STEREO)
		    	                    {
		    							mp3Lame.InitLameEncoderWithConfig(fileName.getAbsolutePath(), AudioConstant.i22050Stereo);
		    	                    }
			        				break;	
		        				}
		        				case 24000:
		        				{
		    			        	if (getChannelConfiguration() == AudioFormat.CHANNEL_CONFIGURATION_MONO)
		    			        	{
		    							mp3Lame.InitLameEncoderWithConfig(fileName.getAbsolutePath(), AudioConstant.i24000Mono);
		    			        	}
		    	                    if (getChannelConfiguration() == AudioFormat.CHANNEL_CONFIGURATION_STEREO)
		    	                    {
		    							mp3Lame.InitLameEncoderWithConfig(fileName.getAbsolutePath(), AudioConstant.i24000Stereo);
		    	                    }
			        				break;	
		        				}
		        				case 32000:
		        				{
		    			        	if (getChannelConfiguration() == AudioFormat.CHANNEL_CONFIGURATION_MONO)
		    			        	{
		    							mp3Lame.InitLameEncoderWithConfig(fileName.getAbsolutePath(), AudioConstant.i32000Mono);
		    			        	}
		    	                    if (getChannelConfiguration() == AudioFormat.CHANNEL_CONFIGURATION_STEREO)
		    	                    {
		    							mp3Lame.InitLameEncoderWithConfig(fileName.getAbsolutePath(), AudioConstant.i32000Stereo);
		    	                    }
			        				break;	
		        				}
		        				case 44100:
		        				{
		    			        	if (getChannelConfiguration() == AudioFormat.CHANNEL_CONFIGURATION_MONO)
		    			        	{
		    							mp3Lame.InitLameEncoderWithConfig(fileName.getAbsolutePath(), AudioConstant.i44100Mono);
		    			        	}
		    	                    if (getChannelConfiguration() == AudioFormat.CHANNEL_CONFIGURATION_STEREO)
		    	                    {
		    							mp3Lame.InitLameEncoderWithConfig(fileName.getAbsolutePath(), AudioConstant.i44100Stereo);
		    	                    }
			        				break;	
		        				}
		        				case 48000:
		        				{
		    			        	if (getChannelConfiguration() == AudioFormat.CHANNEL_CONFIGURATION_MONO)
		    			        	{
		    							mp3Lame.InitLameEncoderWithConfig(fileName.getAbsolutePath(), AudioConstant.i48000Mono);
		    			        	}
		    	                    if (getChannelConfiguration() == AudioFormat.CHANNEL_CONFIGURATION_STEREO)
		    	                    {
		    							mp3Lame.InitLameEncoderWithConfig(fileName.getAbsolutePath(), AudioConstant.i48000Stereo);
		    	                    }
			        				break;	
		        				}
		        			}

		        			break;	
		        		}
		        		
		        		case AudioConstant.OGG_FORMAT:
		        		{
		        			oggVorbisLib = new NativeLibOggVorbis();
		        			/*
		        			 * Fill initialize parameters with the fill input as
		        			 * Input configuration : frequency, channels and quality
		                     */
		    			    int iParam[] = new int[3];
		    			    // Same three Ogg parameters as recording, read through the getters.
		    			    iParam[0] = getFrequency();
		                    iParam[1] = getChannelConfiguration() == AudioFormat.CHANNEL_CONFIGURATION_MONO ? 1 : 2;
		                    iParam[2] = 10;
							oggVorbisLib.InitOggVorbisEncoderWithConfig(fileName.getAbsolutePath(), iParam);

		        			break;	
		        		}
		        	}
					
					// Cleared so the loop runs until eof sets it, or a stop or an error ends it.
					bIsEof = false;
			        while (isConverting && !bIsInError)
			        {
		        		try
	    	            {
	    	            	// A 10 ms sleep before each chunk, plus 3 ms after decoding, limits
	    	            	// how fast the conversion consumes CPU.
	    	            	Thread.sleep(10);
	    	            }
	    	            catch (InterruptedException e)
	    	            {
	    	                e.printStackTrace();
	    	            }
		        		
						synchronized (mutex)
						{
							// Paused or at EOF, the loop idles in 100 ms waits until stopFile
							// clears the converting flag.
							if (isPaused || bIsEof)
							{
								try
								{
									mutex.wait(100);
								}
								catch (InterruptedException e)
								{
									throw new IllegalStateException("Wait() interrupted!", e);
								}
								continue;
							}
						}

			        	int iLectureRet = 0;

						switch (file_format_Convert)
			        	{
			        		case AudioConstant.WAV_FORMAT:
			        		{
			        			try
			        			{
				        			// A -1 read marks the end of the WAV source and calls eof,
				        			// which later posts stopFile.
				        			iLectureRet = rafIn.read(tempBuffer, 0, bufferSize);
							                 
				        			if (iLectureRet == -1)
				        			{
				        				// Notifie la données est finie
				        				eof();
				        			}
	                            }
	                            catch (Exception e)
	                            {
	                                e.printStackTrace();
	                            }
			        			break;
		        			}
			        		
			        		case AudioConstant.MP3_FORMAT:
			        		{
			                    byte[] d = mp3Lame.Decode(bufferSize);
			                    for (int i = 0; i < bufferSize; i++)
			                        tempBuffer[i] = d[i];

			                    iLectureRet = mp3Lame.DecodeEof();
								if (iLectureRet != 0)
								{
									// Notifie la données est finie
									eof();						
								}
								break;
			        		}
			        		
			        		case AudioConstant.OGG_FORMAT:
			        		{
			                    byte[] d = oggVorbisLib.Decode(bufferSize);
			                    for (int i = 0; i < bufferSize; i++)
			                        tempBuffer[i] = d[i];

			                    iLectureRet = oggVorbisLib.DecodeEof();
								if (iLectureRet != 0)
								{
									// Notifie la données est finie
									eof();						
								}
								break;
			        		}
			        	}
			        	
						try
		        		{
		        			Thread.sleep(3);
		        		}
		        		catch (InterruptedException e)
		        		{
		        			e.printStackTrace();
		        		}
			        	// Counts a full buffer per pass, whatever the read returned.
			        	nbDone += tempBuffer.length;
			        	
			        	
						switch (file_format)
			        	{
				        	case AudioConstant.WAV_FORMAT:
				        	{
				        		try
					        	{
				        			// Writes the whole bufferSize each pass.
				        			rafOut.write(tempBuffer, 0, bufferSize);
			            		}
			                    catch (IOException e)
			        			{
			            			waitError(AudioConstant.ERROR_CONVERTWRITEFILE, e.getMessage());
			        			}
			        			catch (Exception e)
			        			{
			            			waitError(AudioConstant.ERROR_CONVERTWRITEFILE, "Exception = " + e.getMessage());
			        			}
				        		break;
				        	}
			        		
				        	case AudioConstant.MP3_FORMAT:
				        	{
        						// The encoders receive the full reused buffer; there is no copy
        						// because StoreDataEncoder is called on this thread before the
        						// next read.
        						mp3Lame.StoreDataEncoder(tempBuffer);
				        		break;
				        	}
			        		
				        	case AudioConstant.OGG_FORMAT:
				        	{
        						oggVorbisLib.StoreDataEncoder(tempBuffer);
				        		break;
				        	}
			        	}
			        }
			        
					// Closes the destination first, patching the WAV header as for recordings,
					// then closes the source.
					switch (file_format)
		        	{
		        		case AudioConstant.WAV_FORMAT:
		        		{
	        				try
		        			{
				        		rafOut.close();
				        	}
		    				catch(IOException e)
		                    {
			                    waitError(AudioConstant.ERROR_CONVERTCLOSEFILE, e.getMessage());
		                    }
		                    catch(Exception e)
		        			{
		            			waitError(AudioConstant.ERROR_CONVERTCLOSEFILE, "Exception = " + e.getMessage());
		        			}

	        				// Il faut compléter le header
	        				// Ouvrir le fichier en lecture/ecriture et compléter le header
	        				// RIFF + (int)taille 8 + WAVE + fmt  + taille (16)
	        				// data + 4 + taille data
	                    	try
			                {
								RandomAccessFile file = new RandomAccessFile(fileName.getAbsolutePath(), "rw");
								// Ajoute la taille RIFF apres le RIFF
								file.seek(4);
								// RIFF size = file length minus 8, patched at offset 4.
								file.write(AudioConstant.intToByte4((int)(file.length()-8)));
								// Ajoute la taille des donnees au niveau du data
								file.seek(0);
								file.seek(40);
								// Data size = file length minus 44, patched at offset 40; this
								// assumes the 44-byte header written above.
								file.write(AudioConstant.intToByte4((int)(file.length()-44)));
								file.close();
							}
				            catch(IOException e)
		                    {
			                    waitError(AudioConstant.ERROR_CONVERTWRITEFILEHEADER, e.getMessage());
		                    }
		                    catch(Exception e)
		        			{
		            			waitError(AudioConstant.ERROR_CONVERTWRITEFILEHEADER, "Exception = " + e.getMessage());
		        			}
	        				
		        			break;	
		    			}
		        		
		    			case AudioConstant.MP3_FORMAT:
		        		{
		            		mp3Lame.UnInitLameEncoder();
		            		mp3Lame.Detach();
		            		
		        			break;	
		        		}
		    			
		        		case AudioConstant.OGG_FORMAT:
		        		{
		            		oggVorbisLib.UnInitOggVorbisEncoder();
		            		oggVorbisLib.Detach();
		        			break;	
		        		}
		        	}
					
					// The source's decoder or file is released only after the destination is
					// complete.
					switch (file_format_Convert)
		        	{
		        		case AudioConstant.WAV_FORMAT:
		        		{
		        			try
		        			{
		        				rafIn.close();
		        			}
		        			catch (IOException e)
		        			{
		            			waitError(AudioConstant.ERROR_CONVERTCLOSEFILE2, e.getMessage());
		        			}
		        			catch (Exception e)
		        			{
		            			waitError(AudioConstant.ERROR_CONVERTCLOSEFILE2, "Exception = " + e.getMessage());
		        			}

		                	break;		        		
		                }
		        		
		        		case AudioConstant.MP3_FORMAT:
		        		{
		            		mp3Lame.UnInitLameDecoder();
		            		mp3Lame.Detach();
		                	break;		        		
		            	}
		        		
		        		case AudioConstant.OGG_FORMAT:
		        		{
		            		oggVorbisLib.UnInitOggVorbisDecoder();
		            		oggVorbisLib.Detach();
		            		break;	
		        		}
		        	}

		        	// timeout to the CPU
			        if (wakeLock != null)
			        {
			        	// Released before the file deletions below.
			        	try
			        	{
							if (wakeLock.isHeld())
							{
								wakeLock.release();
							}
			        	}
				        catch(Exception e)
				        {
				        	e.printStackTrace();
				        }
			        }
			        
					// Convert, on efface ou non les fix
					if (bConfirmDeleteConvertedFile)
					{
						// Reached EOF with deletion requested: the source and its side file are
						// removed. Stopped early: bDeleteFile is still true, so the partial
						// destination is removed. Reached EOF without deletion requested: both
						// files are kept.
						File f = new File(fileNameConvert.getAbsolutePath()+AudioConstant.PARAM_RECFORGE_EXT);
						if (f.exists())
							f.delete();
						fileNameConvert.delete();
					}
					else if (bDeleteFile)
					{
						File f = new File(fileName.getAbsolutePath()+AudioConstant.PARAM_RECFORGE_EXT);
						if (f.exists())
							f.delete();
						fileName.delete();
					}

				}
		
		    	/**
		    	 * Reset
		    	 */
		    	iFinalizeProgress = 100;
    			// Final broadcast: finalizeProgress 100 only while finalizing, and stopChanged
    			// with the file path unless an automatic conversion follows.
    			synchronized (mutexCallback)
    			{
    				final int N = callbacks.beginBroadcast();
    		        for (int i=0; i<N; i++)
    		        {
    		            try
    					{
    		            	if (bFinalize)
    		            	{
    	    		    		callbacks.getBroadcastItem(i).finalizeProgress(iFinalizeProgress);
    		            	}
    		    			if (!bConvertAtEnd)
    		    			{
    		    				callbacks.getBroadcastItem(i).stopChanged(fileName.getAbsolutePath());
    		    			}
    					}
    					catch (RemoteException e)
    					{
    					}
    		        }
    		        callbacks.finishBroadcast();
    			}
		    	
				// Skipped before an automatic conversion, so the widget goes straight from
				// finalizing to converting.
				if (!bConvertAtEnd)
					refreshWidget(WIDGET_STOP);

				// Reset de l'erreur
				resetIsInError();
		    	
	        	// The last step of a normal run; the early returns cancel the timer themselves.
	        	handler.removeCallbacks(mCbGCTimer);
		    }
        }

        public void setFileName(File fileName)
		{
			// A new name resets the duration, then measures it with MediaPlayer if the file is
			// non-empty. A file that cannot be prepared prints the error and keeps 0.
			this.fileName = fileName;
			lTotalPlayingMsSize = 0;
			if (this.fileName.length()!=0)
			{
				MediaPlayer mediaPlayer = new MediaPlayer();
				try
				{
					mediaPlayer.setDataSource(fileName.getAbsolutePath());
					mediaPlayer.prepare();
					lTotalPlayingMsSize = mediaPlayer.getDuration();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// The player is released whether or not prepare succeeded.
				mediaPlayer.release();
			}

			// Case-sensitive extension match: "a.MP3" matches none of these branches and leaves
			// file_format unchanged.
			if (fileName.getName().endsWith(".mp3"))
			{
				file_format = AudioConstant.MP3_FORMAT;
			}
			else if (fileName.getName().endsWith(".wav"))
			{
				file_format = AudioConstant.WAV_FORMAT;
			}
			else if (fileName.getName().endsWith(".ogg"))
			{
				file_format = AudioConstant.OGG_FORMAT;
			}
		}

        public void setFileNameConvert(File fileName)
		{
			// Same duration and extension handling as setFileName, but it sets
			// file_format_Convert.
			this.fileNameConvert = fileName;
			lTotalPlayingMsSize = 0;
			if (this.fileNameConvert.length()!=0)
			{
				MediaPlayer mediaPlayer = new MediaPlayer();
				try
				{
					mediaPlayer.setDataSource(fileName.getAbsolutePath());
					mediaPlayer.prepare();
					lTotalPlayingMsSize = mediaPlayer.getDuration();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				mediaPlayer.release();
			}

			if (fileName.getName().endsWith(".mp3"))
			{
				file_format_Convert = AudioConstant.MP3_FORMAT;
			}
			else if (fileName.getName().endsWith(".wav"))
			{
				file_format_Convert = AudioConstant.WAV_FORMAT;
			}
			else if (fileName.getName().endsWith(".ogg"))
			{
				file_format_Convert = AudioConstant.OGG_FORMAT;
			}
		}

        /**
         * Get current filename
         * @return Input file name
         */
        public File getFileName()
        {
            return fileName;
        }
        
        /**
         * Get the file being converted
         * @return Source file name of the conversion
         */
        public File getFileNameConvert()
        {
            return fileNameConvert;
        }
        
		/**
		 * Set the frequency to <code>frequency</code>
		 * 
		 * @param frequency the new frequency
		 * @see #getFrequency()
		 */
		public void setFrequency(int frequency)
		{
			this.frequency = frequency;
		}
	
		/**
		 * Returns the configured sampling frequency
		 * 
		 * @return the sampling frequency
		 * @see #setFrequency()
		 */
		public int getFrequency()
		{
			return frequency;
		}
		
        /**
         * Set the current db for the treat buffer 
         * @param db Db computed for the current buffer
         */
        public void setDb(float db)
        {
        	// Written by the audio thread once per buffer. notify wakes any thread waiting on
        	// mutexDb.
        	synchronized(mutexDb)
        	{
                this.db = db;
        		mutexDb.notify();
        	}
        }

        /**
         * Get the last db for the current buffer
         * @return Db computed for the current buffer 
         */
        public float getDb()
        {
        	// Locked read, so readers never see a value while it is being set.
        	synchronized(mutexDb)
        	{
        		return db;
        	}
        }
        
        /**
         * Get the last buffer for the current audioReader
         * @return Last buffer 
         */
        public byte[] getBuffer()
        {
        	return audioBuffer;
        }

        /**
         * Get the cheap sound file
         * @return CheapSoundFile
         */
     	public CheapSoundFile getCheapSoundFile()
     	{
     		return mSoundFile_;
     	}
     	
    	
        /**
    	 * Set the audio encoding to <code>audioEncoding</code>
    	 * 
    	 * @param audioEncoding the new audio encoding
    	 * @see #getAudioEncoding()
    	 */
    	public void setAudioEncoding(int audioEncoding)
    	{
    		this.audioEncoding = audioEncoding;
    	}
    
        /**
    	 * Returns the current audio format configuration
    	 * 
    	 * @return current audio format configuration
    	 * @see #setAudioEncoding()
    	 */
    	public int getAudioEncoding()
    	{
    		return audioEncoding;
    	}
    
    	/**
    	 * Set the channel configuration to
    	 * <code>channelConfiguration</code> the new channel configuration
    	 * 
    	 * @see #getChannelConfiguration()
    	 */
    	public void setChannelConfiguration(int channelConfiguration)
    	{
    		this.channelConfiguration = channelConfiguration;
    	}
    
    	/**
    	 * Returns the configured channel configuration
    	 * 
    	 * @return the channel configuration
    	 * @see #setChannelConfiguration()
    	 */
    	public int getChannelConfiguration()
    	{
    		return channelConfiguration;
    	}

        public void setAudioSource(int audioSource)
        {
            this.audioSource = audioSource;
        }
        
        public int getAudioSource()
        {
            return audioSource;
        }
        
        /**
         * Set the current recording status
         * @param isRecording Is recording
         */
        public void setRecording(boolean isRecording)
        {	
    		// The flag is changed and the run thread notified under mutex. On true it also
    		// unpauses (acquiring the wake lock), broadcasts recordChanged and refreshes the
    		// widget. On false only the flag changes, and the capture loop ends at its next check.
    		synchronized (mutex)
    		{
	        	this.isRecording = isRecording;
	    		
	    		// This notify is what wakes run from its initial untimed wait.
	    		mutex.notify();
    		}
    		if (this.isRecording)
    		{
    			setPaused(false);

    			synchronized (mutexCallback)
    			{
    				final int N = callbacks.beginBroadcast();
    		        for (int i=0; i<N; i++)
    		        {
    		            try
    					{
    						callbacks.getBroadcastItem(i).recordChanged();
    					}
    					catch (RemoteException e)
    					{
    					}
    		        }
    		        callbacks.finishBroadcast();
    			}

    			refreshWidget(WIDGET_RECORD);
    		}
        }

        public void setRecordingAtEnd(boolean isRecording)
        {
        	// Marks the instance as appending; run reads it once after waking.
        	this.isRecordingAtEnd = true;
        }
        
        /**
         * Set the current playing status
         * @param isPlaying Is playing
         */
        public void setPlaying(boolean isPlaying)
        {	
    		// Same pattern as setRecording, with playChanged and WIDGET_PLAY on true.
    		synchronized (mutex)
    		{
	        	this.isPlaying = isPlaying;
	    		mutex.notify();
    		}
    		if (this.isPlaying)
    		{
    			setPaused(false);

    			synchronized (mutexCallback)
    			{
    				final int N = callbacks.beginBroadcast();
    		        for (int i=0; i<N; i++)
    		        {
    		            try
    					{
    						callbacks.getBroadcastItem(i).playChanged();
    					}
    					catch (RemoteException e)
    					{
    					}
    		        }
    		        callbacks.finishBroadcast();
    			}

    			refreshWidget(WIDGET_PLAY);
    		}
        }
        

        /**
         * Set the current converting status
         * @param isConverting Is converting
         */
        public void setConverting(boolean isConverting)
        {	
    		// Same pattern, with convertChanged and WIDGET_CONVERT on true.
    		synchronized (mutex)
    		{
	        	this.isConverting = isConverting;
	    		mutex.notify();
    		}
    		if (this.isConverting)
    		{
    			setPaused(false);

    			synchronized (mutexCallback)
    			{
    				final int N = callbacks.beginBroadcast();
    		        for (int i=0; i<N; i++)
    		        {
    		            try
    					{
    						callbacks.getBroadcastItem(i).convertChanged();
    					}
    					catch (RemoteException e)
    					{
    					}
    		        }
    		        callbacks.finishBroadcast();
    			}

    			refreshWidget(WIDGET_CONVERT);
    		}
        }
        
        /**
         * Set the parameters for the conversion
         * @param bDeleteOldFile Delete the source file once the conversion is done
         */
        public void setConvertParams(boolean bDeleteOldFile)
        {	
        	// bDeleteFile is set at the start of every conversion, so the destination counts as
        	// disposable until eof confirms completion.
        	bDeleteConvertedFile = bDeleteOldFile;
        	bDeleteFile = true;
        }
        
        /**
         * Set the current playing position
         * @param positionInBytes Current position for replay
         */
        public void setPlayingPosition(long positionInBytes)
        {	
        	// Works only while playing. Odd offsets are rounded up to even, for example 1001
        	// becomes 1002, matching the two-byte samples of 16-bit PCM.
        	if (isPlaying)
        	{
    			if (positionInBytes %2 != 0)
    				positionInBytes += 1;

    			switch (file_format)
			    {
	    			case AudioConstant.WAV_FORMAT:
	    			{
	    				try
	                    {
	    					// nbDone is taken as the current data offset. Forward moves skip bytes
	    					// and backward moves seek relative to the file pointer. For example,
	    					// nbDone 10000 and target 4000 move the pointer back 6000.
	    					if (nbDone < positionInBytes)
	    					{
	    						rafIn.skipBytes((int)(positionInBytes-nbDone));
	    						nbDone = positionInBytes;
	    					}
	    					else
	    					{
	    						rafIn.seek(rafIn.getFilePointer() - (nbDone-positionInBytes));
	    						nbDone = positionInBytes;
	    					}
	                    }
	    				catch (IOException e)
		    			{
		        			waitError(AudioConstant.ERROR_SETPLAYINGPOS, e.getMessage());
		    			}
		    			catch (Exception e)
		    			{
		        			waitError(AudioConstant.ERROR_SETPLAYINGPOS, "Exception = " + e.getMessage());
		    			}
	    				break;
	    			}
	    			
	    			case AudioConstant.MP3_FORMAT:
	    			{
	    				if (isDecoderRunning())
	    				{
							// MP3 seeks by byte. nbDone is then rebuilt from the time at the same
							// fraction: for example, 500000 of 1000000 bytes of a 120000 ms file
							// gives 60000 ms.
							mp3Lame.Seek(positionInBytes);
							nbDone = getBytesFromTime((long)(((float)positionInBytes / (float)getTotalPlayingByte()) * (float)getTotalPlayingTime()));
	    				}
	                    
	    		        break;
	    			}
	        		
	    			case AudioConstant.OGG_FORMAT:
	    			{
	    				// On a le pourcentage
	    				// On le converti en temps
	    				// On initialise le timer
	    				if (isDecoderRunning())
	    				{
							// Ogg seeks by whole seconds, the same fraction of the total time
							// divided by 1000: 60000 ms becomes 60. nbDone changes only when Seek
							// returns 0.
							if (oggVorbisLib.Seek((long)(((float)positionInBytes / (float)getTotalPlayingByte()) * (float)getTotalPlayingTime()) / 1000) == 0)
							{
								nbDone = getBytesFromTime((long)(((float)positionInBytes / (float)getTotalPlayingByte()) * (float)getTotalPlayingTime()));
							}
	    				}
	                    
	    				break;
	    			}
			    }
        	}
        }

        public boolean isConverting()
        {
        	return isConverting;
        }
        
        public boolean isRecording()
        {
        	return isRecording;
        }
        
        public boolean isPlaying()
        {
        	return isPlaying;
        }
        
        public boolean isDecoderRunning()
        {
        	return isDecoderRunning;
        }
        
        /**
         * Under mutex it sets the flag and releases or acquires the wake lock to match, then
         * notifies the waiting loop. The broadcast and widget refresh happen on every call, even
         * when the value does not change.
         */
        public void setPaused(boolean isPaused)
        {
    		synchronized (mutex)
    		{
    			this.isPaused = isPaused;

    	        if (wakeLock != null)
    	        {
    	        	try
    	        	{
    	        		if (this.isPaused)
    	        		{
    						if (wakeLock.isHeld())
    						{
    							wakeLock.release();
    						}
    	        		}
	        			else
	        			{
	    					if (!wakeLock.isHeld())
	    					{
	    						wakeLock.acquire();
	    					}
	        			}
    	        	}
    		        catch(Exception e)
    		        {
    		        	e.printStackTrace();
    		        }
    	        }
    			
	    		// Wakes a loop waiting in its pause branch, so resume and stop take effect without
	    		// waiting out the 100 ms.
	    		mutex.notify();
    		}

			synchronized (mutexCallback)
			{
				final int N = callbacks.beginBroadcast();
		        for (int i=0; i<N; i++)
		        {
		            try
					{
						callbacks.getBroadcastItem(i).pauseChanged();
					}
					catch (RemoteException e)
					{
					}
		        }
		        callbacks.finishBroadcast();
			}

    		refreshWidget(WIDGET_PAUSE);
        }
        
        public boolean isPaused()
        {
        	return isPaused;
        }
        
        /**
         * Duration read by MediaPlayer in setFileName or setFileNameConvert, in milliseconds; 0 if
         * it could not be measured.
         */
        public long getTotalPlayingTime()
        {
        	return lTotalPlayingMsSize;
        }

    	/** 
    	 * Get mp3 and ogg total byte size but the wav file check the header size
    	 * for total size of data
         * @return totalPlayingSize Total playing size of mp3 and ogg file 
         */
        public long getTotalPlayingByte()
        {
        	// Returns 0 unless playing or converting. WAV reports the data chunk size from the
        	// header, using the same fmt-size offset as playback; MP3 and Ogg report the whole
        	// file length. The file is reopened on every call.
        	long iDataSize = 0;

    		if (isPlaying || isConverting)
    		{
    			switch (file_format)
    			{
	    			case AudioConstant.WAV_FORMAT:
	    			{
	    				try
	        			{
	    					RandomAccessFile f = new RandomAccessFile(this.fileName, "r"); 
							f.seek(0);
							      
							f.seek(16);
							byte b[] = new byte[4];
							f.read(b, 0, b.length);	      

							// Info des données
							//data chunk size 4
							int sizeExtraFormatByte = AudioConstant.getByteToInt(b)-16;
							if (sizeExtraFormatByte<0)
								sizeExtraFormatByte = 0;
							// Sauter extra éventuel
							f.seek(0);
							f.seek(40+sizeExtraFormatByte);
							b = new byte[4];
							f.read(b, 0, b.length);
	    					// The 4 bytes at 40 plus the extra fmt bytes are the data chunk size.
	    					iDataSize = AudioConstant.getByteToInt(b);

							f.close();
	        			}
	        			catch (IOException e)
	        			{
	            			waitError(AudioConstant.ERROR_GETTOTALPLAYINGBYTE2, e.getMessage());
	        			}
	        			catch (Exception e)
	        			{
	            			waitError(AudioConstant.ERROR_GETTOTALPLAYINGBYTE2, "Exception = " + e.getMessage());
	        			}
	        			break;
	    			}
	    			
	    			case AudioConstant.MP3_FORMAT:
	    			case AudioConstant.OGG_FORMAT:
	    			{
	    				try
	        			{
		    				RandomAccessFile file = new RandomAccessFile(this.fileName, "r");
		    		    	// For compressed formats the whole file length serves as the byte
		    		    	// total that seek fractions are based on.
		    		    	iDataSize = file.length();
		    		    	file.close();
	        			}
						catch(IOException e)
	                    {
		        			waitError(AudioConstant.ERROR_GETTOTALPLAYINGBYTE, e.getMessage());
	                    }
	                    catch(Exception e)
	        			{
	            			waitError(AudioConstant.ERROR_GETTOTALPLAYINGBYTE, "Exception = " + e.getMessage());
	        			}
	    				break;
	    			}
    			}
    		}
    		
    		return iDataSize;
        }
        
        /**
         * Elapsed time is derived from nbDone and the stream parameters through
         * AudioConstant.getTimeFromBytes.
         */
        public long getEllapsedTime()
        {
        	return AudioConstant.getTimeFromBytes(getFrequency(), getAudioEncoding(), getChannelConfiguration(), nbDone);
        }

        /**
         * The inverse conversion, used to seed nbDone for appends and after seeks.
         */
        private long getBytesFromTime(long lTimeInMilliSeconds)
        {
        	return AudioConstant.getBytesFromTime(getFrequency(), getAudioEncoding(), getChannelConfiguration(), lTimeInMilliSeconds);
        }

        /**
         * Peak level in dB from 16-bit little-endian samples, using only positive values:
         * 20*log10(peak/32767). A peak of 16384 gives about -6.02 dB, 32767 gives 0, and a buffer
         * with no positive sample gives -120. A trailing odd byte is ignored.
         */
        private float computeDb()
        {
    		int len = audioBuffer.length;

    		short v = 0;
    		// Steps two bytes at a time and stops before a lone last byte, so the index i+1 never
    		// leaves the array.
    		for (int i=0; i<len-1; i+=2)
    		{
    			short dval = AudioConstant.littleEndianBytes2Short(audioBuffer[i], audioBuffer[i+1]);
    			if (dval > v)
    				v = dval;
    		}

            float dB = 0;
            if( v > 0 )
            {
                dB = (float)(20.0*Math.log10((float)(v/32767.0)));
            }
            else
            {
            	dB = -120;
            }
    			
    		return dB;
        }
    }
}
