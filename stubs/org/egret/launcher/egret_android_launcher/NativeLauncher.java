// Stands in for the Egret runtime, an engine that is not rebuilt: it keeps the native interfaces that
// native code registers, runs one when the game calls it, and logs what native code sends to the game.
package org.egret.launcher.egret_android_launcher;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.egret.runtime.launcherInterface.INativePlayer;

public class NativeLauncher {

	private final Map<String, INativePlayer.INativeInterface> m_interfaces = new HashMap<>();

	public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
		m_interfaces.put(name, callback);
	}

	// In the engine this hands the message to the game's script.
	public void callExternalInterface(String name, String message) {
		Log.i("NativeLauncher", name + ": " + message);
	}

	// The game's side: what its script does when it calls native code.
	public void callNativeInterface(String name, String message) {
		m_interfaces.get(name).callback(message);
	}
}
