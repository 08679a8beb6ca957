/*
 * Reports an error to ACRA without crashing the app: the constructor stores the exception name,
 * description and details, and run, which can be handed to any thread or handler, attaches the
 * description and details as custom data and then sends a silent report for an exception whose
 * message is the stored name.
 */
package dje073.android.audiorecorder;

import android.content.Context;

import org.acra.ErrorReporter;

/**
 * Class RunnableAudioCrashDiagnostic
 */
public class RunnableAudioCrashDiagnostic implements Runnable {

    Context context;

    String strConfFile;

    String strExceptionName;

    String strExceptionDescription;

    String strExceptionDetails;

    public RunnableAudioCrashDiagnostic(Context context, String strConfFile, String strExceptionName,
            String strExceptionDescription, String strExceptionDetails) {
        super();
        this.context = context;
        this.strConfFile = strConfFile;
        this.strExceptionName = strExceptionName;
        this.strExceptionDescription = strExceptionDescription;
        this.strExceptionDetails = strExceptionDetails;
    }

    /**
     * Sends the error description and details to ACRA as a silent exception.
     */
    @Override
    public void run() {
        // Custom data is set first so that the report sent two lines below can carry it.
        ErrorReporter.getInstance().addCustomData("Error description", strExceptionDescription);
        ErrorReporter.getInstance().addCustomData("Error details", strExceptionDetails);
        // The exception is only created, never thrown, so run returns normally after reporting.
        ErrorReporter.getInstance().handleSilentException(new Exception(strExceptionName));
    }
}
