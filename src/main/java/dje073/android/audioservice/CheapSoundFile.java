package dje073.android.audioservice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

/**
 * Per-frame peak gains of a sound file, kept in its companion file <name>.recforge
 * (one int a frame of 20 ms). A subclass reads its format's header and computes the
 * gains; a virtual sound file receives them from the recorded PCM.
 */
public abstract class CheapSoundFile 
{
	public interface Factory 
	{
		public CheapSoundFile create();
		public String[] getSupportedExtensions();
	}

	/**
	 * Each factory is registered under its extensions. A later factory with the same extension
	 * replaces an earlier one.
	 */
	static Factory[] sSubclassFactories = new Factory[] { CheapWAV.getFactory() };

	static HashMap<String, Factory> sExtensionMap = new HashMap<String, Factory>();
	static 
	{
		for (Factory f : sSubclassFactories) 
		{
			for (String extension : f.getSupportedExtensions()) 
			{
				sExtensionMap.put(extension, f);
			}
		}
	}

	/**
	 * Reads the header of a supported file and starts computing its gains;
	 * null for an extension that no factory supports.
	 */
	public static CheapSoundFile create(String fileName, ICheapSoundFileProgressListener progressListener) throws FileNotFoundException 
	{
		File f = new File(fileName);
		if (!f.exists()) 
		{
			throw new FileNotFoundException(fileName);
		}
		String name = f.getName().toLowerCase();
		// Looks up the lower-cased text after the last dot. A name without a dot is looked up
		// whole.
		Factory factory = sExtensionMap.get(name.substring(name.lastIndexOf('.') + 1));
		if (factory == null) 
		{
			return null;
		}
		CheapSoundFile soundFile = factory.create();
		soundFile.setProgressListener(progressListener);
		soundFile.file_ = f;
		soundFile.ReadHeader();
		soundFile.Open();
		soundFile.ComputeCreate();
		return soundFile;
	}

	/**
	 * Sound file being recorded: its gains arrive through AddAudioVirtual.
	 * The writer (with a listener) starts the .recforge file anew, or after its gains when atEnd;
	 * a reader (no listener) only follows it.
	 */
	public static CheapSoundFile createVirtual(String fileName, int frequency, int channelConfiguration, int audioEncoding, ICheapSoundFileProgressListener progressListener, boolean atEnd) throws IOException 
	{
		CheapSoundFile soundFile = new CheapWAV();
		soundFile.bVirtual_ = true;
		soundFile.setProgressListener(progressListener);
		soundFile.file_ = new File(fileName);
		soundFile.iFreq_ = frequency;
		soundFile.iConfig_ = channelConfiguration;
		soundFile.iFormat_ = audioEncoding;
		// One frame is 1/50 s over all channels: 44100 Hz stereo gives 1764 samples, which is 3528
		// bytes at 16 bits.
		soundFile.iSamplesPerFrame_ = (frequency * soundFile.getChannels()) / 50;
		soundFile.iFrameBytes_ = soundFile.iSamplesPerFrame_ * 2;
		soundFile.iVirtualFrame_ = new byte[soundFile.iFrameBytes_];
		soundFile.Open();
		// A writer starting anew empties the .recforge file. At the end, or for a reader, the
		// gains already written are kept.
		if (progressListener != null && !atEnd) 
		{
			soundFile.rafOut_.setLength(0);
		}
		// Each gain takes four bytes, so the frame count comes from the file length.
		soundFile.iNumFrames_ = (int)(soundFile.rafOut_.length() / 4);
		return soundFile;
	}

	// Member variables containing frame info
	// =====================================================================================
	protected File file_;
	protected String rfFileName_;
	public boolean bCreateRfFile_;
	protected RandomAccessFile rafOut_;
	protected int iFreq_;
	protected int iConfig_;
	protected int iFormat_;
	protected int iSamplesPerFrame_;
	protected int iFrameBytes_;
	protected volatile int iNumFrames_;
	protected int iFileSize_;
	protected long iDataSize_;
	protected volatile int mState;
	protected ICheapSoundFileProgressListener mProgressListener;
	private boolean bVirtual_;
	private byte[] iVirtualFrame_;
	private int iVirtualFrameBytes_;

	// Methods of each format
	// =====================================================================================
	public abstract int getSamplesPerFrame();
	public abstract long getFileSizeBytes();
	public abstract int getAvgBitrateKbps();
	public abstract int getSampleRate();
	public abstract int getChannels();
	public abstract String getFiletype();
	public abstract void Open();
	public abstract void ReadHeader();
	public abstract void Close();
	public abstract void ComputeCreate();

	// Public methods
	// =====================================================================================
	public int getNumFrames() 
	{
		return iNumFrames_;
	}

	public boolean isVirtual() 
	{
		return bVirtual_;
	}

	public int getState() 
	{
		return mState;
	}

	public void setState(int state) 
	{
		mState = state;
	}

	public void setProgressListener(ICheapSoundFileProgressListener progressListener) 
	{
		mProgressListener = progressListener;
	}

	/**
	 * Gain of a frame as written in the .recforge file, 0 where it isn't written yet
	 */
	public synchronized int getFrameGain(int frame) 
	{
		try 
		{
			// A frame is read only when its whole int is in the file. The long product keeps large
			// frame numbers from overflowing int.
			if (rafOut_ == null || (frame + 1) * 4L > rafOut_.length()) 
			{
				return 0;
			}
			rafOut_.seek(frame * 4L);
			return rafOut_.readInt();
		} 
		catch (IOException e) 
		{
			return 0;
		}
	}

	/**
	 * Cuts the recorded PCM (16 bits, little-endian) into frames and appends their gains
	 */
	public synchronized void AddAudioVirtual(byte[] buffer) 
	{
		int iFirstFrame = iNumFrames_;
		// Frames completed by this call, counting bytes held from the last one: 1000 held plus
		// 3000 new with 3528-byte frames gives 1.
		int[] gains = new int[(iVirtualFrameBytes_ + buffer.length) / iFrameBytes_];
		int iGains = 0;
		for (int i = 0; i < buffer.length; ) 
		{
			// Fills up to the end of the current frame. The rest of a partial frame stays in
			// iVirtualFrame_ for the next call.
			int n = Math.min(buffer.length - i, iFrameBytes_ - iVirtualFrameBytes_);
			System.arraycopy(buffer, i, iVirtualFrame_, iVirtualFrameBytes_, n);
			iVirtualFrameBytes_ += n;
			i += n;
			if (iVirtualFrameBytes_ == iFrameBytes_) 
			{
				int maxGain = 0;
				// Starts at the high byte of the first sample and steps 4 * channels bytes, so
				// every other sample of the first channel is read. The result runs from 0 to 128.
				for (int j = 1; j < iFrameBytes_; j += 4 * getChannels()) 
				{
					// In 16-bit samples, the high-order byte is second.
					maxGain = Math.max(maxGain, Math.abs(iVirtualFrame_[j]));
				}
				gains[iGains++] = maxGain;
				iVirtualFrameBytes_ = 0;
			}
		}
		try 
		{
			// Gains go right after the last frame counted, overwriting anything written past it.
			rafOut_.seek(iFirstFrame * 4L);
			for (int gain : gains) 
			{
				rafOut_.writeInt(gain);
			}
		} 
		catch (IOException e) 
		{
			throw new IllegalStateException("CheapSoundFile output problem (AddAudioVirtual)", e);
		}
		// The count is raised only after the write, so readers of getNumFrames see frames already
		// in the file.
		iNumFrames_ = iFirstFrame + iGains;
		// The listener hears only of calls that completed at least one frame.
		if (mProgressListener != null && iGains > 0) 
		{
			mProgressListener.reportProgressRecord(iFirstFrame, gains);
			mProgressListener.reportProgressRecordNumFrames(iNumFrames_);
		}
	}

	public void Destroy() 
	{
		try 
		{
			if (rafOut_ != null) 
			{
				rafOut_.close();
				// Cleared so that getFrameGain returns 0 afterwards instead of reading a closed
				// file.
				rafOut_ = null;
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		Close();
	}
}
