/*
 * Exposes JPush local notifications to the game. init starts JPush with the given context and
 * registers three launcher callbacks that schedule, remove or clear notifications. init must run
 * first, since the other methods use the stored m_context and MainActivity.m_launcher must already
 * exist.
 */
package org.egret.launcher.statistics;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import org.egret.launcher.TapCube.MainActivity;
import org.egret.runtime.launcherInterface.INativePlayer;

public class JPushSDKManager {
	
	private static Context m_context;
	
	public static void init(Context context) {
		
		m_context = context;
		
		JPushInterface.init(m_context);
		
		MainActivity.m_launcher.setExternalInterface("addLocalNotification", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String s) {
				addLocalNotification(s);
			}
		});
		
		MainActivity.m_launcher.setExternalInterface("removeLocalNotification", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String s) {
				removeLocalNotification(s);
			}
		});
		
		
		MainActivity.m_launcher.setExternalInterface("clearLocalNotifications", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String s) {
				clearLocalNotifications();
			}
		});
	}
	
	public static void addLocalNotification(String params) {
		// Expects "title|content|id|delayMillis": "Hi|Come back|7|60000" schedules notification 7
		// one minute from now. Fewer than four fields, or a non-numeric id or delay, throws.
		String[] paramsAry = params.split("\\|");
		JPushLocalNotification ln = new JPushLocalNotification();
		ln.setBuilderId(0);
		ln.setTitle(paramsAry[0]);
		ln.setContent(paramsAry[1]);
		ln.setNotificationId(Integer.parseInt(paramsAry[2]));
		ln.setBroadcastTime(System.currentTimeMillis() + Long.parseLong(paramsAry[3]));
		
		JPushInterface.addLocalNotification(m_context, ln);
	}
	
	private static void removeLocalNotification(String id) {
		// The id must parse as an int; it matches the id given in addLocalNotification.
		JPushInterface.removeLocalNotification(m_context, Integer.parseInt(id));
	}
	
	private static void clearLocalNotifications() {
		JPushInterface.clearLocalNotifications(m_context);
	}
}
