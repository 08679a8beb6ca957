/*
 * Callback contract for file-scan progress and for recording frame counts and buffers.
 */
package dje073.android.audioservice;

public interface ICheapSoundFileProgressListener
{
    boolean reportProgressIndex(int position, boolean createFile);
    boolean reportProgressRecord(int numFrames, int[] buffer);
    boolean reportProgressRecordNumFrames(int numFrames);
}
