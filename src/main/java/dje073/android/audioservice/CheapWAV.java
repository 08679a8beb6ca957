/*
 * Reads the header of a PCM WAV file, then scans its samples on a background thread and writes one
 * peak value per short frame into a companion file. The companion file is named after the audio
 * file plus AudioConstant.PARAM_RECFORGE_EXT. Open sets that name and notes whether the file
 * already existed. ReadHeader opens the audio file, checks the RIFF, WAVE, fmt and data markers,
 * and fills the rate, channel, format and frame fields. ComputeCreate uses raf_, iHeaderSize_ and
 * those fields, so Open and ReadHeader must both run before it. The scan reports through
 * mProgressListener and runs only while mState stays 1.
 */
package dje073.android.audioservice;

import android.media.AudioFormat;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class CheapWAV extends CheapSoundFile 
{
	/**
	 * The factory builds empty instances, and its extension list is just lowercase "wav".
	 */
	public static Factory getFactory()
	{
		return new Factory() 
		{
			public CheapSoundFile create() 
			{
				return new CheapWAV();
			}

			public String[] getSupportedExtensions() 
			{
				return new String[] { "wav" };
			}
		};
	}

	// Member variables containing frame info
	// =====================================================================================
	private long iHeaderSize_;
	private RandomAccessFile raf_;

	// Public methods
	// =====================================================================================
	public CheapWAV()
	{
		
	}

	public int getSamplesPerFrame() 
	{
		return iSamplesPerFrame_;
	}

	public long getFileSizeBytes()
	{
		return iFileSize_;
	}
	
	public int getAvgBitrateKbps()
	{
		// Assumes 16 bits per sample whatever iFormat_ says, and divides by 1024: 44100 Hz stereo
		// gives 44100*2*16/1024 = 1378.
		return (iFreq_ * getChannels() * 16) / 1024;
	}

	public int getSampleRate()
	{
		return iFreq_;
	}
	
	public int getChannels() 
	{
		// Any configuration other than mono counts as two channels.
		return (iConfig_ == AudioFormat.CHANNEL_CONFIGURATION_MONO ? 1 : 2);
	}

	public String getFiletype() 
	{
		return "WAV";
	}

	public void Open()
	{
		AudioConstant.DEBUG(AudioConstant.DBG_INFO, "CheapWAV", "Open", 2);
		rfFileName_ = file_.getAbsolutePath() + AudioConstant.PARAM_RECFORGE_EXT;
		// Records whether the companion file is new before the "rw" open below creates it; this
		// flag is later passed to reportProgressIndex.
		bCreateRfFile_ = !(new File(rfFileName_)).exists();
		try
		{
			rafOut_ = new RandomAccessFile(rfFileName_, "rw");
		}
		catch (IOException e) 
		{
			throw new IllegalStateException("CheapSoundFile output problem (Open)", e);
		}
	}

	public void ReadHeader()
	{
	    byte[] b4 = new byte[4];
	    byte[] b2 = new byte[2];
		try 
		{
		    raf_ = new RandomAccessFile(file_.getAbsolutePath(), "r");
		    raf_.seek(0);
			raf_.read(b4, 0, 4);	// "RIFF"
			if(b4[0] != 'R' || b4[1] != 'I' || b4[2] != 'F' || b4[3] != 'F')
			{
				throw new IOException("Not a WAV file (RIFF)");				
			}
		    // Skips the RIFF chunk size without checking it.
		    raf_.read(b4, 0, 4);
			raf_.read(b4, 0, 4);	// "WAVE"
			if(b4[0] != 'W' || b4[1] != 'A' || b4[2] != 'V' || b4[3] != 'E')
			{
				throw new IOException("Not a WAV file (WAVE)");				
			}
			raf_.read(b4, 0, 4);	// "fmt "
			if(b4[0] != 'f' || b4[1] != 'm' || b4[2] != 't' || b4[3] != ' ')
			{
				throw new IOException("Not a WAV file (fmt )");				
			}
			raf_.read(b4, 0, 4);
			int iTmp = AudioConstant.getByteToInt(b4);
		    // The fmt chunk length must be 16 to 1024 bytes; anything past 16 is skipped further
		    // down so the data marker lines up.
		    if(iTmp < 16 || iTmp > 1024) 
		    {
		         throw new IOException("WAV file has bad fmt chunk");
		    }
		    // number of extra bytes in the fmt chunk beyond the standard 16
		    int sizeExtraFormatByte = iTmp - 16;
		    raf_.read(b2, 0, 2);
		    int iTmp2 = AudioConstant.getByteToInt(b2); 
		    // Only format tag 1 (uncompressed PCM) is accepted.
		    if(iTmp2 != 1)
		    {
		    	throw new IOException("Unsupported WAV file encoding");
		    }
		    raf_.read(b2, 0, 2);
		    iTmp2 = AudioConstant.getByteToInt(b2);
		    // A channel count of 1 means mono; any other count is treated as stereo.
		    iConfig_ = (iTmp2 == 1 ? AudioFormat.CHANNEL_CONFIGURATION_MONO : AudioFormat.CHANNEL_CONFIGURATION_STEREO);
			raf_.read(b4, 0, 4);
			iFreq_ = AudioConstant.getByteToInt(b4);
			raf_.read(b4, 0, 4);
			iTmp2 = AudioConstant.getByteToInt(b4);
			// Byte rate, block align and the first short are read only to move past them; only
			// bits per sample is kept.
			raf_.read(b2, 0, 2);
			iTmp2 = AudioConstant.getByteToInt(b2);
			raf_.read(b2, 0, 2);
			iTmp2 = AudioConstant.getByteToInt(b2);
			// 16 bits selects 16-bit PCM; any other value is taken as 8-bit.
			iFormat_ = (iTmp2 == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT);
		    if(sizeExtraFormatByte > 0) 
		    {
		    	byte[] b = new byte[sizeExtraFormatByte];
		    	raf_.read(b, 0, sizeExtraFormatByte);
		    }
			raf_.read(b4, 0, 4);	// "data"
			if(b4[0] != 'd' || b4[1] != 'a' || b4[2] != 't' || b4[3] != 'a')
			{
				throw new IOException("Not a WAV file (data)");				
			}
			raf_.read(b4, 0, 4);
			// Whole file length, cast to int, so files over 2 GB would overflow.
			iFileSize_ = (int)raf_.length();
			iDataSize_ = AudioConstant.getByteToInt(b4);
			// Offset of the first sample byte, just past the data size field; ComputeCreate seeks
			// here.
			iHeaderSize_ = raf_.getFilePointer();
			// One frame is a fiftieth of a second counted in samples across all channels: 44100 Hz
			// stereo gives 88200/50 = 1764 samples and 3528 frame bytes. The frame count rounds
			// up, so 10000 data bytes make (10000+3527)/3528 = 3 frames.
			iSamplesPerFrame_ = (iFreq_ * getChannels()) / 50;
			iFrameBytes_ = iSamplesPerFrame_ * 2;
			iNumFrames_ = (int)((iDataSize_ + iFrameBytes_ - 1) / (iFrameBytes_));
		}
		catch(Exception e)
		{
			try
			{
				if(raf_ != null)
					raf_.close();
			}
			catch(IOException e2)
			{
			}
			// Any failure, including the marker checks, closes raf_ and is rethrown unchecked.
			throw new IllegalStateException(e);
		}		
	}

	public void Close()
	{
	}

	public void ComputeCreate()
	{
		new Thread() 
		{
			public void run() 
			{
			    int j;
			    int value;
			    byte[] oneFrame;
			    int maxGain;                  
			    // Frame sizes and counts are copied from fields set by ReadHeader when the thread
			    // starts.
			    oneFrame = new byte[iFrameBytes_];
			    int bytesRead = 0;
			    int iFrameIndex = 0;
			    int iNumFrames = iNumFrames_;
				RandomAccessFile rafOutCreate;
				long iDataSize = iDataSize_;

				try
				{
					// A second handle on the companion file, separate from rafOut_, owned and
					// closed by this thread.
					rafOutCreate = new RandomAccessFile(rfFileName_, "rw");
				}
				catch (IOException e) 
				{
					throw new IllegalStateException("CheapSoundFile output problem (ComputeCreate open)", e);
				}
				try 
				{
				    raf_.seek(0);
					raf_.seek(iHeaderSize_);
				    // Clearing mState from another thread stops the loop after the current frame.
				    mState = 1;
				    while(bytesRead < iDataSize && mState == 1)
				    {
					    int oneFrameBytes = iFrameBytes_;
				        if(bytesRead + oneFrameBytes > iDataSize) 
				        {
				            // The last frame may be short and only reads what remains of the data
				            // chunk.
				            oneFrameBytes = (int)(iDataSize - bytesRead);
				        }
					    raf_.read(oneFrame, 0, oneFrameBytes);
		                maxGain = 0;
		                // Starting at offset 1 picks the high byte of each 16-bit sample, and
		                // stepping 4*channels bytes samples every other frame. In stereo only the
		                // left channel is read. The peak is the largest absolute high byte, 0 to
		                // 128.
		                for(j = 1; j < oneFrameBytes; j += 4 * getChannels()) 
		                {
		                    value = Math.abs(oneFrame[j]);
		                    // In 16-bit samples, the high-order byte is second.
		                    if(value > maxGain) 
		                    {
		                        maxGain = value;
		                    }
		                }
						try 
						{
							// Each frame adds one 4-byte int to the companion file, in frame
							// order.
							rafOutCreate.writeInt(maxGain);
						} 
						catch (IOException e) 
						{
							throw new IllegalStateException("CheapSoundFile output problem (ComputeCreate write)", e);
						}
						iFrameIndex++;
					    bytesRead += oneFrameBytes;
					    // Update progress bar and check for cancel
					    if(mProgressListener != null) 
					    {
					    	// Reports every 100 frames and on the last frame; a false return
					    	// closes and ends the scan.
					    	if(iFrameIndex % 100 == 0 || iFrameIndex == iNumFrames) 
					    	{
					    		boolean keepGoing;
					    		keepGoing = mProgressListener.reportProgressIndex(iFrameIndex, bCreateRfFile_);
					    		if(!keepGoing)
					    		{
						    		Close();
					    			break;
					    		}
					    	}
					    }
				    }
				} 
				catch (Exception e1) 
				{
					e1.printStackTrace();
					// gains left incomplete: computed anew next time
					new File(rfFileName_).delete();
				}
			    if(mProgressListener != null)
				{
			    	// Index -1 tells the listener the scan has finished, whether it completed, was
			    	// cancelled or failed.
			    	mProgressListener.reportProgressIndex(-1, false);
				}
		    	try
				{
			    	// The audio file handle opened by ReadHeader is closed here, so ReadHeader
			    	// must run again before another scan.
			    	raf_.close();
				}
		    	catch (Exception e)
				{
		    		e.printStackTrace();
				}
		    	Close();
			    mState = 0;
			    try 
			    {
					rafOutCreate.close();
				}
			    catch (IOException e) 
			    {
					throw new IllegalStateException("CheapSoundFile output problem (ComputeCreate close)", e);
				}
			}
		}.start();
	}
}
