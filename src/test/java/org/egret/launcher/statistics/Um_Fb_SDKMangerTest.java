package org.egret.launcher.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.android.vending.billing.InAppBillingService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.List;
import java.util.Map;

import org.egret.launcher.AdsGroupController.AdsType;
import org.egret.launcher.TapCube.MainActivity;
import org.egret.launcher.TapCube.MainActivityTest;
import org.egret.launcher.egret_android_launcher.NativeLauncher;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Um_Fb_SDKMangerTest {

	private MainActivity activity;
	private NativeLauncher game;

	@Before
	public void setUp() {
		activity = MainActivityTest.start(new InAppBillingService());
		game = MainActivity.m_launcher;
	}

	private static List<String> facebookEvents() {
		return ShadowLog.getLogsForTag("AppEventsLogger").stream().map(item -> item.msg).toList();
	}

	@Test
	public void levelsGoToUmengAndOnlyStartAndFinishToFacebook() {
		// While mocked, UMGameAgent calls are only recorded, and they end when the block closes.
		try (MockedStatic<UMGameAgent> agent = mockStatic(UMGameAgent.class)) {
			game.callNativeInterface("onStartLevel", "3");
			game.callNativeInterface("onFinishLevel", "3");
			game.callNativeInterface("onFailedLevel", "4");

			agent.verify(() -> UMGameAgent.startLevel("3"));
			agent.verify(() -> UMGameAgent.finishLevel("3"));
			agent.verify(() -> UMGameAgent.failLevel("4"));
		}
		// onFailedLevel goes to Umeng only; Facebook gets start and finish, each with the level as
		// fb_mobile_level_achieved.
		assertEquals(List.of("onStartLevel Bundle[{fb_mobile_level_achieved=3}]",
				"onFinishLevel Bundle[{fb_mobile_level_achieved=3}]"), facebookEvents());
	}

	@Test
	public void payTakesMoneyAndCoin() {
		try (MockedStatic<UMGameAgent> agent = mockStatic(UMGameAgent.class)) {
			game.callNativeInterface("pay", "6;60");

			// The message money;coin is parsed to doubles, and the source is always 1.
			agent.verify(() -> UMGameAgent.pay(6.0, 60.0, 1));
			// Without the coin field, the call throws.
			assertThrows(ArrayIndexOutOfBoundsException.class, () -> game.callNativeInterface("pay", "6"));
		}
	}

	@Test
	public void namedCountsAreEventsOfThatName() {
		try (MockedStatic<MobclickAgent> umeng = mockStatic(MobclickAgent.class)) {
			// Each of these names becomes an onEvent of the same name, and the message is ignored.
			for (String name : List.of("fiveStageFinish", "fruitKingStart", "start_icon", "start_game", "start_level")) {
				game.callNativeInterface(name, "");
				umeng.verify(() -> MobclickAgent.onEvent(activity, name));
			}
			// selfEvent uses its message as the event name.
			game.callNativeInterface("selfEvent", "tag");
			umeng.verify(() -> MobclickAgent.onEvent(activity, "tag"));
		}
	}

	@Test
	public void typedCountsCarryTheirType() {
		try (MockedStatic<MobclickAgent> umeng = mockStatic(MobclickAgent.class)) {
			game.callNativeInterface("useGold", "shop;50");
			// useGold takes type;amount: shop;50 counts under gold with type shop and value 50.
			umeng.verify(() -> MobclickAgent.onEventValue(activity, "gold", Map.of("type", "shop"), 50));

			for (String name : List.of("btnTap", "apiErrorInfo", "Timeout3s", "Timeout5s", "TimeoutIOError")) {
				game.callNativeInterface(name, "x");
				// These use the message as the type and count 1 under their own name.
				umeng.verify(() -> MobclickAgent.onEventValue(activity, name, Map.of("type", "x"), 1));
			}
		}
	}

	@Test
	public void adScenesAreCountedUnderTheStageWithoutSpaces() {
		try (MockedStatic<MobclickAgent> umeng = mockStatic(MobclickAgent.class)) {
			game.callNativeInterface("adsScenceAskCount", "level end");
			// Spaces are removed from the scene, so "level end" counts under levelend with type
			// ask; asking sends Facebook nothing.
			umeng.verify(() -> MobclickAgent.onEventValue(activity, "levelend", Map.of("type", "ask"), 1));
			assertEquals(List.of(), facebookEvents());

			game.callNativeInterface("adsScenceShowCount", "level end");
			umeng.verify(() -> MobclickAgent.onEventValue(activity, "levelend", Map.of("type", "show"), 1));
			// A show counts with type show and also logs a Facebook Ads_Show event with no
			// parameters.
			assertEquals(List.of("Ads_Show"), facebookEvents());
		}
	}

	@Test
	public void adRequestsAndShowsAreCountedPerType() {
		try (MockedStatic<MobclickAgent> umeng = mockStatic(MobclickAgent.class)) {
			Um_Fb_SDKManger.adsRequireStatistical(AdsType.Page, "s");
			Um_Fb_SDKManger.adsRequireStatistical(AdsType.Video, "s");
			// Every kind, null included, counts adsRequire; only Page and Video add pageAdsRequire
			// or vedioAdsRequire with the scene as the type.
			Um_Fb_SDKManger.adsRequireStatistical(null, "s");
			umeng.verify(() -> MobclickAgent.onEvent(activity, "adsRequire"), times(3));
			umeng.verify(() -> MobclickAgent.onEventValue(activity, "pageAdsRequire", Map.of("type", "s"), 1));
			umeng.verify(() -> MobclickAgent.onEventValue(activity, "vedioAdsRequire", Map.of("type", "s"), 1));

			Um_Fb_SDKManger.adsShowStatistical(AdsType.Page, "s");
			Um_Fb_SDKManger.adsShowStatistical(AdsType.Video, "s");
			Um_Fb_SDKManger.adsShowStatistical(null, "s");
			umeng.verify(() -> MobclickAgent.onEvent(activity, "adsShow"), times(3));
			umeng.verify(() -> MobclickAgent.onEventValue(activity, "pageAdsShow", Map.of("type", "s"), 1));
			umeng.verify(() -> MobclickAgent.onEventValue(activity, "vedioAdsShow", Map.of("type", "s"), 1));
			// Proves that the three null-kind calls made no per-kind call and that no other Umeng
			// call happened.
			umeng.verifyNoMoreInteractions();
		}
	}

	@Test
	public void deviceIdComesFromTelephonyOnlyWithThePermission() {
		String phoneState = "android.permission.READ_PHONE_STATE";
		// The id that init stored during setUp holds no colon.
		assertFalse(Um_Fb_SDKManger.deviceId.contains(":"));
		// From here on, telephony reports this device id.
		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");

		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(phoneState);
		assertFalse(Um_Fb_SDKManger.checkPermission(activity, phoneState));
		// Without READ_PHONE_STATE, checkPermission is false and getDeviceInfo does not start with
		// the telephony id.
		assertFalse(Um_Fb_SDKManger.getDeviceInfo(activity).startsWith("356938035643809"));

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(phoneState);
		assertTrue(Um_Fb_SDKManger.checkPermission(activity, phoneState));
		// With the permission granted, getDeviceInfo starts with the telephony id.
		assertTrue(Um_Fb_SDKManger.getDeviceInfo(activity).startsWith("356938035643809"));

		shadowOf(activity.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
		Um_Fb_SDKManger.init(activity);
		// When telephony refuses the read despite the permission, init's device id does not come
		// from telephony.
		assertFalse(Um_Fb_SDKManger.deviceId.startsWith("356938035643809"));
	}
}
