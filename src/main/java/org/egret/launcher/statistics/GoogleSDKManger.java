/*
 * Bridges the game's script layer to the Play in-app billing service. init binds the billing
 * service and registers launcher callbacks; googlePay looks up the requested SKU and launches the
 * buy flow, and sdkActivityResult then checks the returned payload and consumes the purchase. All
 * state is static and shared across these steps: m_PayService exists only after the service
 * connects, and m_ExtraStr must stay unchanged between the buy request and the result so the
 * payload hash matches. init must run first, because most other methods read m_Activity,
 * m_launcher or m_PayService directly.
 */
package org.egret.launcher.statistics;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.login.widget.ProfilePictureView;

import java.util.ArrayList;
import java.util.Random;

import org.egret.launcher.egret_android_launcher.NativeLauncher;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSDKManger{
	/**
	 * Result code reported to the game: -1 while a purchase is pending, 0 on any failure or
	 * cancel, 1 after a successful consume.
	 */
	private static int m_PayResult;
	private static String m_LastPayOrderID = "";
	private static boolean m_IsTestMode = false;
	/**
	 * Random 12-letter salt mixed into the developer payload of the current purchase.
	 */
	private static String m_ExtraStr = "";
	/**
	 * Request code of the current buy intent; sdkActivityResult ignores results that carry any
	 * other code.
	 */
	private static int n_requestCode;
	private static String m_GoodsPrice;
	private static IInAppBillingService m_PayService;
	private static ArrayList<String> m_SkusList = new ArrayList<String>();
	static ArrayList<JSONObject> m_SkusJson = new ArrayList<JSONObject>();
	/**
	 * Either "subs" or "inapp", chosen by checkGoodsType; used for the SKU details query and the
	 * unconsumed-purchase lookup.
	 */
	private static String goodsType;
	private static Activity m_Activity;
	private static NativeLauncher m_launcher;
	private static boolean n_IsFromShop = false;


	public static void init(Activity activity, NativeLauncher manager){
		 m_Activity = activity;
		 m_launcher = manager;
		 // Binding completes asynchronously in m_ServiceConnection, so m_PayService stays null
		 // until onServiceConnected runs.
		 Intent service_intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		 service_intent.setPackage("com.android.vending");
		 m_Activity.bindService(service_intent, m_ServiceConnection, Context.BIND_AUTO_CREATE);
		 setExternalInterfaces();
	}

	private static void setExternalInterfaces() {
        m_launcher.setExternalInterface("googlePay", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                // goodsType must be set before googlePay, since both the SKU query and
                // getUnConsumedGoods read it.
                goodsType = checkGoodsType(message);
                googlePay(message);
            }
		});
        m_launcher.setExternalInterface("googlePayPurchaseToken", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				// Message format is "purchaseToken;orderId": "abc;42" consumes abc without
				// touching m_PayResult and reports "<m_PayResult>;42". A message without ';'
				// throws on strArray[1].
				String[] strArray = message.split(";");
     			GoogleSDKManger.startConsumeGood(strArray[0],false);
				m_LastPayOrderID = strArray[1];
      			m_launcher.callExternalInterface("googlePayResult", String.valueOf(m_PayResult) + ";" + m_LastPayOrderID);
			}
		});
     	m_launcher.setExternalInterface("reConsumeGood", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				String str = getUnConsumedGoods();
				// Set after getUnConsumedGoods, because that call resets n_IsFromShop to false.
				n_IsFromShop = true;
				if(str != "[]")
				{
					m_launcher.callExternalInterface("googlePayPurchaseToken",str);
				}
			}
		});
        m_launcher.setExternalInterface("checkUnConsumedGoods", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				// Only signals failedConsumeGood; the purchase data itself is not passed on.
				String str = getUnConsumedGoods();
				if(str != "[]")
				{
					m_launcher.callExternalInterface("failedConsumeGood", "");
				}
			}
		});
		m_launcher.setExternalInterface("getSubsGoodsData", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				// Sends getGoodsData with an empty message; the built subscription string is not
				// forwarded.
				String str = getSubsGoodsData();
				if(str != ""){
					m_launcher.callExternalInterface("getGoodsData","");
				}
			}
		});
    }
	
     public static void googlePay(final String itemID)
	 {
		 
		 // Uses the goodsType already set by the googlePay callback.
		 String str = getUnConsumedGoods();
	 		// Hand earlier purchases that were never consumed back to the game first
 	    if(str != "[]")
 	    {
			n_IsFromShop = true; 
 	    	m_launcher.callExternalInterface("googlePayPurchaseToken", str);
 	    }
       
 		// Marks the new purchase as pending before the asynchronous buy flow starts.
 		m_PayResult = -1;
 		m_IsTestMode = false;
 		// The SKU lookup and purchase launch go through m_Activity, so they run on the UI thread.
 		m_Activity.runOnUiThread(new Runnable() {
 			@Override
 			public void run() {
 				setshoplist(itemID);
 			}
 		});
 	}
	private static void setshoplist(String id) {
		m_SkusList.clear();
		boolean isContain = false;
     	m_SkusList.add(id);
     	Bundle skuDetails = new Bundle();
     	skuDetails.putStringArrayList("ITEM_ID_LIST", m_SkusList);
		try {
			// API version 3 query for the single requested SKU; any non-zero response code or
			// exception leaves isContain false and the result at 0.
			Bundle getSkuDetailsResponse = m_PayService.getSkuDetails(3, m_Activity.getPackageName(), goodsType, skuDetails);
			if(getSkuDetailsResponse.getInt("RESPONSE_CODE") == 0) {
				ArrayList<String> skuDetailsString = getSkuDetailsResponse.getStringArrayList("DETAILS_LIST");
				for (String enstring : skuDetailsString ) {
					JSONObject skuDetail = new JSONObject(enstring);
					// Matching is by substring: id "pack10" accepts productId "pack1" as well as
					// "pack10", and the first match in the list wins.
					if(id.contains(skuDetail.getString("productId"))){
						m_GoodsPrice = skuDetail.getString("price");
						isContain = true;
						break;
					}
				}
			}
			else{
				m_PayResult = 0;
			}
			
		} catch (Exception e) {
			m_PayResult = 0;
			Log.d("Facebook_Log", "Exception:" + e.getMessage());
		}
		
		
		if(isContain)
		{				
	     	try {
         		// A new salt per purchase; the payload is MD5.md5(package name + version code +
         		// salt), and sdkActivityResult recomputes the same value to check the purchase.
         		m_ExtraStr = getExtraStr(12);
	    	    String md5Str = MD5.md5(m_Activity.getPackageName() + getVersionCode() + m_ExtraStr);
	    	    Bundle buyBundle = m_PayService.getBuyIntent(3, m_Activity.getPackageName(),id, "inapp", md5Str);

	    	    if(buyBundle.getInt("RESPONSE_CODE") == 0){
	    	        PendingIntent pendingIntent = buyBundle.getParcelable("BUY_INTENT");
	    	        Random rd = new Random();
	    	        // nextInt(10000) gives 0–9999, so the request code lies in 1–10000.
	    	        n_requestCode = rd.nextInt(10000) + 1;
	    	        m_Activity.startIntentSenderForResult(pendingIntent.getIntentSender(), n_requestCode, new Intent(), 0, 0, 0);
					// The pay mask closes only after the buy UI has actually been launched.
					m_launcher.callExternalInterface("closePayMask", "");
	    	    }
	    	    else{
	    	    	 m_PayResult = 0;
	    	    }
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    		m_PayResult = 0;
	    	}
		}
		else
		{
			 m_PayResult = 0;
		}
      }
     

    /**
     * Builds a string of lowercase letters; Math.random() * 26 truncates to an index from 0 to 25.
     */
    private static String getExtraStr(int length){
    	String str = "";
    	while(str.length() < length){
    		str += "abcdefghijklmnopqrstuvwxyz".charAt((int) (Math.random() * 26));
    	}
    	
    	return str;
    }
    
    // Returns the purchase data of items that were bought but not yet consumed
    private static String getUnConsumedGoods() {
    	// Callers that want n_IsFromShop true must set it after this call.
    	n_IsFromShop = false;
    	String str = "[]";
    	try {
    		Bundle ownedItems = m_PayService.getPurchases(3, m_Activity.getPackageName(), goodsType, "");
    		if (ownedItems.getInt("RESPONSE_CODE") == 0){
    			// ArrayList.toString gives "[a, b]" form, or "[]" when nothing is owned; a failed
    			// or non-zero query also leaves "[]".
    			str = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST").toString();
    		}
		} catch (Exception e) {
			
		}
        if(str == null){
        	str = "[]";
        }

    	return str;
	}
    
    /**
     * Consumes the purchase token on the UI thread, and only when Wi-Fi or mobile data is up. With
     * bol true the outcome updates m_PayResult, and a non-zero response also sends
     * failedConsumeGood; with bol false the response is ignored. Exceptions are swallowed.
     */
    private static void startConsumeGood(final String value, final boolean bol){
     	m_Activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(getNetworkState())
				{
				   try {
					int reponse = m_PayService.consumePurchase(Integer.valueOf(3).intValue(), m_Activity.getPackageName(), value);
					if(bol)
					{
						if(reponse == 0)
						{
							 m_PayResult = 1;
						}
						else{
							m_PayResult = 0;
		    	    		m_launcher.callExternalInterface("failedConsumeGood", "");
						}
					}
				} catch (Exception e) {
				}
				}
			}
		});
    	
    }
    
    public static boolean getIsTestMode(){
    	return m_IsTestMode;
    }
    
    /**
     * Returns 0 when the package info cannot be found, which then changes the payload hash input.
     */
    private static int getVersionCode() {
    	int versionCode = 0;
    	try {
    		PackageManager pm = m_Activity.getPackageManager();
    		PackageInfo pi = pm.getPackageInfo(m_Activity.getPackageName(), 0);
    		versionCode = pi.versionCode;
    		
    	} catch (PackageManager.NameNotFoundException exception) {
    		exception.printStackTrace();
    	}
    	
    	return versionCode;
    }
    
    /**
     * True only for an available Wi-Fi or mobile connection; any other network type counts as
     * offline.
     */
    private static boolean getNetworkState(){
    	ConnectivityManager cm = (ConnectivityManager)m_Activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo info = cm.getActiveNetworkInfo();
    	boolean isWifi = false;
    	boolean isMobile = false;
    	if (info != null && info.isAvailable()) {
    		isWifi = (info.getType() == ConnectivityManager.TYPE_WIFI);
    		isMobile = (info.getType() == ConnectivityManager.TYPE_MOBILE);    		
    	}
    	if(isWifi || isMobile){
    		return true;
    	}
    	return false;
    }
    
    /**
     * Handles an activity result only when reqCode matches the code of the last buy intent.
     */
    public static void sdkActivityResult(int reqCode, int resCode, Intent data){   
    	if(reqCode == n_requestCode)
	    { 
	    	switch (resCode) {
	    	case Activity.RESULT_OK:
	        		String jsonPurchaseInfo = data.getStringExtra("INAPP_PURCHASE_DATA");
	        		String purchaseToken = "";
					try {
						JSONObject object = new JSONObject(jsonPurchaseInfo);
						m_LastPayOrderID = object.getString("orderId");
						String developerPayload = object.getString("developerPayload");
						// Recomputes the payload hash with the current salt; a mismatch sets the
						// result to 0 and skips consuming.
						if(developerPayload.contains(MD5.md5(m_Activity.getPackageName() + getVersionCode() + m_ExtraStr))){
							n_IsFromShop = true;
							purchaseToken = object.getString("purchaseToken");
							startConsumeGood(purchaseToken,true);
						}
						else{
							 m_PayResult = 0;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					Log.i(ProfilePictureView.TAG, "sdkActivityResult: " + String.valueOf(m_PayResult));
					
					// Message is "result;orderId;purchaseToken"; the token is empty when the
					// payload check or JSON parsing failed.
					m_launcher.callExternalInterface("googlePayResult", String.valueOf(m_PayResult) + ";" + m_LastPayOrderID +";"+purchaseToken);
					
					break;
				 // A cancel only records 0; nothing is sent to the game here.
				 case Activity.RESULT_CANCELED:
					m_PayResult = 0;
					break;
				default:
					break;
	    	}
			return;
	     } 
	}

    private static String checkGoodsType(String type){
		// These three item IDs are subscriptions; every other ID is treated as a one-time in-app
		// item.
		if(type.equals("31001") || type.equals("31016") || type.equals("31017")){
			return "subs";
		}else{
			return "inapp";
		}
	}

	/**
	 * Builds "productId:purchaseToken;" for each owned subscription, e.g. "a:t1;b:t2;". It returns
	 * "" when there are none or the query fails, and skips entries whose JSON lacks either field.
	 */
	public static String getSubsGoodsData(){
		ArrayList<String> ownedSkus = new ArrayList<String>();

    	try {
    		Bundle ownedItems = m_PayService.getPurchases(3, m_Activity.getPackageName(), "subs", "");
	        if (ownedItems.getInt("RESPONSE_CODE") == 0){
	        	ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	    		
	        }	    		
	    } catch (Exception e) {
	        	
	    }
	    String str = "";
	    if(ownedSkus.size() != 0){
            for (int i=0; i < ownedSkus.size(); i++) {
            	try {
            		JSONObject itemJSON = new JSONObject(ownedSkus.get(i));
            		str += (itemJSON.getString("productId") + ":" + itemJSON.getString("purchaseToken") + ";");
				} catch (Exception e) {
				}
                
            }
        }  
        return str;
	}
    
	/**
	 * Holds the billing binder from connection until disconnect, when it is cleared to null.
	 */
	private static ServiceConnection m_ServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			m_PayService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			m_PayService =  IInAppBillingService.Stub.asInterface(service);			
		}
	};

	private static interface IRuntimeInterface {
		void callback(String message);
	}

}
