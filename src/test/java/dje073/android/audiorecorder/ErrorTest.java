/*
 * Feeds pairs of error id and message to the service's AudioInstance.waitError and checks the
 * alert dialog text and whether an ACRA silent report is logged. Each case first clears the
 * service's error state. Logged reports pile up across cases, so a running count tells whether
 * each case added one, waiting for it where one is due and giving a short delay where none is.
 */
package dje073.android.audiorecorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import dje073.android.audioservice.AudioConstant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** processError: the service's error id and message give the dialog, and a crash diagnostic or not */
@RunWith(RobolectricTestRunner.class)
public class ErrorTest
{
	@After
	public void stopServices() throws Exception
	{
		AndroidHost.stopServices();
	}

	@Test
	public void errorIdsAndMessagesMapToDialogsAndDiagnostics() throws Exception
	{
		AndroidHost host = new AndroidHost();
		ActivityAudioList screen = StartTest.start(host);
		// id, message, dialog text, crash diagnostic filed
		Object[][] cases = {
			{ 0, "java.io.IOException: Not a WAV file (RIFF)", R.string.err_play_fileformat, false },
			{ 0, "java.io.IOException: Unsupported WAV file encoding", R.string.err_play_fileformat, false },
			{ 0, "something else", R.string.incompatibility, true },
			{ 21, "write failed: ENOSPC (No space left on device)", R.string.err_insufficient_space, false },
			{ 21, "write failed: EIO", R.string.incompatibility, true },
			{ 7, "", R.string.err_rec_init_failed, true },
			{ 14, "", R.string.err_play_init_failed, true },
			{ 99, "", R.string.incompatibility, true } };
		int diagnostics = 0;
		for (Object[] c : cases)
		{
			host.service.resetIsInError();
			// AudioInstance is an inner class, so it is created on the service instance.
			host.service.new AudioInstance().waitError((Integer) c[0], (String) c[1]);
			host.idle();
			assertEquals(c[1].toString(), screen.getString((Integer) c[2]), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			if ((Boolean) c[3])
			{
				diagnostics++;
				// A final copy for the lambda; the report arrives off the main thread, so
				// idleUntil waits for the count to reach it.
				final int n = diagnostics;
				host.idleUntil(() -> ShadowLog.getLogsForTag("ACRA").size() == n);
				ShadowLog.LogItem report = ShadowLog.getLogsForTag("ACRA").get(n - 1);
				assertEquals("isInErrorDiagExceptionOther", report.throwable.getMessage());
				// The report joins the library's description of the id with the message.
				assertEquals("Silent exception report {Error description=" + AudioConstant.getLibErrorFromId((Integer) c[0]) + ", Error details=" + c[1] + "}", report.msg);
			}
			else
			{
				// Gives a late report time to show before checking the count did not grow.
				Thread.sleep(100);
				assertEquals(c[1].toString(), diagnostics, ShadowLog.getLogsForTag("ACRA").size());
			}
		}
	}
}
