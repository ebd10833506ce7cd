/*
 * Hosts the solar view with a date field drawn over it. A background thread started in onStart
 * posts a message every 30 ms to a handler that holds the activity weakly, and each message runs
 * SolarView.update on the main thread until onStop interrupts the thread. Leaving the date field,
 * by Enter or by losing focus, passes its text to SolarView.setDate. onCreate may also launch the
 * intro, and unless an update reminder is pending or Google Play services are off, it compares a
 * remotely configured version with the installed one and may offer a Play Store update dialog.
 */
package com.ixrinix.sollasolar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.lang.ref.WeakReference;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

public class MainActivity extends AppCompatActivity {
	SolarView sollaView;
	EditText dateField;
	Vibrator vibrator;
	/**
	 * Set by the Enter key so the focus loss it triggers skips the vibration; that focus loss
	 * resets it.
	 */
	boolean suppressVibrate = false;
	FirebaseRemoteConfig remoteConfig;
	/**
	 * calendar and dateFormat are created in onCreate and reused by the remind-me button.
	 */
	Calendar calendar;
	SimpleDateFormat dateFormat;
	/**
	 * Created in onStart and interrupted in onStop, so each start gets a new thread.
	 */
	Thread orbitalThread;

	/**
	 * Holds the activity only through a WeakReference so queued messages do not keep it alive;
	 * messages that arrive after it is collected are dropped.
	 */
	private static class WeakHandler extends Handler {
		private final WeakReference<MainActivity> activityRef;

		WeakHandler(MainActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message m) {
			MainActivity activity = activityRef.get();
			if (activity != null) {
				activity.onTick(m);
			}
		}
	}
	/**
	 * Created during construction on the main thread, so the handler uses the main looper and
	 * onTick runs there.
	 */
	private final WeakHandler handler = new WeakHandler(this);

	/**
	 * Each message triggers one redraw step; the message content is ignored.
	 */
	private void onTick(Message m) {
		sollaView.update();
	}

	/**
	 * Read from Firebase Remote Config.
	 * @param key key
	 * @return value found from remote config
	 */
	private static String getRemoteConfigValue(String key) {
		return FirebaseRemoteConfig.getInstance().getString(key);
	}

	/**
	 * Hide Keyboard if required.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Uses the solar view's window token, which is the same window that holds the date field.
		imm.hideSoftInputFromWindow(sollaView.getWindowToken(), 0);
	}

	/**
	 * Fetch the remote config and activate the fetched values once the fetch succeeds.
	 * The cache expires immediately in developer mode, otherwise after an hour.
	 */
	private void fetchRemoteConfig() {
		// Seconds; onCreate enables developer mode before calling this, so that path fetches with
		// 0.
		long cacheExpiration = 3600;
		if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
			cacheExpiration = 0;
		}
		remoteConfig.fetch(cacheExpiration).addOnCompleteListener(this, new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				if (task.isSuccessful()) {
					// Only a successful fetch is activated; otherwise the defaults or earlier
					// values stay in use.
					remoteConfig.activateFetched();
				}
			}
		});
	}

	/**
	 * Check if Google Play services are enabled on the device.
	 * @return {@code true} if they are, {@code false} otherwise.
	 */
	private boolean isGooglePlayEnabled() {
		boolean enabled = false;
		try {
			// False when the Play services package is missing or disabled.
			enabled = getPackageManager().getApplicationInfo("com.google.android.gms", 0).enabled;
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("TAG", "GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE NameNotFoundException");
		}
		return enabled;
	}

	private void showUpdateDialog() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.update_title));
		builder.setMessage(getResources().getString(R.string.update_desc));

		builder.setPositiveButton(getResources().getString(R.string.update_confirm),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens this app's Play Store page through the market scheme.
				String url = "market://details?id=" + getPackageName();
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
			}
		});

		builder.setNeutralButton(getResources().getString(R.string.update_remind_me),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stores today plus 7 days. onCreate skips the update check until the day after
				// that date: pressed on day D, it stores D+7 and checks resume from D+8.
				Date today = new Date(System.currentTimeMillis());
				calendar.setTime(today);
				calendar.add(Calendar.DAY_OF_MONTH, 7);
				String expiredDateString = dateFormat.format(calendar.getTime());
				SharedPreferences sharedPreferences = getSharedPreferences("MyPreference",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("expiredDate", expiredDateString);
				editor.apply();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.update_cancel),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Nothing happens.
			}
		});

		builder.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		SharedPreferences sharedPreferences = getSharedPreferences("MyPreference",
				Context.MODE_PRIVATE);

		// firstStart is written only by the intro's done button, so the intro starts on every
		// launch until then; this activity still finishes its own setup.
		if (!sharedPreferences.getBoolean("firstStart", false)) {
			Intent intent = new Intent(this, IntroActivity.class);
			startActivity(intent);
		}

		FrameLayout frameLayout = findViewById(R.id.LinearLayout1);
		dateField = findViewById(R.id.TextView1);
		// Index 0 puts the solar view beneath the date field, since later children of a
		// FrameLayout draw on top.
		sollaView = new SolarView(this);
		frameLayout.addView(sollaView, 0);
		frameLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// The field's y is the vertical margin around a square of the shorter side, at
				// least dateGapMinimum, minus one font size. For 1080x1920 the margin is (1920 -
				// 1080) / 2 = 420.
				int width = right - left;
				int height = bottom - top;
				int minSize = Math.min(width, height);
				int dy = Math.max(getResources().getDimensionPixelSize(R.dimen.dateGapMinimum), (height - minSize) / 2)
						- getResources().getDimensionPixelSize(R.dimen.fontSize);
				dateField.setY(dy);
			}
		});

		// The same alpha as the idle text colour.
		dateField.setAlpha(200 / 255f);
		dateField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Focused: fully opaque focused colour, cursor moved to the end of the text.
					dateField.setTextColor(Color.HSVToColor(255, Colors.Palette.focusedHsv));
					dateField.setSelection(dateField.getText().length());
				} else {
					// Losing focus restores the idle colour, commits the text to the view, then
					// vibrates unless Enter caused the change.
					dateField.setTextColor(Color.HSVToColor(200, Colors.Palette.idleHsv));
					sollaView.setDate(dateField.getText().toString());
					if (!suppressVibrate) {
						vibrator.vibrate(30);
					} else {
						suppressVibrate = false;
					}
					hideKeyboard();
				}
			}
		});

		dateField.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
						(keyCode == KeyEvent.KEYCODE_ENTER)) {
					// Must be set before clearFocus, whose focus-change callback reads and resets
					// it.
					suppressVibrate = true;
					dateField.clearFocus();

					// Returning true marks the key as handled, so the field does not process it
					// further.
					return true;
				}

				return false;
			}
		});


		vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		// One tick 30 ms after creation, ahead of the thread that onStart begins.
		handler.sendEmptyMessageDelayed(0, 30);

		calendar = Calendar.getInstance();
		dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		// The fallback used when no reminder is stored lies in the past, so the check goes ahead.
		String expiredDateString = sharedPreferences.getString("expiredDate", "1991-07-24");
		// Parsed as midnight in the default time zone.
		Date expiredDate = dateFormat.parse(expiredDateString, new ParsePosition(0));

		calendar.setTime(expiredDate);
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		// Returns while now is before the day after the stored date, or when Play services are
		// off. Firebase is then not initialised and remoteConfig stays null.
		if (new Date(System.currentTimeMillis()).compareTo(calendar.getTime()) < 0
				|| !isGooglePlayEnabled()) {
			return;
		}

		FirebaseApp.initializeApp(this);

		remoteConfig = FirebaseRemoteConfig.getInstance();

		FirebaseRemoteConfigSettings configSettings =
				new FirebaseRemoteConfigSettings.Builder()
						.setDeveloperModeEnabled(true)
						.build();
		remoteConfig.setConfigSettings(configSettings);

		// The XML defaults apply until a fetched config is activated.
		remoteConfig.setDefaults(R.xml.remote_config_defaults);

		fetchRemoteConfig();

		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// Read right after the asynchronous fetch starts, so this sees the values active
			// before it completes, or the XML default.
			String latestVersion = getRemoteConfigValue("latest_version");
			String currentVersion = pInfo.versionName;
			// Only the first two dot-separated numbers are compared: latest 1.3 against current
			// 1.2.5 has equal majors and 3 > 2, so the dialog shows.
			StringTokenizer latestVersionTokenizer = new StringTokenizer(latestVersion, ".");
			StringTokenizer currentVersionTokenizer = new StringTokenizer(currentVersion, ".");
			// A version with fewer than two parts throws NoSuchElementException and a non-numeric
			// part throws NumberFormatException; the catch below handles neither.
			int latestMajor = Integer.parseInt(latestVersionTokenizer.nextToken());
			int currentMajor = Integer.parseInt(currentVersionTokenizer.nextToken());
			int latestMinor = Integer.parseInt(latestVersionTokenizer.nextToken());
			int currentMinor = Integer.parseInt(currentVersionTokenizer.nextToken());



			// Offer the update when the remote major.minor version is newer than the installed one.
			if (latestMajor > currentMajor || (latestMajor == currentMajor && latestMinor > currentMinor)) {
				showUpdateDialog();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Posts a tick and sleeps 30 ms, about 33 updates per second, until onStop() interrupts it.
		// Any other exception is printed and the loop continues.
		orbitalThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						handler.sendMessage(handler.obtainMessage());
						Thread.sleep(30);
					} catch (InterruptedException e) {
						// An interrupt during sleep ends the loop. An interrupt that arrives while
						// sending makes the next sleep throw at once.
						return;
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
		});

		orbitalThread.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the ticks while the activity is not visible.
		orbitalThread.interrupt();
	}
}
