package dje073.android.audiorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: launches RecForge as the launcher does and prints its main screen.
 * With -Drecforge.dir=FOLDER, the folder's files are first copied into the SD card's RecForge folder.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@After
	public void stopServices() throws Exception
	{
		AndroidHost.stopServices();
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static File recForge()
	{
		return new File(Environment.getExternalStorageDirectory(), "RecForge");
	}

	/** Splash, its 500 ms, then the main screen with the service bound */
	static ActivityAudioList start(AndroidHost host) throws Exception
	{
		// The class is set so the launcher Intent starts the splash directly.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(host.app, ActivitySplash.class);
		host.launch(ActivitySplash.class, launcher);
		// Moves the main looper's clock past the splash delay so it starts the main screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return (ActivityAudioList) host.followStartedActivity();
	}

	/** The main screen as the user sees it: folder, one line a row, the buttons shown */
	static List<String> screen(ActivityAudioList a)
	{
		List<String> lines = new ArrayList<String>();
		lines.add("Folder: " + ((TextView) a.findViewById(R.id.txtName)).getText());
		ListView list = a.listViewFiles;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			// Columns: name, description, duration, size; a folder's row leaves the last three
			// empty.
			lines.add(text(row, R.id.name) + " | " + text(row, R.id.description) + " | " + text(row, R.id.duree) + " | " + text(row, R.id.size));
		}
		String buttons = "Buttons:";
		for (int id : new int[] { R.id.btnRecord, R.id.btnAction, R.id.btnStop, R.id.btnViewMode, R.id.btnMenu })
		{
			View v = a.findViewById(id);
			// isShown also needs every parent visible, so only buttons the user can see are
			// listed.
			if (v.isShown())
			{
				buttons += " " + a.getResources().getResourceEntryName(id);
			}
		}
		lines.add(buttons);
		return lines;
	}

	/** Position of the named file or folder in the list */
	static int row(ActivityAudioList a, String name)
	{
		for (int i = 0; i < a.listViewFiles.getAdapter().getCount(); i++)
		{
			if (name.equals(((Arbo) a.listViewFiles.getAdapter().getItem(i)).getName()))
			{
				return i;
			}
		}
		// A missing name fails the test rather than tapping a wrong row.
		throw new AssertionError("no row " + name);
	}

	/** Taps the row of the named file or folder, as the user does */
	static void tap(ActivityAudioList a, String name)
	{
		int i = row(a, name);
		a.listViewFiles.performItemClick(a.listViewFiles.getAdapter().getView(i, null, a.listViewFiles), i, i);
	}

	/** Long-presses the row of the named file or folder, as the user does for its menu */
	static void longPress(ActivityAudioList a, String name)
	{
		int i = row(a, name);
		// Calls the long-click listener straight, with a fresh view of the row.
		a.listViewFiles.getOnItemLongClickListener().onItemLongClick(a.listViewFiles, a.listViewFiles.getAdapter().getView(i, null, a.listViewFiles), i, i);
	}

	/** Clicks the row of the menu dialog shown last that has the given title */
	static void choose(String title)
	{
		ListView list = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listviewparams);
		// A ListView only has child views after layout, and only for rows that fit; 4000 px tall
		// lets every menu row exist.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 480, 4000);
		for (int i = 0; i < list.getChildCount(); i++)
		{
			if (title.equals(text(list.getChildAt(i), R.id.titre)))
			{
				list.performItemClick(list.getChildAt(i), i, i);
				return;
			}
		}
		throw new AssertionError("no menu row " + title);
	}

	static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void copy(File from, File to) throws Exception
	{
		for (File f : from.listFiles())
		{
			File dest = new File(to, f.getName());
			if (f.isDirectory())
			{
				dest.mkdirs();
				copy(f, dest);
			}
			else
			{
				// Files.copy without options fails if the destination file already exists.
				Files.copy(f.toPath(), dest.toPath());
			}
		}
	}

	static List<String> run(String dir) throws Exception
	{
		if (dir != null)
		{
			// The folder is made first so the copy has somewhere to go.
			recForge().mkdirs();
			copy(new File(dir), recForge());
		}
		List<String> lines = screen(start(new AndroidHost()));
		for (String line : lines)
		{
			System.out.println(line);
		}
		return lines;
	}

	@Test
	public void start() throws Exception
	{
		// Without the property, nothing is copied and the screen is printed as found.
		run(System.getProperty("recforge.dir"));
	}

	@Test
	public void mainScreenListsTheRecForgeFolder() throws Exception
	{
		File dir = tmp.newFolder();
		new File(dir, "Interviews").mkdir();
		File wav = Wav.write(new File(dir, "take.wav"), 22050, 1, Wav.tone(22050, 2, 8000));
		List<String> lines = run(dir.getPath());
		assertEquals("Folder: " + recForge().getAbsolutePath(), lines.get(0));
		// A folder row has no description, duration or size.
		assertEquals("Interviews |  |  | ", lines.get(1));
		assertEquals("take.wav | 22050Hz - 16 bits - Mono | 00:00:02 | " + dje073.android.audioservice.AudioConstant.formatByteToTextSize(wav.length()), lines.get(2));
		// At rest, only record and menu are shown.
		assertEquals("Buttons: btnRecord btnMenu", lines.get(3));
	}

	@Test
	public void splashAsksForTheSdCardWhenTheFolderCannotBeMade() throws Exception
	{
		// the SD card is a plain file: no folder can be made on it
		File sd = Environment.getExternalStorageDirectory();
		// Reverse order deletes children before their folders, leaving the card empty to delete.
		Files.walk(sd.toPath()).map(java.nio.file.Path::toFile).sorted(java.util.Collections.reverseOrder()).forEach(File::delete);
		assertTrue(sd.createNewFile());
		AndroidHost host = new AndroidHost();
		Activity splash = host.launch(ActivitySplash.class, new Intent(Intent.ACTION_MAIN));
		assertEquals("SD Card required", ((TextView) splash.findViewById(R.id.sd)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// With no SD card the splash starts no main screen, even after its delay.
		assertEquals(null, shadowOf(host.app).getNextStartedActivity());
	}
}
