/*
 * Hides an activity's action bar, printing any exception instead of letting it propagate.
 */
package dje073.android.audiorecorder;

import android.app.ActionBar;
import android.app.Activity;

public class ActionBarHelper {

	public void Hide(Activity act) {
		try {
			ActionBar lActionBar = act.getActionBar();
			lActionBar.hide();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
