/*
 * Java binding to a native lame library whose methods are all implemented in native code. Loading
 * the class loads the library once, taking /system/lib/liblame.so when that file exists and
 * otherwise the library named lame. Each instance calls InitCpp in its constructor.
 */
package dje073.android.audiorecorderlib;

import java.io.File;

public class NativeLibLame {
 //Load native lame library, from the system folder if present
 static {
   try {
    File file = new File("/system/lib/liblame.so");
    if (file.exists()) {
       System.load(file.getAbsolutePath());
    } else {
       System.loadLibrary("lame");
    }
  }
  catch (UnsatisfiedLinkError error) {
     System.loadLibrary("lame");
  }
 }

 //Native instance pointer, accessed by name from native code
 private int  mPointer = 0;

 /**
  * InitCpp runs here, before any other native method can be called on the new object.
  */
 public NativeLibLame(){
  InitCpp();
 }

 //Declaration of native methods
 public native String   GetVersion();                            //Get lame version
 public native void     InitCpp();                               //Initialisation cpp
 public native int      InitLameDecoder(String aFileToDecode);
 public native int      InitLameEncoderWithConfig(String aWavFile,int[] aData);
 public native int      GefFileConfig();
 public native int      GetFileTotalFrames();
 public native int      GefFileSampleRate();
 public native int      GetFileBitrate();
 public native int      GetFileFrameSize();
 public native int      GetFileInfoDecoder(String aFileToDecode);
 public native int      UnInitLameDecoder();
 public native int      UnInitLameEncoder();
 public native int      GetHeaderParsed();
 public native byte[]   Decode(int aFrameSize);
 public native int      StoreDataEncoder(byte[] aPCMData);
 public native int      DecodeEof();
 public native void     Detach();

public native long  GetFileNSamp();
public native int   Seek(long usEnd);

};
