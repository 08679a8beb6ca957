/*
 * Shows an about screen. It applies the saved language and theme, sets the layout with no title
 * bar, fills three version labels from the native encoder libraries, and wires buttons that open a
 * store page, a mail chooser and three pages whose URLs come from string resources. The native
 * library objects live only long enough to read their versions and are detached right after. The
 * store button chooses between two package URLs by passing the version resource and the device id
 * to AudioConstant.isLiteVersion.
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

import dje073.android.audiorecorderlib.NativeLibLame;
import dje073.android.audiorecorderlib.NativeLibOggVorbis;
import dje073.android.audioservice.AudioConstant;

public class ActivityAbout extends Activity {

	private TextView tvLameVersion;
	private TextView tvOggVersion;
	private TextView tvVorbisVersion;
	private Button btnMarket;
	private Button btnContactMail;
	private Button btnContactFacebook;
	private Button btnContactTwitter;
	private Button btnContactGoogle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get current configuration
		SharedPreferences settings = getSharedPreferences(
				getString(R.string.preference_file), 0);
		// When the preference file lacks a key, the AudioConstant defaults are used; both settings
		// are applied before any layout is set.
		AudioConstant.setLanguage(this, settings.getInt(
				AudioConstant.PARAM_LOCALE,
				AudioConstant.PARAM_DEFAULT_LOCALE));
		AudioConstant.setTheme(this, settings.getInt(
				AudioConstant.PARAM_THEME,
				AudioConstant.PARAM_DEFAULT_THEME));

		// Hide user frame
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activityabout);
		} else {
			setContentView(R.layout.activityabout);
			// Hide the title bar
			new ActionBarHelper().Hide(this);
		}

		NativeLibLame mp3Lame;
		NativeLibOggVorbis oggVorbisLib;

		// Mp3
		mp3Lame = new NativeLibLame();
		// OggVorbis
		oggVorbisLib = new NativeLibOggVorbis();

		// Get lame version
		tvLameVersion = (TextView) findViewById(R.id.lameversion);
		// Each label shows four tab characters, then "Version", then the string the native call
		// returns.
		tvLameVersion.setText("\t\t\t\t" + "Version " + mp3Lame.GetVersion());
		// Get ogg version
		tvOggVersion = (TextView) findViewById(R.id.oggversion);
		tvOggVersion.setText("\t\t\t\t" + "Version "
				+ oggVorbisLib.GetVersionOgg());
		// Get vorbis version
		tvVorbisVersion = (TextView) findViewById(R.id.vorbisversion);
		tvVorbisVersion.setText("\t\t\t\t" + "Version "
				+ oggVorbisLib.GetVersionVorbis());
		// Release native libraries
		mp3Lame.Detach();
		oggVorbisLib.Detach();

		// Market
		btnMarket = (Button) findViewById(R.id.app_market_feedback);
		btnMarket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choose the right Market URL
				String uid = "####";
				// If the telephony lookup or getDeviceId throws, the exception is ignored and uid
				// keeps its initial value.
				try {
					TelephonyManager tManager = (TelephonyManager) ActivityAbout.this
							.getSystemService(Context.TELEPHONY_SERVICE);
					uid = tManager.getDeviceId();
				} catch (Exception ex) {
				}
				String sUrlLite = "http://market.android.com/details?id=dje073.android.audiorecorder";
				// A true result from isLiteVersion swaps in the second package's store URL;
				// otherwise the first URL stays.
				if (AudioConstant.isLiteVersion(getString(R.string.version),
						uid)) {
					sUrlLite = "http://market.android.com/details?id=dje073.android.audiorecorderlite";
				}
				// Open the Android Market to a specific app
				Intent lMarketIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(sUrlLite));
				startActivity(lMarketIntent);
			}
		});
		// Mail
		btnContactMail = (Button) findViewById(R.id.app_contact_mail);
		btnContactMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_SEND with type message/rfc822 targets apps that accept that type; the
				// recipient comes from a string resource, the subject is fixed and the body is
				// empty.
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { getString(R.string.app_contact_mail) });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"Feedback / Suggestions / bug");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

				// createChooser shows the app picker on each click instead of letting a default
				// handler open it directly.
				startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			}
		});
		// Facebook
		btnContactFacebook = (Button) findViewById(R.id.app_contact_facebook);
		// This button and the next two follow one pattern: on each click, an ACTION_VIEW intent is
		// built on a URL read from a string resource.
		btnContactFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Open the Facebook page
				Intent lMarketIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(getString(R.string.app_contact_facebook)));
				startActivity(lMarketIntent);
			}
		});
		// Twitter
		btnContactTwitter = (Button) findViewById(R.id.app_contact_twitter);
		btnContactTwitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Open the Twitter page
				Intent lMarketIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(getString(R.string.app_contact_twitter)));
				startActivity(lMarketIntent);
			}
		});
		// Google
		btnContactGoogle = (Button) findViewById(R.id.app_contact_google);
		btnContactGoogle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Open the Google page
				Intent lMarketIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(getString(R.string.app_contact_google)));
				startActivity(lMarketIntent);
			}
		});
	}
}
