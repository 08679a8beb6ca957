package dje073.android.audioservice;

import android.os.RemoteException;

import java.lang.ref.WeakReference;

/**
 * Binder endpoint for the audio service: every call is forwarded to the AudioService this object
 * was built with.
 */
public class AudioServiceRemote extends IAudioServiceRemote.Stub
{
	/**
	 * Held weakly so that clients keeping this binder do not keep the service itself in memory.
	 */
	private WeakReference<AudioService> serviceReference;
	
	public AudioServiceRemote(AudioService service)
	{
		serviceReference = new WeakReference<AudioService>(service);
	}
	/**
	 * get getAudioEncoding_ 
	 * @return int
	 */
	public int getAudioEncoding_() throws RemoteException 
	{		
		// The getters from here to isConverting_ return the service's current value at the time of
		// the call, not a snapshot kept here.
		return serviceReference.get().getAudioEncoding();
	}
	/**
	 * get AudioSource 
	 * @return int
	 */
	public int getAudioSource_() throws RemoteException 
	{		
		return serviceReference.get().getAudioSource();
	}	
	/**
	 * get getBuffer_ 
	 * @return byte[]
	 */
	public byte[] getBuffer_() throws RemoteException 
	{		
		return serviceReference.get().getBuffer();
	}
	/**
	 * get getChannelConfiguration_ 
	 * @return int
	 */
	public int getChannelConfiguration_() throws RemoteException 
	{		
		return serviceReference.get().getChannelConfiguration();
	}
	/**
	 * get getDb_ 
	 * @return float
	 */
	public float getDb_() throws RemoteException 
	{		
		return serviceReference.get().getDb();
	}

	/**
	 * get getEllapsedTime_ 
	 * @return long
	 */
	public long getEllapsedTime_() throws RemoteException 
	{		
		return serviceReference.get().getEllapsedTime();
	}

	/**
	 * get getFileNameShort_ 
	 * @return String
	 */
	public String getFileNameShort_() throws RemoteException 
	{		
		return serviceReference.get().getFileNameShort();
	}

	/**
	 * get getFileName_ 
	 * @return String
	 */
	public String getFileName_() throws RemoteException 
	{		
		return serviceReference.get().getFileName();
	}

	/**
	 * get getFileNameConvertShort_ 
	 * @return String
	 */
	public String getFileNameConvertShort_() throws RemoteException 
	{		
		return serviceReference.get().getFileNameConvertShort();
	}

	/**
	 * get getFileNameConvert_ 
	 * @return String
	 */
	public String getFileNameConvert_() throws RemoteException 
	{		
		return serviceReference.get().getFileNameConvert();
	}

	/**
	 * get getFinalizeProgress_
	 * @return int
	 */
	public int getFinalizeProgress_() throws RemoteException 
	{		
		return serviceReference.get().getFinalizeProgress();
	}

	/**
	 * get getFrequency_ 
	 * @return int
	 */
	public int getFrequency_() throws RemoteException 
	{		
		return serviceReference.get().getFrequency();
	}

	/**
	 * get getTotalPlayingByte_ 
	 * @return long
	 */
	public long getTotalPlayingByte_() throws RemoteException 
	{		
		return serviceReference.get().getTotalPlayingByte();
	}

	/**
	 * get getTotalPlayingTime_ 
	 * @return long
	 */
	public long getTotalPlayingTime_() throws RemoteException 
	{		
		return serviceReference.get().getTotalPlayingTime();
	}
	/**
	 * get isInError 
	 * @return boolean
	 */
	public boolean isInError_() throws RemoteException 
	{		
		return serviceReference.get().isInError();
	}
	/**
	 * get getError_ 
	 * @return int
	 */
	public int getError_() throws RemoteException 
	{		
		return serviceReference.get().getError();
	}
	/**
	 * get getLibError_ 
	 * @return String
	 */
	public String getLibError_() throws RemoteException 
	{		
		return serviceReference.get().getLibError();
	}
	/**
	 * get isPaused_ 
	 * @return boolean
	 */
	public boolean isPaused_() throws RemoteException 
	{		
		return serviceReference.get().isPaused();
	}

	/**
	 * get isPlaying_ 
	 * @return boolean
	 */
	public boolean isPlaying_() throws RemoteException 
	{		
		return serviceReference.get().isPlaying();
	}

	/**
	 * get isRecording_ 
	 * @return boolean
	 */
	public boolean isRecording_() throws RemoteException 
	{		
		return serviceReference.get().isRecording();
	}
	/**
	 * get isConverting_ 
	 * @return boolean
	 */
	public boolean isConverting_() throws RemoteException 
	{		
		return serviceReference.get().isConverting();
	}

	/**
	 * reset isInError 
	 * @return void
	 */
	public void resetIsInError_() throws RemoteException 
	{		
		serviceReference.get().resetIsInError();
	}
	/**
	 * setPauseFile 
	 * @return void
	 */
	public void setPauseFile_(boolean bPauseFile) throws RemoteException 
	{		
		// The setters and start or stop calls below pass their arguments through unchanged; any
		// checking of them is left to the service.
		serviceReference.get().setPauseFile(bPauseFile);
	}
	/**
	 * setPlayingPosition 
	 * @return void
	 */
	public void setPlayingPosition_(long pos) throws RemoteException 
	{		
		serviceReference.get().setPlayingPosition(pos);
	}
	/**
	 * setShowNotif 
	 * @return void
	 */
	public void setShowNotif_(boolean bShow) throws RemoteException 
	{		
		serviceReference.get().setShowNotif(bShow);
	}

	/**
	 * start play file 
	 * @return void
	 */
	public void startPlayFile_(String fileName, int frequency, int audioEncoding, int channelConfiguration) throws RemoteException 
	{		
		// Frequency, encoding and channel configuration are passed as plain ints and not checked
		// here.
		serviceReference.get().startPlayFile(fileName, frequency, audioEncoding, channelConfiguration);
	}

	/**
	 * start record file at end 
	 * @return void
	 */
	public void startRecordFileAtEnd_(String fileName, 
			int frequency, int audioEncoding, 
			int channelConfiguration, int audioSource) throws RemoteException 
	{		
		// Takes the same arguments as startRecordFile_ and goes to the service's separate at-end
		// entry point.
		serviceReference.get().startRecordFileAtEnd(fileName, 
				 frequency, audioEncoding, 
				 channelConfiguration, audioSource);
	}

	/**
	 * start record file 
	 * @return void
	 */
	public void startRecordFile_(String fileName, 
			int frequency, int audioEncoding, 
			int channelConfiguration, int audioSource) throws RemoteException 
	{		
		serviceReference.get().startRecordFile(fileName, 
				 frequency, audioEncoding, 
				 channelConfiguration, audioSource);
	}

	/**
	 * start convert file 
	 * @return void
	 */
	public void startConvertFile_(String srcFileName, String dstFileName,
			int frequency, int audioEncoding, 
			int channelConfiguration, boolean bDeleteOld) throws RemoteException 
	{		
		// bDeleteOld is passed through as given; this class does not act on the source file
		// itself.
		serviceReference.get().startConvertFile(srcFileName, dstFileName,
				 frequency, audioEncoding, 
				 channelConfiguration, bDeleteOld);
	}
	/**
	 * stop file 
	 * @return void
	 */
	public void stopFile_() throws RemoteException 
	{		
		serviceReference.get().stopFile();
	}

	/**
	 * registerCallback 
	 * @return void
	 * @param cb
	 */
	public void registerCallback(IAudioServiceRemoteCallBack cb) throws RemoteException
	{
		// A null callback is ignored, so registering null returns without error and changes
		// nothing.
		if (cb != null) serviceReference.get().getCallbacks().register(cb);
	}
	  
	/**
	 * unregisterCallback 
	 * @return void
	 * @param cb
	 */
	public void unregisterCallback(IAudioServiceRemoteCallBack cb) throws RemoteException
	{
		// A null callback is ignored here too, so unregistering null is a no-op.
		if (cb != null) serviceReference.get().getCallbacks().unregister(cb);
	}
}
