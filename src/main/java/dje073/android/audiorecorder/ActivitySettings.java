/*
 * Settings screen for the recorder. It loads each stored option from the shared preference file
 * into public int fields, shows them as a list, and writes a new value back when the user picks
 * one. onCreate applies the stored language and theme, reads the fields and calls createList.
 * Tapping a row either launches ActivitySettingsAudio for the encoding options or opens
 * showParams, a dialog listing the choices. A dialog pick updates the field and the preference
 * together, then rebuilds the list, while a language or theme change restarts the activity
 * instead; onActivityResult rereads everything after the audio screen returns.
 */
package dje073.android.audiorecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import dje073.android.audioservice.AudioConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ActivitySettings extends Activity
{
	
	/**
	 * Main list, rebuilt by createList each time a value changes; each row is a HashMap built by
	 * createMap.
	 */
	private ListView listViewSettings;
	/**
	 * Each AUDIO_ field below holds the int stored under the matching AudioConstant.PARAM_ key.
	 * They are loaded in onCreate and reloaded in onActivityResult, and showParams assigns a field
	 * and its preference in the same step. createList renders most rows from them.
	 */
	public int AUDIO_ENCODING;
	public int AUDIO_SOURCE;
	public int AUDIO_FREQUENCE;
	public int AUDIO_FORMAT;
	public int AUDIO_CONF;
	public int AUDIO_NBPLAGE_FFT;
	public int AUDIO_LOCALE;
	public int AUDIO_THEME;
	public int AUDIO_AGC_DISABLED;
	public int AUDIO_SHOW_WAVE;
	public int AUDIO_CONVERT;
	public int AUDIO_CONVERT_AUTO;
	public int AUDIO_CONVERT_DELETE;
	public int AUDIO_BACK_BUTTON_SPECIAL;
	public int AUDIO_SHOW_NOTIF;
	public int AUDIO_LIMIT_TO_SDCARD;
	
	/**
	 * Preference file handle; createList reads frequency, format and configuration straight from
	 * it rather than from the fields.
	 */
	private SharedPreferences settings;
	/**
	 * Language and theme applied when this instance was created. A pick in showParams is compared
	 * to these to decide whether the activity must restart.
	 */
	private int languageId;
	private int themeId;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
		// RECUPERATION DES SETTINGS
		settings = getSharedPreferences(getString(R.string.preference_file), 0);
		
		// Locale
		languageId = settings.getInt(AudioConstant.PARAM_LOCALE, AudioConstant.PARAM_DEFAULT_LOCALE);
		// Language and theme are applied before any layout is set, so the views inflated below
		// pick them up.
		AudioConstant.setLanguage(ActivitySettings.this, languageId);
		
		// Theme
		themeId = settings.getInt(AudioConstant.PARAM_THEME, AudioConstant.PARAM_DEFAULT_THEME);
		AudioConstant.setTheme(ActivitySettings.this, themeId);
    	
        // Below Honeycomb the title is removed with requestWindowFeature, which Android only
        // accepts before setContentView. From Honeycomb on, the layout is set first and the action
        // bar is then hidden through ActionBarHelper.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
        	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activitysettings);
        }
        else
        {
            setContentView(R.layout.activitysettings);
            
            //On retire la barre de titre sous Android3.0+
    		new ActionBarHelper().Hide(this);
        }
        
        // RECUPERATION DES SETTINGS
        AUDIO_ENCODING = settings.getInt(AudioConstant.PARAM_ENCODING, AudioConstant.PARAM_DEFAULT_ENCODING);
        AUDIO_SOURCE = settings.getInt(AudioConstant.PARAM_SOURCE, AudioConstant.PARAM_DEFAULT_SOURCE);
        AUDIO_AGC_DISABLED = settings.getInt(AudioConstant.PARAM_AGC_DISABLED, AudioConstant.PARAM_DEFAULT_AGC_DISABLED);
        AUDIO_SHOW_WAVE = settings.getInt(AudioConstant.PARAM_SHOW_WAVE, AudioConstant.PARAM_DEFAULT_SHOW_WAVE);
        AUDIO_NBPLAGE_FFT = settings.getInt(AudioConstant.PARAM_PLAGE_FFT, AudioConstant.PARAM_DEFAULT_PLAGE_FFT);
        AUDIO_CONVERT = settings.getInt(AudioConstant.PARAM_CONVERT, AudioConstant.PARAM_DEFAULT_CONVERT);
        AUDIO_CONVERT_AUTO = settings.getInt(AudioConstant.PARAM_CONVERT_AUTO, AudioConstant.PARAM_DEFAULT_CONVERT_AUTO);
        AUDIO_CONVERT_DELETE = settings.getInt(AudioConstant.PARAM_CONVERT_DELETE, AudioConstant.PARAM_DEFAULT_CONVERT_DELETE);
        AUDIO_SHOW_NOTIF = settings.getInt(AudioConstant.PARAM_SHOW_NOTIF, AudioConstant.PARAM_DEFAULT_SHOW_NOTIF);
        AUDIO_BACK_BUTTON_SPECIAL = settings.getInt(AudioConstant.PARAM_BACK_BUTTON_SPECIAL, AudioConstant.PARAM_DEFAULT_BACK_BUTTON_SPECIAL);
        AUDIO_LIMIT_TO_SDCARD = settings.getInt(AudioConstant.PARAM_LIMIT_TO_SDCARD, AudioConstant.PARAM_DEFAULT_LIMIT_TO_SDCARD);
        AUDIO_LOCALE = settings.getInt(AudioConstant.PARAM_LOCALE, AudioConstant.PARAM_DEFAULT_LOCALE);
        AUDIO_THEME = settings.getInt(AudioConstant.PARAM_THEME, AudioConstant.PARAM_DEFAULT_THEME);
        AUDIO_FREQUENCE = settings.getInt(AudioConstant.PARAM_FREQUENCE, AudioConstant.PARAM_DEFAULT_FREQUENCE);
        AUDIO_FORMAT = settings.getInt(AudioConstant.PARAM_FORMAT, AudioConstant.PARAM_DEFAULT_FORMAT);
        AUDIO_CONF = settings.getInt(AudioConstant.PARAM_CONFIGURATION, AudioConstant.PARAM_DEFAULT_CONFIGURATION);
        
        // CREATION DE LA LISTE DES SETTINGS
        createList();
	}
	
	/**
	 * Runs when a started activity returns. The audio screen may have changed encoding, frequency,
	 * format or configuration, so for its request code the whole set is reread from the file
	 * whatever the resultCode is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case AudioConstant.ACTIVITY_SETTINGS_AUDIO:
			// RECUPERATION DES SETTINGS AUDIO
			settings = getSharedPreferences(getString(R.string.preference_file), 0);
			
			// The stored frequency, configuration and format are passed to isSettingsOk. When the
			// combination fails, the preference file is handed to isMinGoodSettingsFound before
			// the fields are read, so the reads below come after that call.
			boolean bIsOkConf = AudioConstant.isSettingsOk(settings.getInt(AudioConstant.PARAM_FREQUENCE, AudioConstant.PARAM_DEFAULT_FREQUENCE), settings.getInt(AudioConstant.PARAM_CONFIGURATION, AudioConstant.PARAM_DEFAULT_CONFIGURATION), settings.getInt(AudioConstant.PARAM_FORMAT, AudioConstant.PARAM_DEFAULT_FORMAT));
            if (!bIsOkConf)
            	AudioConstant.isMinGoodSettingsFound(getSharedPreferences(getString(R.string.preference_file), 0));
            
			// RECUPERATION DES SETTINGS
	        AUDIO_ENCODING = settings.getInt(AudioConstant.PARAM_ENCODING, AudioConstant.PARAM_DEFAULT_ENCODING);
	        // Same reads as in onCreate, repeated so that the rebuilt list reflects values written
	        // by the audio screen.
	        AUDIO_SOURCE = settings.getInt(AudioConstant.PARAM_SOURCE, AudioConstant.PARAM_DEFAULT_SOURCE);
	        AUDIO_AGC_DISABLED = settings.getInt(AudioConstant.PARAM_AGC_DISABLED, AudioConstant.PARAM_DEFAULT_AGC_DISABLED);
	        AUDIO_SHOW_WAVE = settings.getInt(AudioConstant.PARAM_SHOW_WAVE, AudioConstant.PARAM_DEFAULT_SHOW_WAVE);
	        AUDIO_NBPLAGE_FFT = settings.getInt(AudioConstant.PARAM_PLAGE_FFT, AudioConstant.PARAM_DEFAULT_PLAGE_FFT);
	        AUDIO_CONVERT = settings.getInt(AudioConstant.PARAM_CONVERT, AudioConstant.PARAM_DEFAULT_CONVERT);
	        AUDIO_CONVERT_AUTO = settings.getInt(AudioConstant.PARAM_CONVERT_AUTO, AudioConstant.PARAM_DEFAULT_CONVERT_AUTO);
	        AUDIO_CONVERT_DELETE = settings.getInt(AudioConstant.PARAM_CONVERT_DELETE, AudioConstant.PARAM_DEFAULT_CONVERT_DELETE);
	        AUDIO_SHOW_NOTIF = settings.getInt(AudioConstant.PARAM_SHOW_NOTIF, AudioConstant.PARAM_DEFAULT_SHOW_NOTIF);
	        AUDIO_BACK_BUTTON_SPECIAL = settings.getInt(AudioConstant.PARAM_BACK_BUTTON_SPECIAL, AudioConstant.PARAM_DEFAULT_BACK_BUTTON_SPECIAL);
	        AUDIO_LIMIT_TO_SDCARD = settings.getInt(AudioConstant.PARAM_LIMIT_TO_SDCARD, AudioConstant.PARAM_DEFAULT_LIMIT_TO_SDCARD);
	        AUDIO_LOCALE = settings.getInt(AudioConstant.PARAM_LOCALE, AudioConstant.PARAM_DEFAULT_LOCALE);
	        AUDIO_THEME = settings.getInt(AudioConstant.PARAM_THEME, AudioConstant.PARAM_DEFAULT_THEME);
	        AUDIO_FREQUENCE = settings.getInt(AudioConstant.PARAM_FREQUENCE, AudioConstant.PARAM_DEFAULT_FREQUENCE);
	        AUDIO_FORMAT = settings.getInt(AudioConstant.PARAM_FORMAT, AudioConstant.PARAM_DEFAULT_FORMAT);
	        AUDIO_CONF = settings.getInt(AudioConstant.PARAM_CONFIGURATION, AudioConstant.PARAM_DEFAULT_CONFIGURATION);
			
			//LISTE DE MODES AUDIO ACTUALISEE
			createList();
			break;
		// Other request codes are ignored; the audio screen is the only activity started for a
		// result here.
		default:
			break;
		}
	}
	
	/**
	 * Builds and shows a single-choice dialog for one option. sLabel, iIcon and iValue are
	 * parallel arrays: row i shows iIcon[i] and sLabel[i] and, when tapped, stores iValue[i] under
	 * sParam. iSelId is the row index of the current value. Example: with iValue {a, b} and row 1
	 * tapped, the field for sParam becomes b and b is written to the file.
	 */
	private void showParams(int iIcone, String sTitle, int[] iIcon, String[] sLabel, final int[] iValue, int iSelId, final String sParam)
	{
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
	    // The dialog view is inflated from its own layout, and the list inside it is filled with
	    // one Param per label.
	    View layout = inflater.inflate(R.layout.custom_dialog_listinput, (ViewGroup) findViewById(R.id.layout_list_root));
	    final ListView listViewParams = (ListView) layout.findViewById(R.id.listviewparams);
	    
	    ArrayList<Param> param = new ArrayList<Param>();
		// The loop bound is sLabel.length, so iIcon must be at least as long. param.add(i, p)
		// appends, because i always equals the list's current size.
		for(int i=0; i<sLabel.length; i++)
		{
			// The AGC option depends on two conditions: the source must be the microphone, and
			// isAgcSupported must accept the current frequency, configuration and format.
			if (sParam.equalsIgnoreCase(AudioConstant.PARAM_AGC_DISABLED))
			{
				boolean bAgcSupported = false;
				if ((AUDIO_SOURCE == MediaRecorder.AudioSource.MIC) && AudioConstant.isAgcSupported(AUDIO_FREQUENCE, AUDIO_CONF, AUDIO_FORMAT))
				{
					bAgcSupported = true;
				}
				// Third argument: true for the selected row when AGC is supported, otherwise true
				// only for row 1. Fourth argument: true for every row when supported, otherwise
				// true only for row 1. Example: a non-MIC source gives bAgcSupported false, so row
				// 0 gets (false, false) and row 1 gets (true, true).
				Param p = new Param(iIcon[i], sLabel[i], (bAgcSupported && (iSelId==i)) || (!bAgcSupported && (i==1)), bAgcSupported || (i==1));
				param.add(i, p);
			}
			else
			{
				// Other options mark only iSelId as the third argument and pass true as the fourth
				// for every row.
				Param p = new Param(iIcon[i], sLabel[i], (iSelId==i), true);
				param.add(i, p);
			}
		}
		
		ParamAdapter mAdapter = new ParamAdapter(ActivitySettings.this,R.layout.itemlistviewsettingspopup, param); 
		listViewParams.setAdapter(mAdapter);
		// A cache colour hint of 0 (transparent) lets the dialog background show through while the
		// list scrolls.
		listViewParams.setCacheColorHint(0);
		
	    AlertDialog.Builder aDialog = new AlertDialog.Builder(ActivitySettings.this);
	    aDialog.setInverseBackgroundForced(true);
	    aDialog.setTitle(sTitle);  
	    aDialog.setIcon(iIcone);
	    aDialog.setView(layout); 
	    // ad is final so the item listener below can dismiss it after a pick.
	    final AlertDialog ad = aDialog.create();
	    
		listViewParams.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id)
			{
				// A fresh handle shadows the field. Each branch below updates one AUDIO_ field and
				// its key in the same editor, and a single commit at the end writes them.
				SharedPreferences settings = getSharedPreferences(getString(R.string.preference_file), 0);
				
				SharedPreferences.Editor editor = settings.edit();
				if (sParam == AudioConstant.PARAM_SOURCE)
				{
					AUDIO_SOURCE = iValue[position];
					editor.putInt(AudioConstant.PARAM_SOURCE,AUDIO_SOURCE);
					
					// Choosing a non-microphone source also forces AGC_DISABLED to 0 and stores
					// it. This matches the AGC rows built above, which mark only row 1 when the
					// source is not MIC.
					if (AUDIO_SOURCE != MediaRecorder.AudioSource.MIC)
					{
						AUDIO_AGC_DISABLED = 0;
						editor.putInt(AudioConstant.PARAM_AGC_DISABLED,AUDIO_AGC_DISABLED);
					}
				}
				if (sParam == AudioConstant.PARAM_AGC_DISABLED)
				{
					AUDIO_AGC_DISABLED = iValue[position];
					editor.putInt(AudioConstant.PARAM_AGC_DISABLED,AUDIO_AGC_DISABLED);
				}
				if (sParam == AudioConstant.PARAM_SHOW_WAVE)
				{
					AUDIO_SHOW_WAVE = iValue[position];
					editor.putInt(AudioConstant.PARAM_SHOW_WAVE,AUDIO_SHOW_WAVE);
				}
				if (sParam == AudioConstant.PARAM_PLAGE_FFT)
				{
					AUDIO_NBPLAGE_FFT = iValue[position];
					editor.putInt(AudioConstant.PARAM_PLAGE_FFT,AUDIO_NBPLAGE_FFT);
				}
				if (sParam == AudioConstant.PARAM_CONVERT)
				{
					AUDIO_CONVERT = iValue[position];
					editor.putInt(AudioConstant.PARAM_CONVERT,AUDIO_CONVERT);
				}
				if (sParam == AudioConstant.PARAM_CONVERT_AUTO)
				{
					AUDIO_CONVERT_AUTO = iValue[position];
					editor.putInt(AudioConstant.PARAM_CONVERT_AUTO,AUDIO_CONVERT_AUTO);
				}
				if (sParam == AudioConstant.PARAM_CONVERT_DELETE)
				{
					AUDIO_CONVERT_DELETE = iValue[position];
					editor.putInt(AudioConstant.PARAM_CONVERT_DELETE,AUDIO_CONVERT_DELETE);
				}
				if (sParam == AudioConstant.PARAM_SHOW_NOTIF)
				{
					AUDIO_SHOW_NOTIF = iValue[position];
					editor.putInt(AudioConstant.PARAM_SHOW_NOTIF,AUDIO_SHOW_NOTIF);
				}
				if (sParam == AudioConstant.PARAM_BACK_BUTTON_SPECIAL)
				{
					AUDIO_BACK_BUTTON_SPECIAL = iValue[position];
					editor.putInt(AudioConstant.PARAM_BACK_BUTTON_SPECIAL,AUDIO_BACK_BUTTON_SPECIAL);
				}
				if (sParam == AudioConstant.PARAM_LIMIT_TO_SDCARD)
				{
					AUDIO_LIMIT_TO_SDCARD = iValue[position];
					editor.putInt(AudioConstant.PARAM_LIMIT_TO_SDCARD,AUDIO_LIMIT_TO_SDCARD);
				}
				// Picking a different language commits at once, dismisses the dialog and applies
				// the language. It then finishes and restarts this activity so the layout is
				// rebuilt in that language, and the return skips the final commit and createList.
				// Picking the current language falls through to the normal path.
				if (sParam == AudioConstant.PARAM_LOCALE)
				{
					AUDIO_LOCALE = iValue[position];
					editor.putInt(AudioConstant.PARAM_LOCALE,AUDIO_LOCALE);
					if (languageId != AUDIO_LOCALE)
					{
						languageId = AUDIO_LOCALE;
						editor.commit();
				        
				        ad.dismiss();
						
						// Configuration
						AudioConstant.setLanguage(ActivitySettings.this, languageId);
						finish();
						Intent myIntent = new Intent(ActivitySettings.this, ActivitySettings.class);
					    startActivity(myIntent);
						return;
					}
				}
				// Theme follows the same restart path as language when the pick differs from
				// themeId.
				if (sParam == AudioConstant.PARAM_THEME)
				{
					AUDIO_THEME = iValue[position];
					editor.putInt(AudioConstant.PARAM_THEME,AUDIO_THEME);
					if (themeId != AUDIO_THEME)
					{
						themeId = AUDIO_THEME;
						editor.commit();
				        
				        ad.dismiss();
						
						// Configuration
						AudioConstant.setTheme(ActivitySettings.this, themeId);
						finish();
						Intent myIntent = new Intent(ActivitySettings.this, ActivitySettings.class);
					    startActivity(myIntent);
						return;
					}
				}
				// Normal path: persist the change, rebuild the main list so the changed row shows
				// its new value and icon, then close the dialog.
				editor.commit();
				
				createList();
				ad.dismiss();
			}
		});  
		  
	    //Affichage du dialog  
	    ad.show();
	}
	
	/**
	 * Rebuilds the main list from the AUDIO_ fields: one row per option, each a map from
	 * createMap, rendered by a SimpleAdapter. It also installs a click listener that routes each
	 * row to its editor. Because it is called from onCreate, onActivityResult and after each
	 * dialog pick, it replaces the adapter and listener every time.
	 */
	private void createList()
	{
		// RECUPERATION LISTVIEW
		listViewSettings = (ListView) findViewById(R.id.listviewSettings);
		
		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String,String>>();
		// Summary for the encoding row; it stays empty when AUDIO_ENCODING is none of WAV, MP3 or
		// OGG.
		String strParam = "";
		if (AUDIO_ENCODING == AudioConstant.WAV_FORMAT)
		{
			// The WAV summary shows frequency, sample format and channel configuration, all read
			// straight from the file.
			strParam = String.format("Wav : %s - %s - %s", AudioConstant.getFreq(settings.getInt(AudioConstant.PARAM_FREQUENCE, AudioConstant.PARAM_DEFAULT_FREQUENCE)), AudioConstant.getFormat(settings.getInt(AudioConstant.PARAM_FORMAT, AudioConstant.PARAM_DEFAULT_FORMAT)), AudioConstant.getConfiguration(settings.getInt(AudioConstant.PARAM_CONFIGURATION, AudioConstant.PARAM_DEFAULT_CONFIGURATION)));
		}
		else if (AUDIO_ENCODING == AudioConstant.MP3_FORMAT)
		{
			String strKbps = "";
			// For MP3 the middle field is a bitrate label. getId turns the stored frequency into
			// its index in iFrequency. That index picks from the mono table when the configuration
			// equals CHANNEL_CONFIGURATION_MONO, and from the stereo table otherwise.
			if (settings.getInt(AudioConstant.PARAM_CONFIGURATION, AudioConstant.PARAM_DEFAULT_CONFIGURATION) == AudioFormat.CHANNEL_CONFIGURATION_MONO)
			{
				strKbps = AudioConstant.sFormatMp3Mono[AudioConstant.getId(AudioConstant.iFrequency, settings.getInt(AudioConstant.PARAM_FREQUENCE, AudioConstant.PARAM_DEFAULT_FREQUENCE))];
			}
			else
			{
				strKbps = AudioConstant.sFormatMp3Stereo[AudioConstant.getId(AudioConstant.iFrequency, settings.getInt(AudioConstant.PARAM_FREQUENCE, AudioConstant.PARAM_DEFAULT_FREQUENCE))];
			}
			strParam = String.format("Mp3 : %s - %s - %s", AudioConstant.getFreq(settings.getInt(AudioConstant.PARAM_FREQUENCE, AudioConstant.PARAM_DEFAULT_FREQUENCE)), strKbps, AudioConstant.getConfiguration(settings.getInt(AudioConstant.PARAM_CONFIGURATION, AudioConstant.PARAM_DEFAULT_CONFIGURATION)));
		}
		else if (AUDIO_ENCODING == AudioConstant.OGG_FORMAT)
		{
			// OGG uses the same index lookup with its own mono and stereo tables.
			String strKbps = "";
			if (settings.getInt(AudioConstant.PARAM_CONFIGURATION, AudioConstant.PARAM_DEFAULT_CONFIGURATION) == AudioFormat.CHANNEL_CONFIGURATION_MONO)
			{
				strKbps = AudioConstant.sFormatOggMono[AudioConstant.getId(AudioConstant.iFrequency, settings.getInt(AudioConstant.PARAM_FREQUENCE, AudioConstant.PARAM_DEFAULT_FREQUENCE))];
			}
			else
			{
				strKbps = AudioConstant.sFormatOggStereo[AudioConstant.getId(AudioConstant.iFrequency, settings.getInt(AudioConstant.PARAM_FREQUENCE, AudioConstant.PARAM_DEFAULT_FREQUENCE))];
			}
			strParam = String.format("Ogg : %s - %s - %s", AudioConstant.getFreq(settings.getInt(AudioConstant.PARAM_FREQUENCE, AudioConstant.PARAM_DEFAULT_FREQUENCE)), strKbps, AudioConstant.getConfiguration(settings.getInt(AudioConstant.PARAM_CONFIGURATION, AudioConstant.PARAM_DEFAULT_CONFIGURATION)));
		}
		// Icon ids are stored as strings because SimpleAdapter binds string values, and for an
		// ImageView it parses the string as a resource id. The second argument is the row's key,
		// which the click listener reads back to pick the action.
		listItem.add(createMap(String.valueOf(R.drawable.processes), AudioConstant.PARAM_ENCODING, getString(R.string.encoding_title), getString(R.string.encoding_label), strParam));
        
        // Row icons come from parallel arrays: getId finds the index of the current value in the
        // value array, and that index selects the icon.
        listItem.add(createMap(String.valueOf(AudioConstant.iSourceIcon[AudioConstant.getId(AudioConstant.iSource, AUDIO_SOURCE)]), AudioConstant.PARAM_SOURCE, getString(R.string.source_title), getString(R.string.source_label), AudioConstant.getSource(ActivitySettings.this, AUDIO_SOURCE)));
        listItem.add(createMap(String.valueOf(AudioConstant.iYesNoIcon[AudioConstant.getId(AudioConstant.iYesNo, AUDIO_AGC_DISABLED)]), AudioConstant.PARAM_AGC_DISABLED, getString(R.string.agc_disabled_title), getString(R.string.agc_disabled_label), AudioConstant.getYesNo(ActivitySettings.this, AUDIO_AGC_DISABLED)));
        listItem.add(createMap(String.valueOf(R.drawable.convert), AudioConstant.PARAM_CONVERT, getString(R.string.convert_title), getString(R.string.convert_label), AudioConstant.getConvert(AUDIO_CONVERT)));
        listItem.add(createMap(String.valueOf(AudioConstant.iYesNoIcon[AudioConstant.getId(AudioConstant.iYesNo, AUDIO_CONVERT_AUTO)]), AudioConstant.PARAM_CONVERT_AUTO, getString(R.string.convert_auto_title), getString(R.string.convert_auto_label), AudioConstant.getYesNo(ActivitySettings.this, AUDIO_CONVERT_AUTO)));
        listItem.add(createMap(String.valueOf(AudioConstant.iYesNoIcon[AudioConstant.getId(AudioConstant.iYesNo, AUDIO_CONVERT_DELETE)]), AudioConstant.PARAM_CONVERT_DELETE, getString(R.string.convert_delete_title), getString(R.string.convert_delete_label), AudioConstant.getYesNo(ActivitySettings.this, AUDIO_CONVERT_DELETE)));
        listItem.add(createMap(String.valueOf(AudioConstant.iYesNoIcon[AudioConstant.getId(AudioConstant.iYesNo, AUDIO_SHOW_WAVE)]), AudioConstant.PARAM_SHOW_WAVE, getString(R.string.show_wave_title), getString(R.string.show_wave_label), AudioConstant.getYesNo(ActivitySettings.this, AUDIO_SHOW_WAVE)));
        listItem.add(createMap(String.valueOf(AudioConstant.iYesNoIcon[AudioConstant.getId(AudioConstant.iYesNo, AUDIO_SHOW_NOTIF)]), AudioConstant.PARAM_SHOW_NOTIF, getString(R.string.show_notif_title), getString(R.string.show_notif_label), AudioConstant.getYesNo(ActivitySettings.this, AUDIO_SHOW_NOTIF)));
        listItem.add(createMap(String.valueOf(AudioConstant.iYesNoIcon[AudioConstant.getId(AudioConstant.iYesNo, AUDIO_BACK_BUTTON_SPECIAL)]), AudioConstant.PARAM_BACK_BUTTON_SPECIAL, getString(R.string.back_button_special_title), getString(R.string.back_button_special_label), AudioConstant.getYesNo(ActivitySettings.this, AUDIO_BACK_BUTTON_SPECIAL)));
        listItem.add(createMap(String.valueOf(AudioConstant.iLimitIcon[AudioConstant.getId(AudioConstant.iLimit, AUDIO_LIMIT_TO_SDCARD)]), AudioConstant.PARAM_LIMIT_TO_SDCARD, getString(R.string.limit_to_sdcard_title), getString(R.string.limit_to_sdcard_label), AudioConstant.getLimit(ActivitySettings.this, AUDIO_LIMIT_TO_SDCARD)));
        // When the language is LOCALE_DEFAULT, the icon is chosen from the device's language
        // instead. The value text still comes from getLocale with the stored setting.
        int iIconLocale = AUDIO_LOCALE;
		if (AUDIO_LOCALE == AudioConstant.LOCALE_DEFAULT)
		{
			iIconLocale = AudioConstant.getLanguage(Locale.getDefault().getLanguage());
		}
        listItem.add(createMap(String.valueOf(AudioConstant.iLocaleIcon[AudioConstant.getId(AudioConstant.iLocale, iIconLocale)]), AudioConstant.PARAM_LOCALE, getString(R.string.locale_title), getString(R.string.locale_label), AudioConstant.getLocale(ActivitySettings.this, AUDIO_LOCALE)));
        listItem.add(createMap(String.valueOf(AudioConstant.iThemeIcon[AudioConstant.getId(AudioConstant.iTheme, AUDIO_THEME)]), AudioConstant.PARAM_THEME, getString(R.string.theme_title), getString(R.string.theme_label), AudioConstant.getTheme(ActivitySettings.this, AUDIO_THEME)));

        // The from keys and to view ids are paired by position: image, key, title, description,
        // value.
        SimpleAdapter mAdapter = new SimpleAdapter (this.getBaseContext(), listItem, R.layout.itemlistviewsettings,
               new String[] {AudioConstant.PARAM_IMG, AudioConstant.PARAM_ID, AudioConstant.PARAM_TITRE, AudioConstant.PARAM_DESCRIPTION, AudioConstant.PARAM_VALEUR}, new int[] {R.id.img, R.id.id, R.id.titre, R.id.description, R.id.valeur});
        
        listViewSettings.setAdapter(mAdapter);
        listViewSettings.setCacheColorHint(0);
        
        // Each rebuild installs a new listener that reads the tapped row's map back and checks its
        // PARAM_ID entry against each key in turn.
        listViewSettings.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id)
			{
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>)listViewSettings.getItemAtPosition(position);
				if (map.get(AudioConstant.PARAM_ID) == AudioConstant.PARAM_ENCODING)
				{
					// The encoding row opens the audio screen for a result, and its return is
					// handled by onActivityResult under the same request code.
					Intent myIntent = new Intent(ActivitySettings.this, ActivitySettingsAudio.class);
				    startActivityForResult(myIntent, AudioConstant.ACTIVITY_SETTINGS_AUDIO);
				}
				if (map.get(AudioConstant.PARAM_ID) == AudioConstant.PARAM_SOURCE)
				{
					// Every other row opens showParams with that option's icon, label and value
					// arrays and the index of its current value.
					showParams(R.drawable.menusettings, getString(R.string.source_title), AudioConstant.iSourceIcon, AudioConstant.sSource, AudioConstant.iSource, AudioConstant.getId(AudioConstant.iSource, AUDIO_SOURCE), AudioConstant.PARAM_SOURCE);
				}
				if (map.get(AudioConstant.PARAM_ID) == AudioConstant.PARAM_AGC_DISABLED)
				{
					showParams(R.drawable.menusettings, getString(R.string.agc_disabled_title), AudioConstant.iYesNoIcon, AudioConstant.sYesNo, AudioConstant.iYesNo, AudioConstant.getId(AudioConstant.iYesNo, AUDIO_AGC_DISABLED), AudioConstant.PARAM_AGC_DISABLED);
				}
				if (map.get(AudioConstant.PARAM_ID) == AudioConstant.PARAM_SHOW_WAVE)
				{
					showParams(R.drawable.menusettings, getString(R.string.show_wave_title), AudioConstant.iYesNoIcon, AudioConstant.sYesNo, AudioConstant.iYesNo, AudioConstant.getId(AudioConstant.iYesNo, AUDIO_SHOW_WAVE), AudioConstant.PARAM_SHOW_WAVE);
				}
				if (map.get(AudioConstant.PARAM_ID) == AudioConstant.PARAM_CONVERT)
				{
					showParams(R.drawable.menusettings, getString(R.string.convert_title), AudioConstant.iConvertIcon, AudioConstant.sConvert, AudioConstant.iConvert, AudioConstant.getId(AudioConstant.iConvert, AUDIO_CONVERT), AudioConstant.PARAM_CONVERT);
				}
				if (map.get(AudioConstant.PARAM_ID) == AudioConstant.PARAM_CONVERT_AUTO)
				{
					showParams(R.drawable.menusettings, getString(R.string.convert_auto_title), AudioConstant.iYesNoIcon, AudioConstant.sYesNo, AudioConstant.iYesNo, AudioConstant.getId(AudioConstant.iYesNo, AUDIO_CONVERT_AUTO), AudioConstant.PARAM_CONVERT_AUTO);
				}
				if (map.get(AudioConstant.PARAM_ID) == AudioConstant.PARAM_CONVERT_DELETE)
				{
					showParams(R.drawable.menusettings, getString(R.string.convert_delete_title), AudioConstant.iYesNoIcon, AudioConstant.sYesNo, AudioConstant.iYesNo, AudioConstant.getId(AudioConstant.iYesNo, AUDIO_CONVERT_DELETE), AudioConstant.PARAM_CONVERT_DELETE);
				}
				if (map.get(AudioConstant.PARAM_ID) == AudioConstant.PARAM_SHOW_NOTIF)
				{
					showParams(R.drawable.menusettings, getString(R.string.show_notif_title), AudioConstant.iYesNoIcon, AudioConstant.sYesNo, AudioConstant.iYesNo, AudioConstant.getId(AudioConstant.iYesNo, AUDIO_SHOW_NOTIF), AudioConstant.PARAM_SHOW_NOTIF);
				}
				if (map.get(AudioConstant.PARAM_ID) == AudioConstant.PARAM_BACK_BUTTON_SPECIAL)
				{
					showParams(R.drawable.menusettings, getString(R.string.back_button_special_title), AudioConstant.iYesNoIcon, AudioConstant.sYesNo, AudioConstant.iYesNo, AudioConstant.getId(AudioConstant.iYesNo, AUDIO_BACK_BUTTON_SPECIAL), AudioConstant.PARAM_BACK_BUTTON_SPECIAL);
				}
				if (map.get(AudioConstant.PARAM_ID) == AudioConstant.PARAM_LIMIT_TO_SDCARD)
				{
					showParams(R.drawable.menusettings, getString(R.string.limit_to_sdcard_title), AudioConstant.iLimitIcon, AudioConstant.sLimit, AudioConstant.iLimit, AudioConstant.getId(AudioConstant.iLimit, AUDIO_LIMIT_TO_SDCARD), AudioConstant.PARAM_LIMIT_TO_SDCARD);
				}
				if (map.get(AudioConstant.PARAM_ID) == AudioConstant.PARAM_LOCALE)
				{
					// The locale dialog uses a copy of the first four locale icons, with entry 0
					// replaced by the icon of the device's language, so the default choice shows
					// that icon. Example: if the device language maps to index 2 in iLocale, entry
					// 0 becomes iLocaleIcon[2].
					int[] iLocaleIcon2 = new int[]{AudioConstant.iLocaleIcon[0],AudioConstant.iLocaleIcon[1],AudioConstant.iLocaleIcon[2],AudioConstant.iLocaleIcon[3]};
					int iDefaultLocale = AudioConstant.getLanguage(Locale.getDefault().getLanguage());
					iLocaleIcon2[0] = iLocaleIcon2[AudioConstant.getId(AudioConstant.iLocale,iDefaultLocale)];
					showParams(R.drawable.menusettings, getString(R.string.locale_title), iLocaleIcon2, AudioConstant.sLocale, AudioConstant.iLocale, AudioConstant.getId(AudioConstant.iLocale, AUDIO_LOCALE), AudioConstant.PARAM_LOCALE);
				}
				if (map.get(AudioConstant.PARAM_ID) == AudioConstant.PARAM_THEME)
				{
					showParams(R.drawable.menusettings, getString(R.string.theme_title), AudioConstant.iThemeIcon, AudioConstant.sTheme, AudioConstant.iTheme, AudioConstant.getId(AudioConstant.iTheme, AUDIO_THEME), AudioConstant.PARAM_THEME);
				}
			}
        });
	}
	
	/**
	 * Packs one list row under the five keys SimpleAdapter reads in createList. img is a resource
	 * id in string form, and id is the PARAM_ key that identifies the row.
	 */
	HashMap<String, String> createMap(String img, String id, String title, String label, String value)
	{
		 HashMap<String, String> map = new HashMap<String, String>();
		 map.put(AudioConstant.PARAM_IMG, img);
		 map.put(AudioConstant.PARAM_ID, id);
		 map.put(AudioConstant.PARAM_TITRE, title);
		 map.put(AudioConstant.PARAM_DESCRIPTION, label);
		 map.put(AudioConstant.PARAM_VALEUR, value);
		 return map;
	}
}
