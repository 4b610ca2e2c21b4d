package org.egret.launcher.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import java.time.Duration;

import org.egret.launcher.TapCube.MainActivity;
import org.egret.launcher.TapCube.MainActivityTest;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class JPushSDKManagerTest {

	private ShadowNotificationManager notifications;

	@Before
	public void setUp() {
		MainActivity activity = MainActivityTest.start(new InAppBillingService());
		notifications = shadowOf(activity.getSystemService(NotificationManager.class));
	}

	private static void wait(int seconds) {
		// Advances the paused main looper by that many seconds, running each message that falls
		// due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void notificationIsShownAtItsTime() {
		MainActivity.m_launcher.callNativeInterface("addLocalNotification", "Gift|Come back|7|60000");
		wait(59);
		// A 60000 ms delay: nothing is shown at 59 s, and id 7 appears once the 60th second
		// passes.
		assertEquals(0, notifications.size());

		wait(1);
		Notification shown = notifications.getNotification(7);
		assertEquals("Gift", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(1, notifications.size());
	}

	@Test
	public void removedAndClearedNotificationsAreNotShown() {
		MainActivity.m_launcher.callNativeInterface("addLocalNotification", "Gift|Come back|7|1000");
		MainActivity.m_launcher.callNativeInterface("addLocalNotification", "Bonus|Spin now|8|2000");
		// Removing id 7 before its time drops its pending message, so only id 8 is shown after 2
		// s.
		MainActivity.m_launcher.callNativeInterface("removeLocalNotification", "7");
		wait(2);
		assertEquals(1, notifications.size());
		assertEquals("Bonus", notifications.getNotification(8).extras.getString(Notification.EXTRA_TITLE));

		MainActivity.m_launcher.callNativeInterface("addLocalNotification", "Gift|Come back|7|1000");
		// Clearing drops every pending message, so the re-added id 7 never shows.
		MainActivity.m_launcher.callNativeInterface("clearLocalNotifications", "");
		wait(1);
		assertEquals(0, notifications.size());
	}

	@Test
	public void tooFewFieldsThrow() {
		// Two fields are too few: reading the missing fields throws ArrayIndexOutOfBoundsException
		// out of callNativeInterface.
		assertThrows(ArrayIndexOutOfBoundsException.class,
				() -> MainActivity.m_launcher.callNativeInterface("addLocalNotification", "Gift|Come back"));
	}
}
