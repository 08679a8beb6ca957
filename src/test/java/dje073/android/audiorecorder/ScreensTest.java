/*
 * Drives the recorder's screens under Robolectric as a user would, then checks what each action
 * leaves behind: the list's names, the files in the RecForge folder, the stored preferences and
 * the Intents the app starts. Each test first lays out WAVs and folders with wav and mkdirs. It
 * then opens the main screen through StartTest.start, so the splash has run and the service is
 * bound before any tap. Rows are reached by name through StartTest's tap, longPress and choose,
 * and dialogs are confirmed with positive. ServiceTest also uses the static helpers names and
 * changeSetting.
 */
package dje073.android.audiorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import dje073.android.audioservice.AudioService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Browsing, the file and folder actions, sending, settings, help, suspend and quit, through the screens */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
	/**
	 * Runs after each test so that services started by one test are stopped before the next one
	 * starts.
	 */
	@After
	public void stopServices() throws Exception
	{
		AndroidHost.stopServices();
	}

	/**
	 * A fresh host for each test, since JUnit builds a new instance of the class for every test
	 * method; settings and changeSetting reach the app through it.
	 */
	AndroidHost host = new AndroidHost();
	/**
	 * The RecForge folder on the emulated SD card, where every test here lays out its files and
	 * where the main screen's list opens.
	 */
	File recForge = StartTest.recForge();

	/**
	 * Reads the names straight from the screen's arbo entries in list order, not from row views,
	 * so the order asserted is the one the screen holds; in a subfolder the first name is "..".
	 */
	static List<String> names(ActivityAudioList screen)
	{
		List<String> names = new ArrayList<String>();
		for (Arbo entry : screen.arbo)
		{
			names.add(entry.getName());
		}
		return names;
	}

	/**
	 * Writes a 0.1 s square wave of amplitude 1000, 22050 Hz mono, under RecForge; the path may
	 * name a subfolder, as a/inner.wav does, and the written File is returned for the Intent
	 * checks.
	 */
	File wav(String path) throws Exception
	{
		return Wav.write(new File(recForge, path), 22050, 1, Wav.tone(22050, 0.1, 1000));
	}

	/**
	 * The preference file the app itself reads, opened with mode 0 (private); tests write to it
	 * directly to set a value without the settings screen, or read it to check what a screen
	 * stored.
	 */
	SharedPreferences settings()
	{
		return host.app.getSharedPreferences(host.app.getString(R.string.preference_file), 0);
	}

	/** Changes a setting as the settings screen does, and returns to the main screen */
	static void changeSetting(AndroidHost host, ActivityAudioList screen, String key, int value)
	{
		// Opening the settings screen from the options menu records a started Intent, and that
		// Intent must be taken here so that receiveResult can match it to the pending request.
		shadowOf(screen).clickMenuItem(R.id.option);
		Intent settingsScreen = shadowOf(host.app).getNextStartedActivity();
		// The value is committed synchronously, so it is already stored when the main screen
		// handles the RESULT_OK below.
		host.app.getSharedPreferences(host.app.getString(R.string.preference_file), 0).edit().putInt(key, value).commit();
		shadowOf(screen).receiveResult(settingsScreen, Activity.RESULT_OK, null);
	}

	String folderShown(ActivityAudioList screen)
	{
		// The folder path the main screen shows, compared against File.getPath of the expected
		// folder.
		return ((TextView) screen.findViewById(R.id.txtName)).getText().toString();
	}

	/** A file's Edit menu, then one of its rows */
	static void edit(ActivityAudioList screen, String name, int item)
	{
		// The long-press opens the row's menu, Edit opens a second menu, and the row of that
		// second menu is found by the text of the given string resource.
		StartTest.longPress(screen, name);
		StartTest.choose(screen.getString(R.string.edit));
		StartTest.choose(screen.getString(item));
	}

	static void positive()
	{
		// Confirms the dialog shown last, then idles the main looper so that the work the click
		// posts has run before the caller asserts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void browsesFoldersWithinTheFolderLimit() throws Exception
	{
		// Two folders and two files at the top, plus one file inside a, so that entering a shows a
		// list that is not empty.
		new File(recForge, "b").mkdirs();
		wav("a/inner.wav");
		wav("x.wav");
		wav("y.wav");
		ActivityAudioList screen = StartTest.start(host);
		// Folders come first, then the files, with y.wav ahead of x.wav.
		assertEquals("[a, b, y.wav, x.wav]", names(screen).toString());
		StartTest.tap(screen, "a");
		assertEquals(new File(recForge, "a").getPath(), folderShown(screen));
		// Inside a, a ".." entry leads the list, and tapping it goes back up to RecForge.
		assertEquals("[.., inner.wav]", names(screen).toString());
		StartTest.tap(screen, "..");
		assertEquals(recForge.getPath(), folderShown(screen));
		// back key goes up only when "back button special" is on
		settings().edit().putInt("backbuttonspecial", 1).commit();
		StartTest.tap(screen, "a");
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(recForge.getPath(), folderShown(screen));
		// The activity stays open: the back key moved up one folder instead of closing the screen.
		assertFalse(screen.isFinishing());
		// SD card limit: up to the card, not above it
		changeSetting(host, screen, "limittosdcard", 2);
		// With the SD card limit, RecForge itself still offers ".." because its parent is the
		// card.
		assertEquals("..", names(screen).get(0));
		StartTest.tap(screen, "..");
		String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
		assertEquals(sd, folderShown(screen));
		// At the card's root there is no way further up, and RecForge is one of the entries.
		assertFalse(names(screen).contains(".."));
		assertTrue(names(screen).contains("RecForge"));
		// no limit: above the card too
		changeSetting(host, screen, "limittosdcard", 3);
		// With no limit, the card's root also gets a ".." entry.
		assertEquals("..", names(screen).get(0));
		// RecForge limit: the list is taken back into RecForge
		changeSetting(host, screen, "limittosdcard", 1);
		// Narrowing the limit while the list is outside RecForge moves it back to RecForge
		// straight away, without a tap.
		assertEquals(recForge.getPath(), folderShown(screen));
		assertEquals("[a, b, y.wav, x.wav]", names(screen).toString());
	}

	@Test
	public void renamesCutsCopiesPastesAndDeletes() throws Exception
	{
		// x.wav has a .recforge companion so that rename and cut can be checked to carry it along;
		// empty can be deleted, while dst will hold files by the time its delete is tried.
		wav("x.wav");
		new File(recForge, "x.wav.recforge").createNewFile();
		wav("z.wav");
		new File(recForge, "dst").mkdirs();
		new File(recForge, "empty").mkdirs();
		ActivityAudioList screen = StartTest.start(host);
		// rename, with its .recforge
		edit(screen, "x.wav", R.string.rename);
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.EditText01)).setText("y");
		// The text field holds only "y", yet the result is y.wav, so the extension is kept on
		// rename.
		positive();
		assertTrue(new File(recForge, "y.wav").exists() && new File(recForge, "y.wav.recforge").exists());
		assertFalse(new File(recForge, "x.wav").exists() || new File(recForge, "x.wav.recforge").exists());
		assertEquals("[dst, empty, z.wav, y.wav]", names(screen).toString());
		// cut, paste into a folder
		edit(screen, "y.wav", R.string.cut);
		// A cut completes through the Paste row of a folder's menu, which moves the file, and its
		// .recforge, into that folder.
		StartTest.longPress(screen, "dst");
		StartTest.choose(screen.getString(R.string.paste));
		assertTrue(new File(recForge, "dst/y.wav").exists());
		assertFalse(new File(recForge, "y.wav").exists() || new File(recForge, "y.wav.recforge").exists());
		assertEquals("[dst, empty, z.wav]", names(screen).toString());
		// copy, paste
		edit(screen, "z.wav", R.string.copy);
		StartTest.longPress(screen, "dst");
		StartTest.choose(screen.getString(R.string.paste));
		// Copy leaves the source where it was.
		assertTrue(new File(recForge, "dst/z.wav").exists() && new File(recForge, "z.wav").exists());
		// delete a file, a folder, and a folder that can't be deleted
		edit(screen, "z.wav", R.string.delete);
		StartTest.longPress(screen, "empty");
		StartTest.choose(screen.getString(R.string.delete));
		assertFalse(new File(recForge, "z.wav").exists() || new File(recForge, "empty").exists());
		assertEquals("[dst]", names(screen).toString());
		// dst now holds y.wav and z.wav, so deleting it is refused with a toast and the list stays
		// unchanged.
		StartTest.longPress(screen, "dst");
		StartTest.choose(screen.getString(R.string.delete));
		assertEquals(screen.getString(R.string.state_no_delete_folder), ShadowToast.getTextOfLatestToast());
		assertEquals("[dst]", names(screen).toString());
	}

	@Test
	public void newFolderTakesItsPlaceInTheList() throws Exception
	{
		new File(recForge, "b").mkdirs();
		new File(recForge, "d").mkdirs();
		wav("x.wav");
		ActivityAudioList screen = StartTest.start(host);
		// The options menu's folder item opens a name dialog; the new folder c lands between b and
		// d, ahead of the file.
		shadowOf(screen).clickMenuItem(R.id.folder);
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.EditText01)).setText("c");
		positive();
		assertTrue(new File(recForge, "c").isDirectory());
		assertEquals("[b, c, d, x.wav]", names(screen).toString());
	}

	@Test
	public void sendsByMailAndToSoundCloud() throws Exception
	{
		File x = wav("x.wav");
		ActivityAudioList screen = StartTest.start(host);
		StartTest.longPress(screen, "x.wav");
		StartTest.choose(screen.getString(R.string.send_mail));
		// Mail goes through a chooser that wraps an ACTION_SEND carrying the file as a file Uri
		// and its name as the subject.
		Intent chooser = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(Uri.fromFile(x), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("x.wav", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// no SoundCloud: its market page
		StartTest.longPress(screen, "x.wav");
		StartTest.choose(screen.getString(R.string.install_cloud));
		// With the package absent, the menu offers an install row, which opens the store's details
		// page for that package name.
		assertEquals("market://details?id=com.soundcloud.android", shadowOf(host.app).getNextStartedActivity().getDataString());
		// SoundCloud installed: its share Intent
		PackageInfo soundCloud = new PackageInfo();
		soundCloud.packageName = "com.soundcloud.android";
		// Registering a PackageInfo with the shadow package manager is enough for the menu to
		// offer the send row in place of the install row.
		shadowOf(host.app.getPackageManager()).installPackage(soundCloud);
		StartTest.longPress(screen, "x.wav");
		StartTest.choose(screen.getString(R.string.send_cloud));
		Intent share = shadowOf(host.app).getNextStartedActivity();
		assertEquals("com.soundcloud.android.SHARE", share.getAction());
		assertEquals(Uri.fromFile(x), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("x.wav", share.getStringExtra("com.soundcloud.android.extra.title"));
	}

	/** Clicks a row of a settings screen's list */
	static void tapSetting(Activity screen, int position)
	{
		ListView list = (ListView) screen.findViewById(R.id.listviewSettings);
		// The row view is built from the adapter and passed to performItemClick, so the list's
		// click listener runs as it would on a real tap, with the position also used as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void settingsStoreEachValueAndReopenForLanguageAndTheme() throws Exception
	{
		ActivitySettings screen = host.launch(ActivitySettings.class, new Intent());
		// rows: encoding, source, agc, convert, convert auto, convert delete, wave, notification, back button, limit, language, theme
		Object[][] entries = { { 2, "Yes", "agcdisabled", 1 }, { 1, "Back Microphone", "source", 5 }, { 3, "ogg", "convert", 3 }, { 4, "Yes", "convertauto", 1 }, { 5, "Yes", "convertdelete", 1 }, { 6, "Yes", "showwave", 1 }, { 7, "No", "shownotif", 0 }, { 8, "Yes", "backbuttonspecial", 1 }, { 9, "SD card folders", "limittosdcard", 2 } };
		// Each entry holds a row position, the label chosen in that row's dialog, the preference
		// key, and the value expected to be stored.
		for (Object[] e : entries)
		{
			tapSetting(screen, (Integer) e[0]);
			StartTest.choose((String) e[1]);
			// The key is the assertion message, so a failure names the setting; -1 means the key
			// was never written.
			assertEquals((String) e[2], e[3], settings().getInt((String) e[2], -1));
		}
		// another source than the microphone turns the AGC setting off
		assertEquals(0, settings().getInt("agcdisabled", -1));
		// The encoding row opens the audio settings screen instead of a dialog.
		tapSetting(screen, 0);
		assertEquals(ActivitySettingsAudio.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
		tapSetting(screen, 10);
		// Picking a language stores it and finishes the screen; followStartedActivity then picks
		// up the new settings screen, and the theme row is tapped on that one.
		StartTest.choose("French");
		assertEquals(2, settings().getInt("localelanguage", -1));
		assertTrue(screen.isFinishing());
		screen = (ActivitySettings) host.followStartedActivity();
		tapSetting(screen, 11);
		StartTest.choose("Old");
		assertEquals(2, settings().getInt("theme", -1));
		assertTrue(screen.isFinishing());
		// The theme change likewise finishes the screen and starts ActivitySettings again.
		assertEquals(ActivitySettings.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
	}

	/** A recorder that refuses 48 kHz */
	@Implements(AudioRecord.class)
	public static class RecorderWithout48k
	{
		@Implementation
		protected static int native_get_min_buff_size(int sampleRate, int channels, int format)
		{
			// Replaces AudioRecord's minimum-buffer query: 48000 Hz gets ERROR_BAD_VALUE, which is
			// how AudioRecord reports unsupported parameters, and any other rate gets a 4096-byte
			// buffer.
			return sampleRate == 48000 ? AudioRecord.ERROR_BAD_VALUE : 4096;
		}
	}

	@Test
	@Config(shadows = RecorderWithout48k.class)
	public void audioSettingsStoreTheirValuesAndGreyWhatTheRecorderRefuses() throws Exception
	{
		ActivitySettingsAudio screen = host.launch(ActivitySettingsAudio.class, new Intent());
		tapSetting(screen, 0);
		// mp3 is stored as encoding 2, which is checked at the end.
		StartTest.choose("mp3");
		tapSetting(screen, 1);
		// The sample rate dialog's list; row 8 is built directly from the adapter so that its
		// colour can be read without laying out the list.
		ListView rows = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listviewparams);
		View row48 = rows.getAdapter().getView(8, null, rows);
		assertEquals("48kHz", StartTest.text(row48, R.id.titre));
		// 48kHz is greyed because the shadowed recorder refuses that rate.
		assertEquals(Color.GRAY, ((TextView) row48.findViewById(R.id.titre)).getCurrentTextColor());
		rows.performItemClick(row48, 8, 8);
		// Clicking the grey row stores nothing, and the next choose picks 16kHz from the same
		// dialog, which is still the latest one shown.
		assertEquals(-1, settings().getInt("frequence", -1));
		StartTest.choose("16kHz");
		tapSetting(screen, 2);
		StartTest.choose("16 bits");
		tapSetting(screen, 3);
		StartTest.choose("Stereo");
		assertEquals(2, settings().getInt("encoding", -1));
		assertEquals(16000, settings().getInt("frequence", -1));
		assertEquals(2, settings().getInt("format", -1));
		assertEquals(3, settings().getInt("conf", -1));
	}

	@Test
	public void helpShowsTheTrialRows() throws Exception
	{
		ActivityHelp help = host.launch(ActivityHelp.class, new Intent());
		for (int id : new int[] { R.id.itemTrial1, R.id.itemTrial2, R.id.itemTrial3, R.id.itemTrial4, R.id.itemTrial5, R.id.itemTrial6 })
		{
			// All six trial rows must be visible, and the fourth row's text must include 180
			// seconds.
			assertEquals(View.VISIBLE, help.findViewById(id).getVisibility());
		}
		assertTrue(((TextView) help.findViewById(R.id.itemTrial4)).getText().toString().contains("180 seconds"));
	}

	@Test
	public void suspendLeavesTheServiceAndQuitStopsIt() throws Exception
	{
		ActivityAudioList screen = StartTest.start(host);
		shadowOf(screen).clickMenuItem(R.id.suspend);
		// Suspend finishes the screen without stopping AudioService, so no stopped service is
		// recorded.
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(host.app).getNextStoppedService());
		screen = StartTest.start(host);
		// A second start gives a new screen for Quit, which finishes that screen and stops
		// AudioService.
		shadowOf(screen).clickMenuItem(R.id.quit);
		assertTrue(screen.isFinishing());
		assertEquals(AudioService.class.getName(), shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
	}
}
