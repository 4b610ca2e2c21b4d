// A plain stand-in for Facebook's login widget, a sign-in service: only the tag GoogleSDKManger logs under.
package com.facebook.login.widget;

public class ProfilePictureView {

	public static final String TAG = "ProfilePictureView";
}
