/*
 * Main screen of an audio recorder: it lists the wav, mp3 and ogg files of a folder and drives a
 * bound background audio service to record, play, pause and convert them, and it can swap the file
 * list for a scrolling waveform of the current file. onCreate reads the preferences, builds the
 * views and fills the arbo list through createList, then starts and binds the service and starts
 * three self re-posting handler timers. Each service query goes through a wrapper that returns a
 * neutral default until the binding is connected. The timers poll the service to refresh the list
 * rows, the dB meter and the CPU view. updateDisplay moves the waveform offset toward a goal
 * position shared with the zoom, touch and fling handlers.
 */
package dje073.android.audiorecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import dje073.android.audioservice.AudioConstant;
import dje073.android.audioservice.AudioService;
import dje073.android.audioservice.AudioServiceRemoteCallBack;
import dje073.android.audioservice.CheapSoundFile;
import dje073.android.audioservice.IAudioServiceRemote;
import dje073.android.audioservice.IAudioServiceRemoteCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Shared state lives in fields: arbo is the model behind listViewFiles, MEDIA_PATH is the folder
 * being listed, and mOffset, mOffsetGoal and mMaxPos are pixel positions in the waveform that the
 * zoom buttons, the touch handlers, the fling handler and updateDisplay all read and write.
 */
public class ActivityAudioList extends Activity {
	// refresh delays (ms)
	private static final int REFRESH = 100;
	/**
	 * Re-post periods in milliseconds for the three handler runnables; the list timer uses
	 * REFRESH, 100 ms, and the dB meter runs at the same rate while the CPU view runs once a
	 * second.
	 */
	public static final int REFRESH_CPU = 1000;
	public static final int REFRESH_DB = 100;
	// list
	public boolean bListVisible = true;
	/**
	 * Rows of the listed folder in a fixed order: an optional parent-directory row at index 0,
	 * then folders in ascending name order, then audio files in descending name order. newfile and
	 * the new-folder dialog compute insert positions that depend on this order.
	 */
	public ArrayList<Arbo> arbo = new ArrayList<Arbo>();
	public ListView listViewFiles;	
	// waveform
	public ViewWaveform mWaveformView;		
	/**
	 * Current horizontal scroll of the waveform in pixels. updateDisplay steps it toward
	 * mOffsetGoal, or moves it by the fling speed and clamps it to 0..mMaxPos.
	 */
	private int mOffset;
	private int mOffsetGoal;
	/**
	 * Fling speed, the negated horizontal gesture velocity; updateDisplay reduces its size by 80
	 * on each update until it reaches zero.
	 */
	private int mFlingVelocity;
	/**
	 * Full waveform width in pixels at the current zoom level: the number of frames times the zoom
	 * factor for that level.
	 */
	private int mMaxPos;	
	private float mTouchStart;
	private int mTouchInitialOffset;
	/**
	 * Wall-clock time at touch start; waveformTouchEnd treats a touch shorter than 300 ms as a tap
	 * rather than a drag.
	 */
	private long mWaveformTouchStartMsec;
	/**
	 * True while a finger drags the waveform; updateDisplay then skips its offset animation and
	 * setOffsetGoalNoUpdate leaves the goal unchanged.
	 */
	private boolean mTouchDragging;
	/**
	 * Waveform data for the displayed file: a virtual file that grows while recording, a parsed
	 * file otherwise, and null once initWaveformView has released it.
	 */
	private CheapSoundFile mSoundFile;
	// view
	private ViewCPU mCpuView;
	public ViewDb mDbView;
	// textview
	private TextView mAction;
	private TextView mName;		
	private ImageView mImg;		
	// imagebutton
	public ImageButton btnStop;
	public ImageButton btnAction;
	public ImageButton btnRecord;
	public ImageButton mViewMode;
	private ImageButton mZoomIn;
	private ImageButton mZoomOut;	
	private ImageButton mMenu;
	// seekbar
	public SeekBar sbFile;	
	// linearlayout
	public LinearLayout vLayout0;
	public LinearLayout vLayout1;
	// dialog
	public Dialog convertDialog;
	/**
	 * Delay in milliseconds before the convert dialog closes itself, posted from onPrepareDialog.
	 */
	public static final int DISMISS_CONVERT_DIALOG = 2000;
	public ProgressDialog progressFinalizeDialog;
	// shared preferences
	private SharedPreferences settings;	
	// languageId, themeId, limitFolderId, showNotif
	private int languageId;
	private int themeId;
	private int limitFolderId;
	/**
	 * Preference values cached at startup; onActivityResult compares them with the stored ones to
	 * find out what the settings screen changed.
	 */
	private int showNotif;	
	// AudioService
	private IAudioServiceRemote remoteService = null;	
	/**
	 * True once this activity has sent startService; startService and stopService check it so a
	 * repeat call only shows a toast.
	 */
	private boolean started = false;
	private IAudioServiceRemoteCallBack callback = null; 	
	/**
	 * Set in bindService and cleared on release or disconnect. Each service wrapper requires both
	 * conn and remoteService to be non-null before it calls the service.
	 */
	private ServiceConnection conn = null;
	// SeekBar
	private boolean sbFileSliding = false;
	// Copy/Past and Cut/Past
	private String MEDIA_PATH = ""; 
	/**
	 * Paste clipboard paths; cut and copy each clear the other one, so at most one is set, and an
	 * empty string means there is nothing to paste.
	 */
	private String AUDIO_COPY = "";
	private String AUDIO_CUT = "";	
	// time of the last back button press
	long lastKeyCodeBack = 0;
	// last elapsed time (s) used to refresh the list
	private long lastStateTimer;	
	
	// Activity Life Cycle ////////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);  		 
		// creating app folder if it doesn't exist
		File dirApp = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "RecForge");  
		if (dirApp.exists() == false && dirApp.mkdirs() == false) {
			// app folder cannot be created: scheduling splash activity
			Intent mainIntent = new Intent(this, ActivitySplash.class);
			startActivity(mainIntent);
			finish();
		} else {
			// preferences
			settings = getSharedPreferences(getString(R.string.preference_file), 0);		
			languageId = settings.getInt(AudioConstant.PARAM_LOCALE, AudioConstant.PARAM_DEFAULT_LOCALE);
			AudioConstant.setLanguage(ActivityAudioList.this, languageId);			
			themeId = settings.getInt(AudioConstant.PARAM_THEME, AudioConstant.PARAM_DEFAULT_THEME);
			AudioConstant.setTheme(ActivityAudioList.this, themeId);		
			limitFolderId = settings.getInt(AudioConstant.PARAM_LIMIT_TO_SDCARD, AudioConstant.PARAM_DEFAULT_LIMIT_TO_SDCARD);
			showNotif = settings.getInt(AudioConstant.PARAM_SHOW_NOTIF, AudioConstant.PARAM_DEFAULT_SHOW_NOTIF);			
			// Before Honeycomb the title bar must be removed with requestWindowFeature before
			// setContentView; on later versions the action bar is hidden by a helper after the
			// layout is set.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				requestWindowFeature(Window.FEATURE_NO_TITLE);  
				setContentView(R.layout.activityaudiolist);				
			} else {				
				setContentView(R.layout.activityaudiolist);
				new ActionBarHelper().Hide(ActivityAudioList.this);
			}   		      

			// view
			listViewFiles = (ListView)findViewById(R.id.listviewfiles); 
			mWaveformView = (ViewWaveform)findViewById(R.id.waveform); 
			mCpuView = (ViewCPU)findViewById(R.id.cpu);
			mDbView = (ViewDb)findViewById(R.id.db);			
			listViewFiles.setFocusable(false);
			// textview
			mName = (TextView)findViewById(R.id.txtName);
			mImg = (ImageView)findViewById(R.id.img);
			mAction = (TextView)findViewById(R.id.txtAction); 
			// imagebutton
			mViewMode = (ImageButton)findViewById(R.id.btnViewMode); 
			mViewMode.setImageResource(R.drawable.wave);
			mViewMode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showVisualizer();
				}
			});
			mViewMode.setAlpha(200);				
			mZoomIn = (ImageButton)findViewById(R.id.btnZoomIn);
			mZoomIn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Zooming needs a loaded sound file and the static zoom table; without either
					// the click does nothing.
					if (mSoundFile == null || mWaveformView == null || ViewWaveform.mZoomFactorByZoomLevel == null) {
						return;
					} 				
					mWaveformView.zoomIn();
					// Recomputes the waveform width for the new level; for example 2000 frames
					// with a zoom factor of 1.5 give mMaxPos 3000 pixels.
					mMaxPos = (int)(mSoundFile.getNumFrames() * ViewWaveform.mZoomFactorByZoomLevel[mWaveformView.getZoomLevel()]);
					// The && binds tighter than ||, so this reads paused, or neither playing nor
					// recording. In that case the view keeps its own offset; during live playback
					// or recording the offset is re-derived from the elapsed time so the cursor
					// stays on the same moment at the new scale.
					if (isPaused() || !isPlaying() && !isRecording()) {
						mOffset = mWaveformView.getOffset();
					} else {
						mOffset = mWaveformView.millisecsToPixels((int)getEllapsedTime());
					}   				
					// Setting the goal equal to the offset stops updateDisplay from animating a
					// slide after the zoom.
					mOffsetGoal = mOffset;				
					updateDisplay();				
					enableZoomButtons();
				}		
			});			
			mZoomIn.setAlpha(200);
			mZoomOut = (ImageButton)findViewById(R.id.btnZoomOut);
			mZoomOut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mSoundFile == null || mWaveformView == null || ViewWaveform.mZoomFactorByZoomLevel == null) {
						return;
					} 				
					// Same sequence as zoom in, with the view stepping one level out.
					mWaveformView.zoomOut();
					mMaxPos = (int)(mSoundFile.getNumFrames() * ViewWaveform.mZoomFactorByZoomLevel[mWaveformView.getZoomLevel()]);
					if (isPaused() || !isPlaying() && !isRecording()) {
						mOffset = mWaveformView.getOffset();
					} else {
						mOffset = mWaveformView.millisecsToPixels((int)getEllapsedTime());
					}   				
					mOffsetGoal = mOffset;				
					updateDisplay();				
					enableZoomButtons();
				}	 
			});		  
			mZoomOut.setAlpha(200);
			mMenu = (ImageButton)findViewById(R.id.btnMenu); 
			mMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openOptionsMenu();
				}
			});				
			// seekbar	
			sbFile = (SeekBar)findViewById(R.id.sbFile); 
			sbFile.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				}	
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {					
					// While the thumb is dragged, the flag stops refreshList from moving the seek
					// bar, playback is paused and all timers are removed.
					sbFileSliding = true;
					if (isPlaying()) {						
						setPauseFile(true);							
					}	
					stopCallbacks();
				}					
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {						
					if (isPlaying()) {						
						setPauseFile(false);
						// Progress is a percentage of the total byte length: progress 25 with
						// 400000 total bytes seeks to byte 100000.
						int pos = (int)((float)sbFile.getProgress() / 100.0 * getTotalPlayingByte());
						setPlayingPosition(pos);
						// The waveform offset is re-derived from the new elapsed time so the
						// cursor jumps together with the seek.
						mOffset = mWaveformView.millisecsToPixels((int)getEllapsedTime());
						mOffsetGoal = mOffset;    					
						mWaveformView.setPlayback(mOffset);	  
						if (mWaveformView.getVisibility() == View.VISIBLE) {
							updateDisplay();
						}						
					}					
					// Timers restart before the flag is cleared, so the next refreshList may move
					// the thumb again.
					startCallbacks();
					sbFileSliding = false;					
				}					
			});	
			// linearlayout
			vLayout0 = (LinearLayout)findViewById(R.id.vLayout0);
			vLayout0.setVisibility(View.VISIBLE);
			vLayout1 = (LinearLayout)findViewById(R.id.vLayout1);
			vLayout1.setVisibility(View.GONE);
			// imagebutton
			btnStop = (ImageButton)findViewById(R.id.btnStop);  
			btnStop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					stopFile();
				}
			});
			btnAction = (ImageButton)findViewById(R.id.btnAction);  
			btnAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Pause is toggled only while something is recording, playing, paused or
					// converting. When playback resumes in waveform mode, one updateDisplay call
					// restarts the redraw loop.
					if (isRecording() || isPlaying() || isPaused() || isConverting()) {
						setPauseFile(!isPaused());
						if (!bListVisible) {
							if (!isPaused()) {
								updateDisplay();
							}
						}
					}					
				}
			});
			btnRecord = (ImageButton)findViewById(R.id.btnRecord);   
			btnRecord.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// File name
					Calendar cal = Calendar.getInstance();		
					String strEncod = AudioConstant.getEncoding(settings.getInt(AudioConstant.PARAM_ENCODING, AudioConstant.PARAM_DEFAULT_ENCODING)); 
					// Name built from the local time: four-digit year, two-digit month, day, an
					// underscore, two-digit hour, minute and second, then the extension for the
					// encoding preference. Calendar months start at zero, hence the plus one.
					String sFileName = String.format("%d%02d%02d_%02d%02d%02d.%s", cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH) + 1), cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), strEncod);
					// startRecordFile
					startRecordFile(MEDIA_PATH + "/" + sFileName);
					if (bListVisible) {
						if (settings.getInt(AudioConstant.PARAM_SHOW_WAVE, AudioConstant.PARAM_DEFAULT_SHOW_WAVE) == 1) {
							showVisualizer();
						}							
					}
				}
			});	
			// list item action
			// manage the Intent when RecForge is called from file manager or from non MediaStoredContent
			Intent intent = getIntent();
			Uri uri = intent.getData(); 
			String action = intent.getAction(); 			
			// A VIEW intent opens the list on the folder that contains the given file; any other
			// action, or an intent without data, opens the saved folder preference, which defaults
			// to the app folder.
			if (uri != null && action != null) { 					
				if (action.equalsIgnoreCase(Intent.ACTION_VIEW)) {
					// getting directory path
					String filename = uri.getPath();
					// For the path /x/y/take.wav, the last slash splits it and /x/y is listed.
					int pos = filename.lastIndexOf("/");
					createList(filename.substring(0,pos));
				} else {
					// creating list
					String folder = settings.getString(AudioConstant.PARAM_FOLDER, Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "RecForge");
					createList(folder);
				}    		
			} else {
				// creating list
				String folder = settings.getString(AudioConstant.PARAM_FOLDER, Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "RecForge");
				createList(folder);
			}
			// At this point conn is still null, so every status query returns false:
			// switchListWave shows the list and refreshSig shows the idle controls.
			// onServiceConnected calls refreshSig again once the real state is known.
			switchListWave();	
			refreshSig();			
			// start the service
			startService();
			// bind to the service
			bindService();
			// cb
			startCallbacks();
		}		
	}	

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Each time the convert dialog is shown, a runnable is posted that closes it
		// DISMISS_CONVERT_DIALOG milliseconds later.
		switch(id) {
		case AudioConstant.DIALOG_CONVERT:
			// dismiss the Dialog in 2 seconds
			handler.postDelayed(new Runnable() {			
				@Override
				public void run() {
					convertDialog.dismiss();
				}
			}, DISMISS_CONVERT_DIALOG);
		break;		
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case AudioConstant.DIALOG_CONVERT:
			convertDialog = new Dialog(this);
			convertDialog.setContentView(R.layout.custom_dialog_convert);
			convertDialog.setTitle(getString(R.string.convert));
			TextView text = (TextView)convertDialog.findViewById(R.id.textconvert);
			text.setText(getString(R.string.conversion_progress));		
			dialog = convertDialog;
    		break;
		case AudioConstant.DIALOG_FINALIZE:
			progressFinalizeDialog = new ProgressDialog(this);
			progressFinalizeDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressFinalizeDialog.setMessage(getString(R.string.finalize));				
			progressFinalizeDialog.setCancelable(false);           
			dialog = progressFinalizeDialog;
			break;
		}
		return dialog;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem myItem = menu.findItem(R.id.option);
		// The settings entry is disabled while anything is active, so preferences such as the
		// folder limit or the encoding cannot change in the middle of an operation.
		if (!isPlaying() && !isRecording() && !isPaused() && !isConverting()) { 
			myItem.setEnabled(true);
		}else {
			myItem.setEnabled(false);
		}
		return true;
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_main_activity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		boolean handled = false;  
		// New-folder dialog: it creates MEDIA_PATH/name and inserts a row at its alphabetical
		// place among the folders instead of rebuilding the whole list.
		if (item.getItemId() == R.id.folder) {
			LayoutInflater inflater = LayoutInflater.from(this);
			final View layout = inflater.inflate(R.layout.custom_dialog_textinput, (ViewGroup) findViewById(R.id.layout_text_root));
			TextView tv = (TextView)layout.findViewById(R.id.TextView01);
			tv.setText(getString(R.string.choose_folder_name));
			AlertDialog.Builder aDialog = new AlertDialog.Builder(this);
			aDialog.setTitle(getString(R.string.folder_name));
			aDialog.setView(layout);
			aDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EditText et = (EditText)layout.findViewById(R.id.EditText01);
					String strInput = et.getText().toString();
					String folder = MEDIA_PATH + "/" + strInput + "/";
					File fileName = new File(folder);										
					// An existing folder, or a failed mkdirs, leaves the list unchanged without
					// any message.
					boolean exists = (fileName.exists());	
					try {
						if (!exists) {
							if (fileName.mkdirs()) {
								// pour avoir la bonne position dans la liste
								int count = 0;
								// When doCreateParent reports that this folder shows a parent row,
								// index 0 is skipped so the search starts at the first real
								// folder.
								if (AudioConstant.doCreateParent(settings.getInt(AudioConstant.PARAM_LIMIT_TO_SDCARD, AudioConstant.PARAM_DEFAULT_LIMIT_TO_SDCARD), MEDIA_PATH, Environment.getExternalStorageDirectory().getAbsolutePath())) {
									count++;
								}
								//
								for (int i = count; i < arbo.size(); i++) {
									Arbo entry = arbo.get(i);	
									if (!entry.isDirectory()) {
										break;
									}											
								    // trie par ordre alphabetique croissant
								    if (entry.getName().compareTo(strInput) < 0) {					    	
								    	count++;		
								    } else {
								    	break;    // stop searching
								    }
								}
								Arbo entry = new Arbo(fileName.getName(), fileName.getAbsolutePath());
								arbo.add(count, entry);									
								listViewFiles.invalidateViews();								
							}
						}
					} catch (SecurityException e) {
						throw new IllegalStateException("Cannot create folder: " + fileName.toString());
					} 
				}
			});
			aDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			AlertDialog ad = aDialog.create();
			ad.show();	
			handled = true; 
		} else if (item.getItemId() == R.id.help) {
			Intent myIntentHelp = new Intent(ActivityAudioList.this,ActivityHelp.class);
			startActivity(myIntentHelp);
            handled = true;
		} else if (item.getItemId() == R.id.about) {
			Intent myIntentAbout = new Intent(ActivityAudioList.this,ActivityAbout.class);
			startActivity(myIntentAbout);
            handled = true;
		}else if (item.getItemId() == R.id.option) {
			Intent myIntent = new Intent(ActivityAudioList.this,ActivitySettings.class);
    		// The result comes back in onActivityResult with the ACTIVITY_SETTINGS request code.
    		startActivityForResult(myIntent, AudioConstant.ACTIVITY_SETTINGS);       		
            handled = true;
		}else if (item.getItemId() == R.id.suspend) {
			// close activity without kill service
			finish();
            handled = true;
		}else if (item.getItemId() == R.id.quit) {
			// stop service and kill activity
			stopFile();
			stopCallbacks();
			stopService();
			finish();
            handled = true;
		}
		return handled;
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean bShowNotif = false; 
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case AudioConstant.ACTIVITY_SETTINGS:
			// used for notification
			settings = getSharedPreferences(getString(R.string.preference_file), 0);			
			// change notification without restarting ActivityAudioList 
			if (showNotif != settings.getInt(AudioConstant.PARAM_SHOW_NOTIF, AudioConstant.PARAM_DEFAULT_SHOW_NOTIF)) {
				showNotif = settings.getInt(AudioConstant.PARAM_SHOW_NOTIF, AudioConstant.PARAM_DEFAULT_SHOW_NOTIF);
				bShowNotif = (showNotif == 1);
				// A notification change is sent to the service directly, without restarting this
				// screen.
				setShowNotif(bShowNotif);  
			}
			// A language change restarts the activity. The theme check is in the else branch
			// because the restarted onCreate reads both the language and the theme from the
			// preferences again.
			if (languageId != settings.getInt(AudioConstant.PARAM_LOCALE, AudioConstant.PARAM_DEFAULT_LOCALE)) {	
				// change language requires restarting ActivityAudioList 
        		languageId = settings.getInt(AudioConstant.PARAM_LOCALE, AudioConstant.PARAM_DEFAULT_LOCALE);
        		AudioConstant.setLanguage(ActivityAudioList.this, languageId);
        		// clear all activities
    			finish();
        		Intent myIntent = new Intent(ActivityAudioList.this,ActivityAudioList.class);
    			startActivity(myIntent);				
            } else {    							
            	// A changed folder limit only rebuilds the list; createList may move MEDIA_PATH
            	// back inside the newly allowed root.
            	if (limitFolderId != settings.getInt(AudioConstant.PARAM_LIMIT_TO_SDCARD, AudioConstant.PARAM_DEFAULT_LIMIT_TO_SDCARD)) {            	
            		// no need to restarting ActivityAudioList 
            		// just recreate the list
            		limitFolderId = settings.getInt(AudioConstant.PARAM_LIMIT_TO_SDCARD, AudioConstant.PARAM_DEFAULT_LIMIT_TO_SDCARD);
        			createList(MEDIA_PATH);    			
            	}            	
            	// A theme change restarts the activity so the new theme applies when the layout is
            	// inflated.
            	if (themeId != settings.getInt(AudioConstant.PARAM_THEME, AudioConstant.PARAM_DEFAULT_THEME)) {  
            		themeId = settings.getInt(AudioConstant.PARAM_THEME, AudioConstant.PARAM_DEFAULT_THEME);
            		AudioConstant.setTheme(ActivityAudioList.this, themeId);	        			        		
        			// clear all activities
        			finish();
            		Intent myIntent = new Intent(ActivityAudioList.this,ActivityAudioList.class);
        			startActivity(myIntent);				
            	}        		
            }            
			break;
		}   	  
	}	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
        // back button is used to access to the Parent Directory
		if (keyCode == KeyEvent.KEYCODE_BACK && settings.getInt(AudioConstant.PARAM_BACK_BUTTON_SPECIAL, AudioConstant.PARAM_DEFAULT_BACK_BUTTON_SPECIAL) == 1) {
			File fMedia = new File(MEDIA_PATH);
            if (fMedia.getParent() != null) {
            	if (MEDIA_PATH.equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            		// nothing
            	} else {
            		createList(fMedia.getParent());
            	}   
            }            
			// double press of back button to quit 
			long tNow = SystemClock.elapsedRealtime(); 
	        // For example, presses at 1000 ms and 1300 ms of uptime are 300 ms apart, under 500,
	        // so the second press goes to super.onKeyDown.
	        if (tNow-lastKeyCodeBack < 500) { 	        
	        	handled = super.onKeyDown(keyCode, event); 	         
	        } else { 
        		lastKeyCodeBack = tNow; 
                handled = true;	        
	        } 
		} else if (keyCode == KeyEvent.KEYCODE_BACK && (!isPlaying() && !isRecording() && !isPaused() && !isConverting())) {
			stopCallbacks();
			stopService(); 
			finish();
			handled = super.onKeyDown(keyCode, event); 
		} else {
			handled = super.onKeyDown(keyCode, event); 
		}				
		return handled;
	}	

	@Override
	public void onPause()  {		
		super.onPause();	  
		// if pause show list
		if (!bListVisible) {
			bListVisible =! bListVisible;
			switchListWave();	
		}		
	}

	@Override
	public void onResume()  {      
		super.onResume();	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timers are removed before unbinding so that no runnable keeps polling after the
		// service references are cleared.
		stopCallbacks();
		releaseService();	
		System.gc();
    }
	////////////////////////////////////////////////////////////////////////////

	// AudioService Call Back ////////////////////////////////////////////////// 
  	public void newfile(String filename, int frequence, int format, int config) {
		File newfileName = new File(filename);
		
		// pour avoir la bonne position dans la liste
		boolean found = false;		
		int count = 0;
		// The parent folder of the new file decides whether a parent-directory row takes index 0.
		if (AudioConstant.doCreateParent(settings.getInt(AudioConstant.PARAM_LIMIT_TO_SDCARD, AudioConstant.PARAM_DEFAULT_LIMIT_TO_SDCARD), newfileName.getAbsolutePath().substring(0, filename.lastIndexOf("/")), Environment.getExternalStorageDirectory().getAbsolutePath())) {
			count++;
		}		
		// Example with file rows take3 and take1 and a new take2: take3 sorts after take2 and is
		// counted, take1 sorts before it and breaks the loop, so take2 goes between them.
		for (int i = count; i < arbo.size(); i++) {
			Arbo entry = arbo.get(i);			
			if (entry.isDirectory()) {
				count++;			    	
			} else if (entry.isFile() && entry.getName().compareTo(newfileName.getName()) > 0) {
				// trie par ordre alphabetique decroissant
				count++;				
		    } else if (entry.isFile() && entry.getName().compareTo(newfileName.getName()) < 0) {
		    	break;    // stop searching
		    } else if (entry.isFile() && entry.getName().compareTo(newfileName.getName()) == 0) {
		    	found = true;       
		    }
		}	
		if (!found) {
			Arbo entry = new Arbo(newfileName.getName(), newfileName.getAbsolutePath(), frequence, format, config);
			arbo.add(count++, entry);
			listViewFiles.invalidateViews();
		} 		 	
  	}
  	
	// createList
	public void createList(String name) {
		if (name == null) {
			// nothing to do
			name = MEDIA_PATH; 
		} else {
			MEDIA_PATH = name;
		}
		int count = 0;
		// A blank path leaves the list, the adapter and the listeners untouched.
		if (MEDIA_PATH.trim().length() != 0) {
			switch (settings.getInt(AudioConstant.PARAM_LIMIT_TO_SDCARD, AudioConstant.PARAM_DEFAULT_LIMIT_TO_SDCARD)) {
			case AudioConstant.RECFORGE_FOLDER: // limit to sdcard/RecForge
				// For the app-folder limit, any path outside the app folder is replaced by the app
				// folder; for the storage limit, any path outside external storage is replaced by
				// the storage root.
				if( !MEDIA_PATH.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "RecForge") ) {
					MEDIA_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "RecForge";
					name = MEDIA_PATH;
				}
				break;
			case AudioConstant.SDCARD_FOLDER: // limit to sdcard
				if( !MEDIA_PATH.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath()) ) {
					MEDIA_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
					name = MEDIA_PATH;
				}				
				break; 
			case AudioConstant.ALL_FOLDER: // no limit
				// do nothing 
				break;
			}
			File mDirectory = new File(MEDIA_PATH);
			// A missing folder is created so that it can be listed and recorded into.
			if (!mDirectory.exists()) {
				mDirectory.mkdirs();
			}
			mName.setText(MEDIA_PATH);
			mImg.setImageResource(R.drawable.folder);
			// The record button is shown only when the folder is writable; while something is
			// active its visibility is left as it is.
			if (!isPlaying() && !isRecording() && !isPaused() && !isConverting()) {
				if (mDirectory.canWrite()) {
					btnRecord.setVisibility(View.VISIBLE);
				} else {
					btnRecord.setVisibility(View.INVISIBLE);
				}
			}	    		
			//
			if (new File(name).exists()) {
				Editor editor = settings.edit();
				editor.putString(AudioConstant.PARAM_FOLDER, name);
		    	editor.commit();				
				// The list is emptied before being refilled; count tracks how many folder and
				// parent rows come before the first file.
				arbo.removeAll(arbo);
				File listeDossiersTries[] = new File(name).listFiles(new DirectoryFilter());					
				if (listeDossiersTries != null) {
					if (listeDossiersTries.length > 0) {			
						Arrays.sort(listeDossiersTries);
						for (File fil : listeDossiersTries) {
							Arbo entry = new Arbo(fil);										
							arbo.add(entry);	
							count++;
						}
					} 
				}					
				// add parent directory
				if (new File(name).getParent() != null) {
					// special check for limittosdcard
					if (AudioConstant.doCreateParent(settings.getInt(AudioConstant.PARAM_LIMIT_TO_SDCARD, AudioConstant.PARAM_DEFAULT_LIMIT_TO_SDCARD), name, Environment.getExternalStorageDirectory().getAbsolutePath())) {
						Arbo entry = new Arbo(getString(R.string.parent_directory), new File(name).getParent());
						arbo.add(0, entry);
						count++;
					}					
				}				
				File listeFichiersTries[] = new File(name).listFiles(new AudioFilter());	
				if (listeFichiersTries != null) {
					if (listeFichiersTries.length > 0) {						
						Arrays.sort(listeFichiersTries);
						// Files are sorted in ascending order, but each one is inserted at the
						// same index, so each pushes the previous ones down: a, b, c end up as c,
						// b, a after the folders.
						for (File fil : listeFichiersTries) {		
							Arbo entry = new Arbo(fil);
							// files are inserted after the folders, last sorted file first
							arbo.add(count, entry);
						}
					}
				}						
			}
			// arboAdapter should be created before setAdapter
			ArboAdapter mAdapter = new ArboAdapter(ActivityAudioList.this.getApplicationContext(), R.layout.itemlistviewfiles, arbo);		
			listViewFiles.setAdapter(mAdapter);
			listViewFiles.setCacheColorHint(Color.TRANSPARENT);	    		
			// context menu
			registerForContextMenu(listViewFiles);
			listViewFiles.setOnItemLongClickListener(new OnItemLongClickListener() {  
				@Override  
				public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {  
					Arbo ar = (Arbo)listViewFiles.getItemAtPosition(position);
					showMenu(ar);
				    return true;  
				}  
			});			
			listViewFiles.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> a, View v, int position, long id) {
					Arbo ar = (Arbo)listViewFiles.getItemAtPosition(position);
					// The parent row is matched by its localized label before the directory check,
					// and it opens the parent path.
					if (ar.getName().equalsIgnoreCase(ActivityAudioList.this.getString(R.string.parent_directory))) {
						createList(ar.getPath());
					} else if (ar.isDirectory() && ar.canRead()) {
						createList(ar.getPath());
					} else if (ar.isFile()) {
						// Tapping the file the service currently holds toggles pause while it is
						// active. Tapping another readable file starts it only when nothing is
						// playing, recording or converting, but the waveform may open either way.
						if (getFileName().equalsIgnoreCase(ar.getPath())) {
							if (isPlaying() || isRecording() || isConverting()) {
								setPauseFile(!isPaused());
							}
						} else {
							if (ar.canRead()) {
								if (!isPlaying() && !isRecording() && !isConverting()) { 	
									startPlayFile(ar.getPath(), ar.getFrequence(), ar.getFormat(), ar.getConfig());
								}
								if (bListVisible && settings.getInt(AudioConstant.PARAM_SHOW_WAVE, AudioConstant.PARAM_DEFAULT_SHOW_WAVE) == 1) {
									showVisualizer();
								}
							} else {
								Toast.makeText(ActivityAudioList.this, getString(R.string.state_no_compatible_format), Toast.LENGTH_SHORT).show();
							}							
						}						
					}
				}
			});
		}		
	}   	

	// Service Call Back //////////////////////////// 
	public boolean isPlaying() {
		// Pattern shared by all service wrappers below: the call runs only when conn and
		// remoteService are both set, any exception is printed and swallowed, and a neutral
		// default is returned (false, 0, an empty string or null), so callers see an idle service
		// until the binding connects.
		boolean isPlaying = false;
		if (conn != null && remoteService != null) {
			try {
				isPlaying = remoteService.isPlaying_();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isPlaying;
	}  	

	public boolean isConverting() {
		boolean isConverting = false;
		if (conn != null && remoteService != null) {
			try {
				isConverting = remoteService.isConverting_();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isConverting;
	} 
	
	public boolean isRecording() {
		boolean isRecording = false;
		if (conn != null && remoteService != null) {
			try {
				isRecording = remoteService.isRecording_();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isRecording;
	}

	public void setPlayingPosition(long pos) {
		if (conn != null && remoteService != null) {
			try {
				remoteService.setPlayingPosition_(pos);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	} 	

	public boolean isPaused() {
		boolean isPaused = false;
		if (conn != null && remoteService != null) {
			try {
				isPaused = remoteService.isPaused_();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isPaused;
	}  

	public void setPauseFile(boolean b) {
		if (conn != null && remoteService != null) {
			try {
				remoteService.setPauseFile_(b);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}  	
	
	public int getFinalizeProgress() {
		int iProg = 0;
		if (conn != null && remoteService != null) {
			try {
				iProg = remoteService.getFinalizeProgress_();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iProg;
	}   	

	public void setShowNotif(boolean b) {
		if (conn != null && remoteService != null) {
			try {
				remoteService.setShowNotif_(b);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	} 

	public boolean isInError() {
		boolean isInError = false;
		if (conn != null && remoteService != null) {
			try {
				isInError = remoteService.isInError_();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isInError;
	}  	

	public void resetIsInError() {
		if (conn != null && remoteService != null) {
			try {
				remoteService.resetIsInError_();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}   	

	public int getError() {
		// Returns -1 when no value comes from the service; processError handles -1 together with
		// the other generic error ids.
		int iError = -1;
		if (conn != null && remoteService != null) {
			try {
				iError = remoteService.getError_();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iError;
	}  	

	public String getLibError() {
		String sError = "";
		if (conn != null && remoteService != null) {
			try {
				sError = remoteService.getLibError_();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sError;
	} 
	
	/**
	 * Acts only when another app started this activity to pick content or to record sound. It
	 * inserts the file into MediaStore with a MIME type chosen by extension, stops the timers and
	 * the service, returns the new content URI as the result and finishes. Any other launch does
	 * nothing, and any exception is only printed.
	 */
	public void ProvideContent(File f) {		
    	try {
    		Intent intent = getIntent();
    		if (intent != null && intent.getAction() != null && (intent.getAction().equalsIgnoreCase(android.content.Intent.ACTION_GET_CONTENT) || intent.getAction().equalsIgnoreCase(android.provider.MediaStore.Audio.Media.RECORD_SOUND_ACTION)))  {			
    			AudioConstant.DEBUG(AudioConstant.DBG_INFO, "ActivityAudioList", "ProvideContent(" + f.getAbsolutePath() + ")", 2);
    	        ContentValues values = new ContentValues();
    	        values.put(MediaStore.MediaColumns.DATA, f.getCanonicalPath());
    	        values.put(MediaStore.MediaColumns.TITLE, f.getName());
    	        values.put(MediaStore.Audio.Media.ARTIST , "RecForge");
    	        if (f.getName().endsWith(".wav")) {
    	        	values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/wav");
    	        }
    	        if (f.getName().endsWith(".mp3")) {
    	        	values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
    	        }
    	        if (f.getName().endsWith(".ogg")) {
    	        	values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
    	        }
    	        // The MediaStore content URI is chosen from the file's path.
    	        Uri uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(f.getCanonicalPath()), values);    	        	        
    	        stopCallbacks();    	        	
    			// stop service and kill activity
    			stopService();  
    			// pass back an Uri to the calling activity
    			// Return a URI that references the mRecording file:
    			setResult(Activity.RESULT_OK, (new Intent()).setData(uri));
    			// exit calling activity
    			finish();
    		}    	    
    	} catch (Exception e) {
        	e.printStackTrace();
        } 		
	}
	
  	/**
  	 * Maps the service error id and the library's detail text to a user message, and decides
  	 * whether a diagnostic is sent. Known file-format and no-space texts are treated as occasional
  	 * and are not reported. The dialog is shown, the diagnostic tag is picked from the current
  	 * state, and only then is the file stopped, because the state checks would read idle after the
  	 * stop.
  	 */
  	public void processError() {
  		if (isInError()) {
			AlertDialog.Builder aDialog = new AlertDialog.Builder(this);
			aDialog.setTitle(getString(R.string.diagnostic));		
			// no diagnostic feedback for occasional errors
			boolean bSendError = true;
			int libError = R.string.incompatibility;
			int idError = getError();
			String errorDesc = AudioConstant.getLibErrorFromId(idError);
			String errorDetails = getLibError();
			// message to end user + send crash diagnostic
			switch (idError) {
				// Failures to start playback count as occasional only when the detail text
				// contains one of the three wav parsing messages; any other text keeps the generic
				// message and is reported.
				case AudioConstant.ERROR_STARTPLAYFILE:		
					if (errorDetails.contains("Unsupported WAV file encoding")) {
						// occasional error	
						bSendError = false;
            			libError = R.string.err_play_fileformat;
					} else if (errorDetails.contains("Not a WAV file (RIFF)")) {
						// occasional error	
						bSendError = false;
            			libError = R.string.err_play_fileformat;
					} else if (errorDetails.contains("Not a WAV file (data)")) {
						// occasional error
						bSendError = false;
            			libError = R.string.err_play_fileformat;
					}					
					break;
				case AudioConstant.ERROR_STARTRECORDFILE:
				case AudioConstant.ERROR_STARTRECORDFILEATEND:
				case AudioConstant.ERROR_RECORDCREATEFILE:
				case AudioConstant.ERROR_RECORDWRITEFILE:		
					// occasional error	
					if (errorDetails.contains("No space left on device")) {
            			bSendError = false;
            			libError = R.string.err_insufficient_space;	
					}	
					break; 
				// These ids, including -1 for no service value, keep the generic incompatibility
				// message and are reported.
				case -1:
				case AudioConstant.ERROR_NOTMINGOODSETTINGSFOUND:
				case AudioConstant.ERROR_RECORDSTART:
				case AudioConstant.ERROR_RECORDREAD:
				case AudioConstant.ERROR_RECORDCLOSE:
				case AudioConstant.ERROR_PLAYSTART:
				case AudioConstant.ERROR_PLAYREAD:
				case AudioConstant.ERROR_PLAYCLOSE:
				case AudioConstant.ERROR_RECORDCLOSEFILE:
				case AudioConstant.ERROR_PLAYREADFILE:
				case AudioConstant.ERROR_PLAYREADFILEHEADER:
				case AudioConstant.ERROR_PLAYCLOSEFILE:
				case AudioConstant.ERROR_CONVERTREADFILE:
				case AudioConstant.ERROR_CONVERTREADFILEHEADER:
				case AudioConstant.ERROR_CONVERTCREATEFILE:
				case AudioConstant.ERROR_CONVERTCREATEFILEHEADER:
				case AudioConstant.ERROR_CONVERTWRITEFILE:
				case AudioConstant.ERROR_CONVERTWRITEFILEHEADER:
				case AudioConstant.ERROR_CONVERTCLOSEFILE:
				case AudioConstant.ERROR_CONVERTCLOSEFILE2:
				case AudioConstant.ERROR_SETPLAYINGPOS:
				case AudioConstant.ERROR_GETTOTALPLAYINGBYTE:
				case AudioConstant.ERROR_GETTOTALPLAYINGBYTE2:
				case AudioConstant.ERROR_RECORDATENDFILE:
    				break;
            	// The ids from here on only change the message shown; bSendError stays true, so
            	// they are still reported.
            	case AudioConstant.ERROR_RECORDGETMINBUFFERSIZE:
            		libError = R.string.err_play_fileformat;
            		break;
            	case AudioConstant.ERROR_RECORDNEARESTPOWEROFTWO:
            		libError = R.string.err_play_fileformat;
            		break;
            	case AudioConstant.ERROR_RECORDINIT:
            		libError = R.string.err_play_fileformat;
            		break; 
            	case AudioConstant.ERROR_RECORDINITFAILED:
            		libError = R.string.err_rec_init_failed;            		
            		break;
            	case AudioConstant.ERROR_PLAYGETMINBUFFERSIZE:
            		libError = R.string.err_play_fileformat;
            		break;
            	case AudioConstant.ERROR_PLAYNEARESTPOWEROFTWO:
            		libError = R.string.err_play_fileformat;
            		break;
            	case AudioConstant.ERROR_PLAYINIT:
            		libError = R.string.err_play_fileformat;
            		break; 
            	case AudioConstant.ERROR_PLAYINITFAILED:   
            		libError = R.string.err_play_init_failed;
            		break; 
            	case AudioConstant.ERROR_CONVERTGETMINBUFFERSIZE:
            		libError = R.string.err_play_fileformat;            		
            		break;
            	case AudioConstant.ERROR_CONVERTNEARESTPOWEROFTWO:
            		libError = R.string.err_play_fileformat;            		
            		break;
				default:
            		libError = R.string.incompatibility;
            		bSendError = true;
				break;
			}				
			// generic popup	
			aDialog.setMessage(getString(libError));			
			aDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// do nothing
				}
			});
			AlertDialog ad = aDialog.create();
			ad.show();	
			// what happens before we send diagnostic
			if (bSendError) {
				// The tag reflects the first matching state, checked in the order recording,
				// playing, converting, and otherwise other.
				if (isRecording()) {
					CreateDiagnostic("isInErrorDiagExceptionRecord", errorDesc, errorDetails);	
				} else if (isPlaying()) {
					CreateDiagnostic("isInErrorDiagExceptionPlay", errorDesc, errorDetails);
				} else if (isConverting()) {
					CreateDiagnostic("isInErrorDiagExceptionConvert", errorDesc, errorDetails);
				} else {
					CreateDiagnostic("isInErrorDiagExceptionOther", errorDesc, errorDetails);
				}
			}	
			//
			stopFile();
		}
  	}
  	
	public void stopFile() {
		if (conn != null && remoteService != null) {
			try {
				remoteService.stopFile_();			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}   
  	
	public long getEllapsedTime() {
		long ellapsedTime = 0;
		if (conn != null && remoteService != null) { 
			try {  
				ellapsedTime = remoteService.getEllapsedTime_();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
		return ellapsedTime;
	}
	
	public long getTotalPlayingTime() { 
		long totalPlayingTime = 0;
		if (conn != null && remoteService != null) { 
			try {  
				totalPlayingTime = remoteService.getTotalPlayingTime_();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return totalPlayingTime;
	} 

	public long getTotalPlayingByte() {
		long totalPlayingByte = 0;
		if (conn != null && remoteService != null) { 
			try {  
				totalPlayingByte = remoteService.getTotalPlayingByte_();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return totalPlayingByte;
	} 	
	
	public float getDb() {
		// Returns -120 dB without a service value, the same floor the dB timer uses for silence.
		float db = -120;
		if (conn != null && remoteService != null) { 
			try {  
				db = remoteService.getDb_();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return db;
	} 
	
	public byte[] getBuffer() {
		byte[] buf = null;
		if (conn != null && remoteService != null) { 
			try {  
				buf = remoteService.getBuffer_();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return buf;
	} 
				
	public String getFileNameShort() {
		String fileNameShort = "";
		if (conn != null && remoteService != null) {
			try {
				fileNameShort = remoteService.getFileNameShort_();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return fileNameShort;
	}   	
	
	public String getFileName() {
		String fileName = "";
		if (conn != null && remoteService != null) {
			try {
				fileName = remoteService.getFileName_();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return fileName;
	}    	
	
	public String getFileNameConvertShort() {
		String fileNameShort = "";
		if (conn != null && remoteService != null) {
			try {
				fileNameShort = remoteService.getFileNameConvertShort_();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return fileNameShort;
	}   	
	
	public String getFileNameConvert() {
		String fileName = "";
		if (conn != null && remoteService != null) {
			try {
				fileName = remoteService.getFileNameConvert_();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return fileName;
	} 	

	public int getAudioEncoding() {
		int audioEncoding = 0;
		if (conn != null && remoteService != null) {
			try {
				audioEncoding = remoteService.getAudioEncoding_();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return audioEncoding;
	} 

	public int getAudioSource() {
		int audioSource = 0;
		if (conn != null && remoteService != null) {
			try {
				audioSource = remoteService.getAudioSource_();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return audioSource;
	}	

	public int getChannelConfiguration() {
		int channelConfiguration = 0;
		if (conn != null && remoteService != null) {
			try {
				channelConfiguration = remoteService.getChannelConfiguration_();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return channelConfiguration;
	} 	

	public int getFrequency() {
		int frequency = 0;
		if (conn != null && remoteService != null) {
			try {
				frequency = remoteService.getFrequency_();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return frequency;
	}   		
	
	public void startConvertFile(String srcFileName, String dstFileName, int frequency, int audioEncoding, int channelConfiguration, boolean deleteOld) {
		if (conn != null && remoteService != null) {	
			// The current file is stopped first so that any running operation ends before the
			// conversion starts.
			stopFile();
			try {													
				remoteService.startConvertFile_(srcFileName, dstFileName, frequency, audioEncoding, channelConfiguration, deleteOld);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void startPlayFile(String fileName, int frequency, int audioEncoding, int channelConfiguration) {
		if (conn != null && remoteService != null) {
			// Only names ending in the three supported extensions are sent to the service; other
			// names are ignored without a message.
			if(fileName.endsWith(".wav") || fileName.endsWith(".mp3") || fileName.endsWith(".ogg")) {
				stopFile();
				try {														
					remoteService.startPlayFile_(fileName, frequency, audioEncoding, channelConfiguration);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}						
		}
	}
	
	public void startRecordFile(String fileName) {
		if (conn != null && remoteService != null) {
			int frequency = settings.getInt(AudioConstant.PARAM_FREQUENCE, AudioConstant.PARAM_DEFAULT_FREQUENCE);
			int format = settings.getInt(AudioConstant.PARAM_FORMAT, AudioConstant.PARAM_DEFAULT_FORMAT);
			int channelConf = settings.getInt(AudioConstant.PARAM_CONFIGURATION, AudioConstant.PARAM_DEFAULT_CONFIGURATION);
			int source = settings.getInt(AudioConstant.PARAM_SOURCE, AudioConstant.PARAM_DEFAULT_SOURCE);
			// AGC management ---------------------------------------------------------
			int agcDisabled = settings.getInt(AudioConstant.PARAM_AGC_DISABLED, AudioConstant.PARAM_DEFAULT_AGC_DISABLED);	 
			// When the microphone is the source and the AGC-disabled preference is 1, the
			// voice-recognition source is used instead.
			if ((source == MediaRecorder.AudioSource.MIC) && (agcDisabled == 1)) {
				// force VOICE_RECOGNITION audio source to disable platform default AGC
				source = MediaRecorder.AudioSource.VOICE_RECOGNITION;
			} 
			// ------------------------------------------------------------------------
			stopFile();
			try {													
				remoteService.startRecordFile_(fileName, frequency, format, channelConf, source);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same settings and source switch as startRecordFile, but the service call is the one that
	 * appends to an existing file.
	 */
	public void startRecordFileAtEnd(String fileName) {
		if (conn != null && remoteService != null) {
			int frequency = settings.getInt(AudioConstant.PARAM_FREQUENCE, AudioConstant.PARAM_DEFAULT_FREQUENCE);
			int format = settings.getInt(AudioConstant.PARAM_FORMAT, AudioConstant.PARAM_DEFAULT_FORMAT);
			int channelConf = settings.getInt(AudioConstant.PARAM_CONFIGURATION, AudioConstant.PARAM_DEFAULT_CONFIGURATION);
			int source = settings.getInt(AudioConstant.PARAM_SOURCE, AudioConstant.PARAM_DEFAULT_SOURCE);
			// AGC management ---------------------------------------------------------
			int agcDisabled = settings.getInt(AudioConstant.PARAM_AGC_DISABLED, AudioConstant.PARAM_DEFAULT_AGC_DISABLED);	 
			if ((source == MediaRecorder.AudioSource.MIC) && (agcDisabled == 1)) {
				// force VOICE_RECOGNITION audio source to disable platform default AGC
				source = MediaRecorder.AudioSource.VOICE_RECOGNITION;
			} 
			// ------------------------------------------------------------------------
			stopFile();
			try {													
				remoteService.startRecordFileAtEnd_(fileName, frequency, format, channelConf, source);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
	
  	/**
  	 * The started flag prevents double starts; a repeat call only shows a toast.
  	 */
  	private void startService() {
		if (started) {
			Toast.makeText(ActivityAudioList.this, getString(R.string.state_service_started), Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.setClassName(getPackageName(), AudioService.class.getName());
			startService(intent);    
			started = true;
		}
    }
	
  	private void stopService() {
		if (!started) {
			Toast.makeText(ActivityAudioList.this, getString(R.string.state_service_not_started), Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.setClassName(getPackageName(), AudioService.class.getName());
			stopService(intent);        	
			started = false;
		}
    }
  	
  	/**
  	 * Creates the callback and the connection once. Binding is asynchronous, so conn is set right
  	 * away but remoteService stays null until onServiceConnected runs, and until then the wrappers
  	 * return their defaults.
  	 */
  	private void bindService() {
		if (conn == null) {
			callback = new AudioServiceRemoteCallBack(this); 
			conn = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName className,IBinder service) {
					// The callback is registered first; a failure is ignored and the rest of the
					// setup still runs.
					remoteService = IAudioServiceRemote.Stub.asInterface(service);
					try {
						remoteService.registerCallback(callback);
					} catch (Exception e) {
					}    			
					// manage the Intent when RecForge is called by another app
					Intent intent = getIntent();
					Uri uri = intent.getData(); 
					if (uri != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase(Intent.ACTION_VIEW)) {
						String sFilename = uri.getPath();
						// Starting play
						for (int i = 0; i < arbo.size(); i++) {
							Arbo entry = arbo.get(i);
							if (entry.getPath().compareToIgnoreCase(sFilename) == 0) {
								startPlayFile(sFilename, entry.getFrequence(), entry.getFormat(), entry.getConfig());
								break;
							}	
						} 
					}	
					// The && binds tighter here too: recording, playing, or paused while not
					// converting reopens the waveform when the preference asks for it.
					if (isRecording() || isPlaying() || (isPaused() && (!isConverting()))) {
						if (bListVisible) {
							if (settings.getInt(AudioConstant.PARAM_SHOW_WAVE, AudioConstant.PARAM_DEFAULT_SHOW_WAVE) == 1) {
								showVisualizer();
							}							
						}
					}
					refreshSig();
				}
	
				@Override
				public void onServiceDisconnected(ComponentName className) {
					// On an unexpected disconnect the callback is unregistered, the service is
					// unbound and both references are cleared, so the wrappers fall back to their
					// defaults.
					try {  
						remoteService.unregisterCallback(callback);
					} catch (Exception e) {
					}
					callback = null; 	    	        
					try {
						unbindService(conn); 
					} catch (Exception e) {
						// catch unbindService() error 
						e.printStackTrace();
					}
					remoteService = null;
					conn = null;
				}	        	
			};
			Intent intent = new Intent();
			intent.setClassName(getPackageName(), AudioService.class.getName());
			bindService(intent, conn, Context.BIND_AUTO_CREATE);	
		} else {
			Toast.makeText(ActivityAudioList.this, getString(R.string.state_service_bound), Toast.LENGTH_SHORT).show();
		}
    }     

  	/**
  	 * Unregisters the callback, unbinds and clears both references; without a connection it only
  	 * shows a toast.
  	 */
  	private void releaseService() {
		if (conn != null) {		
			try {  
				remoteService.unregisterCallback(callback);
			} catch (Exception e) {
				e.printStackTrace();
			}
			callback = null; 
			try {
				unbindService(conn); 
			} catch (Exception e) {
				e.printStackTrace();
			}
			remoteService = null;
			conn = null;
		} else {
			Toast.makeText(ActivityAudioList.this, getString(R.string.state_service_not_bound), Toast.LENGTH_SHORT).show();
		}
    }      
  	
  	/**
  	 * Removes only the first row whose name and absolute path both match the given file.
  	 */
  	public void removefile(String filename) {
		File fileName = new File(filename);
		for (int i = 0; i < arbo.size(); i++) {
			Arbo a = arbo.get(i);
			if (a.getName().compareTo(fileName.getName()) == 0 && a.getPath().compareTo(fileName.getAbsolutePath()) == 0) {
				arbo.remove(a); 				
				listViewFiles.invalidateViews();   
				break;
			}
		}		
  	}  		
	
  	/**
  	 * Each runnable re-posts itself, so the timers run until stopCallbacks removes them; onCreate
  	 * and the seek bar pair every start with a stop.
  	 */
  	private void startCallbacks() {
  		handler.postDelayed(mCbTimer, REFRESH);      
  		handler.postDelayed(mCbTimerCpu, REFRESH_CPU);      
  		handler.postDelayed(mCbTimerDb, REFRESH_DB);      
  	}    
  	
  	private void stopCallbacks() {    		
  		handler.removeCallbacks(mCbTimer);
  		handler.removeCallbacks(mCbTimerCpu);
  		handler.removeCallbacks(mCbTimerDb);    		
  	}  
	/////////////////////////////////// end of Service Call Back 	

	// Helper Methods ///////////////////////////////////////////////////////////	
	class DirectoryFilter implements FilenameFilter {		
		@Override
		public boolean accept(File dir, String name){
			// The child path is rebuilt from the folder and the name so that isDirectory checks
			// the real entry.
			File f = new File(dir.getAbsolutePath() + "/" + name);
			return f.isDirectory();
		}
	}	
	
	class AudioFilter implements FilenameFilter {		
		@Override
		public boolean accept(File dir, String name){
			// The extension match is case-sensitive, so a name ending in .WAV is not listed.
			return (name.endsWith(".wav") || name.endsWith(".ogg") || name.endsWith(".mp3"));
		}
	}

	// context menu
	private void showMenu(final Arbo entry) {
		int iIcone = R.drawable.menusettings;						
		String sTitle = entry.getName(); 
	    LayoutInflater inflater = LayoutInflater.from(this);
	    final View layout = inflater.inflate(R.layout.custom_dialog_listinput, (ViewGroup) findViewById(R.id.layout_list_root));	    
	    // listView
		ListView listViewParams = (ListView)layout.findViewById(R.id.listviewparams);
		ArrayList<Param> param = new ArrayList<Param>();
		int pos = 0;
		boolean bCurrent = getFileName().equalsIgnoreCase(entry.getPath());
		// File
		if (entry.isFile()) {					
			if (!bCurrent && entry.canRead()) {
				Param p = new Param(R.drawable.play, AudioConstant.ACTION_PLAY, getString(R.string.play), true);
				param.add(pos++, p);    		
			}
			if (!bCurrent && !entry.getName().endsWith(".ogg")) { 
				Param p = new Param(R.drawable.record, AudioConstant.ACTION_RECORD, getString(R.string.record_at_end), true);
				param.add(pos++, p); 				
			}			
			if (bCurrent && (isPlaying() || isRecording() || isConverting())) {
				Param p = new Param(isPaused() ? (R.drawable.play) : (R.drawable.pause), AudioConstant.ACTION_PAUSE, isPaused() ? (getString(R.string.restart)) : (getString(R.string.pause)), true);
				param.add(pos++, p); 				
			}  						
			if (bCurrent && (isPlaying() || isRecording() || isConverting())) {
				Param p = new Param(R.drawable.stop, AudioConstant.ACTION_STOP, getString(R.string.stop), true);
				param.add(pos++, p); 				
			} 
			if (!bCurrent || (!isPlaying() && !isRecording() && !isConverting())) {
				Param p = new Param(R.drawable.edit, AudioConstant.ACTION_EDIT, getString(R.string.edit), true);
				param.add(pos++, p); 				
			}			
			if (bCurrent) {
				Param p = new Param(R.drawable.graphe, AudioConstant.ACTION_GRAPHE, getString(R.string.graphic), true);
				param.add(pos++, p); 				
			}  
			if (!bCurrent || (!isPlaying() && !isRecording() && !isConverting())) {
				// can convert from wav to mp3 or ogg
		    	if (entry.getName().endsWith(".wav")) { 
					Param p = new Param(R.drawable.convert, AudioConstant.ACTION_CONVERT_MP3, getString(R.string.mp3_conversion), true);
					param.add(pos++, p);
					p = new Param(R.drawable.convert, AudioConstant.ACTION_CONVERT_OGG, getString(R.string.ogg_conversion), true);
					param.add(pos++, p);
				}  
		    	// can convert from mp3 or ogg to wav
		    	if (entry.getName().endsWith(".mp3") || entry.getName().endsWith(".ogg")) {
		    		Param p = new Param(R.drawable.convert, AudioConstant.ACTION_CONVERT_WAV, getString(R.string.wav_conversion), true);
					param.add(pos++, p);
				} 
			}
		    if (!bCurrent) {
		   		Param p = new Param(R.drawable.mail, AudioConstant.ACTION_SEND_MAIL, getString(R.string.send_mail), true);
				param.add(pos++, p); 
				p = null;					
				try {
					// A package lookup decides whether the share action or the install action is
					// offered.
					getPackageManager().getPackageInfo("com.soundcloud.android", PackageManager.GET_META_DATA);	
					p = new Param(R.drawable.soundcloud, AudioConstant.ACTION_SEND_CLOUD, getString(R.string.send_cloud), true);
				} catch (NameNotFoundException e) {
					p = new Param(R.drawable.soundcloud, AudioConstant.ACTION_INSTALL_CLOUD, getString(R.string.install_cloud), true);
				}
				param.add(pos++, p); 				
		    }  		    		    			    
		} 
		// Folder
		if (entry.isDirectory()) {
			if (AUDIO_COPY.compareToIgnoreCase("") != 0 || AUDIO_CUT.compareToIgnoreCase("") != 0) {
				Param p = new Param(R.drawable.paste, AudioConstant.ACTION_PASTE, getString(R.string.paste), true);
				param.add(pos++, p); 				
			}
			if (!entry.getName().equalsIgnoreCase(getString(R.string.parent_directory))) {
				Param p = new Param(R.drawable.delete, AudioConstant.ACTION_DELETE, getString(R.string.delete), true);
				param.add(pos++, p); 				
			}						
		}
		// adapter
		ParamAdapter mParamAdapter = new ParamAdapter(ActivityAudioList.this, R.layout.itemlistviewsettingspopup, param);
		listViewParams.setAdapter(mParamAdapter);
		listViewParams.setCacheColorHint(Color.TRANSPARENT);
		// aDialog
		AlertDialog.Builder aDialog = new AlertDialog.Builder(ActivityAudioList.this);
		aDialog.setInverseBackgroundForced(true);
		aDialog.setTitle(sTitle);
		aDialog.setIcon(iIcone);
		aDialog.setView(layout); 							
		final AlertDialog ad = aDialog.create();
		listViewParams.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapt, View v, int position, long id) {					
				ListView l = (ListView)v.getParent();
				Param p = (Param)l.getItemAtPosition(position);
				switch (p.id_) {
				case AudioConstant.ACTION_PLAY: // play
					startPlayFile(entry.getPath(), entry.getFrequence(), entry.getFormat(), entry.getConfig());
					if (bListVisible && settings.getInt(AudioConstant.PARAM_SHOW_WAVE, AudioConstant.PARAM_DEFAULT_SHOW_WAVE) == 1) {
						showVisualizer();
					}
					break;
				case AudioConstant.ACTION_RECORD: // record at end
					// force to start recording from beginning
					entry.setMsSize(0);
					startRecordFileAtEnd(entry.getPath());
					if (bListVisible) {
						if (settings.getInt(AudioConstant.PARAM_SHOW_WAVE, AudioConstant.PARAM_DEFAULT_SHOW_WAVE) == 1) {
							showVisualizer();
						}							
					}					
					break;
				case AudioConstant.ACTION_PAUSE: // pause
					setPauseFile(!isPaused());
					break;
				case AudioConstant.ACTION_STOP: // stop	
					stopFile();
					break;
				case AudioConstant.ACTION_DELETE: // delete								
					// Success is judged by the file no longer existing, after which its sidecar
					// file, its row and any clipboard entry pointing at it are removed.
					// File.delete fails on a non-empty folder, which shows the folder toast
					// instead.
					File f = new File(entry.getPath());
					f.delete();
					if (!f.exists()) {
						// delete .recforge file
						deleteRecforgeFile(entry.getPath());
						arbo.remove(entry);
						listViewFiles.invalidateViews();    							
						if (AUDIO_COPY.equalsIgnoreCase(entry.getPath())) {
							AUDIO_COPY = "";
						}
						if (AUDIO_CUT.equalsIgnoreCase(entry.getPath())) {
							AUDIO_CUT = "";
						}
					} else {   						
						if (f.isFile()) {
							Toast.makeText(ActivityAudioList.this, getString(R.string.state_no_delete_file), Toast.LENGTH_SHORT).show();
						} 
						if (f.isDirectory()) {
							Toast.makeText(ActivityAudioList.this, getString(R.string.state_no_delete_folder), Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case AudioConstant.ACTION_PASTE: // paste							
					// Copy-paste writes the source into the target folder under the same name; the
					// clipboard is cleared even if the copy failed.
					if (!AUDIO_COPY.equalsIgnoreCase("")) {		
						File fSrc = new File(AUDIO_COPY);
						File fDest = new File(entry.getPath() + "/" + fSrc.getName());
						// copying file to folder
						if (fSrc.exists()) {
							try {
								copyFile(fSrc, fDest);
							} catch (IOException e) {
								Toast.makeText(ActivityAudioList.this, e.getMessage(), Toast.LENGTH_SHORT).show();
							} 								
						}   
						AUDIO_COPY = "";
					}						
					// Cut-paste copies first and deletes the source only after the copy returns.
					// When the source lies in the listed folder, its row is removed by a scan that
					// starts at index 1.
					if (!AUDIO_CUT.equalsIgnoreCase("")) {
						File fSrc = new File(AUDIO_CUT);
						File fDest = new File(entry.getPath() + "/" + fSrc.getName());
						// copying file to folder after deleting source file
						if (fSrc.exists()) {
							try {
								copyFile(fSrc, fDest);
   								fSrc.delete();
								if (!fSrc.exists()) {
									// delete .recforge file
									deleteRecforgeFile(AUDIO_CUT);
									if (MEDIA_PATH.equalsIgnoreCase(fSrc.getParent())) {
										for (int i = 1; i < arbo.size(); i++) {
											Arbo a = arbo.get(i);
											if (a.getPath().equalsIgnoreCase(fSrc.getAbsolutePath())) {
												arbo.remove(i);
											}
										}									
										listViewFiles.invalidateViews(); 	
									}	
								} else {
    								Toast.makeText(ActivityAudioList.this, getString(R.string.state_no_delete_file), Toast.LENGTH_SHORT).show();
								}
							} catch (IOException e) {
								Toast.makeText(ActivityAudioList.this, e.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
						AUDIO_CUT = "";  
					}  				
					break;	
				case AudioConstant.ACTION_GRAPHE: // show waveform 
					showVisualizer();
					break;
				case AudioConstant.ACTION_EDIT: // edit
					showMenuEdit(entry);
					break;	
				case AudioConstant.ACTION_CONVERT_WAV: // wav conversion
			    	// The last four characters are replaced: /x/a.mp3 becomes /x/a.wav.
			    	// AudioFilter only lists names with three-letter extensions, so four
			    	// characters cover the dot and the extension.
			    	String strDestFile = entry.getPath().substring(0, entry.getPath().length() - 4) + ".wav";
					startConvertFile(entry.getPath(), strDestFile, entry.getFrequence(), entry.getFormat(), entry.getConfig(), false);				
					break;	
				case AudioConstant.ACTION_CONVERT_MP3: // mp3 conversion
			    	strDestFile = entry.getPath().substring(0, entry.getPath().length() - 4) + ".mp3";
					startConvertFile(entry.getPath(), strDestFile, entry.getFrequence(), entry.getFormat(), entry.getConfig(), false);				
					break;	
				case AudioConstant.ACTION_CONVERT_OGG: // ogg conversion
			    	strDestFile = entry.getPath().substring(0, entry.getPath().length() - 4) + ".ogg";
					startConvertFile(entry.getPath(), strDestFile, entry.getFrequence(), entry.getFormat(), entry.getConfig(), false);				
					break;	
				case AudioConstant.ACTION_SEND_MAIL: // send mail
			    	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			    	// The MIME type comes from the extension, and the file is attached as a file
			    	// URI in EXTRA_STREAM.
			    	if (entry.getPath().endsWith(".mp3")) {    		
			    		emailIntent.setType("audio/*");
			    	} else if (entry.getPath().endsWith(".ogg")) {
			    		emailIntent.setType("application/ogg");
			    	} else if (entry.getPath().endsWith(".wav")) {
			    		emailIntent.setType("audio/*");
			    	} else {
			    		// not a recorded file: leave the dialog open
			    		return;
			    	}	        	
			    	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
			    	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, entry.getName());
			    	// text
			    	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.attachment) + entry.getName());	        	
			    	// attach file
			        Uri myUri = Uri.fromFile(new File(entry.getPath()));        
			        emailIntent.putExtra(Intent.EXTRA_STREAM, myUri);  		        	  
			    	startActivity(Intent.createChooser(emailIntent, getString(R.string.send_mail2)));    																
					break;
				case AudioConstant.ACTION_SEND_CLOUD: // send cloud
					File myAudiofile = new File(entry.getPath());
					// create intent to SoundCloud application
					Intent cloudIntent = new Intent("com.soundcloud.android.SHARE");
					// title
					cloudIntent.putExtra(Intent.EXTRA_STREAM,  Uri.fromFile(myAudiofile));
					cloudIntent.putExtra("com.soundcloud.android.extra.title", entry.getName());
					cloudIntent.putExtra("com.soundcloud.android.extra.description", "Recorded by RecForge on Android.\nhttp://audio-recorder.example");    				
					// thumbnail
					File outFile = null;
					try {            
						InputStream is = ActivityAudioList.this.getResources().openRawResource(R.raw.recforge);  
						// retrieve thumbnail
						outFile = File.createTempFile("recforge", ".png");
						FileOutputStream os = new FileOutputStream(outFile);                
						byte buffer[] = new byte[1024];            
						int readLength = 0;            
						try {
							while((readLength = is.read(buffer)) != -1) {                
								os.write(buffer, 0, readLength);            
							} 	                
						} finally {
							is.close();            
							os.flush();            
							os.close();        
						}
					} catch (IOException e) {                        
						//  do nothing if thumbnail is not set
					}
					if (outFile != null) {
						cloudIntent.putExtra("com.soundcloud.android.extra.artwork", Uri.fromFile(outFile));	
					}
					// start activity
					try {
						// If no activity handles the share action, the store listing for the
						// sharing app is opened instead.
						startActivityForResult(cloudIntent, 0);             
					} catch (ActivityNotFoundException e) {
						// download from Android market
						startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.soundcloud.android")));                                
					}
					break;		
				case AudioConstant.ACTION_INSTALL_CLOUD: // download from Android market
					startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.soundcloud.android")));                                
					break;	
				}					
				ad.dismiss();
			}
		});
		ad.show();	
	}

	// context menu	
	private void showMenuEdit(final Arbo entry) {
		int iIcone = R.drawable.menusettings;						
		String sTitle = getString(R.string.edit2) + " " + entry.getName();
	    LayoutInflater inflater = LayoutInflater.from(this);
	    final View layout = inflater.inflate(R.layout.custom_dialog_listinput, (ViewGroup) findViewById(R.id.layout_list_root));	    
	    // listView
		ListView listViewParams = (ListView)layout.findViewById(R.id.listviewparams);
		ArrayList<Param> param = new ArrayList<Param>();
		int pos = 0;   
		boolean bCurrent = getFileName().equalsIgnoreCase(entry.getPath());		
		if (!bCurrent || (!isPlaying() && !isRecording() && !isConverting())) {
			Param p = new Param(R.drawable.rename, AudioConstant.ACTION_RENAME, getString(R.string.rename), true);
			param.add(pos++, p); 				
		}		
		if (!bCurrent || (!isPlaying() && !isRecording() && !isConverting())) {
			Param p = new Param(R.drawable.cut, AudioConstant.ACTION_CUT, getString(R.string.cut), true);
			param.add(pos++, p); 				
		}
		if (!bCurrent || (!isPlaying() && !isRecording() && !isConverting())) {
			Param p = new Param(R.drawable.copy, AudioConstant.ACTION_COPY, getString(R.string.copy), true);
			param.add(pos++, p);
		}
		if (!bCurrent || (!isPlaying() && !isRecording() && !isConverting())) {
			Param p = new Param(R.drawable.delete, AudioConstant.ACTION_DELETE, getString(R.string.delete), true);
			param.add(pos++, p); 				
		}
		// adapter
		ParamAdapter mParamAdapter = new ParamAdapter(ActivityAudioList.this, R.layout.itemlistviewsettingspopup, param);
		listViewParams.setAdapter(mParamAdapter);
		listViewParams.setCacheColorHint(Color.TRANSPARENT);
		// aDialog
		AlertDialog.Builder aDialog = new AlertDialog.Builder(ActivityAudioList.this);
		aDialog.setInverseBackgroundForced(true);
		aDialog.setTitle(sTitle);
		aDialog.setIcon(iIcone);
		aDialog.setView(layout); 							
		final AlertDialog ad = aDialog.create();
		listViewParams.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapt, View v, int position, long id) {					
				ListView l = (ListView)v.getParent();
				Param p = (Param)l.getItemAtPosition(position);
				switch (p.id_) {
				case AudioConstant.ACTION_RENAME: // rename
					showRename(entry);
					break;
				case AudioConstant.ACTION_CUT: // cut
					AUDIO_COPY = "";
					AUDIO_CUT = entry.getPath();
					break;
				case AudioConstant.ACTION_COPY: // copy
					AUDIO_COPY = entry.getPath();
					AUDIO_CUT = "";
					break;						
				case AudioConstant.ACTION_DELETE: // delete								
					File f = new File(entry.getPath());
					f.delete();
					if (!f.exists()) {
						// delete .recforge file
						deleteRecforgeFile(entry.getPath());
						arbo.remove(entry);
						listViewFiles.invalidateViews();    							
						if (AUDIO_COPY.equalsIgnoreCase(entry.getPath())) {
							AUDIO_COPY = "";
						}
						if (AUDIO_CUT.equalsIgnoreCase(entry.getPath())) {
							AUDIO_CUT = "";
						}
					} else {   						
						if (f.isFile()) {
							Toast.makeText(ActivityAudioList.this, getString(R.string.state_no_delete_file), Toast.LENGTH_SHORT).show();
						} 
						if (f.isDirectory()) {
							Toast.makeText(ActivityAudioList.this, getString(R.string.state_no_delete_folder), Toast.LENGTH_SHORT).show();
						}
					}
					break;
				}					
				ad.dismiss();
			}
		});
		ad.show();	
	}	
	
	// rename
	private void showRename(final Arbo entry) {
		// get File
		LayoutInflater inflater = LayoutInflater.from(ActivityAudioList.this);
		// The edit field is prefilled with the name minus four characters, so take1.wav shows
		// take1. The old extension is added back and the renamed file is placed in MEDIA_PATH; an
		// existing target skips the rename. The sidecar file is renamed alongside and the list is
		// rebuilt.
		final View layout = inflater.inflate(R.layout.custom_dialog_textinput, (ViewGroup) findViewById(R.id.layout_text_root));	
		final File fSrc = new File(entry.getPath());
		TextView tv = (TextView)layout.findViewById(R.id.TextView01);
		tv.setText(getString(R.string.choose_new_name));
		EditText et = (EditText)layout.findViewById(R.id.EditText01);
		et.setText(entry.getName().substring(0, (entry.getName().length() - 4)));  	
		AlertDialog.Builder aDialog2 = new AlertDialog.Builder(ActivityAudioList.this);
		aDialog2.setTitle(getString(R.string.file_new_name));
		aDialog2.setView(layout);
		aDialog2.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditText et = (EditText)layout.findViewById(R.id.EditText01);
				String strInput = et.getText().toString();   
		    	String ext = fSrc.getName().substring(fSrc.getName().length() - 4, fSrc.getName().length());				
				File fDest = new File(MEDIA_PATH + "/" + strInput + ext);	
				if (!fDest.exists()) {
					try {	    											
						fSrc.renameTo(fDest);   	
						// and rename .recforge file
						File fSrcRec = new File(fSrc.getAbsolutePath() + AudioConstant.PARAM_RECFORGE_EXT);
						File fDestRec = new File(fDest.getAbsolutePath() + AudioConstant.PARAM_RECFORGE_EXT);
						if (fSrcRec.exists() && !fDestRec.exists()) {
							fSrcRec.renameTo(fDestRec);
						}  
		    		}catch(SecurityException e){
		    			throw new IllegalStateException("Cannot rename: " + fSrc.toString());
		    		}
					createList(MEDIA_PATH);	    				
				}
			}
		});
		aDialog2.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		final AlertDialog ad2 = aDialog2.create();
		ad2.show();									
	}	

	// Visualizer ///////////////////////////////////////////////////////////////
	private void showVisualizer() {
		// Flips between the list and the waveform; switchListWave applies the new mode.
		bListVisible =! bListVisible;
    	switchListWave();	    						
	}	

	/**
	 * List mode hides the waveform controls and releases the sound file. Waveform mode shows the
	 * current file's short name and an icon picked by extension, then loads the waveform unless
	 * the file name is null or the text null.
	 */
	public void switchListWave() {		
		AudioConstant.DEBUG(AudioConstant.DBG_INFO, "ActivityAudioList", "switchListWave", 2);
		if (bListVisible) {
			mViewMode.setImageResource(R.drawable.wave);	
			listViewFiles.setVisibility(View.VISIBLE);	
			mWaveformView.setVisibility(View.GONE);
			mZoomIn.setVisibility(View.INVISIBLE);
			mZoomOut.setVisibility(View.INVISIBLE);	
			mName.setText(MEDIA_PATH); 
			mImg.setImageResource(R.drawable.folder);			
			mAction.setVisibility(View.INVISIBLE);
			initWaveformView();  		
		} else {
			mViewMode.setImageResource(R.drawable.liste);	
			listViewFiles.setVisibility(View.GONE);
			mWaveformView.setVisibility(View.VISIBLE); 
			mZoomIn.setVisibility(View.VISIBLE);
			mZoomOut.setVisibility(View.VISIBLE);
			mName.setText(getFileNameShort()); 
			if (getFileNameShort().endsWith(".wav")) {
				mImg.setImageResource(R.drawable.filewav);
			} 
			if (getFileNameShort().endsWith(".mp3")) {
				mImg.setImageResource(R.drawable.filemp3);
			}
			if (getFileNameShort().endsWith(".ogg")) {
				mImg.setImageResource(R.drawable.fileogg);
			}
			mAction.setVisibility(View.VISIBLE);
			initWaveformView();  
			if (getFileName() != null && getFileName().compareToIgnoreCase("null") != 0) {
				setWaveformView(getFileName());
			}
		}
	}

	/**
	 * Called by mCbTimer when the elapsed second changes. It updates the seek bar, the colored
	 * status label and the row of the current file, and it clears rows that are no longer current.
	 */
	public void refreshList() {
		AudioConstant.DEBUG(AudioConstant.DBG_INFO, "ActivityAudioList", "refreshList", 4);
		long lEllapsedTime = getEllapsedTime();
		if (isPlaying() && !sbFileSliding) {
			// The thumb shows elapsed time as a percentage: 3000 ms of 12000 ms gives progress 25.
			sbFile.setProgress((int)(((float)lEllapsedTime / (float)getTotalPlayingTime()) * 100));			
		}		
		// top action
		String strLibelle;
		if (isPaused()) {
			strLibelle = getString(R.string.pause) + " : " + AudioConstant.formatMsToTextSec(lEllapsedTime);
			if (isPlaying() || isConverting()) { 
				strLibelle += " / " + AudioConstant.formatMsToTextSec(getTotalPlayingTime());
			}			
			mAction.setTextColor(Color.YELLOW);
		} else if (isPlaying()) {
			strLibelle = getString(R.string.play) + " : " + AudioConstant.formatMsToTextSec(lEllapsedTime);
			strLibelle += " / " + AudioConstant.formatMsToTextSec(getTotalPlayingTime());
			mAction.setTextColor(Color.GREEN);
		} else if (isRecording()) {
			strLibelle = getString(R.string.record) + " : " + AudioConstant.formatMsToTextSec(lEllapsedTime);
			mAction.setTextColor(Color.RED);
		} else if (isConverting()) {
			strLibelle = getString(R.string.convert) + " : " + AudioConstant.formatMsToTextSec(lEllapsedTime);
			strLibelle += " / " + AudioConstant.formatMsToTextSec(getTotalPlayingTime());
			mAction.setTextColor(Color.CYAN);
		} else {
			strLibelle = AudioConstant.formatMsToTextSec(getTotalPlayingTime());
			mAction.setTextColor(Color.GRAY);
		}
		mAction.setText(strLibelle);
		// refresh list
		boolean bChanged = false;
		for (int i = 0; i < arbo.size(); i++) {
			Arbo entry = arbo.get(i);
			if (entry.isFile()) {						
				if (getFileName() != null && getFileName().equalsIgnoreCase(entry.getPath())) {							
					// A row is refreshed when its state flags differ from the service state or
					// when its formatted seconds differ from the elapsed time, so each row changes
					// at most once per displayed second.
					if ((isPaused() && !entry.isPaused()) || (!isPaused() && isPlaying() && !entry.isPlaying()) || (!isPaused() && isRecording() && !entry.isRecording()) || (!isPaused() && isConverting() && !entry.isConverting()) || (!AudioConstant.formatMsToTextSec(entry.getMsSizeDone()).equalsIgnoreCase(AudioConstant.formatMsToTextSec(getEllapsedTime())))) {
						bChanged = true;
						// notify changes to ArboAdapter
						if (isPaused()) {
							entry.setIsPaused(lEllapsedTime);
							if (isConverting()) {
								entry.setMsSize(getTotalPlayingTime());
							}							
						} else if (isPlaying()) {
							entry.setIsPlaying(lEllapsedTime);						
						} else if (isRecording()) {
							entry.setIsRecording(lEllapsedTime);
						} else if (isConverting()) {
							entry.setIsConverting(lEllapsedTime, getTotalPlayingTime());
						}
						// update file size
						long size = new File(getFileName()).length();
						if (size > 0) {
							entry.setByteSize(size);	
						}							
					}
				} else if (entry.isCurrent()) {
					entry.setIsNotCurrent();
					bChanged = true;
				}
			}				
		}
		// The adapter is notified only when a row changed.
		if (bChanged) {
			((ArboAdapter)listViewFiles.getAdapter()).notifyDataSetChanged();
		}
	}	

	/**
	 * Picks the active control bar or the idle one from the service state. The action button shows
	 * pause while running, or the icon of the paused operation. The dB meter and the view-mode
	 * button show only while recording or playing, and the seek bar is hidden while recording or
	 * converting. When idle, the waveform mode is switched back to the list.
	 */
	private void refreshSig() {
		if (isPlaying() || isRecording() || isPaused() || isConverting()) {
			vLayout0.setVisibility(View.GONE);
			vLayout1.setVisibility(View.VISIBLE);	
			if (isPlaying() || isRecording() || isConverting()) {
				btnAction.setImageResource(R.drawable.pause);
				btnStop.setVisibility(View.VISIBLE);	
			}
			if (isPaused()) {
				if (isRecording()) {
					btnAction.setImageResource(R.drawable.record);
				} else {
					if (isPlaying()) {
						btnAction.setImageResource(R.drawable.play);
					} else if (isConverting()) {
						btnAction.setImageResource(R.drawable.convert);
					}
				}
			}
			if (!isRecording() && !isPlaying()) {
				mViewMode.setVisibility(View.INVISIBLE);		
				mDbView.setVisibility(View.INVISIBLE);				
			} else {
				mViewMode.setVisibility(View.VISIBLE);	
				mDbView.setVisibility(View.VISIBLE);	
			}	
			if (!isRecording() && !isConverting()) {
				sbFile.setVisibility(View.VISIBLE);	
			} else {								
				sbFile.setVisibility(View.INVISIBLE);
			}
		} else {
			vLayout0.setVisibility(View.VISIBLE);
			vLayout1.setVisibility(View.GONE);		
			if (!bListVisible) {
				bListVisible =! bListVisible;
				switchListWave();
			}
		}		
	}
	
	/**
	 * The sidecar file shares the audio path plus PARAM_RECFORGE_EXT and is deleted only if it
	 * exists.
	 */
	public void deleteRecforgeFile(String sourceFile) {
		File f = new File(sourceFile + AudioConstant.PARAM_RECFORGE_EXT);
		if (f.exists()) {
			f.delete();
		}			
	}	

    // Method to copy a file from source to destination
    // using FileChannel
    public void copyFile(File sourceFile, File destFile) throws IOException {
        // FileOutputStream truncates an existing target, and transferFrom copies the whole source
        // from position 0; both channels are closed in finally even after an error.
        if(!destFile.exists()) {
            destFile.createNewFile();
        }        
        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        } finally {
            if(source != null) {
                source.close();
            }
            if(destination != null) {
                destination.close();
            }
        }
    }

	/**
	 * The diagnostic runs on its own thread so the UI thread is not blocked.
	 */
	private void CreateDiagnostic(String src, String desc, String details) {
		RunnableAudioCrashDiagnostic diagnostic = new RunnableAudioCrashDiagnostic(getApplicationContext(), getString(R.string.preference_file), src, desc, details);
		Thread thDiag = new Thread(diagnostic);
		thDiag.start(); 
	} 

	/**
	 * Runs only in waveform mode. It first moves the playback cursor to the elapsed time and aims
	 * the goal at it, unless paused or mMaxPos is 0. Then it either applies the fling or eases
	 * mOffset toward the goal, and finally redraws the view.
	 */
	private synchronized void updateDisplay() {	
		if (!bListVisible) {
			AudioConstant.DEBUG(AudioConstant.DBG_INFO, "ActivityAudioList", "updateDisplay", 5);
			if (mSoundFile != null && (isPlaying() || isRecording() || isPaused())) {
				if (mSoundFile.isVirtual()) {
					// A virtual file grows while recording, so the width is taken from the view
					// instead of the fixed frame count.
					mMaxPos = mWaveformView.maxPos();
				}    			
				int frames = mWaveformView.millisecsToPixels((int)getEllapsedTime());
				mWaveformView.setPlayback(frames);	   
				if (isPaused() || mMaxPos == 0) {
					mOffsetGoal = mOffset;
				} else {
					setOffsetGoalNoUpdate(frames);
				}			
			}		        	            

			// If we have a touch event in progress, keep movement fixed
			if (!mTouchDragging) {
				int offsetDelta;

				if (mFlingVelocity != 0) {
					// With a fling speed of 400 the offset moves 13 pixels and the speed drops to
					// 320; speeds between -80 and 80 stop at once.
					offsetDelta = mFlingVelocity / 30;
					if (mFlingVelocity > 80) {
						mFlingVelocity -= 80;
					} else if (mFlingVelocity < -80) {
						mFlingVelocity += 80;
					} else {
						mFlingVelocity = 0;
					}

					mOffset += offsetDelta;

					// A fling ends as soon as it hits either end of the waveform.
					if (mOffset > mMaxPos) {
						mOffset = mMaxPos;
						mFlingVelocity = 0;
					}
					if (mOffset < 0) {
						mOffset = 0;
						mFlingVelocity = 0;
					}
				} else {
					// Eases by a tenth of the distance, at least one pixel: a distance of 55 moves
					// 5, 7 moves 1, and -25 moves -2.
					offsetDelta = mOffsetGoal - mOffset;
					if (offsetDelta > 10)
						offsetDelta = offsetDelta / 10;
					else if (offsetDelta > 0)
						offsetDelta = 1;
					else if (offsetDelta < -10)
						offsetDelta = offsetDelta / 10;
					else if (offsetDelta < 0)
						offsetDelta = -1;
					else
						offsetDelta = 0;

					mOffset += offsetDelta;
				} 
			}

			if (mSoundFile != null) {
				// After syncOffset and invalidate, the view's waveformDraw listener calls
				// updateDisplay again while the offset still differs from the goal, which forms
				// the animation loop.
				mWaveformView.syncOffset(mOffset);
				mWaveformView.invalidate();
			}
		}
	}

	/**
	 * Clamps the goal between 0 and mMaxPos plus half the view width: with mMaxPos 3000 and a
	 * width of 480 the goal stops at 3240.
	 */
	private void setOffsetGoalNoUpdate(int offset) {
		if (mTouchDragging) {
			return;
		}

		mOffsetGoal = offset;
		final int iWidth = mWaveformView.getMeasuredWidth();
		if (mOffsetGoal > mMaxPos + iWidth / 2) {
			mOffsetGoal = mMaxPos + iWidth / 2;
		}
		if (mOffsetGoal < 0) {
			mOffsetGoal = 0;
		}
	}	

	/**
	 * Unless recording, the sound file is released: when its state is 1 it is set to 2 and the UI
	 * thread sleeps in 5 ms steps until the state reads 0, then Destroy is called. The listener
	 * and the gesture detector are detached and the offsets are reset in both cases.
	 */
	private void initWaveformView() {
		AudioConstant.DEBUG(AudioConstant.DBG_INFO, "ActivityAudioList", "initWaveformView", 2);
		if (mSoundFile != null && !isRecording()) {
			// stop the sound file reading and wait until it is idle
			if (mSoundFile.getState() == 1) {
				mSoundFile.setState(2);
				while (mSoundFile.getState() != 0) {
					try {
						Thread.sleep(5);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}    		
			mSoundFile.Destroy();
			mSoundFile = null;
		}
		// Waveform
		mWaveformView.setListener(null);
		mWaveformView.setGestureDetector(null);
		mOffset = 0;
		mMaxPos = 0;
	}

	/**
	 * Builds a virtual sound file with the service's format while recording, or parses the file
	 * otherwise. An exception leaves mSoundFile null, and the view is then left without a file or
	 * listeners.
	 */
	private void setWaveformView(String filename) {   
		AudioConstant.DEBUG(AudioConstant.DBG_INFO, "ActivityAudioList", "setWaveformView", 2);
		// Load the sound file
		try {
			if (isRecording()) {
				mSoundFile = CheapSoundFile.createVirtual(new File(filename).getAbsolutePath(), getFrequency(), getChannelConfiguration(), getAudioEncoding(), null, false);
			} else {
				mSoundFile = CheapSoundFile.create(new File(filename).getAbsolutePath(), null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 			

		if (mSoundFile != null) {
			// Waveform
			mTouchDragging = false;
			mFlingVelocity = 0;
			// The screen width and the display density scale the waveform drawing.
			int iwidth = this.getWindowManager().getDefaultDisplay().getWidth();   
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);	
			float fDensity = metrics.density;
			mWaveformView.setParams(iwidth, fDensity);    			

			mWaveformView.setSoundFile(mSoundFile);
			mMaxPos = (int)(mSoundFile.getNumFrames() * ViewWaveform.mZoomFactorByZoomLevel[mWaveformView.getZoomLevel()]);
			// When idle the view starts at the left edge; when active it starts at the elapsed
			// time with the cursor placed there.
			if (!isPlaying() && !isRecording() && !isPaused()) {
				mOffset = 0;
				mOffsetGoal = mOffset;	
			} else {
				mOffset = mWaveformView.millisecsToPixels((int)getEllapsedTime());
				mOffsetGoal = mOffset;    					
				mWaveformView.setPlayback(mOffset);    			
			}			
			mWaveformView.syncOffset(mOffset);	    			    		
			mWaveformView.setGestureDetector(new GestureDetector(getBaseContext(), new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
					mTouchDragging = false;    							
					mFlingVelocity = (int)(-vx);
					updateDisplay();
					return true;
				}
			}));    		

			mWaveformView.setListener(new WaveformListener() {
				@Override
				public void waveformDraw() { 								
					if (mOffsetGoal != mOffset) {
						updateDisplay();
					} else if (isPlaying() || isRecording() || isPaused()) {
						if (!isPaused()) {
							updateDisplay();
						} else {
							// refresh display
							if (mSoundFile != null && mSoundFile.bCreateRfFile_) {	
								updateDisplay();
							}
						}
					} else if (mFlingVelocity != 0) {
						updateDisplay();
					}
				}
				@Override
				public void waveformFling(float vx) {
					mTouchDragging = false;
					mFlingVelocity = (int)(-vx);
					updateDisplay();
				}
				@Override
				public void waveformTouchStart(float x) {
					mTouchDragging = true;
					mTouchStart = x;
					mTouchInitialOffset = mOffset;
					mFlingVelocity = 0;
					mWaveformTouchStartMsec = System.currentTimeMillis();
				}  				
				@Override
				public void waveformTouchMove(float x) {
					// Dragging left scrolls right: with a start at x 200, a move to x 150 and an
					// initial offset of 1000, the offset becomes 1050, clamped to 0..mMaxPos.
					int pos = (int)(mTouchInitialOffset + (mTouchStart - x));
					if (pos < 0) {
						mOffset = 0;
					} else if (pos > mMaxPos) {    							
						mOffset = mMaxPos;
					} else {
						mOffset = pos;  
					}    					
					updateDisplay();
				}    				
				@Override
				public void waveformTouchEnd() {
					mTouchDragging = false;
					mOffsetGoal = mOffset;
					long elapsedMsec = System.currentTimeMillis() - mWaveformTouchStartMsec;
					// A touch under 300 ms counts as a tap. During playback it seeks to the tapped
					// time: 3000 ms of 12000 ms with 480000 total bytes gives byte 120000, clamped
					// to ten bytes before the end.
					if (elapsedMsec < 300) {
						// short tap
						if (isPlaying()) {
							int seekMsec = mWaveformView.screenPixelsToMillisecs((int)mTouchStart);
							if (seekMsec >= 0 && seekMsec < getTotalPlayingTime()) {
								long seekByte = (int)(((float)seekMsec / (float)getTotalPlayingTime()) * (float)getTotalPlayingByte());
								if (seekByte >= getTotalPlayingByte()) {
									seekByte = getTotalPlayingByte() - 10;
								}
								setPlayingPosition(seekByte);
								updateDisplay();
							}
						} else if (isRecording()) {
							updateDisplay();
						} else {
							// show ListView (invertion with current bListVisible visibility)
							showVisualizer();
						}
					}
				}
			});
			enableZoomButtons();  		
    	}		
	}	
	
	/**
	 * Each button is enabled only while the view reports that a further zoom step exists.
	 */
	private void enableZoomButtons() {
		mZoomIn.setEnabled(mWaveformView.canZoomIn());
		mZoomOut.setEnabled(mWaveformView.canZoomOut());
	}

	//////////////////////////////////////////////////////////////////////////////////// 		
    private Handler handler = new Handler();
    
	/**
	 * Polls in whole seconds, so refreshList runs once per second change; for example 2500 ms and
	 * 2900 ms both give 2 and refresh once.
	 */
	private Runnable mCbTimer = new Runnable() {
		@Override
		public void run() {
			long lEllapsedTime = (getEllapsedTime()) / 1000;
			if (lastStateTimer != lEllapsedTime) {
				refreshList();								
				lastStateTimer = lEllapsedTime;
			}
			// cb
			handler.postDelayed(mCbTimer, REFRESH);  
		}
	};

	/**
	 * Samples and redraws the CPU view once per REFRESH_CPU period.
	 */
	private Runnable mCbTimerCpu = new Runnable() {
		@Override
		public void run() {
			// refresh ViewCPU
			if (mCpuView != null) { 
				mCpuView.getCpu();
				mCpuView.invalidate();
			}
			// cb
			handler.postDelayed(mCbTimerCpu, REFRESH_CPU);  
		}
	};  
    
	/**
	 * The meter shows the service level only while playing or recording and not paused; otherwise
	 * it shows the -120 dB floor.
	 */
	private Runnable mCbTimerDb = new Runnable() {
		@Override
		public void run() {
			// refresh ViewDb
			if (mDbView != null) { 				
				if (isPlaying() || isRecording()) {
					float f = getDb();
					mDbView.setDb(f);		
					if (isPaused()) {
						mDbView.setDb(-120);
					}
				} else {
					mDbView.setDb(-120);
				}
				mDbView.invalidate();
			}
			// cb
			handler.postDelayed(mCbTimerDb, REFRESH_DB);  
		}
	}; 
	//////////////////////////////////////////////////////////////////////////////////// 

}
