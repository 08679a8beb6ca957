/*
 * Holds the shared constants and static helpers of the audio recorder: preference keys with their
 * defaults, action, message and error codes, and parallel label, value and icon tables for each
 * setting. The get* lookups translate between a stored numeric setting and its display label
 * through getParam. Several Context overloads first overwrite the shared label arrays with
 * localized strings, so later string lookups compare against whatever labels were last written.
 * isLiteVersion decides the limited mode from a version string and, for one case, a device
 * identifier list. The remaining helpers convert between PCM byte counts, milliseconds and text,
 * pack little-endian integers, probe AudioRecord for usable recording settings, and apply the
 * chosen language and theme to an Activity.
 */
package dje073.android.audioservice;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import dje073.android.audiorecorder.R;

import java.util.Locale;

@SuppressWarnings("unused")
public final class AudioConstant
{
	// Debug
	public static final boolean DBG_ON = false;
	public static final int DBG_INFO = 1;
	public static final int DBG_WRNG = 2;
	public static final int DBG_ERR = 3;	
	public static final int DBG_LVL = DBG_ERR;
	
	/**
	 * Starts from the limited result, so any version string other than the three recognised ones,
	 * compared without case, yields true. Calling it with a null sVer throws, because
	 * equalsIgnoreCase is invoked on sVer itself.
	 */
	public static final boolean isLiteVersion(String sVer, String sImei)
	{
		boolean bLite = true;
		
		if (sVer.equalsIgnoreCase("Lite")) bLite = true;
		else if (sVer.equalsIgnoreCase("Pro")) bLite = false;
		else if (sVer.equalsIgnoreCase("Paypal"))
		{
			int i = 0;
			// Linear search over column 1 of imei. The break leaves i at the first matching row,
			// and i equals imei.length when no row matches.
			for (i = 0; i < imei.length; i++)
			{
				if (sImei.equalsIgnoreCase(imei[i][1])) break;
			}
			// Only a found row clears the flag; the repeated comparison holds here because the
			// loop stopped on a match.
			if (i < imei.length)
			{
				if (sImei.equalsIgnoreCase(imei[i][1])) bLite = false;			
			}
		}
		
		return bLite;
	}
	
	/**
	 * Three minutes in milliseconds: 3 * 60 * 1000 = 180000.
	 */
	public static final int LITE_VERSION_TIME_LIMITATION = 3 * 60 * 1000;
	/**
	 * Encoding codes; these are the values listed in iEncoding and iConvert and the defaults for
	 * PARAM_ENCODING and PARAM_CONVERT.
	 */
	public static final int OGG_FORMAT = 3;
	public static final int MP3_FORMAT = 2;
	public static final int WAV_FORMAT = 1;
	/**
	 * Folder-scope codes, listed in iLimit and read by doCreateParent.
	 */
	public static final int RECFORGE_FOLDER = 1;
	public static final int SDCARD_FOLDER = 2;
	public static final int ALL_FOLDER = 3;
	// Unlocked devices: name, IMEI, e-mail, origin
	public static final String[][] imei = {
		{"Sample User 01","352212045689838","user01@mail.example","Paypal"},
		{"Sample User 02","355067044319473","user02@mail.example","Paypal"},
		{"Sample User 03","359028031386590","user03@mail.example","Paypal"},
		{"Sample User 04","356180040562472","user04@mail.example","Paypal"},
		{"Sample User 05","352212047211854","user05@mail.example","Paypal"},
		{"Sample User 06","352792040076271","-","Market - app not found"},
		{"Sample User 07","351751043951824","user07@mail.example","Paypal"},
		{"Sample User 08","354795045631097","user08@mail.example","Paypal"},
		{"Sample User 09","351751042582836","user09@mail.example","Paypal"},
		{"Sample User 10","353833047151102","user10@mail.example","Paypal"},
		{"Sample User 11","351751043624009","user11@mail.example","Paypal"},
		{"Sample User 12","354795040775956","user12@mail.example","Paypal"},
		{"Sample User 13","353160040166519","user13@mail.example","Paypal"},
		{"Sample User 14","354957031263679","user14@mail.example","Paypal"},
		{"Sample User 15","359419032785841","user15@mail.example","Gift - Help debugging"},
		{"Sample User 16","351751049939872","-","Gift - Friend"},
		{"Sample User 17","356286035093041","user17@mail.example","Paypal"},
		{"Sample User 18","A00000227AD0BF","user18@mail.example","Gift - Journalist PC World"},
		{"Sample User 19","A100001351CFC6","user19@mail.example","Gift - Asked by mail"},
		{"Sample User 20","357841030769299", "-", "Gift"}
	};

	/**
	 * Language codes, turned into ISO language strings by getLanguage(int); LOCALE_DEFAULT follows
	 * the system language.
	 */
	public static final int LOCALE_DEFAULT = 1;
	public static final int LOCALE_FRENCH = 2;
	public static final int LOCALE_ENGLISH = 3;
	public static final int LOCALE_GERMAN = 4;

	public static final int THEME_DEFAULT = 1;
	public static final int THEME_OLD = 2;

	/**
	 * Numbers repeat across these groups, for example MSG_CONVERT and ACTION_SEND_MAIL are both
	 * 15, so a code only has meaning together with its group.
	 */
	public static final int ACTIVITY_SETTINGS = 1;
	public static final int ACTIVITY_SETTINGS_AUDIO = 2;
	public static final int MSG_EOFPLAY = 5;
	public static final int MSG_LIGHT_VERSION_TIME_LIMITATION = 16;
	public static final int MSG_CONVERT = 15;
	public static final int DIALOG_CONVERT = 3;
	public static final int DIALOG_FINALIZE = 4;
	public static final int MSG_FINALIZE = 17;
	public static final int MSG_DIAGNOSTIC = 18;
	
	/**
	 * Action codes run from 1 to 17 without gaps.
	 */
	public static final int ACTION_PLAY = 1;
	public static final int ACTION_RECORD = 2;
	public static final int ACTION_PAUSE = 3;
	public static final int ACTION_STOP = 4;
	public static final int ACTION_RENAME = 5;
	public static final int ACTION_CUT = 6;
	public static final int ACTION_COPY = 7;
	public static final int ACTION_DELETE = 8;
	public static final int ACTION_PASTE = 9;
	public static final int ACTION_GRAPHE = 10;
	public static final int ACTION_EDIT = 11;
	public static final int ACTION_CONVERT_WAV = 12;
	public static final int ACTION_CONVERT_MP3 = 13;
	public static final int ACTION_CONVERT_OGG = 14;
	public static final int ACTION_SEND_MAIL = 15;
	public static final int ACTION_SEND_CLOUD = 16;
	public static final int ACTION_INSTALL_CLOUD = 17;

	public static final String PARAM_RECFORGE_EXT = ".recforge";

	public static final int PARAM_DEFAULT_LIMIT_TO_SDCARD = 1;
	
	/**
	 * Each PARAM_ string is a key and the matching PARAM_DEFAULT_ value is its fallback;
	 * isMinGoodSettingsFound writes PARAM_FORMAT, PARAM_FREQUENCE and PARAM_CONFIGURATION to
	 * SharedPreferences under these keys.
	 */
	public static final String PARAM_FICHIER = "filename";
	public static final String PARAM_DEFAULT_FICHIER = "test.wav";
	
	public static final String PARAM_FOLDER = "";
	
	public static final String PARAM_SOURCE = "source";
	/**
	 * Defaults use platform constants, so stored values are Android's own codes rather than
	 * indexes into the tables, which are searched by value.
	 */
	public static final int PARAM_DEFAULT_SOURCE = MediaRecorder.AudioSource.MIC;

	public static final String PARAM_FREQUENCE = "frequence";
	/**
	 * 22050 Hz is iFrequency[4], labelled "22kHz".
	 */
	public static final int PARAM_DEFAULT_FREQUENCE = 22050;

	public static final String PARAM_CONFIGURATION = "conf";
	public static final int PARAM_DEFAULT_CONFIGURATION = AudioFormat.CHANNEL_CONFIGURATION_MONO;

	public static final String PARAM_FORMAT = "format";
	public static final int PARAM_DEFAULT_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	
	public static final String PARAM_ENCODING = "encoding";
	public static final int PARAM_DEFAULT_ENCODING = WAV_FORMAT;
	
	public static final String PARAM_CONVERT = "convert";
	public static final int PARAM_DEFAULT_CONVERT = MP3_FORMAT;
	
	public static final String PARAM_CONVERT_AUTO = "convertauto";
	/**
	 * Yes/no options are stored as 1 or 0, the values of iYesNo.
	 */
	public static final int PARAM_DEFAULT_CONVERT_AUTO = 0;
	
	public static final String PARAM_CONVERT_DELETE = "convertdelete";
	public static final int PARAM_DEFAULT_CONVERT_DELETE = 0;

	public static final String PARAM_LOCALE = "localelanguage";
	public static final int PARAM_DEFAULT_LOCALE = LOCALE_DEFAULT;

	public static final String PARAM_LIMIT_TO_SDCARD = "limittosdcard";

	public static final String PARAM_BACK_BUTTON_SPECIAL = "backbuttonspecial";
	public static final int PARAM_DEFAULT_BACK_BUTTON_SPECIAL = 0;

	public static final String PARAM_SHOW_NOTIF = "shownotif";
	public static final int PARAM_DEFAULT_SHOW_NOTIF = 1;

	public static final String PARAM_SHOW_WAVE = "showwave";
	public static final int PARAM_DEFAULT_SHOW_WAVE = 0;

	public static final String PARAM_AGC_DISABLED = "agcdisabled";
	public static final int PARAM_DEFAULT_AGC_DISABLED = 0;

	public static final String PARAM_THEME = "theme";
	public static final int PARAM_DEFAULT_THEME = THEME_DEFAULT;

	public static final String PARAM_PLAGE_FFT = "plagefft";
	/**
	 * 32 is iPlageFft[1].
	 */
	public static final int PARAM_DEFAULT_PLAGE_FFT = 32;
	
	public static final String PARAM_DUREE = "duree";

	public static final String PARAM_ID = "id";
	public static final String PARAM_VALEUR = "value";
	public static final String PARAM_DESCRIPTION = "description";
	public static final String PARAM_IMG = "img";
	public static final String PARAM_TITRE = "titre";
	public static final String PARAM_STATE = "state";
	public static final String PARAM_FILE_ATTRIBUTS = "fileattibuts";

	public static final String PARAM_DEFAULT_LIB_FOLDER = "/system/lib/";

	/**
	 * Nine labels, one per iFrequency index, so sFormatMp3Mono[4] belongs to 22050 Hz.
	 */
	public static final String[] sFormatMp3Mono = {"24 kbps","32 kbps","32 kbps","48 kbps","64 kbps","64 kbps","96 kbps","128 kbps","128 kbps"};
	public static final String[] sFormatMp3Stereo = {"48 kbps","64 kbps","64 kbps","96 kbps","128 kbps","144 kbps","192 kbps","256 kbps","256 kbps"};
	/**
	 * Each table has eleven entries. Its first entry repeats the rate in the name and its second
	 * is 1 in the Mono tables and 2 in the Stereo ones; the 44100 and 48000 tables hold -1 at
	 * positions 2 to 5.
	 */
	public static final int[] i8000Mono = {8000,1,8000,3200,1000,1,4,16,4,8,56};
	public static final int[] i8000Stereo = {8000,2,8000,3200,1000,1,4,16,4,8,56};
	public static final int[] i11025Mono = {11025,1,11025,4800,500,-1,4,24,4,8,64};
	public static final int[] i11025Stereo = {11025,2,11025,4800,500,-1,4,24,4,8,64};
	public static final int[] i12000Mono = {12000,1,12000,4800,500,-1,4,24,4,8,64};
	public static final int[] i12000Stereo = {12000,2,12000,4800,500,-1,4,24,4,8,64};
	public static final int[] i16000Mono = {16000,1,16000,4800,500,-1,4,24,4,8,64};
	public static final int[] i16000Stereo = {16000,2,16000,4800,500,-1,4,24,4,8,64};
	public static final int[] i22050Mono = {22050,1,22050,9950,880,-1,9,64,9,24,160};
	public static final int[] i22050Stereo = {22050,2,22050,9950,880,-1,9,64,9,24,160};
	public static final int[] i24000Mono = {24000,1,24000,9950,880,-1,9,64,9,24,160};
	public static final int[] i24000Stereo = {24000,2,24000,9950,880,-1,9,64,9,24,160};
	public static final int[] i32000Mono = {32000,1,32000,9950,880,-1,9,64,9,24,160};
	public static final int[] i32000Stereo = {32000,2,32000,9950,880,-1,9,64,9,24,160};
	public static final int[] i44100Mono = {44100,1,-1,-1,-1,-1,9,128,9,128,320};
	public static final int[] i44100Stereo = {44100,2,-1,-1,-1,-1,9,128,9,128,320};
	public static final int[] i48000Mono = {48000,1,-1,-1,-1,-1,9,128,9,128,320};
	public static final int[] i48000Stereo = {48000,2,-1,-1,-1,-1,9,128,9,128,320};
	/**
	 * Like the MP3 labels, nine entries aligned with iFrequency.
	 */
	public static final String[] sFormatOggMono = {"35 kbpls","50 kbpls","52 kbpls","68 kbpls","90 kbpls","94 kbpls","195 kbpls","250 kbpls","250 kbpls"};
	public static final String[] sFormatOggStereo = {"50 kbpls","65 kbpls","66 kbpls","87 kbpls","115 kbpls","126 kbpls","299 kbpls","375 kbpls","393 kbpls"};
	
	/**
	 * Parallel tables: for each setting the sX labels, iX values and iXIcon drawables share an
	 * index, so an entry must be added or removed in all three at once, since getParam and getId
	 * rely on the alignment.
	 */
	public static final String[] sFrequency = {"8kHz","11kHz","12kHz","16kHz","22kHz","24kHz","32kHz","44kHz","48kHz"};
	public static final int[] iFrequency = {8000,11025,12000,16000,22050,24000,32000,44100,48000};
	public static final int[] iFrequencyIcon = {R.drawable.f8000,R.drawable.f11025,R.drawable.f12000,R.drawable.f16000,R.drawable.f22050,R.drawable.f24000,R.drawable.f32000,R.drawable.f44100,R.drawable.f48000};

	/**
	 * Only one sample format is offered, so lookups over these tables can only match 16-bit PCM.
	 */
	public static final String[] sFormat = {"16 bits"};
	public static final int[] iFormat = {AudioFormat.ENCODING_PCM_16BIT};
	public static final int[] iFormatIcon = {com.google.ads.R.layout.admob_320_50_test};
	/**
	 * These English labels stay in place only until getSource(Context, int) overwrites them with
	 * resource strings.
	 */
	public static final String[] sSource = {"Front Microphone","Back Microphone"};
	public static final int[] iSource = {MediaRecorder.AudioSource.MIC,MediaRecorder.AudioSource.CAMCORDER};
	public static final int[] iSourceIcon = {R.drawable.f16000,R.drawable.f16000};
	public static final String[] sConf = {"Mono","Stereo"};
	public static final int[] iConf = {AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.CHANNEL_CONFIGURATION_STEREO};
	public static final int[] iConfIcon = {R.drawable.mono,R.drawable.stereo};
	public static final String[] sPlageFft = {"16","32","64","128","256"};
	public static final int[] iPlageFft = {16,32,64,128,256};
	public static final int[] iPlageFftIcon = {R.drawable.graphe,R.drawable.graphe,R.drawable.graphe,R.drawable.graphe,R.drawable.graphe};
	public static final String[] sEncoding = {"wav","mp3","ogg"};
	public static final int[] iEncoding = {WAV_FORMAT,MP3_FORMAT,OGG_FORMAT};
	public static final int[] iEncodingIcon = {R.drawable.filewav,R.drawable.filemp3,R.drawable.fileogg};
	public static final String[] sConvert = {"mp3","ogg"};
	public static final int[] iConvert = {MP3_FORMAT,OGG_FORMAT};
	public static final int[] iConvertIcon = {R.drawable.filemp3,R.drawable.fileogg};
	
	/**
	 * Overwritten with resource strings by getLimit(Context, int).
	 */
	public static final String[] sLimit = {"RecForge Folders","SDCard folders","All Folders"};
	public static final int[] iLimit = {RECFORGE_FOLDER,SDCARD_FOLDER,ALL_FOLDER};
	public static final int[] iLimitIcon = {R.drawable.icon,com.google.ads.R.layout.admob_320_50_test,R.drawable.mobile};
	public static final String[] sLocale = {"Default","French","English","German"};
	public static final int[] iLocale = {LOCALE_DEFAULT,LOCALE_FRENCH,LOCALE_ENGLISH,LOCALE_GERMAN};
	public static final int[] iLocaleIcon = {R.drawable.english,R.drawable.french,R.drawable.english,R.drawable.german};
	
	/**
	 * Not localized: getTheme(Context, int) reads these labels as declared.
	 */
	public static final String[] sTheme = {"Default","Old"};
	public static final int[] iTheme = {THEME_DEFAULT,THEME_OLD};
	public static final int[] iThemeIcon = {R.drawable.themeblack,R.drawable.themeblue};
	
	/**
	 * Yes is 1 and No is 0, matching the 1/0 PARAM_DEFAULT_ switches.
	 */
	public static final String[] sYesNo = {"Yes","No"};
	public static final int[] iYesNo = {1,0};
	public static final int[] iYesNoIcon = {R.drawable.yes,R.drawable.no};

	/**
	 * Example: getFreq(22050) returns "22kHz", and getFreq("22KHZ") returns 22050 because the
	 * label match ignores case.
	 */
	public static String getFreq(int iVal)
	{
		  return getParam(sFrequency,iFrequency,iVal);
	}
	public static int getFreq(String sVal)
	{
		  return getParam(sFrequency,iFrequency,sVal);
	}
	public static String getFormat(int iVal)
	{
		  return getParam(sFormat,iFormat,iVal);
	}
	public static int getFormat(String sVal)
	{
		  return getParam(sFormat,iFormat,sVal);
	}
	/**
	 * Writes the localized labels into the shared sSource array before the lookup, so later calls
	 * to getSource(String) compare against these localized labels rather than the English ones.
	 */
	public static String getSource(Context context, int iVal)
  {
	  sSource[0] = context.getString(R.string.source_mic_front);
	  sSource[1] = context.getString(R.string.source_mic_back);
	  
	  return getParam(sSource,iSource,iVal);
  }
	public static int getSource(String sVal)
  {
	  return getParam(sSource,iSource,sVal);
  }
	public static String getConfiguration(int iVal)
	{
		  return getParam(sConf,iConf,iVal);
	}
	public static int getConfiguration(String sVal)
	{
		  return getParam(sConf,iConf,sVal);
	}
	public static String getPlageFft(int iVal)	
	{
		  return getParam(sPlageFft,iPlageFft,iVal);
	}
	public static int getPlageFft(String sVal)	
	{
		  return getParam(sPlageFft,iPlageFft,sVal);
	}
	public static String getEncoding(int iVal)
	{
		  return getParam(sEncoding,iEncoding,iVal);
	}
	public static int getEncoding(String sVal)
	{
		  return getParam(sEncoding,iEncoding,sVal);
	}
	public static String getConvert(int iVal)
	{
		  return getParam(sConvert,iConvert,iVal);
	}
	public static int getConvert(String sVal)
	{
		  return getParam(sConvert,iConvert,sVal);
	}
  /**
   * Same pattern as getSource: the shared sLimit labels are replaced by resource strings first,
   * which also changes what getLimit(String) matches afterwards.
   */
  public static String getLimit(Context context, int iVal)
  {
	  sLimit[0] = context.getString(R.string.recforgefolders);
	  sLimit[1] = context.getString(R.string.sdcardfolders);
	  sLimit[2] = context.getString(R.string.allfolders);
	  
		return getParam(sLimit,iLimit,iVal);
  }
	public static int getLimit(String sVal)
	{
		  return getParam(sLimit,iLimit,sVal);
	}
  /**
   * Localizes all four sLocale entries in place before the lookup, so getLocale(String) then
   * expects the localized names.
   */
  public static String getLocale(Context context, int iVal)
  {
	  sLocale[0] = context.getString(R.string.locale_default);
	  sLocale[1] = context.getString(R.string.locale_french);
	  sLocale[2] = context.getString(R.string.locale_english);
	  sLocale[3] = context.getString(R.string.locale_german);
	  
		return getParam(sLocale,iLocale,iVal);
  }
	public static int getLocale(String sVal)
	{
		  return getParam(sLocale,iLocale,sVal);
	}
  /**
   * The context is not read; labels come from sTheme as declared.
   */
  public static String getTheme(Context context, int iVal)
  {
		return getParam(sTheme,iTheme,iVal);
  }
	public static int getTheme(String sVal)
	{
		  return getParam(sTheme,iTheme,sVal);
	}
  /**
   * Localizes both sYesNo labels in place; there is no string-to-value counterpart for this table.
   */
  public static String getYesNo(Context context, int iVal)
  {
		sYesNo[0] = context.getString(R.string.yes); 
		sYesNo[1] = context.getString(R.string.no);

		return getParam(sYesNo,iYesNo,iVal);
  }
	/**
	 * Searches iValue in label order and returns the label at the first index whose value matches,
	 * or an empty string when none does. iValue must be at least as long as sLabel.
	 */
	public static String getParam(String[] sLabel, int[] iValue, int iSelValue)
	{
		  int i = 0;
		  
		  for (i = 0; i < sLabel.length; i++)
		  {
		    if (iValue[i] == iSelValue) break;
		  }
		  if (i < sLabel.length) return sLabel[i];
		  else return "";
	}
	/**
	 * Reverse lookup: a case-insensitive label match returns the value at the same index, and no
	 * match returns 0. A null sValue never matches and so also yields 0.
	 */
	public static int getParam(String[] sLabel, int[] iValue, String sValue)
	{
		  int i = 0;
		  
		  for (i = 0; i < sLabel.length; i++)
		  {
		    if (sLabel[i].equalsIgnoreCase(sValue)) break;
		  }
		  if (i < sLabel.length) 
		  {
		    return iValue[i];
		  }
		  else return 0;
	}
	/**
	 * Returns the index of the first element equal to iSelValue, e.g. getId(iFrequency, 22050) is
	 * 4. An absent value yields 0, which points at the first entry of the table.
	 */
	public static int getId(int[] iValue, int iSelValue)
	{
		  int i = 0;
		  
		  for (i = 0; i < iValue.length; i++)
		  {
		    if (iValue[i] == iSelValue) return i;
		  }
		  return 0;
	}

	/**
	 * Each error code doubles as the index of its text in error_desc, so a new code needs its
	 * description appended at the same position.
	 */
	public static final int ERROR_STARTPLAYFILE = 0;
	public static final int ERROR_STARTRECORDFILE = 1;
	public static final int ERROR_STARTRECORDFILEATEND = 2;
	public static final int ERROR_NOTMINGOODSETTINGSFOUND = 3;
	public static final int ERROR_RECORDGETMINBUFFERSIZE = 4;
	public static final int ERROR_RECORDNEARESTPOWEROFTWO = 5;
	public static final int ERROR_RECORDINIT = 6;
	public static final int ERROR_RECORDINITFAILED = 7;
	public static final int ERROR_RECORDSTART = 8;
	public static final int ERROR_RECORDREAD = 9;
	public static final int ERROR_RECORDCLOSE = 10;
	public static final int ERROR_PLAYGETMINBUFFERSIZE = 11;
	public static final int ERROR_PLAYNEARESTPOWEROFTWO = 12;
	public static final int ERROR_PLAYINIT = 13;
	public static final int ERROR_PLAYINITFAILED = 14;
	public static final int ERROR_PLAYSTART = 15;
	public static final int ERROR_PLAYREAD = 16;
	public static final int ERROR_PLAYCLOSE = 17;
	public static final int ERROR_CONVERTGETMINBUFFERSIZE = 18;
	public static final int ERROR_CONVERTNEARESTPOWEROFTWO = 19;
	public static final int ERROR_RECORDCREATEFILE = 20;
	public static final int ERROR_RECORDWRITEFILE = 21;
	public static final int ERROR_RECORDCLOSEFILE = 22;
	public static final int ERROR_PLAYREADFILE = 23;
	public static final int ERROR_PLAYREADFILEHEADER = 24;
	public static final int ERROR_PLAYCLOSEFILE = 25;
	public static final int ERROR_CONVERTREADFILE = 26;
	public static final int ERROR_CONVERTREADFILEHEADER = 27;
	public static final int ERROR_CONVERTCREATEFILE = 28;
	public static final int ERROR_CONVERTCREATEFILEHEADER = 29;
	public static final int ERROR_CONVERTWRITEFILE = 30;
	public static final int ERROR_CONVERTWRITEFILEHEADER = 31;
	public static final int ERROR_CONVERTCLOSEFILE = 32;
	public static final int ERROR_CONVERTCLOSEFILE2 = 33;
	public static final int ERROR_SETPLAYINGPOS = 34;
	public static final int ERROR_GETTOTALPLAYINGBYTE = 35;
	public static final int ERROR_GETTOTALPLAYINGBYTE2 = 36;
	public static final int ERROR_RECORDATENDFILE = 37;
	
	/**
	 * Ordered to match the ERROR_ codes: error_desc[ERROR_RECORDREAD] is the text for code 9.
	 */
	public final static String[] error_desc = {
		"ERROR_STARTPLAYFILE : startPlayFile - CheapSoundFile.create",
		"ERROR_STARTRECORDFILE : startRecordFile - CheapSoundFile.createVirtual",
		"ERROR_STARTRECORDFILEATEND : startRecordFileAtEnd - CheapSoundFile.createVirtual",
		"ERROR_NOTMINGOODSETTINGSFOUND : Run - !isMinGoodSettingsFound",
		"ERROR_RECORDGETMINBUFFERSIZE : Run - isRecording - getMinBufferSize <= 1",
		"ERROR_RECORDNEARESTPOWEROFTWO : Run - isRecording - nearestPowerOfTwo <= 1",
		"ERROR_RECORDINIT : Run - AudioRecord init",
		"ERROR_RECORDINITFAILED : Run - !AudioRecord.STATE_INITIALIZED",
		"ERROR_RECORDSTART : Run - recordInstance.startRecording()",
		"ERROR_RECORDREAD : Run - recordInstance.read",
		"ERROR_RECORDCLOSE : Run - recordInstance.stop/release",
		"ERROR_PLAYGETMINBUFFERSIZE : Run - isPlaying - getMinBufferSize <= 1",
		"ERROR_PLAYNEARESTPOWEROFTWO : Run - isPlaying - nearestPowerOfTwo <= 1",
		"ERROR_PLAYINIT : Run - AudioTrack init",
		"ERROR_PLAYINITFAILED : Run - !AudioTrack.STATE_INITIALIZED",
		"ERROR_PLAYSTART : Run - playInstance.startPlaying()",
		"ERROR_PLAYREAD : Run - playInstance.read",
		"ERROR_PLAYCLOSE : Run - playInstance.stop/release",
		"ERROR_CONVERTGETMINBUFFERSIZE : Run - isConverting - getMinBufferSize <= 1",
		"ERROR_CONVERTNEARESTPOWEROFTWO : Run - isConverting - nearestPowerOfTwo <= 1",
		"ERROR_RECORDCREATEFILE : Run - isRecording - write header",
		"ERROR_RECORDWRITEFILE : Run - isRecording - write",
		"ERROR_RECORDCLOSEFILE : Run - isRecording - close",
		"ERROR_PLAYREADFILE : Run - isConverting - read",
		"ERROR_PLAYREADFILEHEADER : Run - isConverting - read header",
		"ERROR_PLAYCLOSEFILE : Run - isConverting - close",
		"ERROR_CONVERTREADFILE : Run - isConverting - read",
		"ERROR_CONVERTREADFILEHEADER : Run - isConverting - read header",
		"ERROR_CONVERTCREATEFILE : Run - isConverting - create",
		"ERROR_CONVERTCREATEFILEHEADER : Run - isConverting - create header",
		"ERROR_CONVERTWRITEFILE : Run - isConverting - write",
		"ERROR_CONVERTWRITEFILEHEADER : Run - isConverting - write header",
		"ERROR_CONVERTCLOSEFILE : Run - isConverting - close",
		"ERROR_CONVERTCLOSEFILE2 : Run - isConverting - close",
		"ERROR_SETPLAYINGPOS : Run - SetPlayingPosition",
		"ERROR_GETTOTALPLAYINGBYTE : Run - GetTotalPlayingByte",
		"ERROR_GETTOTALPLAYINGBYTE2 : Run - GetTotalPlayingByte",
		"ERROR_RECORDATENDFILE : Run - isRecording - seek"
	};
	/**
	 * Codes outside 0 to error_desc.length - 1 give "unknown" instead of an index exception.
	 */
	public static String getLibErrorFromId(int iError)
	{
		String sError = "unknown";
		
		if ((iError >= 0) && (iError < error_desc.length)) sError = error_desc[iError];
		return sError;
	}

	/**
	 * Splits the milliseconds by subtracting each smaller unit before taking the next modulus.
	 * Example: 3723456 gives iMs 456, iSec 3000, iMin 120000 and iH 3600000, printed as
	 * "01:02:03:456". Hours are not wrapped at 24.
	 */
	public static String formatMsToTextMs(long iVal)
	{
		long iMs, iSec, iMin, iH;
		 
		iMs = iVal % 1000;
		iSec = (iVal - iMs) % 60000;
		iMin = (iVal - iMs - iSec) % 3600000;
		iH = iVal - iMs - iSec - iMin;
		return String.format("%02d:%02d:%02d:%03d",iH / 3600000,iMin / 60000, iSec / 1000,iMs); 
	}
	/**
	 * Same split as formatMsToTextMs without the millisecond field; 3723456 prints "01:02:03", the
	 * 456 ms dropped rather than rounded.
	 */
	public static String formatMsToTextSec(long iVal)
	{
		long iMs, iSec, iMin, iH;
		 
		iMs = iVal % 1000;
		iSec = (iVal - iMs) % 60000;
		iMin = (iVal - iMs - iSec) % 3600000;
		iH = iVal - iMs - iSec - iMin;
		return String.format("%02d:%02d:%02d",iH / 3600000,iMin / 60000, iSec / 1000);
	}
	/**
	 * Picks the unit by range: whole bytes below 1024, truncated kilobytes below 1 MiB, megabytes
	 * with two decimals below 1 GiB, gigabytes with one decimal above. Example: 1536 gives "1 KB"
	 * and 1572864 gives "1.50 MB". Negative input matches no branch and returns an empty string;
	 * the decimal separator follows the default locale.
	 */
	public static String formatByteToTextSize(float nbBytes)
	{
		String formattedText = "";
		
		if ((nbBytes >= 0) && (nbBytes < 1024))
		{
			formattedText = String.format("%d B",(int)nbBytes);
		}
		else if ((nbBytes >= 1024) && (nbBytes < 1024 * 1024))
		{
			formattedText = String.format("%d KB",(int)(nbBytes / 1024));
		}
		else if ((nbBytes >= 1024 * 1024) && (nbBytes < 1024 * 1024 * 1024))
		{
			formattedText = String.format("%.02f MB",(float)(nbBytes / (1024 * 1024)));
		}
		else if (nbBytes >= 1024 * 1024 * 1024)
		{
			formattedText = String.format("%.01f GB",(float)(nbBytes / (1024 * 1024 * 1024)));
		}
		
		return formattedText;
	}
	/**
	 * Derives bytes per millisecond as bytes per sample times rate times channels divided by 1000.
	 * Example: 16-bit mono at 22050 Hz gives 2 * 22050 * 1 / 1000.0 = 44.1, so 441000 bytes map to
	 * 10000 ms. Any format other than 16-bit PCM counts as one byte per sample, and a zero rate
	 * returns 0 instead of dividing by zero.
	 */
	public static long getTimeFromBytes(int iSampleRate, int iFormat, int iConfig, long nbBytes)
	{
		float nb = (float)((((iFormat == AudioFormat.ENCODING_PCM_16BIT)?16:8)/8) * iSampleRate * ((iConfig == AudioFormat.CHANNEL_CONFIGURATION_STEREO)?2:1) / 1000.0);		
		
		return ((nb != 0)?(long)(nbBytes / nb):0);
	}
	/**
	 * Uses the same divisor as getTimeFromBytes: 1000 ms of 16-bit mono at 22050 Hz is (long)(1000
	 * * 44.1) = 44100 bytes, the cast truncating any fraction.
	 */
	public static long getBytesFromTime(int iSampleRate, int iFormat, int iConfig, long nbMs)
	{
		float nb = (float)((((iFormat == AudioFormat.ENCODING_PCM_16BIT)?16:8)/8) * iSampleRate * ((iConfig == AudioFormat.CHANNEL_CONFIGURATION_STEREO)?2:1) / 1000.0);
		
		return (long)(nbMs * nb);
	}

	/**
	 * Reads the array as a little-endian number, byte j contributing at bit 8*j; the mask stops
	 * negative bytes from sign-extending. Example: {0x10, 0x27} gives 0x2710 = 10000, reversing
	 * intToByte4.
	 */
	public static int getByteToInt(byte mybyte[])
	{
		int ret = 0;
		for (int j=0; j<mybyte.length; j++)
		{
			ret += (mybyte[j] & 0xFF) << (8*j);
		}
		return ret;
	}
	/**
	 * Returns the smallest power of two not below n: 3000 gives 4096, 4096 stays 4096 and 1 gives
	 * 1. Zero and negative inputs come back unchanged, which is why isAgcSupported treats a result
	 * of 1 or less as a failed size.
	 */
	public static int nearestPowerOfTwo(int n)
	{
		int m;
		
		//compute the next larger power of 2
		if (n <= 0) return n;
		m = 1;
		while (n > m) m *= 2;

		return m;  
	}
	
	 
	/**
	 * Splits the int into four little-endian bytes; each left shift moves the wanted byte to the
	 * top so the right shift by 24 isolates it before the cast. Example: 10000 (0x2710) becomes
	 * {0x10, 0x27, 0x00, 0x00}.
	 */
	public static byte[] intToByte4(int myinteger)
	{
		byte byteArray[] = new byte[4];
		
		byteArray[3] = (byte) (myinteger>>24);
		byteArray[2] = (byte) ((myinteger<<8)>>24);
		byteArray[1] = (byte) ((myinteger<<16)>>24);
		byteArray[0] = (byte) ((myinteger<<24)>>24);
		return byteArray;
	}
	/**
	 * Low byte first, so 0x2710 becomes {0x10, 0x27}.
	 */
	public static byte[] shortToByte2(short myshort)
	{
		byte byteArray[] = new byte[2];
		
		byteArray[1] = (byte) ((myshort >> 8) & 0xff);
		byteArray[0] = (byte) (myshort & 0xff);
		return byteArray;
	}
	/**
	 * b1 is the low byte and is masked so its sign does not spill into the high bits; & binds
	 * tighter than |, so only b1 is masked. Example: (0x10, 0x27) gives 0x2710.
	 */
	public static short littleEndianBytes2Short(byte b1, byte b2)
	{
		return (short)(((b2 << 8)) | b1 & 0xff);
	}
	/**
	 * Byte order reversed from littleEndianBytes2Short: b1 is the high byte, so (0x27, 0x10) gives
	 * 0x2710.
	 */
	public static short bigEndianBytes2Short(byte b1, byte b2)
	{
		return (short)(((short)(b1 << 8)) | ((short)b2 & 0xff));
	}
	
	/**
	 * AudioRecord.getMinBufferSize returns a negative error code for a rate, channel and format
	 * combination the device cannot record, so only a positive size counts as support.
	 */
	public static boolean isSettingsOk(int AUDIO_FREQUENCE, int AUDIO_CONF, int AUDIO_FORMAT)
	{
		boolean isOk = false;
		
		int bufferSize = AudioRecord.getMinBufferSize(AUDIO_FREQUENCE,AUDIO_CONF,AUDIO_FORMAT);
		if (bufferSize > 0)
		{
			isOk = true;
		} 

		return isOk;
	}
	
	/**
	 * Reports true only when an AudioRecord on the VOICE_RECOGNITION source can be built with the
	 * given settings and reaches STATE_INITIALIZED; that probe instance is then released at once.
	 */
	public static boolean isAgcSupported(int AUDIO_FREQUENCE, int AUDIO_CONF, int AUDIO_FORMAT)
	{
		boolean isAgcOk = false;

		// Build.VERSION.SDK is a string, hence the parse; older platforms report false without
		// probing.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR_MR1)
		{
			int bufferSize = AudioRecord.getMinBufferSize(AUDIO_FREQUENCE,AUDIO_CONF,AUDIO_FORMAT);
			// A failed size query is replaced by 10, which nearestPowerOfTwo rounds to 16, so the
			// constructor still receives a positive buffer size.
			if (bufferSize <= 1) bufferSize = 10;
			bufferSize = AudioConstant.nearestPowerOfTwo(bufferSize);
			if (bufferSize <= 1) bufferSize = 10;		
			AudioRecord ar;
			try
			{
				// A constructor exception counts as unsupported.
				ar = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION,AUDIO_FREQUENCE,AUDIO_CONF,AUDIO_FORMAT,bufferSize);		
			}
			catch (Exception ex)
			{
				return isAgcOk;
			}
			if ((ar != null) && (ar.getState() == AudioRecord.STATE_INITIALIZED))
			{
				try
				{ 
					ar.release();
				}
				catch(Exception e)
				{
				}
				isAgcOk = true;
			}
		}

		return isAgcOk;
	}
	/**
	 * Walks rates from 8000 Hz upward, mono before stereo, and stops at the first combination
	 * getMinBufferSize accepts, saving its rate, channel configuration and format to the
	 * preferences and returning true. Example: a device accepting 8000 Hz mono 16-bit gets those
	 * three values stored. When nothing is accepted the preferences are left untouched and false
	 * is returned.
	 */
	public static boolean isMinGoodSettingsFound(SharedPreferences settings)
	{
		boolean isSettingsFound = false;
		
		TEST: for (int i = 0; i < iFrequency.length; i++)
		{
			for (int j = 0; j < iConf.length; j++)
			{
				for (int k = 0; k < iFormat.length; k++)
				{
					int bufferSize = AudioRecord.getMinBufferSize(iFrequency[i],iConf[j],iFormat[k]);
					if (bufferSize > 0)
					{
						isSettingsFound = true;
						SharedPreferences.Editor editor = settings.edit();
						editor.putInt(AudioConstant.PARAM_FORMAT,iFormat[k]);
						editor.putInt(AudioConstant.PARAM_FREQUENCE,iFrequency[i]);
						editor.putInt(AudioConstant.PARAM_CONFIGURATION,iConf[j]);
						editor.commit();
						// The labelled break leaves all three loops, so only the first accepted
						// combination is written.
						break TEST;
					} 
				}
			}
		}
	
		return isSettingsFound;  
	}
	/**
	 * Allocates a new array of the same component type, which also works for primitive arrays, and
	 * copies the first min(oldSize, newSize) elements; a longer result is padded with the type's
	 * default values and a shorter one truncated. The caller must cast the returned Object.
	 */
	public static Object resizeArray (Object oldArray, int newSize) 
	{
		int oldSize = java.lang.reflect.Array.getLength(oldArray);
		Class<?extends Object> elementType = oldArray.getClass().getComponentType();
	  Object newArray = java.lang.reflect.Array.newInstance(elementType,newSize);
	  int preserveLength = Math.min(oldSize,newSize);
	  if (preserveLength > 0) System.arraycopy(oldArray,0,newArray,0,preserveLength);
	  return newArray;
	}

	public static void DEBUG(int typ, String tag, String message, int lvl)
	{
	}

	/**
	 * Compares the language of the current configuration with the target and calls
	 * updateConfiguration only when they differ, after setting the new Locale on the Configuration
	 * object taken from the resources.
	 */
	public static void setLanguage(Activity a, int iLanguage)
	{
		String sLanguage;
		Configuration config = a.getBaseContext().getResources().getConfiguration();
		sLanguage = getLanguage(iLanguage);
		if (!config.locale.getLanguage().equals(sLanguage))
		{
			Locale locale = new Locale(sLanguage);
			config.locale = locale;
			a.getBaseContext().getResources().updateConfiguration(config,a.getBaseContext().getResources().getDisplayMetrics());	
		}
	}
	
	/**
	 * Maps an ISO language string back to a LOCALE_ code; anything other than fr or de gives
	 * LOCALE_ENGLISH, so LOCALE_DEFAULT is never returned.
	 */
	public static int getLanguage(String sLanguage)
	{
		int iLanguage = LOCALE_ENGLISH;
		
		if (sLanguage.equals("fr")) iLanguage = LOCALE_FRENCH;
		else if (sLanguage.equals("en")) iLanguage = LOCALE_ENGLISH;
		else if (sLanguage.equals("de")) iLanguage = LOCALE_GERMAN;

		return iLanguage;
	}

	/**
	 * Fixed codes map straight to their language. LOCALE_DEFAULT and unknown codes take the system
	 * language but fall back to "en" unless it is fr or de; a system set to Spanish yields "en".
	 */
	public static String getLanguage(int iLanguage)
	{
		String sLanguage;
		
		switch(iLanguage)
		{
			case LOCALE_FRENCH:
				sLanguage = "fr";
		  break; 
			case LOCALE_ENGLISH:
				sLanguage = "en";
		  break; 
			case LOCALE_GERMAN:
				sLanguage = "de";
		  break; 
			case LOCALE_DEFAULT:
			default:
				sLanguage = Locale.getDefault().getLanguage();
				if ((!sLanguage.equals("fr")) && (!sLanguage.equals("de"))) sLanguage = "en";
		}

		return sLanguage;
	}

	/**
	 * Returns true unless sParentStr already is the root of the selected scope, compared without
	 * case. Example with sdcard path "/sdcard": RECFORGE_FOLDER returns false only for
	 * "/sdcard/RecForge", SDCARD_FOLDER only for "/sdcard", ALL_FOLDER always returns true, and
	 * unknown codes return false.
	 */
	public static boolean doCreateParent(int iLimitToSdcardParam, String sParentStr, String sSdcardPath)
	{
		boolean doCreate = false;
		
		switch(iLimitToSdcardParam)
		{
			case AudioConstant.RECFORGE_FOLDER:
			{
				if (!sParentStr.equalsIgnoreCase(sSdcardPath + "/" + "RecForge")) doCreate = true;	   
			}
			break;
			case AudioConstant.SDCARD_FOLDER:
			{
				if (!sParentStr.equalsIgnoreCase(sSdcardPath)) doCreate = true;	   
			}
			break;
			case AudioConstant.ALL_FOLDER:
			{
				doCreate = true;
			}
			break;
			default:
			break;
		}
		
		return doCreate;
	}

	/**
	 * Unknown codes fall back to Theme_Default. Activity.setTheme affects views inflated
	 * afterwards, so this belongs before the content view is set.
	 */
	public static void setTheme(Activity a, int iTheme)
	{
		switch(iTheme)
		{
			case AudioConstant.THEME_DEFAULT:
			{
				a.setTheme(R.style.Theme_Default);
			}
			break;
			case AudioConstant.THEME_OLD:
			{
				a.setTheme(R.style.Theme_Old);
			}
			break;
			default:
			{
			  a.setTheme(R.style.Theme_Default);
			}
			break;
		}
	}
}
