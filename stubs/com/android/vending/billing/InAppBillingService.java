// A plain stand-in for Google Play's billing service, which is not rebuilt. It answers unpaid: it
// lists no items and no purchases, gives no buy intent (billing unavailable) and owns nothing to consume.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class InAppBillingService extends IInAppBillingService.Stub {

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		return emptyList("DETAILS_LIST");
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		return response(3);
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		return emptyList("INAPP_PURCHASE_DATA_LIST");
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return 8;
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}

	private static Bundle emptyList(String key) {
		Bundle bundle = response(0);
		bundle.putStringArrayList(key, new ArrayList<String>());
		return bundle;
	}
}
