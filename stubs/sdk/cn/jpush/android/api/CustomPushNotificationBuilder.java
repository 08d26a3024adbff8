// Stands in for JPush's CustomPushNotificationBuilder: it holds the icons set on it. No push
// notification is shown, so the layout and view ids have no use.
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder {

	public int statusBarDrawable;
	public int layoutIconDrawable;

	public CustomPushNotificationBuilder(Context context, int layout, int iconViewId, int titleViewId, int textViewId) {
	}
}
