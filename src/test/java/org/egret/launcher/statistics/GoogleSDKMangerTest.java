package org.egret.launcher.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.egret.launcher.TapCube.MainActivity;
import org.egret.launcher.TapCube.MainActivityTest;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GoogleSDKMangerTest {

	// A billing service that sells gem_1 and owns what the test puts in owned.
	static class PlayStore extends IInAppBillingService.Stub {
		/**
		 * getPurchases returns this very list, so a purchase added after start is seen by later
		 * queries of either type.
		 */
		final ArrayList<String> owned = new ArrayList<>();
		/**
		 * Product types in the order getSkuDetails was asked, for example subs then inapp.
		 */
		final List<String> askedTypes = new ArrayList<>();
		/**
		 * Tokens in the order consumePurchase received them.
		 */
		final List<String> consumed = new ArrayList<>();
		/**
		 * Payload of the last buy intent, so a test can build a result that matches it or one that
		 * does not.
		 */
		String payload;

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			askedTypes.add(type);
			// Gives the same single gem_1 entry whatever type or item is asked.
			return response("DETAILS_LIST", new ArrayList<>(List.of("{\"productId\":\"gem_1\",\"price\":\"$0.99\"}")));
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			payload = developerPayload;
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", 0);
			// Code 0 with a BUY_INTENT makes the manager start the flow for a result, so the test
			// can read its request code.
			bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
			return bundle;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			return response("INAPP_PURCHASE_DATA_LIST", owned);
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			consumed.add(purchaseToken);
			return 0;
		}

		private static Bundle response(String key, ArrayList<String> list) {
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", 0);
			bundle.putStringArrayList(key, list);
			return bundle;
		}
	}

	/**
	 * What the game does to buy: it sends the item id to the googlePay interface.
	 */
	private static void pay(String item) {
		MainActivity.m_launcher.callNativeInterface("googlePay", item);
	}

	/**
	 * Builds the result extra the manager reads: INAPP_PURCHASE_DATA as a JSON string with
	 * orderId, developerPayload and purchaseToken.
	 */
	private static Intent purchase(String orderId, String payload, String token) throws Exception {
		return new Intent().putExtra("INAPP_PURCHASE_DATA", new JSONObject()
				.put("orderId", orderId).put("developerPayload", payload).put("purchaseToken", token).toString());
	}

	@Test
	public void unpaidStandInStartsNoBuyFlow() {
		Activity activity = MainActivityTest.start(new InAppBillingService());
		pay("gem_1");
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
		assertEquals(List.of(), MainActivityTest.sent());
	}

	@Test
	public void paidPurchaseIsConsumedWhenItsPayloadMatches() throws Exception {
		PlayStore store = new PlayStore();
		ShadowActivity shadow = shadowOf(MainActivityTest.start(store));

		pay("gem_1");
		// The manager's own request code; only a result carrying it back is taken as this buy
		// flow's.
		int request = shadow.getLastIntentSenderRequest().requestCode;
		// Starting the flow sends closePayMask with an empty message.
		assertEquals(List.of("closePayMask: "), MainActivityTest.sent());
		// A payload equal to the recorded one gives 1;orderId;token, and the token is consumed.
		shadow.callOnActivityResult(request, Activity.RESULT_OK, purchase("GPA.1", store.payload, "tok-1"));
		assertEquals("googlePayResult: 1;GPA.1;tok-1", MainActivityTest.sent().get(1));
		assertEquals(List.of("tok-1"), store.consumed);

		pay("gem_1");
		request = shadow.getLastIntentSenderRequest().requestCode;
		// A forged payload gives 0;orderId with no token, and nothing more is consumed.
		shadow.callOnActivityResult(request, Activity.RESULT_OK, purchase("GPA.2", "forged", "tok-2"));
		assertEquals("googlePayResult: 0;GPA.2;", MainActivityTest.sent().get(3));

		pay("gem_1");
		// A cancelled flow sends nothing beyond its closePayMask: five messages in all, and still
		// only tok-1 consumed.
		shadow.callOnActivityResult(shadow.getLastIntentSenderRequest().requestCode, Activity.RESULT_CANCELED, null);
		assertEquals(5, MainActivityTest.sent().size());
		assertEquals(List.of("tok-1"), store.consumed);
	}

	@Test
	public void unconsumedPurchasesAreHandedToTheGame() {
		MainActivityTest.start(new InAppBillingService());
		MainActivity.m_launcher.callNativeInterface("reConsumeGood", "");
		MainActivity.m_launcher.callNativeInterface("checkUnConsumedGoods", "");
		assertEquals(List.of(), MainActivityTest.sent());

		PlayStore store = new PlayStore();
		// Added before start, so the purchase is owned from the first query on.
		store.owned.add("{\"productId\":\"gem_1\",\"purchaseToken\":\"old\"}");
		MainActivityTest.start(store);
		// The game gets owned purchases as a JSON array of their purchase data strings.
		String owned = "googlePayPurchaseToken: [{\"productId\":\"gem_1\",\"purchaseToken\":\"old\"}]";
		pay("gem_1");
		MainActivity.m_launcher.callNativeInterface("reConsumeGood", "");
		MainActivity.m_launcher.callNativeInterface("checkUnConsumedGoods", "");
		// The owned list arrives before pay's closePayMask; the two later calls then send the list
		// again and failedConsumeGood with an empty message.
		assertEquals(List.of(owned, "closePayMask: ", owned, "failedConsumeGood: "), MainActivityTest.sent());
	}

	@Test
	public void givenTokenIsConsumed() {
		PlayStore store = new PlayStore();
		MainActivityTest.start(store);
		// The message is token;order: the part before the semicolon is consumed, and the single
		// reply ends in the order id.
		MainActivity.m_launcher.callNativeInterface("googlePayPurchaseToken", "tok;ord");
		assertEquals(List.of("tok"), store.consumed);
		assertEquals(1, MainActivityTest.sent().size());
		assertTrue(MainActivityTest.sent().get(0).endsWith(";ord"));
	}

	@Test
	public void subscriptionsAreAskedAsSubsAndListed() {
		PlayStore store = new PlayStore();
		MainActivityTest.start(store);
		pay("31001");
		pay("gem_1");
		// Item 31001 is asked as subs and gem_1 as inapp, so the product type depends on the item.
		assertEquals(List.of("subs", "inapp"), store.askedTypes);
		MainActivity.m_launcher.callNativeInterface("getSubsGoodsData", "");
		assertEquals("", GoogleSDKManger.getSubsGoodsData());
		// With no subscription owned, getSubsGoodsData returns "" and the interface sends the game
		// nothing.
		assertEquals(List.of("closePayMask: "), MainActivityTest.sent());

		store.owned.add("{\"productId\":\"31001\",\"purchaseToken\":\"sub-1\"}");
		// Each owned subscription becomes productId:purchaseToken followed by a semicolon, for
		// example 31001:sub-1;.
		assertEquals("31001:sub-1;", GoogleSDKManger.getSubsGoodsData());
		MainActivity.m_launcher.callNativeInterface("getSubsGoodsData", "");
		// Once a subscription is owned, the interface sends getGoodsData, with an empty message.
		assertEquals(List.of("closePayMask: ", "getGoodsData: "), MainActivityTest.sent());
	}
}
