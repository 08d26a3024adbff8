/*
 * Posts one status-bar notification built with NotificationCompat; tapping it opens
 * SwipeListViewExampleActivity and dismisses it.
 */
package garrenix.com.lineme_map.config;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import garrenix.com.lineme_map.R;
import garrenix.com.lineme_map.slideview.SwipeListViewExampleActivity;

public class NoticeManager {
	
public static  void CreateNoticeManager(Context mContext,Bitmap NoticeIcon,String NoticeTitle,String NoticeText)
{
 
	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
    .setSmallIcon(R.drawable.icon)
    .setContentTitle(NoticeTitle)
    .setContentText(NoticeText);
//Ticker是状态栏显示的提示
mBuilder.setTicker("New message");
// The count shown is fixed at 12, whatever the caller passes.
mBuilder.setNumber(12);
//点击后自动消失
mBuilder.setAutoCancel(true);
//下拉显示的大图标
mBuilder.setLargeIcon(NoticeIcon);

//点击通知后转移内容
Intent resultIntent = new Intent(mContext, SwipeListViewExampleActivity.class);

// FLAG_UPDATE_CURRENT keeps a matching existing PendingIntent but gives it this intent's extras.
PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
//关联PendingIntent
mBuilder.setContentIntent(resultPendingIntent);
// Id 0 is also used by ShowNotice, so each post replaces the one before.
NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
//创建通知
mNotificationManager.notify(0, mBuilder.getNotification());

}
}
