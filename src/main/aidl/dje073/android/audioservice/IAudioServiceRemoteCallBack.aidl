package dje073.android.audioservice;

interface IAudioServiceRemoteCallBack
{
	void finalizeProgress(int value);
	void isInError();
	void isEof();
	void pauseChanged();
	void convertChanged();
	void playChanged();
	void recordChanged();
	void stopChanged(String fileName);
	void csfReportProgressIndex(int maxIndex, boolean bCreateRfFile);
	void csfReportProgressRecord(int frameIndex, in int[] data);
	void csfReportProgressRecordNumFrames(int numFramesTot);
}
