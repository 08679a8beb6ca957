package dje073.android.audiorecorder;

/** Automatically generated resource class. Do not modify. */
public final class R {
    /** Attribute resources. */
    public static final class attr {
        public static final int activityBackground = 0x7f010003;
        public static final int activityTitleBackground = 0x7f010001;
        public static final int activityTitleSeparator = 0x7f010002;
        public static final int backgroundColor = 0x7f010007;
        public static final int keywords = 0x7f01000a;
        public static final int primaryTextColor = 0x7f010008;
        public static final int refreshInterval = 0x7f01000b;
        public static final int secondaryTextColor = 0x7f010009;
        public static final int textActivityTitle = 0x7f010000;
        public static final int textListviewSettingsDesc = 0x7f010005;
        public static final int textListviewSettingsTitle = 0x7f010004;
        public static final int textListviewSettingsValue = 0x7f010006;
    }

    /** Drawable resources. */
    public static final class drawable {
        public static final int b16 = 0x7f020000;
        public static final int b8 = 0x7f020001;
        public static final int bigrecord = 0x7f020002;
        public static final int btnabout = 0x7f020003;
        public static final int convert = 0x7f020004;
        public static final int convert2 = 0x7f020005;
        public static final int convert2disabled = 0x7f020006;
        public static final int convert2pressed = 0x7f020007;
        public static final int copy = 0x7f020008;
        public static final int cut = 0x7f020009;
        public static final int delete = 0x7f02000a;
        public static final int donate = 0x7f02000b;
        public static final int edit = 0x7f02000c;
        public static final int english = 0x7f02000d;
        public static final int f11025 = 0x7f02000e;
        public static final int f12000 = 0x7f02000f;
        public static final int f16000 = 0x7f020010;
        public static final int f22050 = 0x7f020011;
        public static final int f24000 = 0x7f020012;
        public static final int f32000 = 0x7f020013;
        public static final int f44100 = 0x7f020014;
        public static final int f48000 = 0x7f020015;
        public static final int f8000 = 0x7f020016;
        public static final int facebook = 0x7f020017;
        public static final int facebook2 = 0x7f020018;
        public static final int filemp3 = 0x7f020019;
        public static final int fileogg = 0x7f02001a;
        public static final int filewav = 0x7f02001b;
        public static final int folder = 0x7f02001c;
        public static final int folderclosed = 0x7f02001d;
        public static final int folderup = 0x7f02001e;
        public static final int french = 0x7f02001f;
        public static final int german = 0x7f020020;
        public static final int google = 0x7f020021;
        public static final int google2 = 0x7f020022;
        public static final int graphe = 0x7f020023;
        public static final int icon = 0x7f020024;
        public static final int liste = 0x7f020025;
        public static final int liste2 = 0x7f020026;
        public static final int liste2disabled = 0x7f020027;
        public static final int liste2pressed = 0x7f020028;
        public static final int mail = 0x7f020029;
        public static final int mail2 = 0x7f02002a;
        public static final int menu = 0x7f02002b;
        public static final int menu2 = 0x7f02002c;
        public static final int menu2disabled = 0x7f02002d;
        public static final int menu2pressed = 0x7f02002e;
        public static final int menuaddfolder = 0x7f02002f;
        public static final int menuaddfolderbig = 0x7f020030;
        public static final int menuhelp = 0x7f020031;
        public static final int menuinfo = 0x7f020032;
        public static final int menuinfobig = 0x7f020033;
        public static final int menuquit = 0x7f020034;
        public static final int menuquitbig = 0x7f020035;
        public static final int menusettings = 0x7f020036;
        public static final int menusettingsbig = 0x7f020037;
        public static final int menususpend = 0x7f020038;
        public static final int menususpendbig = 0x7f020039;
        public static final int mobile = 0x7f02003a;
        public static final int mono = 0x7f02003b;
        public static final int no = 0x7f02003c;
        public static final int paste = 0x7f02003d;
        public static final int pause = 0x7f02003e;
        public static final int pause2 = 0x7f02003f;
        public static final int pause2disabled = 0x7f020040;
        public static final int pause2pressed = 0x7f020041;
        public static final int play = 0x7f020042;
        public static final int play2 = 0x7f020043;
        public static final int play2disabled = 0x7f020044;
        public static final int play2pressed = 0x7f020045;
        public static final int process = 0x7f020046;
        public static final int processes = 0x7f020047;
        public static final int record = 0x7f020048;
        public static final int record2 = 0x7f020049;
        public static final int record2disabled = 0x7f02004a;
        public static final int record2pressed = 0x7f02004b;
        public static final int rename = 0x7f02004c;
        public static final int smallicon = 0x7f02004d;
        public static final int soundcloud = 0x7f02004e;
        public static final int stereo = 0x7f02004f;
        public static final int stop = 0x7f020050;
        public static final int stop2 = 0x7f020051;
        public static final int stop2disabled = 0x7f020052;
        public static final int stop2pressed = 0x7f020053;
        public static final int store = 0x7f020054;
        public static final int themeblack = 0x7f020055;
        public static final int themeblue = 0x7f020056;
        public static final int themegreen = 0x7f020057;
        public static final int themered = 0x7f020058;
        public static final int twitter = 0x7f020059;
        public static final int twitter2 = 0x7f02005a;
        public static final int wave = 0x7f02005b;
        public static final int wave2 = 0x7f02005c;
        public static final int wave2disabled = 0x7f02005d;
        public static final int wave2pressed = 0x7f02005e;
        public static final int white_container = 0x7f02005f;
        public static final int white_title_container = 0x7f020060;
        public static final int widgetbg = 0x7f020061;
        public static final int yes = 0x7f020062;
        public static final int zoomin = 0x7f020063;
        public static final int zoomin2 = 0x7f020064;
        public static final int zoomin2disabled = 0x7f020065;
        public static final int zoomin2pressed = 0x7f020066;
        public static final int zoomout = 0x7f020067;
        public static final int zoomout2 = 0x7f020068;
        public static final int zoomout2disabled = 0x7f020069;
        public static final int zoomout2pressed = 0x7f02006a;
    }

    /** Resource used to give ids to views. */
    public static final class id {
        public static final int EditText01 = 0x7f090033;
        public static final int TextView01 = 0x7f090032;
        public static final int about = 0x7f090040;
        public static final int ad = 0x7f09000c;
        public static final int app_contact_facebook = 0x7f090005;
        public static final int app_contact_google = 0x7f090007;
        public static final int app_contact_mail = 0x7f090004;
        public static final int app_contact_twitter = 0x7f090006;
        public static final int app_market_feedback = 0x7f090003;
        public static final int app_version = 0x7f090001;
        public static final int btnAction = 0x7f09001f;
        public static final int btnMenu = 0x7f09000f;
        public static final int btnRecForge = 0x7f09003c;
        public static final int btnRecord = 0x7f09001a;
        public static final int btnSettings = 0x7f09003d;
        public static final int btnStop = 0x7f090020;
        public static final int btnViewMode = 0x7f09001e;
        public static final int btnZoomIn = 0x7f090014;
        public static final int btnZoomOut = 0x7f090013;
        public static final int cpu = 0x7f090022;
        public static final int db = 0x7f09001d;
        public static final int description = 0x7f090036;
        public static final int duree = 0x7f090038;
        public static final int folder = 0x7f09003e;
        public static final int help = 0x7f09003f;
        public static final int id = 0x7f090039;
        public static final int img = 0x7f09000d;
        public static final int itemTrial1 = 0x7f090023;
        public static final int itemTrial2 = 0x7f090024;
        public static final int itemTrial3 = 0x7f090025;
        public static final int itemTrial4 = 0x7f090026;
        public static final int itemTrial5 = 0x7f090027;
        public static final int itemTrial6 = 0x7f090028;
        public static final int lameversion = 0x7f090008;
        public static final int layout_list_root = 0x7f09002f;
        public static final int layout_root = 0x7f09002c;
        public static final int layout_text_root = 0x7f090031;
        public static final int listviewSettings = 0x7f09002a;
        public static final int listviewfiles = 0x7f090011;
        public static final int listviewparams = 0x7f090030;
        public static final int name = 0x7f090034;
        public static final int oggversion = 0x7f090009;
        public static final int option = 0x7f090041;
        public static final int path = 0x7f090035;
        public static final int quit = 0x7f090043;
        public static final int relativeView = 0x7f090010;
        public static final int rootView = 0x7f09000b;
        public static final int sbFile = 0x7f09001c;
        public static final int scrollView = 0x7f090002;
        public static final int sd = 0x7f09002b;
        public static final int size = 0x7f090037;
        public static final int smallicon = 0x7f09002d;
        public static final int suspend = 0x7f090042;
        public static final int textconvert = 0x7f09002e;
        public static final int title = 0x7f090029;
        public static final int titre = 0x7f09003a;
        public static final int txtAction = 0x7f090015;
        public static final int txtName = 0x7f09000e;
        public static final int vLayout = 0x7f090016;
        public static final int vLayout0 = 0x7f090017;
        public static final int vLayout01 = 0x7f090018;
        public static final int vLayout02 = 0x7f090019;
        public static final int vLayout1 = 0x7f09001b;
        public static final int vLayout2 = 0x7f090021;
        public static final int valeur = 0x7f09003b;
        public static final int vorbisversion = 0x7f09000a;
        public static final int waveform = 0x7f090012;
        public static final int widget114 = 0x7f090000;
    }

    /** Layout resources. */
    public static final class layout {
        public static final int activityabout = 0x7f030000;
        public static final int activityaudiolist = 0x7f030001;
        public static final int activityhelp = 0x7f030002;
        public static final int activitysettings = 0x7f030003;
        public static final int activitysplash = 0x7f030004;
        public static final int custom_dialog_convert = 0x7f030005;
        public static final int custom_dialog_listinput = 0x7f030006;
        public static final int custom_dialog_textinput = 0x7f030007;
        public static final int itemlistviewfiles = 0x7f030008;
        public static final int itemlistviewsettings = 0x7f030009;
        public static final int itemlistviewsettingspopup = 0x7f03000a;
        public static final int widgetlayoutbig = 0x7f03000b;
        public static final int widgetlayoutmedium = 0x7f03000c;
        public static final int widgetlayoutsmall = 0x7f03000d;
        public static final int widgetlayoutxsmall = 0x7f03000e;
    }

    /** Resource used to give access to menus. */
    public static final class menu {
        public static final int menu_main_activity = 0x7f080000;
    }

    /** Raw resources. */
    public static final class raw {
        public static final int recforge = 0x7f050000;
    }

    /** Localized string resources. */
    public static final class string {
        public static final int agc_disabled_label = 0x7f06008e;
        public static final int agc_disabled_title = 0x7f06008d;
        public static final int allfolders = 0x7f0600da;
        public static final int app_about = 0x7f06000f;
        public static final int app_author = 0x7f060015;
        public static final int app_buuf = 0x7f06001c;
        public static final int app_changelog = 0x7f06001f;
        public static final int app_changelog1 = 0x7f060020;
        public static final int app_coding = 0x7f060014;
        public static final int app_contact = 0x7f06000a;
        public static final int app_contact_facebook = 0x7f06000c;
        public static final int app_contact_google = 0x7f06000e;
        public static final int app_contact_mail = 0x7f06000b;
        public static final int app_contact_twitter = 0x7f06000d;
        public static final int app_copyright1 = 0x7f060007;
        public static final int app_copyright2 = 0x7f060008;
        public static final int app_credits = 0x7f060013;
        public static final int app_disclaimer = 0x7f060010;
        public static final int app_fftw = 0x7f060018;
        public static final int app_help_context = 0x7f060054;
        public static final int app_help_context1 = 0x7f060056;
        public static final int app_help_context10 = 0x7f06006c;
        public static final int app_help_context10_desc = 0x7f06006d;
        public static final int app_help_context1_desc = 0x7f060057;
        public static final int app_help_context2 = 0x7f060058;
        public static final int app_help_context2_desc = 0x7f060059;
        public static final int app_help_context3 = 0x7f06005a;
        public static final int app_help_context3_desc = 0x7f06005b;
        public static final int app_help_context4 = 0x7f06005c;
        public static final int app_help_context4_1 = 0x7f06005e;
        public static final int app_help_context4_1_desc = 0x7f06005f;
        public static final int app_help_context4_2 = 0x7f060060;
        public static final int app_help_context4_2_desc = 0x7f060061;
        public static final int app_help_context4_desc = 0x7f06005d;
        public static final int app_help_context5 = 0x7f060062;
        public static final int app_help_context5_desc = 0x7f060063;
        public static final int app_help_context6 = 0x7f060064;
        public static final int app_help_context6_desc = 0x7f060065;
        public static final int app_help_context7 = 0x7f060066;
        public static final int app_help_context7_desc = 0x7f060067;
        public static final int app_help_context8 = 0x7f060068;
        public static final int app_help_context8_desc = 0x7f060069;
        public static final int app_help_context9 = 0x7f06006a;
        public static final int app_help_context9_desc = 0x7f06006b;
        public static final int app_help_context_desc = 0x7f060055;
        public static final int app_help_div = 0x7f06006e;
        public static final int app_help_div0 = 0x7f060070;
        public static final int app_help_div0_desc = 0x7f060071;
        public static final int app_help_div_desc = 0x7f06006f;
        public static final int app_help_features0 = 0x7f060022;
        public static final int app_help_features1 = 0x7f060025;
        public static final int app_help_features2 = 0x7f060027;
        public static final int app_help_features3 = 0x7f060029;
        public static final int app_help_features4 = 0x7f06002b;
        public static final int app_help_features_full = 0x7f060023;
        public static final int app_help_features_title0 = 0x7f060021;
        public static final int app_help_features_title1 = 0x7f060024;
        public static final int app_help_features_title2 = 0x7f060026;
        public static final int app_help_features_title3 = 0x7f060028;
        public static final int app_help_features_title4 = 0x7f06002a;
        public static final int app_help_main = 0x7f06004c;
        public static final int app_help_main1 = 0x7f06004e;
        public static final int app_help_main1_desc = 0x7f06004f;
        public static final int app_help_main2 = 0x7f060050;
        public static final int app_help_main2_desc = 0x7f060051;
        public static final int app_help_main3 = 0x7f060052;
        public static final int app_help_main3_desc = 0x7f060053;
        public static final int app_help_main_desc = 0x7f06004d;
        public static final int app_help_menu = 0x7f06002c;
        public static final int app_help_menu1 = 0x7f06002e;
        public static final int app_help_menu1_desc = 0x7f06002f;
        public static final int app_help_menu2 = 0x7f060030;
        public static final int app_help_menu2_desc = 0x7f060031;
        public static final int app_help_menu3 = 0x7f060032;
        public static final int app_help_menu3_desc = 0x7f060033;
        public static final int app_help_menu4 = 0x7f060034;
        public static final int app_help_menu4_desc = 0x7f060035;
        public static final int app_help_menu5 = 0x7f060036;
        public static final int app_help_menu5_desc = 0x7f060037;
        public static final int app_help_menu6 = 0x7f060038;
        public static final int app_help_menu6_desc = 0x7f060039;
        public static final int app_help_menu_desc = 0x7f06002d;
        public static final int app_help_settings = 0x7f06003a;
        public static final int app_help_settings1 = 0x7f06003c;
        public static final int app_help_settings1_desc = 0x7f06003d;
        public static final int app_help_settings2 = 0x7f06003e;
        public static final int app_help_settings2_desc = 0x7f06003f;
        public static final int app_help_settings3 = 0x7f060040;
        public static final int app_help_settings3_desc = 0x7f060041;
        public static final int app_help_settings4 = 0x7f060042;
        public static final int app_help_settings4_desc = 0x7f060043;
        public static final int app_help_settings5 = 0x7f060044;
        public static final int app_help_settings5_desc = 0x7f060045;
        public static final int app_help_settings6 = 0x7f060046;
        public static final int app_help_settings6_desc = 0x7f060047;
        public static final int app_help_settings7 = 0x7f060048;
        public static final int app_help_settings7_desc = 0x7f060049;
        public static final int app_help_settings8 = 0x7f06004a;
        public static final int app_help_settings8_desc = 0x7f06004b;
        public static final int app_help_settings_desc = 0x7f06003b;
        public static final int app_icons = 0x7f06001b;
        public static final int app_lame = 0x7f060017;
        public static final int app_lib = 0x7f060016;
        public static final int app_market = 0x7f060011;
        public static final int app_market_feedback = 0x7f060012;
        public static final int app_name = 0x7f060000;
        public static final int app_ogg = 0x7f06001a;
        public static final int app_translation_german = 0x7f06001d;
        public static final int app_translation_german_name = 0x7f06001e;
        public static final int app_version = 0x7f060006;
        public static final int app_vorbis = 0x7f060019;
        public static final int attachment = 0x7f0600cb;
        public static final int back_button_special_label = 0x7f06009a;
        public static final int back_button_special_title = 0x7f060099;
        public static final int back_pressed = 0x7f0600a2;
        public static final int buy_button = 0x7f0600a5;
        public static final int cancel = 0x7f0600d3;
        public static final int choose_folder_name = 0x7f0600b2;
        public static final int choose_new_name = 0x7f0600b4;
        public static final int configuration_label = 0x7f060088;
        public static final int configuration_title = 0x7f060087;
        public static final int conversion_progress = 0x7f0600af;
        public static final int convert = 0x7f0600bf;
        public static final int convert_auto_label = 0x7f060094;
        public static final int convert_auto_title = 0x7f060093;
        public static final int convert_delete_label = 0x7f060096;
        public static final int convert_delete_title = 0x7f060095;
        public static final int convert_label = 0x7f060092;
        public static final int convert_title = 0x7f060091;
        public static final int copy = 0x7f0600cf;
        public static final int crash_dialog_comment_prompt = 0x7f0600ad;
        public static final int crash_dialog_ok_toast = 0x7f0600ae;
        public static final int crash_dialog_text = 0x7f0600ac;
        public static final int crash_dialog_title = 0x7f0600ab;
        public static final int crash_notif_text = 0x7f0600aa;
        public static final int crash_notif_ticker_text = 0x7f0600a8;
        public static final int crash_notif_title = 0x7f0600a9;
        public static final int crash_toast_text = 0x7f0600a7;
        public static final int cut = 0x7f0600ce;
        public static final int delete = 0x7f0600d1;
        public static final int diagnostic = 0x7f0600b5;
        public static final int edit = 0x7f0600c2;
        public static final int edit2 = 0x7f0600c3;
        public static final int encoding_label = 0x7f06008a;
        public static final int encoding_title = 0x7f060089;
        public static final int err_insufficient_space = 0x7f0600ba;
        public static final int err_play_fileformat = 0x7f0600b7;
        public static final int err_play_init_failed = 0x7f0600b9;
        public static final int err_rec_init_failed = 0x7f0600b8;
        public static final int file_new_name = 0x7f0600b3;
        public static final int finalize = 0x7f0600b0;
        public static final int folder_name = 0x7f0600b1;
        public static final int format_label = 0x7f060086;
        public static final int format_title = 0x7f060085;
        public static final int frequence_label = 0x7f060084;
        public static final int frequence_title = 0x7f060083;
        public static final int graphic = 0x7f0600c4;
        public static final int incompatibility = 0x7f0600b6;
        public static final int install_cloud = 0x7f0600ca;
        public static final int limit_to_sdcard_label = 0x7f06009c;
        public static final int limit_to_sdcard_title = 0x7f06009b;
        public static final int local_service_converting = 0x7f060076;
        public static final int local_service_label = 0x7f060078;
        public static final int local_service_paused = 0x7f060075;
        public static final int local_service_playing = 0x7f060073;
        public static final int local_service_recording = 0x7f060074;
        public static final int local_service_started = 0x7f060072;
        public static final int local_service_stopped = 0x7f060077;
        public static final int locale_default = 0x7f0600db;
        public static final int locale_english = 0x7f0600dd;
        public static final int locale_french = 0x7f0600dc;
        public static final int locale_german = 0x7f0600de;
        public static final int locale_label = 0x7f06009e;
        public static final int locale_title = 0x7f06009d;
        public static final int mp3_conversion = 0x7f0600c5;
        public static final int no = 0x7f0600d5;
        public static final int ogg_conversion = 0x7f0600c6;
        public static final int ok = 0x7f0600d2;
        public static final int parent_directory = 0x7f0600a1;
        public static final int paste = 0x7f0600d0;
        public static final int pause = 0x7f0600be;
        public static final int play = 0x7f0600bb;
        public static final int preference_file = 0x7f060079;
        public static final int quit_button = 0x7f0600a6;
        public static final int recforgefolders = 0x7f0600d8;
        public static final int record = 0x7f0600bc;
        public static final int record_at_end = 0x7f0600bd;
        public static final int rename = 0x7f0600cd;
        public static final int restart = 0x7f0600c0;
        public static final int sdcardfolders = 0x7f0600d9;
        public static final int send_cloud = 0x7f0600c9;
        public static final int send_mail = 0x7f0600c8;
        public static final int send_mail2 = 0x7f0600cc;
        public static final int service_name = 0x7f060001;
        public static final int show_notif_label = 0x7f060098;
        public static final int show_notif_title = 0x7f060097;
        public static final int show_wave_label = 0x7f060090;
        public static final int show_wave_title = 0x7f06008f;
        public static final int source_label = 0x7f06008c;
        public static final int source_mic_back = 0x7f0600d7;
        public static final int source_mic_front = 0x7f0600d6;
        public static final int source_title = 0x7f06008b;
        public static final int state_light_version_limitations = 0x7f06007d;
        public static final int state_no_compatible_format = 0x7f06007e;
        public static final int state_no_delete_file = 0x7f06007b;
        public static final int state_no_delete_folder = 0x7f06007c;
        public static final int state_no_sdcard = 0x7f06007a;
        public static final int state_service_bound = 0x7f060081;
        public static final int state_service_not_bound = 0x7f060082;
        public static final int state_service_not_started = 0x7f060080;
        public static final int state_service_started = 0x7f06007f;
        public static final int stop = 0x7f0600c1;
        public static final int theme_label = 0x7f0600a0;
        public static final int theme_title = 0x7f06009f;
        public static final int unlicensed_dialog_body = 0x7f0600a4;
        public static final int unlicensed_dialog_title = 0x7f0600a3;
        public static final int version = 0x7f060009;
        public static final int wav_conversion = 0x7f0600c7;
        public static final int widget_name_big = 0x7f060002;
        public static final int widget_name_medium = 0x7f060003;
        public static final int widget_name_small = 0x7f060004;
        public static final int widget_name_x_small = 0x7f060005;
        public static final int yes = 0x7f0600d4;
    }

    /** Styles. */
    public static final class style {
        public static final int ButtonText = 0x7f07000a;
        public static final int Theme = 0x7f07000b;
        public static final int Theme_Default = 0x7f07000c;
        public static final int Theme_Old = 0x7f07000d;
        public static final int activity_background_df = 0x7f070006;
        public static final int activity_background_old = 0x7f070005;
        public static final int activity_title_background_df = 0x7f070002;
        public static final int activity_title_background_old = 0x7f070001;
        public static final int activity_title_separator_df = 0x7f070004;
        public static final int activity_title_separator_old = 0x7f070003;
        public static final int text_activity_title_df = 0x7f070000;
        public static final int text_listview_settings_desc_df = 0x7f070008;
        public static final int text_listview_settings_title_df = 0x7f070007;
        public static final int text_listview_settings_value_df = 0x7f070009;
    }

    /** Styleable resources. */
    public static final class styleable {
        /**
         * Attributes for com.admob.android.ads view.
         */
        public static final int[] com_admob_android_ads_AdView = { 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
                0x7f01000b };
        /** Gives a background color to an AdView.
            
                          Must be a color value, in the form of "#argb", "#rgb", "#aarrggbb", or
                          "#rrggbb".
                       
                          Example: <code>com.admob.android.ads.backgroundColor="#FF0000"</code>.
              */
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        /** Keywords for targetting ads.
                       
                          Example: <code>com.admob.android.ads.keywords="puppies stuff"</code>.
              */
        public static final int com_admob_android_ads_AdView_keywords = 3;
        /** Gives a text color to an AdView.
            
                          Must be a color value, in the form of "#argb", "#rgb", "#aarrggbb", or
                          "#rrggbb".
                       
                          Example: <code>com.admob.android.ads.primaryTextColor="#FF0000"</code>.
              */
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        /** 
                          Example: <code>com.admob.android.ads.refreshInterval="0"</code>.
              */
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        /** Gives a text color to an AdView.
            
                          Must be a color value, in the form of "#argb", "#rgb", "#aarrggbb", or
                          "#rrggbb".
                       
                          Example: <code>com.admob.android.ads.secondaryTextColor="#FF0000"</code>.
              */
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
    }

    /** XML files. */
    public static final class xml {
        public static final int widgetinfobig = 0x7f040000;
        public static final int widgetinfomedium = 0x7f040001;
        public static final int widgetinfosmall = 0x7f040002;
        public static final int widgetinfoxsmall = 0x7f040003;
    }
}
