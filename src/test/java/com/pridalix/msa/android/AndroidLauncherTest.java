/*
 * Each test begins in start, where Robolectric builds AndroidLauncher through its full start-up
 * sequence and the application is granted the c2dm SEND permission. push sends an ordered RECEIVE
 * broadcast in the launcher's category, carrying type, enemy and timestamp extras, then idles the
 * main looper so that receivers run. shown reads messages back from the MSA log tag, where shown
 * texts carry a "Message: " prefix. The tests cover the Management singleton the launcher
 * installs, device identity and exit, push handling in the foreground and background, the text
 * input overlay, the log upload to a local HTTP server, and billing.
 */
package com.pridalix.msa.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.pridalix.msa.android.management.AndroidBilling;
import com.pridalix.msa.android.management.AndroidDevice;
import com.pridalix.msa.android.management.AndroidTextInput;
import com.pridalix.msa.core.Callback;
import com.pridalix.msa.game.management.Billing;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.game.management.PersistentLog;
import com.pridalix.msa.game.management.TextInput.TextType;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * The Android half under Robolectric: each test starts AndroidLauncher as the system would and
 * works through the classes it joins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class AndroidLauncherTest {

	/**
	 * Kept so that tests can pause, stop, restart and resume the same activity.
	 */
	private ActivityController<AndroidLauncher> controller;
	private AndroidLauncher launcher;
	/**
	 * Collects the text input results in order, with null for each cancel.
	 */
	private final List<String> typed = new ArrayList<String>();

	@Before
	public void start() {
		controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
		launcher = controller.get();
		shadowOf(launcher.getApplication()).grantPermissions("com.google.android.c2dm.permission.SEND");
	}

	/** Sends a GCM message as Play services would, its data as strings, and runs the main thread. */
	private void push(String enemy) {
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.pridalix.msa.android")
				.putExtra("type", "yourturn").putExtra("enemy", enemy).putExtra("timestamp", String.valueOf(System.nanoTime()));
		launcher.getApplicationContext().sendOrderedBroadcast(gcm, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts the game showed as messages. */
	private static List<String> shown() {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MSA")) {
			// Nine is the length of the "Message: " prefix, so only the shown text is kept.
			if (item.msg.startsWith("Message: ")) out.add(item.msg.substring(9));
		}
		return out;
	}

	@Test
	public void startCreatesManagementOverSqlDroidAndShowsGameView() {
		// The singleton here is the one set up by the launcher's start-up in start.
		Management m = Management.getInstance();
		assertTrue(m.getDeviceIdentity() instanceof AndroidDevice);
		assertTrue(m.getTextInput() instanceof AndroidTextInput);
		// A config round trip shows that the helper has a working database, and the file check
		// shows it lives as data.sqlite in the app's data directory.
		m.getDatabaseHelper().setConfig("k", "v");
		assertEquals("v", m.getDatabaseHelper().getConfig("k", ""));
		assertTrue(new File(launcher.getApplicationInfo().dataDir, "data.sqlite").isFile());
		ViewGroup content = launcher.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof GLSurfaceView);
	}

	@Test
	public void deviceHasAndroidIdGcmAndExits() {
		// Setting the ID after start-up and reading it back shows that getId reflects the current
		// secure setting.
		Settings.Secure.putString(launcher.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		AndroidDevice device = (AndroidDevice) Management.getInstance().getDeviceIdentity();
		assertEquals("a1b2c3", device.getId());
		assertFalse(device.getGcm().isEmpty());
		// The main looper is idled before the launcher is checked as finishing.
		device.exit();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void pushWhileRunningIsShownAndAfterPauseGoesToTheService() throws Exception {
		push("Bob");
		assertEquals("[Bob has played. Now it is your turn!]", shown().toString());
		// the launcher's receiver stored, showed and cleared it, and kept it from GcmBroadcastReceiver
		assertEquals("", Management.getInstance().getDatabaseHelper().getNotificationShort(false));
		// While the launcher is in the foreground, no service is started for the push.
		assertNull(shadowOf(launcher.getApplication()).getNextStartedService());
		// After the pause a second push is not shown, so the shown count stays at 1, and
		// GcmIntentService is started instead.
		controller.pause();
		push("Eve");
		assertEquals(1, shown().size());
		assertEquals(GcmIntentService.class.getName(), shadowOf(launcher.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void pushInBackgroundNotifiesAndOpensChallenges() throws Exception {
		controller.pause().stop();
		Gdx.app = null;
		// the newest message comes first
		for (String enemy : new String[] {"Eve", "Bob"}) {
			push(enemy);
			Intent intent = shadowOf(launcher.getApplication()).getNextStartedService();
			// Robolectric only records started services, so each one is built from its intent and
			// onHandleIntent is called directly.
			Robolectric.buildService(GcmIntentService.class, intent).create().get().onHandleIntent(intent);
		}
		NotificationManager nm = (NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID);
		// Two pushes give one notification. Its text is the newest message plus "(1 further
		// messages)", and its big text lists all messages, newest first.
		assertEquals("Bob has played. Now it is your turn! (1 further messages)", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Bob has played. Now it is your turn!\nEve has played. Now it is your turn!\n", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		// The notification's saved content intent is delivered as a new intent before restart and
		// resume, after which the notification must be gone.
		controller.newIntent(shadowOf(n.contentIntent).getSavedIntent()).restart().resume();
		assertNull(shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID));
		// still waiting, so MsaGame.create and resume put the challenge menu on top
		assertTrue(Management.getInstance().getDatabaseHelper().clearNotifications());
	}

	/**
	 * Asks the text input for text of the given type with an initial text, records the outcome
	 * through the listener, and idles the main looper so the input view is added.
	 */
	private void type(TextType type, String text) {
		Management.getInstance().getTextInput().getInput(new Input.TextInputListener() {
			public void input(String text) {
				typed.add(text);
			}

			public void canceled() {
				typed.add(null);
			}
		}, type, text);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void textInputHandsTextOnDoneAndCancelsOnBack() {
		ViewGroup content = launcher.findViewById(android.R.id.content);
		type(TextType.Numeric, "7");
		// The input box is the content view's second child, after the GL surface.
		EditText box = (EditText) content.getChildAt(1);
		assertEquals(InputType.TYPE_CLASS_NUMBER, box.getInputType());
		box.setText("42");
		// Done hands 42 to input. The back key before the IME cancels the second request, adding
		// null, and afterwards only the GL view is left in the content.
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		type(TextType.Text, "abc");
		box = (EditText) content.getChildAt(1);
		assertEquals(InputType.TYPE_CLASS_TEXT, box.getInputType());
		box.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("[42, null]", typed.toString());
		assertEquals(1, content.getChildCount());
	}

	@Test
	public void logLinesAreStoredAndUploaded() throws Exception {
		final StringBuilder received = new StringBuilder();
		// Port 0 picks a free port. The handler gunzips the request body, appends it and replies
		// 200 with no body, which is the -1 length.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/plog", exchange -> {
			received.append(new String(new GZIPInputStream(exchange.getRequestBody()).readAllBytes()));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		// The msa.log property points the upload at the local server.
		System.setProperty("msa.log", "http://127.0.0.1:" + server.getAddress().getPort() + "/plog");
		// the login read for the upload sets up the music; Robolectric's player plays what it is told of
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		PersistentLog plog = Management.getInstance().getPLog();
		plog.log("TEST", "upload", "hello");
		// The first of the last 10 stored entries must start with the logged text.
		assertTrue(Management.getInstance().getDatabaseHelper().getPlog(10).get(0).para.startsWith("hello"));
		// OptionsMenu shows "Logs Send" for this
		assertTrue(plog.supportsSend());
		plog.send(0);
		server.stop(0);
		// The upload joins tag, key and text with spaces.
		assertTrue(received.toString().contains("TEST upload hello"));
		assertEquals("Server: Ok", shown().get(1));
	}

	@Test
	public void billingReadsUnpaidAndBuyEndsUnpaid() {
		// plain Billing while the billing flag is off: activity results go to the superclass
		launcher.onActivityResult(1, 0, null);
		Billing billing = new AndroidBilling(launcher);
		Management.getInstance().setBilling(billing);
		// Every SKU must read as unpaid.
		for (String sku : Billing.SKUS) {
			assertFalse(billing.isPurchased(sku));
		}
		final List<Boolean> bought = new ArrayList<Boolean>();
		// The callback collects the result. After the looper is idled it holds false, and an alert
		// starting with "Error: Error purchasing" is shown.
		billing.buy(Billing.SKUS[0], new Callback<Boolean>() {
			public void callback(Boolean result) {
				bought.add(result);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[false]", bought.toString());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Error: Error purchasing"));
		launcher.onActivityResult(1, 0, null);
	}
}
