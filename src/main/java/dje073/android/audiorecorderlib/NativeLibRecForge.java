/*
 * Java handle on one native library that exposes LAME mp3, Ogg Vorbis and ffmpeg functions as a
 * flat set of native methods. The class initializer loads the code once, and each new instance
 * runs InitCpp before a caller can reach any other native method through it. Results come back as
 * ints, longs, byte arrays or strings, all produced on the native side.
 */
package dje073.android.audiorecorderlib;

import java.io.File;

public class NativeLibRecForge
{
	
	private int mPointerLame = 0;
	private int mPointerOggVorbis = 0;
	private int mPointerFfmpeg = 0;

    // Prefer the system copy of the library, otherwise load the bundled one
    static
    {
    	// A copy at the fixed system path wins when the file exists; if it is absent, or loading
    	// it throws UnsatisfiedLinkError, the bundled recforge library is loaded by name. A second
    	// failure in the catch block escapes the initializer.
    	try
        {
    		File libraryFile = new File("/system/lib/librecforge.so");

    		if (libraryFile.exists()) 
    		{
                System.load(libraryFile.getAbsolutePath());
            } 
    		else 
    		{
            	System.loadLibrary("recforge");
            }
        }
        catch (UnsatisfiedLinkError ule)
        {
        	ule.printStackTrace();
        	System.loadLibrary("recforge");
        }
    }
    
    public NativeLibRecForge()
    {
        // Runs once per instance, inside the constructor, so no other native method can be called
        // on an object before this one.
        InitCpp();
    }
    
    //
    // Native implementation of functions
    //
    public native void Detach();
    public native void InitCpp();
    
    //
    // Native implementation of functions for mp3 LAME
    //
    public native int LameGetHeaderParsed();
    public native int LameGetFileTotalFrames();
    public native long LameGetFileNSamp();
    public native int LameGefFileSampleRate();
    public native int LameGefFileConfig();
    public native int LameGetFileBitrate();
    /**
     * The LAME seek takes a long position, while the Ogg Vorbis seek below takes a double.
     */
    public native int LameSeek(long filePosition);
    public native int LameGetFileInfoDecoder(String filePath);
    public native int LameInitLameDecoder(String outputFile);
    public native int LameUnInitLameDecoder();
    public native byte[] LameDecode(int size);
    public native int LameDecodeEof();
    public native int LameGetFileFrameSize();
    /**
     * Encoder settings travel as an int array whose element order the native side defines.
     */
    public native int LameInitLameEncoderWithConfig(String outputFile, int[] lameConfig);
    public native int LameUnInitLameEncoder();
    public native int LameStoreDataEncoder(byte[] bytes);
    public native String LameGetVersion();
    
    //
    // Native implementation of functions for ogg vorbis
    //
    public native long OggVorbisGetFileSizeMs();
    public native int OggVorbisOpenFileInfoDecoder(String filePath);
    public native int OggVorbisCloseFileInfoDecoder();
    public native int OggVorbisGefFileSampleRate();
    public native int OggVorbisGefFileConfig();
    public native int OggVorbisGetFileBitrate();
    public native int OggVorbisSeek(double filePosition);
    public native int OggVorbisInitOggVorbisDecoder(String outputFile);
    public native int OggVorbisUnInitOggVorbisDecoder();
    public native byte[] OggVorbisDecode(int sampleReaded);
    public native int OggVorbisDecodeEof();
    public native int OggVorbisInitOggVorbisEncoderWithConfig(String outputFile, int[] oggVorbisConfig);
    public native int OggVorbisUnInitOggVorbisEncoder();
    public native int OggVorbisStoreDataEncoder(byte[] bytes);
    public native String OggVorbisGetVersionOgg();
    public native String OggVorbisGetVersionVorbis();
    
    //
    // Native implementation of functions for ffmpeg
    //
    public native int FfmpegCut(String input, String output, long startTimeStamp, long endTimeStamp, int convertMode);
	public native String FfmpegGetVersion();
}
