// Stands in for the JPush client. No push service is rebuilt: there is nothing to start, report or
// style, and an alias is taken at once (code 0).
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

	public static void init(Context context) {
	}

	public static void setPushNotificationBuilder(int builderId, CustomPushNotificationBuilder builder) {
	}

	/**
	 * Here the callback runs at once with code 0; JPush answers later, after its server replies.
	 */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		callback.gotResult(0, alias, tags);
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
