package dje073.android.audiorecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
	
	private ListView listViewSettings;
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
	
	private SharedPreferences settings;
	private int languageId;
	private int themeId;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
		// RECUPERATION DES SETTINGS
		settings = getSharedPreferences(getString(R.string.preference_file), 0);
		
		// Locale
		languageId = settings.getInt("localelanguage", 1);
		AudioConstant.setLanguage(ActivitySettings.this, languageId);
		
		// Theme
		themeId = settings.getInt("theme", 1);
		AudioConstant.setTheme(ActivitySettings.this, themeId);
    	
        if(Build.VERSION.SDK_INT < 11)
        {
        	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activitysettings);
        }
        else
        {
            setContentView(R.layout.activitysettings);
            
            //On retire la barre de titre sous Android3.0+
    		ActionBarHelper sbh = new ActionBarHelper();
    		sbh.Hide(this);
        }
        
        // RECUPERATION DES SETTINGS
        AUDIO_ENCODING = settings.getInt("encoding", 1);
        AUDIO_SOURCE = settings.getInt("source", 1);
        AUDIO_AGC_DISABLED = settings.getInt("agcdisabled", 0);
        AUDIO_SHOW_WAVE = settings.getInt("showwave", 0);
        AUDIO_NBPLAGE_FFT = settings.getInt("plagefft", 32);
        AUDIO_CONVERT = settings.getInt("convert", 2);
        AUDIO_CONVERT_AUTO = settings.getInt("convertauto", 0);
        AUDIO_CONVERT_DELETE = settings.getInt("convertdelete", 0);
        AUDIO_SHOW_NOTIF = settings.getInt("shownotif", 1);
        AUDIO_BACK_BUTTON_SPECIAL = settings.getInt("backbuttonspecial", 0);
        AUDIO_LIMIT_TO_SDCARD = settings.getInt("limittosdcard", 1);
        AUDIO_LOCALE = settings.getInt("localelanguage", 1);
        AUDIO_THEME = settings.getInt("theme", 1);
        AUDIO_FREQUENCE = settings.getInt("frequence", 22050);
        AUDIO_FORMAT = settings.getInt("format", 2);
        AUDIO_CONF = settings.getInt("conf", 2);
        
        // CREATION DE LA LISTE DES SETTINGS
        createList();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case 2:
			// RECUPERATION DES SETTINGS AUDIO
			settings = getSharedPreferences(getString(R.string.preference_file), 0);
			
			boolean bIsOkConf = AudioConstant.isSettingsOk(settings.getInt("frequence", 22050), settings.getInt("conf", 2), settings.getInt("format", 2));
            if (!bIsOkConf)
            	AudioConstant.isMinGoodSettingsFound(getSharedPreferences(getString(R.string.preference_file), 0));
            
			// RECUPERATION DES SETTINGS
	        AUDIO_ENCODING = settings.getInt("encoding", 1);
	        AUDIO_SOURCE = settings.getInt("source", 1);
	        AUDIO_AGC_DISABLED = settings.getInt("agcdisabled", 0);
	        AUDIO_SHOW_WAVE = settings.getInt("showwave", 0);
	        AUDIO_NBPLAGE_FFT = settings.getInt("plagefft", 32);
	        AUDIO_CONVERT = settings.getInt("convert", 2);
	        AUDIO_CONVERT_AUTO = settings.getInt("convertauto", 0);
	        AUDIO_CONVERT_DELETE = settings.getInt("convertdelete", 0);
	        AUDIO_SHOW_NOTIF = settings.getInt("shownotif", 1);
	        AUDIO_BACK_BUTTON_SPECIAL = settings.getInt("backbuttonspecial", 0);
	        AUDIO_LIMIT_TO_SDCARD = settings.getInt("limittosdcard", 1);
	        AUDIO_LOCALE = settings.getInt("localelanguage", 1);
	        AUDIO_THEME = settings.getInt("theme", 1);
	        AUDIO_FREQUENCE = settings.getInt("frequence", 22050);
	        AUDIO_FORMAT = settings.getInt("format", 2);
	        AUDIO_CONF = settings.getInt("conf", 2);
			
			//LISTE DE MODES AUDIO ACTUALISEE
			createList();
			break;
		default:
			break;
		}
	}
	
	private void showParams(int iIcone, String sTitle, int[] iIcon, String[] sLabel, final int[] iValue, int iSelId, final String sParam)
	{
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
	    View layout = inflater.inflate(R.layout.custom_dialog_listinput, (ViewGroup) findViewById(R.id.layout_list_root));
	    final ListView listViewParams = (ListView) layout.findViewById(R.id.listviewparams);
	    
	    ArrayList<Param> param = new ArrayList<Param>();
		for(int i=0; i<sLabel.length; i++)
		{
			if (sParam.equalsIgnoreCase("agcdisabled"))
			{
				boolean bAgcSupported = false;
				if ((AUDIO_SOURCE == 1) && AudioConstant.isAgcSupported(AUDIO_FREQUENCE, AUDIO_CONF, AUDIO_FORMAT))
				{
					bAgcSupported = true;
				}
				Param p = new Param(iIcon[i], sLabel[i], (bAgcSupported && (iSelId==i)) || (!bAgcSupported && (i==1)), bAgcSupported || (i==1));
				param.add(i, p);
			}
			else
			{
				Param p = new Param(iIcon[i], sLabel[i], (iSelId==i), true);
				param.add(i, p);
			}
		}
		
		ParamAdapter mAdapter = new ParamAdapter(ActivitySettings.this,R.layout.itemlistviewsettingspopup, param); 
		listViewParams.setAdapter(mAdapter);
		listViewParams.setCacheColorHint(0);
		
	    AlertDialog.Builder aDialog = new AlertDialog.Builder(ActivitySettings.this);
	    aDialog.setInverseBackgroundForced(true);
	    aDialog.setTitle(sTitle);  
	    aDialog.setIcon(iIcone);
	    aDialog.setView(layout); 
	    final AlertDialog ad = aDialog.create();
	    
		listViewParams.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id)
			{
				SharedPreferences settings = getSharedPreferences(getString(R.string.preference_file), 0);
				
				SharedPreferences.Editor editor = settings.edit();
				if (sParam == "source")
				{
					AUDIO_SOURCE = iValue[position];
					editor.putInt("source",AUDIO_SOURCE);
					
					if (AUDIO_SOURCE != MediaRecorder.AudioSource.MIC)
					{
						AUDIO_AGC_DISABLED = 0;
						editor.putInt("agcdisabled",AUDIO_AGC_DISABLED);
					}
				}
				if (sParam == "agcdisabled")
				{
					AUDIO_AGC_DISABLED = iValue[position];
					editor.putInt("agcdisabled",AUDIO_AGC_DISABLED);
				}
				if (sParam == "showwave")
				{
					AUDIO_SHOW_WAVE = iValue[position];
					editor.putInt("showwave",AUDIO_SHOW_WAVE);
				}
				if (sParam == "plagefft")
				{
					AUDIO_NBPLAGE_FFT = iValue[position];
					editor.putInt("plagefft",AUDIO_NBPLAGE_FFT);
				}
				if (sParam == "convert")
				{
					AUDIO_CONVERT = iValue[position];
					editor.putInt("convert",AUDIO_CONVERT);
				}
				if (sParam == "convertauto")
				{
					AUDIO_CONVERT_AUTO = iValue[position];
					editor.putInt("convertauto",AUDIO_CONVERT_AUTO);
				}
				if (sParam == "convertdelete")
				{
					AUDIO_CONVERT_DELETE = iValue[position];
					editor.putInt("convertdelete",AUDIO_CONVERT_DELETE);
				}
				if (sParam == "shownotif")
				{
					AUDIO_SHOW_NOTIF = iValue[position];
					editor.putInt("shownotif",AUDIO_SHOW_NOTIF);
				}
				if (sParam == "backbuttonspecial")
				{
					AUDIO_BACK_BUTTON_SPECIAL = iValue[position];
					editor.putInt("backbuttonspecial",AUDIO_BACK_BUTTON_SPECIAL);
				}
				if (sParam == "limittosdcard")
				{
					AUDIO_LIMIT_TO_SDCARD = iValue[position];
					editor.putInt("limittosdcard",AUDIO_LIMIT_TO_SDCARD);
				}
				if (sParam == "localelanguage")
				{
					AUDIO_LOCALE = iValue[position];
					editor.putInt("localelanguage",AUDIO_LOCALE);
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
				if (sParam == "theme")
				{
					AUDIO_THEME = iValue[position];
					editor.putInt("theme",AUDIO_THEME);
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
				editor.commit();
				
				createList();
				ad.dismiss();
			}
		});  
		  
	    //Affichage du dialog  
	    ad.show();
	}
	
	private void createList()
	{
		// RECUPERATION LISTVIEW
		listViewSettings = (ListView) findViewById(R.id.listviewSettings);
		
		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String,String>>();
		String strParam = "";
		if (AUDIO_ENCODING == 1)
		{
			strParam = String.format("Wav : %s - %s - %s", AudioConstant.getFreq(settings.getInt("frequence", 22050)), AudioConstant.getFormat(settings.getInt("format", 2)), AudioConstant.getConfiguration(settings.getInt("conf", 2)));
		}
		else if (AUDIO_ENCODING == 2)
		{
			String strKbps = "";
			if (settings.getInt("conf", 2) == 2)
			{
				strKbps = AudioConstant.sFormatMp3Mono[AudioConstant.getId(AudioConstant.iFrequency, settings.getInt("frequence", 22050))];
			}
			else
			{
				strKbps = AudioConstant.sFormatMp3Stereo[AudioConstant.getId(AudioConstant.iFrequency, settings.getInt("frequence", 22050))];
			}
			strParam = String.format("Mp3 : %s - %s - %s", AudioConstant.getFreq(settings.getInt("frequence", 22050)), strKbps, AudioConstant.getConfiguration(settings.getInt("conf", 2)));
		}
		else if (AUDIO_ENCODING == 3)
		{
			String strKbps = "";
			if (settings.getInt("conf", 2) == 2)
			{
				strKbps = AudioConstant.sFormatOggMono[AudioConstant.getId(AudioConstant.iFrequency, settings.getInt("frequence", 22050))];
			}
			else
			{
				strKbps = AudioConstant.sFormatOggStereo[AudioConstant.getId(AudioConstant.iFrequency, settings.getInt("frequence", 22050))];
			}
			strParam = String.format("Ogg : %s - %s - %s", AudioConstant.getFreq(settings.getInt("frequence", 22050)), strKbps, AudioConstant.getConfiguration(settings.getInt("conf", 2)));
		}
		listItem.add(createMap(String.valueOf(R.drawable.processes), "encoding", getString(R.string.encoding_title), getString(R.string.encoding_label), strParam));
        
        listItem.add(createMap(String.valueOf(AudioConstant.iSourceIcon[AudioConstant.getId(AudioConstant.iSource, AUDIO_SOURCE)]), "source", getString(R.string.source_title), getString(R.string.source_label), AudioConstant.getSource(ActivitySettings.this, AUDIO_SOURCE)));
        listItem.add(createMap(String.valueOf(AudioConstant.iYesNoIcon[AudioConstant.getId(AudioConstant.iYesNo, AUDIO_AGC_DISABLED)]), "agcdisabled", getString(R.string.agc_disabled_title), getString(R.string.agc_disabled_label), AudioConstant.getYesNo(ActivitySettings.this, AUDIO_AGC_DISABLED)));
        listItem.add(createMap(String.valueOf(R.drawable.convert), "convert", getString(R.string.convert_title), getString(R.string.convert_label), AudioConstant.getConvert(AUDIO_CONVERT)));
        listItem.add(createMap(String.valueOf(AudioConstant.iYesNoIcon[AudioConstant.getId(AudioConstant.iYesNo, AUDIO_CONVERT_AUTO)]), "convertauto", getString(R.string.convert_auto_title), getString(R.string.convert_auto_label), AudioConstant.getYesNo(ActivitySettings.this, AUDIO_CONVERT_AUTO)));
        listItem.add(createMap(String.valueOf(AudioConstant.iYesNoIcon[AudioConstant.getId(AudioConstant.iYesNo, AUDIO_CONVERT_DELETE)]), "convertdelete", getString(R.string.convert_delete_title), getString(R.string.convert_delete_label), AudioConstant.getYesNo(ActivitySettings.this, AUDIO_CONVERT_DELETE)));
        listItem.add(createMap(String.valueOf(AudioConstant.iYesNoIcon[AudioConstant.getId(AudioConstant.iYesNo, AUDIO_SHOW_WAVE)]), "showwave", getString(R.string.show_wave_title), getString(R.string.show_wave_label), AudioConstant.getYesNo(ActivitySettings.this, AUDIO_SHOW_WAVE)));
        listItem.add(createMap(String.valueOf(AudioConstant.iYesNoIcon[AudioConstant.getId(AudioConstant.iYesNo, AUDIO_SHOW_NOTIF)]), "shownotif", getString(R.string.show_notif_title), getString(R.string.show_notif_label), AudioConstant.getYesNo(ActivitySettings.this, AUDIO_SHOW_NOTIF)));
        listItem.add(createMap(String.valueOf(AudioConstant.iYesNoIcon[AudioConstant.getId(AudioConstant.iYesNo, AUDIO_BACK_BUTTON_SPECIAL)]), "backbuttonspecial", getString(R.string.back_button_special_title), getString(R.string.back_button_special_label), AudioConstant.getYesNo(ActivitySettings.this, AUDIO_BACK_BUTTON_SPECIAL)));
        listItem.add(createMap(String.valueOf(AudioConstant.iLimitIcon[AudioConstant.getId(AudioConstant.iLimit, AUDIO_LIMIT_TO_SDCARD)]), "limittosdcard", getString(R.string.limit_to_sdcard_title), getString(R.string.limit_to_sdcard_label), AudioConstant.getLimit(ActivitySettings.this, AUDIO_LIMIT_TO_SDCARD)));
        int a = AUDIO_LOCALE;
		if (AUDIO_LOCALE == 1)
		{
			a = AudioConstant.getLanguage(Locale.getDefault().getLanguage());
		}
        listItem.add(createMap(String.valueOf(AudioConstant.iLocaleIcon[AudioConstant.getId(AudioConstant.iLocale, a)]), "localelanguage", getString(R.string.locale_title), getString(R.string.locale_label), AudioConstant.getLocale(ActivitySettings.this, AUDIO_LOCALE)));
        listItem.add(createMap(String.valueOf(AudioConstant.iThemeIcon[AudioConstant.getId(AudioConstant.iTheme, AUDIO_THEME)]), "theme", getString(R.string.theme_title), getString(R.string.theme_label), AudioConstant.getTheme(ActivitySettings.this, AUDIO_THEME)));

        SimpleAdapter mSchedule = new SimpleAdapter (this.getBaseContext(), listItem, R.layout.itemlistviewsettings,
               new String[] {"img", "id", "titre", "description", "value"}, new int[] {R.id.img, R.id.id, R.id.titre, R.id.description, R.id.valeur});
        
        listViewSettings.setAdapter(mSchedule);
        listViewSettings.setCacheColorHint(0);
        
        listViewSettings.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id)
			{
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>)listViewSettings.getItemAtPosition(position);
				if (map.get("id") == "encoding")
				{
					Intent myIntent = new Intent(ActivitySettings.this, ActivitySettingsAudio.class);
				    startActivityForResult(myIntent, 2);
				}
				if (map.get("id") == "source")
				{
					showParams(R.drawable.menusettings, getString(R.string.source_title), AudioConstant.iSourceIcon, AudioConstant.sSource, AudioConstant.iSource, AudioConstant.getId(AudioConstant.iSource, AUDIO_SOURCE), "source");
				}
				if (map.get("id") == "agcdisabled")
				{
					showParams(R.drawable.menusettings, getString(R.string.agc_disabled_title), AudioConstant.iYesNoIcon, AudioConstant.sYesNo, AudioConstant.iYesNo, AudioConstant.getId(AudioConstant.iYesNo, AUDIO_AGC_DISABLED), "agcdisabled");
				}
				if (map.get("id") == "showwave")
				{
					showParams(R.drawable.menusettings, getString(R.string.show_wave_title), AudioConstant.iYesNoIcon, AudioConstant.sYesNo, AudioConstant.iYesNo, AudioConstant.getId(AudioConstant.iYesNo, AUDIO_SHOW_WAVE), "showwave");
				}
				if (map.get("id") == "convert")
				{
					showParams(R.drawable.menusettings, getString(R.string.convert_title), AudioConstant.iConvertIcon, AudioConstant.sConvert, AudioConstant.iConvert, AudioConstant.getId(AudioConstant.iConvert, AUDIO_CONVERT), "convert");
				}
				if (map.get("id") == "convertauto")
				{
					showParams(R.drawable.menusettings, getString(R.string.convert_auto_title), AudioConstant.iYesNoIcon, AudioConstant.sYesNo, AudioConstant.iYesNo, AudioConstant.getId(AudioConstant.iYesNo, AUDIO_CONVERT_AUTO), "convertauto");
				}
				if (map.get("id") == "convertdelete")
				{
					showParams(R.drawable.menusettings, getString(R.string.convert_delete_title), AudioConstant.iYesNoIcon, AudioConstant.sYesNo, AudioConstant.iYesNo, AudioConstant.getId(AudioConstant.iYesNo, AUDIO_CONVERT_DELETE), "convertdelete");
				}
				if (map.get("id") == "shownotif")
				{
					showParams(R.drawable.menusettings, getString(R.string.show_notif_title), AudioConstant.iYesNoIcon, AudioConstant.sYesNo, AudioConstant.iYesNo, AudioConstant.getId(AudioConstant.iYesNo, AUDIO_SHOW_NOTIF), "shownotif");
				}
				if (map.get("id") == "backbuttonspecial")
				{
					showParams(R.drawable.menusettings, getString(R.string.back_button_special_title), AudioConstant.iYesNoIcon, AudioConstant.sYesNo, AudioConstant.iYesNo, AudioConstant.getId(AudioConstant.iYesNo, AUDIO_BACK_BUTTON_SPECIAL), "backbuttonspecial");
				}
				if (map.get("id") == "limittosdcard")
				{
					showParams(R.drawable.menusettings, getString(R.string.limit_to_sdcard_title), AudioConstant.iLimitIcon, AudioConstant.sLimit, AudioConstant.iLimit, AudioConstant.getId(AudioConstant.iLimit, AUDIO_LIMIT_TO_SDCARD), "limittosdcard");
				}
				if (map.get("id") == "localelanguage")
				{
					int[] iLocaleIcon2 = new int[]{AudioConstant.iLocaleIcon[0],AudioConstant.iLocaleIcon[1],AudioConstant.iLocaleIcon[2],AudioConstant.iLocaleIcon[3]};
					int b = AudioConstant.getLanguage(Locale.getDefault().getLanguage());
					iLocaleIcon2[0] = iLocaleIcon2[AudioConstant.getId(AudioConstant.iLocale,b)];
					showParams(R.drawable.menusettings, getString(R.string.locale_title), iLocaleIcon2, AudioConstant.sLocale, AudioConstant.iLocale, AudioConstant.getId(AudioConstant.iLocale, AUDIO_LOCALE), "localelanguage");
				}
				if (map.get("id") == "theme")
				{
					showParams(R.drawable.menusettings, getString(R.string.theme_title), AudioConstant.iThemeIcon, AudioConstant.sTheme, AudioConstant.iTheme, AudioConstant.getId(AudioConstant.iTheme, AUDIO_THEME), "theme");
				}
			}
        });
	}
	
	HashMap<String, String> createMap(String img, String id, String title, String label, String value)
	{
		 HashMap<String, String> map = new HashMap<String, String>();
		 map.put("img", img);
		 map.put("id", id);
		 map.put("titre", title);
		 map.put("description", label);
		 map.put("value", value);
		 return map;
	}
}
