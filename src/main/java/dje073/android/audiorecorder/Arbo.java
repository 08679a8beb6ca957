/*
 * Describes one entry of a file list: either a directory or an audio file, with its size,
 * duration, audio parameters, display description and activity state. The File constructor probes
 * the disk through getInfo. getInfo reads MP3 and Ogg metadata through the native decoders and
 * parses WAV headers directly. The other two constructors build entries from given values without
 * touching disk. ArboAdapter reads the state flags and the two millisecond counters to draw
 * progress.
 */
package dje073.android.audiorecorder;

import android.media.AudioFormat;
import android.media.MediaPlayer;

import dje073.android.audiorecorderlib.NativeLibLame;
import dje073.android.audiorecorderlib.NativeLibOggVorbis;
import dje073.android.audioservice.AudioConstant;

import java.io.File;
import java.io.RandomAccessFile;

public class Arbo
{
	private String sName, sPath ;
	private boolean bDirectory, bCanRead, bFile ;
	private long lByteSize ;
	/**
	 * At most one of these is true: each setIs* method sets its own flag and clears the other
	 * three, and setIsNotCurrent clears all four.
	 */
	private boolean bPlaying, bRecording, bPaused, bConverting ;
	private long lMsSizeDone ;
	private long lMsSize ;
	private int config, frequence, format ;
	private String sDesc ;
	
	/**
	 * config, frequence and format keep their default 0 here, so a file that getInfo does not
	 * recognise ends up with frequence 0 and fails the sample-rate check.
	 */
	Arbo(File file)
	{
		sName = file.getName() ;
		sPath = file.getAbsolutePath() ;
		bDirectory = file.isDirectory() ;
		bCanRead = file.canRead() ;
		bFile = file.isFile() ;
		lByteSize = file.length() ;
		bPlaying = false ;
		bRecording = false ;
		bPaused = false ;
		bConverting = false ;
		lMsSizeDone = 0 ;
		
		getInfo(file) ;
	}
	
	/**
	 * Builds a directory entry without touching disk, such as the parent-directory row that the
	 * adapter recognises by name; -1 marks the sizes as unknown.
	 */
	Arbo(String title, String path)
	{
		sName = title ;
		sPath = path ;
		bDirectory = true ;
		bCanRead = true ;	
		bFile = false ;
		lByteSize = -1 ;
		lMsSize = -1 ;
		bPlaying = false ;
		bRecording = false ;
		bPaused = false ;
		bConverting = false ;
		lMsSizeDone = 0 ;
		config = 0 ;
		frequence = 0 ;
		format = 0 ;
		sDesc = "" ;
	}

	/**
	 * Builds an audio entry from known recording settings and picks the description by extension;
	 * a name ending in none of .wav, .ogg or .mp3 leaves sDesc null.
	 */
	public Arbo(String title, String path, int freq, int encodage, int config)
	{
		sName = title ;
		sPath = path ;
		bDirectory = false ;
		bCanRead = true ;
		bFile = true ;
		lByteSize = -1 ;
		lMsSize = -1 ;
		bPlaying = false ;
		bRecording = false ;
		bPaused = false ;
		bConverting = false ;
		lMsSizeDone = 0 ;
		this.config = config ;
		frequence = freq ;
		format = encodage ;
		
		if ( sName.endsWith(".wav") )
		{
			sDesc = frequence + "Hz - " + AudioConstant.getFormat(format) + " - " + AudioConstant.getConfiguration(config) ;
		}
		else if ( sName.endsWith(".ogg") ) 
		{
			String s ;
			
			// For compressed formats the quality label comes from a mono or stereo table, indexed
			// by the sample rate's position in AudioConstant.iFrequency.
			if ( config == AudioFormat.CHANNEL_CONFIGURATION_MONO )
			{
				s = AudioConstant.sFormatOggMono[AudioConstant.getId(AudioConstant.iFrequency, frequence)] ;
			}
			else
			{
				s = AudioConstant.sFormatOggStereo[AudioConstant.getId(AudioConstant.iFrequency, frequence)] ;
			}
			
			sDesc = frequence + "Hz - " + s + " - " + AudioConstant.getConfiguration(config) ;
		}
		else if ( sName.endsWith(".mp3") ) 
		{
			String s ;
			
			if ( config == AudioFormat.CHANNEL_CONFIGURATION_MONO )
			{
				s = AudioConstant.sFormatMp3Mono[AudioConstant.getId(AudioConstant.iFrequency, frequence)] ;
			}
			else
			{
				s = AudioConstant.sFormatMp3Stereo[AudioConstant.getId(AudioConstant.iFrequency, frequence)] ;
			}
			
			sDesc = frequence + "Hz - " + s + " - " + AudioConstant.getConfiguration(config) ;
		}
	}
	
	void setIsPaused(long currentMsSize )
	{
		bPaused = true ;
		bRecording = false ;
		bPlaying = false ;
		bConverting = false ;
		lMsSizeDone = currentMsSize ;
	}

	boolean isPaused()
	{
		return bPaused ;
	}

	void setIsPlaying(long currentMsSize )
	{
		bPlaying = true ;
		bRecording = false ;
		bPaused = false ;
		bConverting = false ;
		lMsSizeDone= currentMsSize ;
	}
	
	boolean isPlaying()
	{
		return bPlaying ;
	}

	/**
	 * A recording's length grows as it goes, so the position and the total are set to the same
	 * value.
	 */
	void setIsRecording(long currentMsSize )
	{
		bRecording = true ;
		bPlaying = false ;
		bPaused = false ;
		bConverting = false ;
		lMsSizeDone = currentMsSize ;
		lMsSize = currentMsSize ;
	}
	
	boolean isRecording()
	{
		return bRecording ;
	}

	void setIsConverting(long currentMsSize, long msDuration )
	{
		bRecording = false ;
		bPlaying = false ;
		bPaused = false ;
		bConverting = true ;
		lMsSizeDone = currentMsSize ;
		lMsSize = msDuration ;
	}

	boolean isConverting()
	{
		return bConverting ;
	}

	long getMsSizeDone()
	{
		return lMsSizeDone ;
	}
	
	void setIsNotCurrent()
	{
		bRecording = false ;
		bPlaying = false ;
		bPaused = false ;
		bConverting = false ;
		lMsSizeDone = 0 ;
	}

	boolean isCurrent()
	{
		return bRecording || bPlaying || bPaused || bConverting ;
	}

	String getName()
	{
		return sName ;
	}
	
	public String getPath()
	{
		return sPath ;
	}
	
	String getDescription()
	{
		return sDesc ;
	}
	
	int getConfig()
	{
		return config ;
	}
	
	void setConfig(int config)
	{
		this.config = config ;
	}
	
	int getFrequence()
	{
		return frequence ;
	}
	
	void setFrequence(int frequence)
	{
		this.frequence = frequence ;
	}
	
	int getFormat()
	{
		return format ;
	}
	
	void setFormat(int format)
	{
		this.format = format ;
	}
	
	long getMsSize()
	{
		return lMsSize ;
	}

	void setMsSize(long msSize)
	{
		lMsSize = msSize ;
	}

	boolean isDirectory()
	{
		return bDirectory ;
	}
	
	boolean canRead()
	{
		return bCanRead ;
	}
	
	boolean isFile()
	{
		return bFile ;
	}
	
	void setByteSize(long bytesize)
	{
		lByteSize = bytesize ;
	}
	
	long getByteSize()
	{
		return lByteSize ;
	}
	
	/**
	 * Resets duration and description, then fills size, rate, channels, encoding and duration from
	 * the file's format; a directory keeps the reset values. A decoder failure for MP3 or Ogg
	 * returns early, which also skips the final sample-rate check.
	 */
	void getInfo(File file)
	{
		lMsSize = -1 ;		
		sDesc = "" ;
		if ( !file.isDirectory() )
		{
			lByteSize = file.length() ;
			if ( file.getName().endsWith(".mp3") )
			{
				NativeLibLame nl = new NativeLibLame() ;
				
		    	// A positive result means the native decoder parsed the file; the getters below
		    	// read what it found.
		    	int iResult = nl.GetFileInfoDecoder(file.getAbsolutePath()) ;
				
				if ( iResult > 0 )
				{
			    	sDesc = nl.GefFileSampleRate() + "Hz - " + nl.GetFileBitrate() + "kbps - " + AudioConstant.getConfiguration((nl.GefFileConfig()==1)?AudioFormat.CHANNEL_CONFIGURATION_MONO:AudioFormat.CHANNEL_CONFIGURATION_STEREO) + " - " + "(" + nl.GetFileFrameSize() + ")" ;
					frequence = nl.GefFileSampleRate() ;
					config = (nl.GefFileConfig()==1)?AudioFormat.CHANNEL_CONFIGURATION_MONO:AudioFormat.CHANNEL_CONFIGURATION_STEREO ;
					format = AudioFormat.ENCODING_PCM_16BIT ;
					// Only MP3 frames of 1152 or 576 samples are accepted; any other frame size
					// marks the entry unreadable.
					if ( nl.GetFileFrameSize() != 1152 && nl.GetFileFrameSize() != 576 )
					{
						bCanRead = false ;
					}
					nl.Detach() ;
					
					// Get length
					MediaPlayer mMP = new MediaPlayer() ;
					// If MediaPlayer cannot prepare the file, the exception is printed and lMsSize
					// stays -1; the player is released in both cases.
					try
					{
						mMP.setDataSource(file.getAbsolutePath()) ;
						mMP.prepare() ;
						
						lMsSize = mMP.getDuration() ;
					} 
					catch (Exception e)
					{
						e.printStackTrace();
					}
					mMP.release() ;
					
					
				}
				else
				{
					return ;
				}
			}
			if ( file.getName().endsWith(".ogg") )
			{
				NativeLibOggVorbis nl = new NativeLibOggVorbis() ;
				
		    	int iResult = nl.OpenFileInfoDecoder(file.getAbsolutePath()) ;
				
				// The Ogg decoder signals failure with -1; on success it also supplies the
				// duration, and it is closed before being detached.
				if ( iResult != -1 )
				{
			    	sDesc = nl.GefFileSampleRate() + "Hz - " + nl.GetFileBitrate() + "kbpls - " + AudioConstant.getConfiguration((nl.GefFileConfig()==1)?AudioFormat.CHANNEL_CONFIGURATION_MONO:AudioFormat.CHANNEL_CONFIGURATION_STEREO) ;
					frequence = nl.GefFileSampleRate() ;
					config = (nl.GefFileConfig()==1)?AudioFormat.CHANNEL_CONFIGURATION_MONO:AudioFormat.CHANNEL_CONFIGURATION_STEREO ;
					format = AudioFormat.ENCODING_PCM_16BIT ;
					lMsSize = nl.GetFileSizeMs() ;
					nl.CloseFileInfoDecoder() ;
					nl.Detach() ;
				}
				else
				{
					return ;
				}
			}
			if ( file.getName().endsWith(".wav") )
			{
				RandomAccessFile raf = null ;
				try
				{
					raf = new RandomAccessFile(file.getAbsolutePath(), "r") ;
					
					// A canonical WAV header is 44 bytes, so shorter files are closed without
					// parsing and keep the reset duration and description.
					if (raf.length() >= 44 )
					{
						// Header offsets read below: 24 is the sample rate; 22 is the channel
						// count (1 gives mono, anything else stereo); 34 is the bits per sample
						// (16 gives 16-bit PCM, anything else 8-bit); 16 is the fmt chunk size.
						byte[] data ;
						
						// Freq
						raf.seek(0) ;
						raf.seek(24) ;
						data = new byte[4] ;
						raf.read(data, 0, data.length) ;
						frequence = AudioConstant.getByteToInt(data) ;
						
						// Configuration
						raf.seek(0) ;
						raf.seek(22) ;
						data = new byte[2] ;
						raf.read(data, 0, data.length) ;
						config = (AudioConstant.getByteToInt(data)==1)?AudioFormat.CHANNEL_CONFIGURATION_MONO:AudioFormat.CHANNEL_CONFIGURATION_STEREO ;
						
						// Format
						raf.seek(0) ;
						raf.seek(34) ;
						data = new byte[2] ;
						raf.read(data, 0, data.length) ;
						format = (AudioConstant.getByteToInt(data)==16)?AudioFormat.ENCODING_PCM_16BIT:AudioFormat.ENCODING_PCM_8BIT ;
						
						// Read SizeFormat
						raf.seek(0) ;
						raf.seek(16) ;
						data = new byte[4] ;
						raf.read(data, 0, data.length) ;
						// Bytes beyond a basic 16-byte fmt chunk push the data length further
						// along: a 16-byte fmt chunk gives size 0 and a read at offset 40, while
						// an 18-byte one gives a read at 42.
						int size = AudioConstant.getByteToInt(data)-16 ;
						
						// Get Data size
						raf.seek(0) ;
						raf.seek(size+24+16) ;
						data = new byte[4] ;
						raf.read(data, 0, data.length) ;
						lMsSize = AudioConstant.getTimeFromBytes(frequence, format, config, AudioConstant.getByteToInt(data)) ;
					
						sDesc = frequence + "Hz - " + AudioConstant.getFormat(format) + " - " + AudioConstant.getConfiguration(config) ;
						
						raf.close() ;
					}
					else
					{
						raf.close() ;
					}
				}
				catch (Exception e)
				{
					// Any read error resets the audio fields, labels the entry as a bad format and
					// marks it unreadable, then closes the file and ignores a failure to close.
					config = 0 ;
					frequence = 0 ;
					format = 0 ;
					lMsSize = 0 ;
					sDesc = "Bad file format" ;
					bCanRead = false ;
					e.printStackTrace() ;
					try
					{
						if ( raf != null )
							raf.close() ;
					}
					catch (Exception e2)
					{
					}
				}
			}
			// Runs for every non-directory that passed the decoder checks, whatever its extension.
			// A .txt file, for example, still has frequence 0 and becomes unreadable; only these
			// nine rates pass.
			if ( frequence != 8000 
					&& frequence != 11025
					&& frequence != 12000
					&& frequence != 16000
					&& frequence != 22050
					&& frequence != 24000
					&& frequence != 32000
					&& frequence != 44100
					&& frequence != 48000 )
			{
				bCanRead = false ;
			}
		}
	}
}
