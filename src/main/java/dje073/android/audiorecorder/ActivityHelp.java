/*
 * Shows the help screen, applying the saved language and theme and hiding the title bar the same
 * way as the about screen. Six trial-related views are looked up, and then all are shown or all
 * hidden, depending on AudioConstant.isLiteVersion for the version resource and the device id.
 * When shown, the fourth view's text is used as a format pattern filled with 180. The sixth view
 * becomes a button that opens the store page of the dje073.android.audiorecorder package.
 */
package dje073.android.audiorecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import dje073.android.audioservice.AudioConstant;

public class ActivityHelp extends Activity {
	/**
	 * Besides visibility, only tvItem4's text and bItem6's click handler are changed.
	 */
	private View vItem1;
	private TextView tvItem2;
	private View vItem3;
	private TextView tvItem4;
	private View vItem5;
	private Button bItem6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get current configuration
		SharedPreferences settings = getSharedPreferences(
				getString(R.string.preference_file), 0);
		AudioConstant.setLanguage(this, settings.getInt(
				AudioConstant.PARAM_LOCALE,
				AudioConstant.PARAM_DEFAULT_LOCALE));
		AudioConstant.setTheme(this, settings.getInt(
				AudioConstant.PARAM_THEME,
				AudioConstant.PARAM_DEFAULT_THEME));

		// Hide user frame
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activityhelp);
		} else {
			setContentView(R.layout.activityhelp);
			// Hide the title bar
			new ActionBarHelper().Hide(this);
		}

		// Init item
		vItem1 = findViewById(R.id.itemTrial1);
		tvItem2 = (TextView) findViewById(R.id.itemTrial2);
		vItem3 = findViewById(R.id.itemTrial3);
		tvItem4 = (TextView) findViewById(R.id.itemTrial4);
		vItem5 = findViewById(R.id.itemTrial5);
		bItem6 = (Button) findViewById(R.id.itemTrial6);
		// Get device id
		String uid = "####";
		// If getting the telephony service or the device id throws, uid keeps its initial value
		// and the exception is ignored.
		try {
			TelephonyManager tManager = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			uid = tManager.getDeviceId();
		} catch (Exception ex) {
		}
		// All six views share one visibility: VISIBLE in this branch and GONE in the else branch.
		if (AudioConstant.isLiteVersion(getString(R.string.version), uid)) {
			vItem1.setVisibility(View.VISIBLE);
			tvItem2.setVisibility(View.VISIBLE);
			vItem3.setVisibility(View.VISIBLE);
			// Next, tvItem4's current layout text is used as the String.format pattern and the
			// Integer 180 is filled in, so that string must contain a specifier that accepts an
			// integer.
			tvItem4.setVisibility(View.VISIBLE);
			// Get Lite version trial time
			tvItem4.setText(String.format((String) tvItem4.getText(),
					Integer.valueOf(180)));
			vItem5.setVisibility(View.VISIBLE);
			bItem6.setVisibility(View.VISIBLE);
			// bItem6 gets a click listener only in this branch; hidden, it never needs one.
			bItem6.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Open the Android Market to full app
					Intent lMarketIntent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://market.android.com/details?id=dje073.android.audiorecorder"));
					startActivity(lMarketIntent);
				}
			});

		} else {
			// GONE, rather than INVISIBLE, removes the whole trial block from the layout so it
			// takes no space.
			vItem1.setVisibility(View.GONE);
			tvItem2.setVisibility(View.GONE);
			vItem3.setVisibility(View.GONE);
			tvItem4.setVisibility(View.GONE);
			vItem5.setVisibility(View.GONE);
			bItem6.setVisibility(View.GONE);
		}
	}
}
