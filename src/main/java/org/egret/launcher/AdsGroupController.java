/*
 * Names the two ad kinds, page and video, that ad counts are split by.
 */
package org.egret.launcher;

public class AdsGroupController {

	public enum AdsType {
		Page,
		Video
	}
}
