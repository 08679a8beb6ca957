/*
 * Java handle on a native ffmpeg library: the class initializer loads the native code once per
 * class load, each constructor call runs InitCpp, and Cut and GetVersion are implemented natively.
 */
package dje073.android.audiorecorderlib;

import java.io.File;

public class NativeLibFfmpeg
{
	
	private int mPointer = 0;

    // Prefer the system copy of the library, otherwise load the bundled ones
    static
    {
    	// If the fixed system path is absent, or loading it fails with UnsatisfiedLinkError, the
    	// bundled lame, oggvorbis and ffmpeg libraries are loaded by name instead.
    	try
        {
    		File libraryFile = new File("/system/lib/libffmpeg.so");

    		if (libraryFile.exists()) 
    		{
                System.load(libraryFile.getAbsolutePath());
            } 
    		else 
    		{
            	System.loadLibrary("lame");
    			System.loadLibrary("oggvorbis");
    			System.loadLibrary("ffmpeg");
            }
        }
        catch (UnsatisfiedLinkError ule)
        {
        	ule.printStackTrace();
        	System.loadLibrary("lame");
			System.loadLibrary("oggvorbis");
			System.loadLibrary("ffmpeg");
        }
    }
    
    public NativeLibFfmpeg()
    {
        InitCpp();
    }
    
    //
    // Native implementation of functions
    //
    public native void Detach();
    public native void InitCpp();
    public native int Cut(String input, String output, long startTimeStamp, long endTimeStamp, int convertMode);
	public native String GetVersion();
}
