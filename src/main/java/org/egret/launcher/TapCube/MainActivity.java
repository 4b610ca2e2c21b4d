/*
 * Entry activity that creates the launcher and then starts the event-statistics, notification and
 * Google billing managers, in that order, during onCreate. The launcher is kept in a static field
 * that the managers and tests reach. Activity results are handed on to the billing manager.
 */
package org.egret.launcher.TapCube;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.egret.launcher.egret_android_launcher.NativeLauncher;
import org.egret.launcher.statistics.GoogleSDKManger;
import org.egret.launcher.statistics.JPushSDKManager;
import org.egret.launcher.statistics.Um_Fb_SDKManger;

public class MainActivity extends Activity {

	public static NativeLauncher m_launcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_launcher = new NativeLauncher();
		Um_Fb_SDKManger.init(this);
		JPushSDKManager.init(this);
		// Given the launcher because the game's billing calls reach the billing manager through
		// it, and its answers go back to the game through it.
		GoogleSDKManger.init(this, m_launcher);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded, including the buy flow's, which the billing manager tells
		// apart by its request code.
		GoogleSDKManger.sdkActivityResult(requestCode, resultCode, data);
	}
}
