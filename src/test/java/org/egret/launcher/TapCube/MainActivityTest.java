/*
 * Robolectric tests of the entry activity, plus two helpers that the other test classes share.
 * start binds a given billing service, builds the activity and clears the startup log. sent reads
 * back what native code has sent to the game through the launcher's log.
 */
package org.egret.launcher.TapCube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	// Binds the billing service for GoogleSDKManger's intent, as the Play Store would, and starts the app.
	public static MainActivity start(IInAppBillingService.Stub billing) {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				intent, new ComponentName("com.android.vending", "InAppBillingService"), billing);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs queued main-looper work, such as delivering the bound billing service, before the
		// test acts.
		shadowOf(Looper.getMainLooper()).idle();
		// Drops startup log lines, so sent() and the Facebook event checks see only what the test
		// itself causes.
		ShadowLog.clear();
		return activity;
	}

	// What native code has sent to the game, as "name: message".
	public static List<String> sent() {
		List<String> messages = new ArrayList<>();
		// NativeLauncher logs each callExternalInterface under this tag as "name: message", so the
		// log order is the send order.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NativeLauncher")) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void startsTheThreeManagers() {
		MainActivity activity = start(new InAppBillingService());

		MainActivity.m_launcher.callNativeInterface("onStartLevel", "1");
		MainActivity.m_launcher.callNativeInterface("addLocalNotification", "Hi|Welcome back|1|0");
		MainActivity.m_launcher.callNativeInterface("googlePayPurchaseToken", "tok;ord");
		// The notification's last field is a 0 ms delay, so idling the looper shows it now.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("onStartLevel Bundle[{fb_mobile_level_achieved=1}]", ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg);
		// One notification, the one added above, is shown.
		assertEquals(1, shadowOf(activity.getSystemService(NotificationManager.class)).size());
		assertEquals(1, sent().size());
		assertTrue(sent().get(0).matches("googlePayResult: -?\\d;ord"));
	}
}
