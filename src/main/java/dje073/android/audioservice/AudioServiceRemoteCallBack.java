/*
 * Receives status callbacks from the audio service and turns them into screen updates on an
 * ActivityAudioList. The activity is held only weakly, so each callback first checks that it still
 * exists and then posts its view changes to the UI thread with runOnUiThread. The play, record,
 * convert and pause callbacks show vLayout1 in place of vLayout0, set the action button icon and
 * refresh the list, and stop does the reverse. The three waveform progress callbacks skip the UI
 * thread and call mWaveformView directly, and only while the list is hidden.
 */
package dje073.android.audioservice;

import android.os.RemoteException;
import android.view.View;

import dje073.android.audiorecorder.ActivityAudioList;
import dje073.android.audiorecorder.R;

import java.io.File;
import java.lang.ref.WeakReference;

public class AudioServiceRemoteCallBack extends IAudioServiceRemoteCallBack.Stub
{
	
	/**
	 * Weak, so holding this callback does not keep the activity alive; a null result from get()
	 * means the activity is gone and the callback does nothing.
	 */
	private WeakReference<ActivityAudioList> activityReference;

	public AudioServiceRemoteCallBack(ActivityAudioList activity) {
		activityReference = new WeakReference<ActivityAudioList>(activity);
	}
	
	/**
	 * Finalize progress
	 * @param value
	 */
	public void finalizeProgress(int value) throws RemoteException 
	{
		AudioConstant.DEBUG(AudioConstant.DBG_INFO, "AudioServiceRemoteCallBack", "finalizeProgress="+value, 3);
		// The value is copied to a final local so the Runnable below can capture it.
		final int total = value;
		if (activityReference.get() == null)
			return;
        activityReference.get().runOnUiThread(new Runnable() {
            public void run() {
        		// If the finalize dialog is showing, it takes the new progress and is dismissed
        		// once progress reaches 100. If it is not showing, it is opened only for values
        		// below 100. For example, 40 with no dialog opens it, a later 100 fills it and
        		// closes it, and 100 with no dialog does nothing.
        		if (activityReference.get().progressFinalizeDialog != null && activityReference.get().progressFinalizeDialog.isShowing())
        		{
	                activityReference.get().progressFinalizeDialog.setProgress(total);
	                if (total >= 100) 
	                {
	                	activityReference.get().dismissDialog(AudioConstant.DIALOG_FINALIZE);
	                }
        		}
        		else if (total < 100)
        		{
	                if (activityReference.get() != null )
	                	activityReference.get().showDialog(AudioConstant.DIALOG_FINALIZE);
        		} 
            }
        });		
	}
	/**
	 * check if is in error
	 */
	public void isInError() throws RemoteException 
	{
		AudioConstant.DEBUG(AudioConstant.DBG_INFO, "AudioServiceRemoteCallBack", "isInError", 2);
		if (activityReference.get() == null)
			return;
        activityReference.get().runOnUiThread(new Runnable() {
    		public void run() {
    			// Error handling is left entirely to the activity's processError.
    			activityReference.get().processError();
        	}
        });		
	}
	
	/**
	 * check if is eof
	 */
	public void isEof() throws RemoteException 
	{
		// End of file only logs; the screen is updated through stopChanged instead.
		AudioConstant.DEBUG(AudioConstant.DBG_INFO, "AudioServiceRemoteCallBack", "isEof", 2);
	}

	/**
	 * pause changed
	 */
	public void pauseChanged() throws RemoteException 
	{
		AudioConstant.DEBUG(AudioConstant.DBG_INFO, "AudioServiceRemoteCallBack", "pauseChanged", 2);
		if (activityReference.get() == null)
			return;
        activityReference.get().runOnUiThread(new Runnable() {
        	public void run() {
        		// vLayout1 replaces vLayout0 while a file is active; stopChanged swaps them back.
        		activityReference.get().vLayout0.setVisibility(View.GONE);
        		activityReference.get().vLayout1.setVisibility(View.VISIBLE);
        		// While paused, the button shows the icon of the mode that would resume: record,
        		// then play, then convert, in that order. If none of these is active, the icon is
        		// left as it was. When not paused it always shows the pause icon.
        		if (activityReference.get().isPaused())
        		{
        			//set icons
        			if (activityReference.get().isRecording())
        			{
		        		activityReference.get().btnAction.setImageResource(R.drawable.record);
        			}
        			else if (activityReference.get().isPlaying())
        			{
        				activityReference.get().btnAction.setImageResource(R.drawable.play);
        			}
        			else if (activityReference.get().isConverting())
        			{
        				activityReference.get().btnAction.setImageResource(R.drawable.convert);
        			}
        		}
        		else
        		{
            		//set icons
            		activityReference.get().btnAction.setImageResource(R.drawable.pause);
        		}
        		// refresh list
        		activityReference.get().refreshList();
        	}
        });		
	}
	/**
	 * convert changed
	 */
	public void convertChanged() throws RemoteException 
	{
		AudioConstant.DEBUG(AudioConstant.DBG_INFO, "AudioServiceRemoteCallBack", "convertChanged", 2);
		if (activityReference.get() == null)
			return;
        activityReference.get().runOnUiThread(new Runnable() {
        	public void run() {
        		activityReference.get().vLayout0.setVisibility(View.GONE);
        		activityReference.get().vLayout1.setVisibility(View.VISIBLE);
        		// The seek bar is hidden while converting and recording and shown only in
        		// playChanged.
        		activityReference.get().sbFile.setVisibility(View.INVISIBLE);
        		if (activityReference.get().isConverting())
        		{
        			// bListVisible is set to true before switchListWave is called, and only when
        			// it was false, so a repeated callback does not switch again. While it is
        			// true, the csfReport callbacks below are ignored.
        			if (!activityReference.get().bListVisible)
        			{
        				activityReference.get().bListVisible = true;
        				activityReference.get().switchListWave();
        			}
	        		activityReference.get().btnAction.setImageResource(R.drawable.pause);
	        		// show stop
	        		activityReference.get().btnStop.setVisibility(View.VISIBLE);
	        		// Unlike play and record, conversion hides the view-mode and level views and
	        		// opens the convert dialog.
	        		activityReference.get().mViewMode.setVisibility(View.INVISIBLE);
	        		activityReference.get().mDbView.setVisibility(View.INVISIBLE);
	        		activityReference.get().showDialog(AudioConstant.DIALOG_CONVERT);
	        		
	                // The name and audio format read through the activity are passed to newfile,
	                // so the list gets an entry for the file being written.
	                activityReference.get().newfile(activityReference.get().getFileName(), activityReference.get().getFrequency(), 
	                		activityReference.get().getAudioEncoding(), 
	                		activityReference.get().getChannelConfiguration());
        		}
        		// refresh list
        		activityReference.get().refreshList();
        	}
        });		
	}
	/**
	 * play changed
	 */
	public void playChanged() throws RemoteException 
	{
		AudioConstant.DEBUG(AudioConstant.DBG_INFO, "AudioServiceRemoteCallBack", "playChanged", 2);
		if (activityReference.get() == null)
			return;
        activityReference.get().runOnUiThread(new Runnable() {
        	public void run() {
        		activityReference.get().vLayout0.setVisibility(View.GONE);
        		activityReference.get().vLayout1.setVisibility(View.VISIBLE);
        		// Only playback makes the seek bar visible, since a position can be set only for a
        		// file being played.
        		activityReference.get().sbFile.setVisibility(View.VISIBLE);
        		if (activityReference.get().isPlaying())
        		{
	        		activityReference.get().btnAction.setImageResource(R.drawable.pause);
	        		// show stop
	        		activityReference.get().btnStop.setVisibility(View.VISIBLE);
	        		// Playback and recording both show the view-mode and level views; conversion
	        		// hides them.
	        		activityReference.get().mViewMode.setVisibility(View.VISIBLE);
	        		activityReference.get().mDbView.setVisibility(View.VISIBLE);
        		}
        		// refresh list
        		activityReference.get().refreshList();
        	}
        });		
	}
	/**
	 * record changed
	 */
	public void recordChanged() throws RemoteException 
	{
		AudioConstant.DEBUG(AudioConstant.DBG_INFO, "AudioServiceRemoteCallBack", "recordChanged", 2);
		if (activityReference.get() == null)
			return;
        activityReference.get().runOnUiThread(new Runnable() {
        	public void run() {
        		activityReference.get().vLayout0.setVisibility(View.GONE);
        		activityReference.get().vLayout1.setVisibility(View.VISIBLE);
        		activityReference.get().sbFile.setVisibility(View.INVISIBLE);
        		if (activityReference.get().isRecording())
        		{
	        		activityReference.get().btnAction.setImageResource(R.drawable.pause);
	        		// show stop
	        		activityReference.get().btnStop.setVisibility(View.VISIBLE);
	        		activityReference.get().mViewMode.setVisibility(View.VISIBLE);
	        		activityReference.get().mDbView.setVisibility(View.VISIBLE);
	        		
	                // As in convertChanged, the file being recorded is added through newfile with
	                // the current name and format.
	                activityReference.get().newfile(activityReference.get().getFileName(), activityReference.get().getFrequency(), 
	                		activityReference.get().getAudioEncoding(), 
	                		activityReference.get().getChannelConfiguration());
        		}
        		// refresh list
        		activityReference.get().refreshList();
        	}
        });		
	}
	/**
	 * stop changed
	 * @param fileName
	 */
	public void stopChanged(final String fileName) throws RemoteException 
	{
		AudioConstant.DEBUG(AudioConstant.DBG_INFO, "AudioServiceRemoteCallBack", "stopChanged", 2);
		if (activityReference.get() == null)
			return;
		// names of the ending file, read while the service still holds it
		final String fileNameConvert = activityReference.get().getFileNameConvert();
		// Both names are read here, on the calling thread, before the Runnable is posted, so they
		// reflect the file that just stopped rather than whatever the service holds later.
		final String fileNameStopped = activityReference.get().getFileName();
        activityReference.get().runOnUiThread(new Runnable() {
        	public void run() {
	        	// Stop returns to vLayout0 and, like convert, makes sure the list is visible.
	        	activityReference.get().vLayout0.setVisibility(View.VISIBLE);
	    		activityReference.get().vLayout1.setVisibility(View.GONE);
        		if (!activityReference.get().bListVisible)
    			{
    				activityReference.get().bListVisible = true;
    				activityReference.get().switchListWave();
    			}
	    		// drop list entries whose files no longer exist
        		File fileAux = new File (fileNameConvert);
    	    	if (fileAux != null && !fileAux.exists())
    	    	{
    	    		activityReference.get().removefile(fileNameConvert);
    	    	}
        		fileAux = new File (fileNameStopped);
    	    	if (fileAux != null && !fileAux.exists())
    	    	{
    	    		activityReference.get().removefile(fileNameStopped);
    	    	}
	    		// refresh list
	    		activityReference.get().refreshList();
	            // The path passed in by the service is used here, not the names read before
	            // posting.
	            activityReference.get().ProvideContent(new File (fileName));
            }
        });     
	}
	  
	public void csfReportProgressIndex(final int maxIndex, final boolean bCreateRfFile) throws RemoteException 
	{
		AudioConstant.DEBUG(AudioConstant.DBG_INFO, "AudioServiceRemoteCallBack", "csfReportProgressIndex="+maxIndex, 3);
		// The waveform is updated only when the view exists and the list is hidden. The call is
		// made directly on the calling thread, without runOnUiThread.
		if (activityReference.get() != null && activityReference.get().mWaveformView != null && !activityReference.get().bListVisible)
		{
			activityReference.get().mWaveformView.reportProgressIndex(maxIndex, bCreateRfFile);
		}
	}
	public void csfReportProgressRecord(final int frameIndex, final int[] data) throws RemoteException 
	{
		// frameIndex and its data block are handed to the waveform view as they arrive.
		AudioConstant.DEBUG(AudioConstant.DBG_INFO, "AudioServiceRemoteCallBack", "csfReportProgressRecord="+frameIndex+" - data.length="+data.length, 3);
		if (activityReference.get() != null && activityReference.get().mWaveformView != null && !activityReference.get().bListVisible)
		{
			activityReference.get().mWaveformView.reportProgressRecord(frameIndex, data);
		}
	}
	public void csfReportProgressRecordNumFrames(final int numFramesTot) throws RemoteException 
	{
		AudioConstant.DEBUG(AudioConstant.DBG_INFO, "AudioServiceRemoteCallBack", "csfReportProgressRecordNumFrames="+numFramesTot, 4);
		// The total frame count goes to the waveform view under the same visibility check as the
		// other progress reports.
		if (activityReference.get() != null && activityReference.get().mWaveformView != null && !activityReference.get().bListVisible)
		{
			activityReference.get().mWaveformView.reportProgressRecordNumFrames(numFramesTot);
		}
	}
}
