// Stands in for the Egret runtime's INativePlayer: only the callback type of the native interfaces.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

	interface INativeInterface {
		void callback(String message);
	}
}
