package dje073.android.audioservice;

import dje073.android.audioservice.IAudioServiceRemoteCallBack;

interface IAudioServiceRemote
{
	int getAudioEncoding_();
	int getAudioSource_();
	byte[] getBuffer_();
	int getChannelConfiguration_();
	float getDb_();
	long getEllapsedTime_();
	String getFileNameShort_();
	String getFileName_();
	String getFileNameConvertShort_();
	String getFileNameConvert_();
	int getFinalizeProgress_();
	int getFrequency_();
	long getTotalPlayingByte_();
	long getTotalPlayingTime_();
	boolean isInError_();
	int getError_();
	String getLibError_();
	boolean isPaused_();
	boolean isPlaying_();
	boolean isRecording_();
	boolean isConverting_();
	void resetIsInError_();
	void setPauseFile_(boolean bPauseFile);
	void setPlayingPosition_(long pos);
	void setShowNotif_(boolean bShow);
	void startPlayFile_(String fileName, int frequency, int audioEncoding, int channelConfiguration);
	void startRecordFileAtEnd_(String fileName, int frequency, int audioEncoding, int channelConfiguration, int audioSource);
	void startRecordFile_(String fileName, int frequency, int audioEncoding, int channelConfiguration, int audioSource);
	void startConvertFile_(String srcFileName, String dstFileName, int frequency, int audioEncoding, int channelConfiguration, boolean bDeleteOld);
	void stopFile_();
	void registerCallback(IAudioServiceRemoteCallBack cb);
	void unregisterCallback(IAudioServiceRemoteCallBack cb);
}
