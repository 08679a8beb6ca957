/*
 * Stand-in for ACRA 2's CrashReportingApplication (org.acra), which no package
 * registry serves. ACRA 2 sent its reports to a web form that can't be had here:
 * this plain Application only declares what AudioCrashReporter overrides.
 */
package org.acra;

import android.app.Application;
import android.os.Bundle;

/**
 * Unlike ACRA 2's class, onCreate here installs no crash handler.
 */
public abstract class CrashReportingApplication extends Application
{
	public abstract String getFormId();

	public abstract Bundle getCrashResources();
}
