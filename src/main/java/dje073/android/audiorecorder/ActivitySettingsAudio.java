/*
 * Shows the audio recording settings as a list and lets the user change encoding, frequency,
 * sample format and channel configuration through a pop-up list. onCreate applies the saved
 * language and theme, loads the four current values from the shared preference file into fields,
 * then calls createList. Tapping a row opens showParams with that setting's option arrays.
 * Choosing an enabled option updates the field, commits it to preferences, rebuilds the main list
 * through createList and closes the dialog. The four fields are the shared state, and the pop-up
 * checks each option against the other three current values.
 */
package dje073.android.audiorecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.media.AudioFormat;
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

public class ActivitySettingsAudio extends Activity 
{
	private ListView listViewSettings;
	private SharedPreferences settings; 
    /**
     * Current setting values. They are loaded from preferences in onCreate and changed when a
     * pop-up choice is made; createList draws from them and showParams reads them to decide which
     * options are compatible.
     */
    private int AUDIO_FREQUENCE;
    private int AUDIO_ENCODING;
    private int AUDIO_CONF;
    private int AUDIO_FORMAT;

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Mode 0 is Context.MODE_PRIVATE; the pop-up click handler reopens this same file when
		// saving.
		settings = this.getSharedPreferences(getString(R.string.preference_file), 0);
        AudioConstant.setLanguage(this, settings.getInt(AudioConstant.PARAM_LOCALE,AudioConstant.PARAM_DEFAULT_LOCALE));
        AudioConstant.setTheme(this, settings.getInt(AudioConstant.PARAM_THEME,AudioConstant.PARAM_DEFAULT_THEME));
		// Before Honeycomb the title bar is removed with requestWindowFeature, which must come
		// before setContentView; later versions set the content first and then hide the action bar
		// through ActionBarHelper.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activitysettings);
	        
        }
        else
        {
	        setContentView(R.layout.activitysettings);
            new ActionBarHelper().Hide(this);
        }
        
        AUDIO_ENCODING = settings.getInt(AudioConstant.PARAM_ENCODING,AudioConstant.PARAM_DEFAULT_ENCODING);
        // When nothing is stored, format and configuration fall back to the platform's 16-bit PCM
        // and mono constants, while encoding and frequency use AudioConstant defaults.
        AUDIO_FORMAT = settings.getInt(AudioConstant.PARAM_FORMAT,AudioFormat.ENCODING_PCM_16BIT);
        AUDIO_FREQUENCE = settings.getInt(AudioConstant.PARAM_FREQUENCE,AudioConstant.PARAM_DEFAULT_FREQUENCE);
        AUDIO_CONF = settings.getInt(AudioConstant.PARAM_CONFIGURATION,AudioFormat.CHANNEL_CONFIGURATION_MONO);
       	// createList must run after all four fields are loaded, since it looks up icons and labels
       	// from them.
       	createList(); 
	}
	
	/**
	 * Builds and shows a single-choice dialog for one setting. iIcon, sLabel and iValue are
	 * parallel arrays indexed by option, and iSelId is the index of the current value, which is
	 * marked as selected. sParam is the preference key; it picks both the compatibility check and
	 * the field that a click updates.
	 */
	private void showParams(int iIcone, String sTitle, int[] iIcon, String[] sLabel, int[] iValue, int iSelId, String sParam)
	{
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
				
        final View textEntryView = inflater.inflate(R.layout.custom_dialog_listinput, (ViewGroup) findViewById(R.id.layout_list_root));
        ListView listViewParams = (ListView)textEntryView.findViewById(R.id.listviewparams);
		ArrayList<Param> param = new ArrayList<Param>();
		// Each option becomes a Param at the same index, so a clicked position maps straight back
		// into iValue.
		for (int i=0; i<sLabel.length; i++)
		{
			// For frequency, configuration and format, an option is enabled only if
			// AudioConstant.isSettingsOk accepts it together with the other two current values.
			// For example, the format list tests each format with the current frequency and
			// configuration. Any other key, such as encoding, leaves every option enabled.
			if (sParam.equalsIgnoreCase(AudioConstant.PARAM_FREQUENCE))
			{
				Param p = new Param(iIcon[i], sLabel[i], (iSelId==i), AudioConstant.isSettingsOk(iValue[i], AUDIO_CONF, AUDIO_FORMAT));
				param.add(i, p);
			}
			else if (sParam.equalsIgnoreCase(AudioConstant.PARAM_CONFIGURATION))
			{
				Param p = new Param(iIcon[i], sLabel[i], (iSelId==i), AudioConstant.isSettingsOk(AUDIO_FREQUENCE, iValue[i], AUDIO_FORMAT));
				param.add(i, p);
			}
			else if (sParam.equalsIgnoreCase(AudioConstant.PARAM_FORMAT))
			{
				Param p = new Param(iIcon[i], sLabel[i], (iSelId==i), AudioConstant.isSettingsOk(AUDIO_FREQUENCE, AUDIO_CONF, iValue[i]));
				param.add(i, p);
			}
			else
			{
				Param p = new Param(iIcon[i], sLabel[i], (iSelId==i), true);
				param.add(i, p);
			}
		}
		ParamAdapter mAdapter = new ParamAdapter(ActivitySettingsAudio.this, R.layout.itemlistviewsettingspopup, param);
		listViewParams.setAdapter(mAdapter);
		// A cache color hint of 0 (transparent) keeps the dialog background visible while the list
		// scrolls.
		listViewParams.setCacheColorHint(0);

		AlertDialog.Builder aDialog = new AlertDialog.Builder(ActivitySettingsAudio.this);
		aDialog.setInverseBackgroundForced(true);
		aDialog.setTitle(sTitle);
		aDialog.setIcon(iIcone);
		aDialog.setView(textEntryView);
		// The dialog is created before the click listener is set so that the listener can dismiss
		// this instance.
		final AlertDialog ad = aDialog.create();
		listViewParams.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				Param p = (Param)parent.getItemAtPosition(position);
				// Tapping a disabled option changes nothing and leaves the dialog open.
				if (p.bEnabled_)
				{    
			        SharedPreferences settings = ActivitySettingsAudio.this.getSharedPreferences(getString(R.string.preference_file), 0);
			        SharedPreferences.Editor editor = settings.edit(); 
					
					// sParam is the key constant passed in by createList's handler, so only the
					// matching block runs and only that one value is written.
					if (sParam == AudioConstant.PARAM_ENCODING)
					{
						AUDIO_ENCODING = iValue[position];						
	    		        editor.putInt(AudioConstant.PARAM_ENCODING,AUDIO_ENCODING);
					}
					if (sParam == AudioConstant.PARAM_FORMAT)
					{
						AUDIO_FORMAT = iValue[position];						
	    		        editor.putInt(AudioConstant.PARAM_FORMAT,AUDIO_FORMAT);
					}
					if (sParam == AudioConstant.PARAM_FREQUENCE)
					{
						AUDIO_FREQUENCE = iValue[position];						
	    		        editor.putInt(AudioConstant.PARAM_FREQUENCE,AUDIO_FREQUENCE);
					}
					if (sParam == AudioConstant.PARAM_CONFIGURATION)
					{
						AUDIO_CONF = iValue[position];		
	    		        editor.putInt(AudioConstant.PARAM_CONFIGURATION,AUDIO_CONF);
					}
	    		    // commit writes synchronously. createList then rebuilds the rows from the
	    		    // updated field, so the shown value changes at once, and so does the set of
	    		    // rows when the encoding changes.
	    		    editor.commit();
					createList();
					ad.dismiss();
				}
			}
		});
		ad.show();
	}
    
	/**
	 * Rebuilds the main list from the four fields. The encoding row is always present; the
	 * frequency, format and configuration rows are added only when the encoding equals the WAV,
	 * MP3 or OGG constant. Each row stores its preference key under PARAM_ID so that the click
	 * handler knows which dialog to open.
	 */
	private void createList()
	{
		listViewSettings = (ListView)findViewById(R.id.listviewSettings);
		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
		// getId turns the stored value into its index in the value array, and that index selects
		// the icon. The icon resource id is stored as a decimal string, which SimpleAdapter parses
		// back into a resource for the image view.
		listItem.add(createMap(String.valueOf(AudioConstant.iEncodingIcon[AudioConstant.getId(AudioConstant.iEncoding,AUDIO_ENCODING)]), AudioConstant.PARAM_ENCODING, getString(R.string.encoding_title), getString(R.string.encoding_label), AudioConstant.getEncoding(AUDIO_ENCODING)));
        if(AUDIO_ENCODING==AudioConstant.WAV_FORMAT)
        {
			listItem.add(createMap(String.valueOf(AudioConstant.iFrequencyIcon[AudioConstant.getId(AudioConstant.iFrequency,AUDIO_FREQUENCE)]), AudioConstant.PARAM_FREQUENCE, getString(R.string.frequence_title), getString(R.string.frequence_label), AudioConstant.getFreq(AUDIO_FREQUENCE)));
			listItem.add(createMap(String.valueOf(AudioConstant.iFormatIcon[AudioConstant.getId(AudioConstant.iFormat,AUDIO_FORMAT)]), AudioConstant.PARAM_FORMAT, getString(R.string.format_title), getString(R.string.format_label), AudioConstant.getFormat(AUDIO_FORMAT)));
			listItem.add(createMap(String.valueOf(AudioConstant.iConfIcon[AudioConstant.getId(AudioConstant.iConf,AUDIO_CONF)]), AudioConstant.PARAM_CONFIGURATION, getString(R.string.configuration_title), getString(R.string.configuration_label), AudioConstant.getConfiguration(AUDIO_CONF)));
        }
        if(AUDIO_ENCODING==AudioConstant.MP3_FORMAT)
        {
			listItem.add(createMap(String.valueOf(AudioConstant.iFrequencyIcon[AudioConstant.getId(AudioConstant.iFrequency,AUDIO_FREQUENCE)]), AudioConstant.PARAM_FREQUENCE, getString(R.string.frequence_title), getString(R.string.frequence_label), AudioConstant.getFreq(AUDIO_FREQUENCE)));
			listItem.add(createMap(String.valueOf(AudioConstant.iFormatIcon[AudioConstant.getId(AudioConstant.iFormat,AUDIO_FORMAT)]), AudioConstant.PARAM_FORMAT, getString(R.string.format_title), getString(R.string.format_label), AudioConstant.getFormat(AUDIO_FORMAT)));
			listItem.add(createMap(String.valueOf(AudioConstant.iConfIcon[AudioConstant.getId(AudioConstant.iConf,AUDIO_CONF)]), AudioConstant.PARAM_CONFIGURATION, getString(R.string.configuration_title), getString(R.string.configuration_label), AudioConstant.getConfiguration(AUDIO_CONF)));
        }
        if(AUDIO_ENCODING==AudioConstant.OGG_FORMAT)
        {
			listItem.add(createMap(String.valueOf(AudioConstant.iFrequencyIcon[AudioConstant.getId(AudioConstant.iFrequency,AUDIO_FREQUENCE)]), AudioConstant.PARAM_FREQUENCE, getString(R.string.frequence_title), getString(R.string.frequence_label), AudioConstant.getFreq(AUDIO_FREQUENCE)));
			listItem.add(createMap(String.valueOf(AudioConstant.iFormatIcon[AudioConstant.getId(AudioConstant.iFormat,AUDIO_FORMAT)]), AudioConstant.PARAM_FORMAT, getString(R.string.format_title), getString(R.string.format_label), AudioConstant.getFormat(AUDIO_FORMAT)));
			listItem.add(createMap(String.valueOf(AudioConstant.iConfIcon[AudioConstant.getId(AudioConstant.iConf,AUDIO_CONF)]), AudioConstant.PARAM_CONFIGURATION, getString(R.string.configuration_title), getString(R.string.configuration_label), AudioConstant.getConfiguration(AUDIO_CONF)));
        }
		// The key array and the view-id array are parallel: each map key fills the view whose id
		// sits at the same position.
		SimpleAdapter mAdapter = new SimpleAdapter (this.getBaseContext(), 
				listItem,
    			R.layout.itemlistviewsettings, 
    			new String[] {AudioConstant.PARAM_IMG, AudioConstant.PARAM_ID, AudioConstant.PARAM_TITRE, AudioConstant.PARAM_DESCRIPTION, AudioConstant.PARAM_VALEUR}, 
    			new int[] {R.id.img, R.id.id, R.id.titre, R.id.description, R.id.valeur});
		listViewSettings.setAdapter(mAdapter);
		listViewSettings.setCacheColorHint(0);
		listViewSettings.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// The cast is unchecked; the adapter holds the HashMaps built by createMap.
				@SuppressWarnings("unchecked")
				HashMap<String,String> map = (HashMap<String,String>)listViewSettings.getItemAtPosition(position);
				// The row's PARAM_ID is one of the key constants put there by createList. Exactly
				// one branch opens its dialog, passing that setting's arrays and the index of its
				// current value.
				if (map.get(AudioConstant.PARAM_ID) == AudioConstant.PARAM_ENCODING)
				{
					showParams(R.drawable.menusettings, getString(R.string.encoding_title), AudioConstant.iEncodingIcon, AudioConstant.sEncoding, AudioConstant.iEncoding, AudioConstant.getId(AudioConstant.iEncoding,AUDIO_ENCODING), AudioConstant.PARAM_ENCODING);
				}
				if (map.get(AudioConstant.PARAM_ID) == AudioConstant.PARAM_FORMAT)
				{
					showParams(R.drawable.menusettings, getString(R.string.format_title), AudioConstant.iFormatIcon, AudioConstant.sFormat, AudioConstant.iFormat, AudioConstant.getId(AudioConstant.iFormat,AUDIO_FORMAT), AudioConstant.PARAM_FORMAT);
				}
				if (map.get(AudioConstant.PARAM_ID) == AudioConstant.PARAM_FREQUENCE)
				{
					showParams(R.drawable.menusettings, getString(R.string.frequence_title), AudioConstant.iFrequencyIcon, AudioConstant.sFrequency, AudioConstant.iFrequency, AudioConstant.getId(AudioConstant.iFrequency,AUDIO_FREQUENCE), AudioConstant.PARAM_FREQUENCE);
				}
				if (map.get(AudioConstant.PARAM_ID) == AudioConstant.PARAM_CONFIGURATION)
				{
					showParams(R.drawable.menusettings, getString(R.string.configuration_title), AudioConstant.iConfIcon, AudioConstant.sConf, AudioConstant.iConf, AudioConstant.getId(AudioConstant.iConf,AUDIO_CONF), AudioConstant.PARAM_CONFIGURATION);
				}
			}
		});
	}

	/**
	 * Packs one row's five strings under the keys that the SimpleAdapter in createList binds to
	 * views.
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
