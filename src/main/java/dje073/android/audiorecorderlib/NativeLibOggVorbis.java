package dje073.android.audiorecorderlib;

import java.io.File;

public class NativeLibOggVorbis {

//Load native oggvorbis library, from the system folder if present
static {
	// The library found under the system folder is tried first, with the bundled one as fallback.
	// If both fail, the error leaves class initialisation and the class stays unusable.
	try {
		File file = new File("/system/lib/liboggvorbis.so");
		if (file.exists()) {
			System.load(file.getAbsolutePath());
		} else {	 	
			System.loadLibrary("oggvorbis");
		}
	}
	catch (UnsatisfiedLinkError error) {
		System.loadLibrary("oggvorbis");
	}
}

//Native instance pointer, accessed by name from native code
private int  mPointer = 0;

public NativeLibOggVorbis(){
	// The native side is initialised here, before any decoder or encoder call.
	InitCpp();
}

//Declaration of native methods
public native String   GetVersionVorbis();	//Get vorbis version
public native String   GetVersionOgg();		//Get ogg version
public native void     InitCpp();						//Initialisation cpp
public native int      InitOggVorbisDecoder(String aFileToDecode);
public native int      InitOggVorbisEncoderWithConfig(String aOggFile,int[] aData);
public native int      GefFileConfig();
public native int      GefFileSampleRate();
public native int      GetFileBitrate();
public native long     GetFileSizeMs();
public native int      OpenFileInfoDecoder(String aFileToDecode);
public native int      CloseFileInfoDecoder();
public native int      UnInitOggVorbisDecoder();
public native int      UnInitOggVorbisEncoder();
public native byte[]   Decode(int aMaxFrameDecode);
public native int      StoreDataEncoder(byte[] aPCMData);
public native int      DecodeEof();
public native void     Detach();
public native int      Seek(double aMinutesToSeek);

};
