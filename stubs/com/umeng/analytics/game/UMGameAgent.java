// Replaces Umeng's game add-on UMGameAgent, which no registry serves: each call is handed on to the
// served MobclickAgent as one event named after the call.
package com.umeng.analytics.game;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UMGameAgent {

	private static Context m_context;

	public static void init(Context context) {
		m_context = context;
	}

	public static void startLevel(String level) {
		MobclickAgent.onEvent(m_context, "startLevel", level);
	}

	public static void finishLevel(String level) {
		MobclickAgent.onEvent(m_context, "finishLevel", level);
	}

	public static void failLevel(String level) {
		MobclickAgent.onEvent(m_context, "failLevel", level);
	}

	public static void pay(double money, double coin, int source) {
		Map<String, Object> map = new HashMap<>();
		map.put("money", money);
		map.put("coin", coin);
		map.put("source", source);
		MobclickAgent.onEventObject(m_context, "pay", map);
	}
}
