/*
 * Connects the app to the JPush SDK and turns push payloads into stored messages and system
 * notifications. init starts the SDK, installs a custom notification layout as builder 2 and
 * registers a receiver for a local broadcast action. The receiver and ShowNotice both unpack
 * nested JSON payloads and write a row through SQLite for the signed-in user. SetTagInfo registers
 * an alias, and a Handler plus callback re-send it after 60 seconds. init must run before the
 * other methods, since they all use the context and mLite it sets.
 */
package garrenix.com.line_map.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Set;

import garrenix.com.lineme_map.R;
import garrenix.com.lineme_map.config.JIUTUInfoConfig;
import garrenix.com.lineme_map.config.NoticeManager;
import garrenix.com.lineme_map.config.SQLite;
import garrenix.com.lineme_map.slideview.SwipeListViewExampleActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JIUTUPUSH {
    private static final String TAG = "JPush";
    private MessageReceiver mMessageReceiver;
    public static final String MESSAGE_RECEIVED_ACTION = "garrenix.com.line_map.push.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    Context context;
    public  static boolean isForeground = true;
    SQLite mLite;
    /**
     * Message "what" code that makes mHandler re-send the alias carried in msg.obj.
     */
    private static final int MSG_SET_ALIAS = 1001;
    public JIUTUPUSH() {
    }
    /**
     * context and mLite are set before the receiver is registered, because onReceive and
     * ShowNotice read both fields.
     */
    public void init(Context  context){

        this.context=context;
        mLite=new SQLite(context);
        JPushInterface.init(context);
        SetStyle(context);
        // 注册接收，
        registerMessageReceiver();
    }
    public void SetStyle(Context context){
        // Maps the custom layout's icon, title and text view ids; registering it as builder 2
        // means only pushes that ask for builder id 2 use this layout.
        CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(context, R.layout.customer_notitfication_layout, R.id.icon, R.id.title, R.id.text);
        builder.statusBarDrawable = R.drawable.icon;
        builder.layoutIconDrawable = R.drawable.icon;
        JPushInterface.setPushNotificationBuilder(2, builder);
    }
    private void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority only affects ordered broadcasts, where a higher value is delivered earlier.
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        context.registerReceiver(mMessageReceiver, filter);
    }
    /**
     * Unregisters the receiver added in init, so it should be called once for each init on the
     * same context.
     */
    public void onDestroy(){
        context.unregisterReceiver(mMessageReceiver);
    }
    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored; the title extra read below is discarded.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                intent.getStringExtra(KEY_TITLE);

                // The extras JSON has a "txt" field whose value is itself JSON text holding "type"
                // and "add", and "add" is JSON text again holding "uid", so each level is
                // tokenized separately.
                if(!ExampleUtil.isEmpty(extras)){
                    JSONTokener  jsonParser = new JSONTokener(extras);
                    try {
                        JSONObject mObject=(JSONObject)jsonParser.nextValue();
                        String contentStr=mObject.getString("txt");
                        JSONTokener  jsonParserStr = new JSONTokener(contentStr);
                        JSONObject mObjectStr=(JSONObject)jsonParserStr.nextValue();
                        String typeStr=mObjectStr.getString("type");
                        // Type "1" stores the sender uid as the item's first column; the other
                        // types store a fixed label per type instead.
                        if(typeStr.equals("1")){
                            String  mShowUid=mObjectStr.getString("add");
                            JSONTokener  jsonParserN = new JSONTokener(mShowUid);
                            JSONObject mObjectN=(JSONObject)jsonParserN.nextValue();
                            String msGUid=mObjectN.getString("uid");
                            // Timestamp is local time to the second, in year-month-day
                            // hour:minute:second order.
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            java.util.Date curDate = new Date(System.currentTimeMillis());
                            String now = formatter.format(curDate);
                            // With no signed-in user the parsed message is dropped rather than
                            // stored.
                            if(JIUTUInfoConfig.globelUserInfo!=null)
                                mLite.insertMsgItem(msGUid,typeStr,messge,now,JIUTUInfoConfig.globelUserInfo.getUid());
                        }else{
                            String  mShowUid=mObjectStr.getString("add");
                            JSONTokener  jsonParserN = new JSONTokener(mShowUid);
                            JSONObject mObjectN=(JSONObject)jsonParserN.nextValue();
                            String msGUid=mObjectN.getString("uid");
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            java.util.Date curDate = new Date(System.currentTimeMillis());
                            String now = formatter.format(curDate);
                            if(JIUTUInfoConfig.globelUserInfo!=null){
                                // Only types "2" to "5" have a label; any other type value reaches
                                // here and nothing is inserted.
                                if(typeStr.equals("2")){
                                    mLite.insertMsgItem("低电量提醒",typeStr,messge,now,JIUTUInfoConfig.globelUserInfo.getUid());
                                }else if(typeStr.equals("3")){
                                    mLite.insertMsgItem("超出安全区域",typeStr,messge,now,JIUTUInfoConfig.globelUserInfo.getUid());
                                }else if(typeStr.equals("4")){
                                    mLite.insertMsgItem("长时间停留",typeStr,messge,now,JIUTUInfoConfig.globelUserInfo.getUid());
                                }else if(typeStr.equals("5")){
                                    mLite.insertMsgItem("手环长时间无信号",typeStr,messge,now,JIUTUInfoConfig.globelUserInfo.getUid());
                                }
                            }
                        }
                    } catch (Exception e) {

                    }

                }
            }
        }
    }
    /**
     * content is JSON text with "type" and "add", where "add" is JSON text holding "title", "uid"
     * and "content"; only type "1" produces a stored message and a notification.
     */
    public void ShowNotice(String title,String content){

        Bitmap bitmap=  BitmapFactory.decodeResource(context.getResources(), R.drawable.item_msg_3);
        NoticeManager.CreateNoticeManager(context,bitmap,"防丢神器",title);
        //跳转显示
        Intent intent = new Intent(context, SwipeListViewExampleActivity.class);
        // Tapping the notification opens SwipeListViewExampleActivity, using request code 0 and no
        // flags.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        final Notification notify1 = new Notification();
        notify1.icon = R.drawable.item_msg_1;
        notify1.tickerText = "防丢神器: 您有新短消息，请注意查收！";
        notify1.when = System.currentTimeMillis();
        JSONTokener  jsonParser = new JSONTokener(content);
        // Both start empty, so if parsing fails or the type is not "1" msGContent stays "" and the
        // notification below is skipped.
        String  msGTitle="";
        String msGContent="";
        try {
            JSONObject mObject=(JSONObject)jsonParser.nextValue();
            String typeStr=mObject.getString("type");
            if(typeStr.equals("1")){
                String  mShowUid=mObject.getString("add");
                JSONTokener  jsonParserN = new JSONTokener(mShowUid);
                JSONObject mObjectN=(JSONObject)jsonParserN.nextValue();
                msGTitle=mObjectN.getString("title");
                String msGUid=mObjectN.getString("uid");
                msGContent=mObjectN.getString("content");
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                java.util.Date curDate = new Date(System.currentTimeMillis());
                String now = formatter.format(curDate);
                if(JIUTUInfoConfig.globelUserInfo!=null){
                    // The inner try keeps a failed insert from skipping the notification, because
                    // msGContent is already set.
                    try {
                        mLite.insertMsgItem(msGUid,"1",msGContent,now,JIUTUInfoConfig.globelUserInfo.getUid());
                    }catch (Exception e){

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posts only when a type-1 payload supplied non-empty content.
        if(!msGContent.equals("")){
            notify1.setLatestEventInfo(context, msGTitle,msGContent, pendingIntent);
            notify1.number =1;
            notify1.defaults = Notification.DEFAULT_ALL;
            // FLAG_AUTO_CANCEL removes it when tapped; notifying with id 0 each time makes a new
            // message replace the previous one.
            notify1.flags |= Notification.FLAG_AUTO_CANCEL;
            NotificationManager noticedManager=(NotificationManager)context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            noticedManager.notify(0, notify1);
        }
        // After any payload, even one that failed to parse, the main screen is asked to refresh
        // its message state.
        if(context!=null){
            garrenix.com.lineme_map.MainActivity mainActivity=(garrenix.com.lineme_map.MainActivity)context;
            mainActivity.GetMsgCHULI();
        }
    }
    /**
     * Created on the constructing thread's looper; its only job is to re-send an alias when the
     * delayed MSG_SET_ALIAS message arrives.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d(TAG, "Set alias in handler.");
                    JPushInterface.setAliasAndTags(context, (String)msg.obj, null, mAliasCallback);
                    break;
                default:
                    Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };
    /**
     * The alias is sent right away, and a second send is queued for 60 000 ms later whether or not
     * the first succeeds.
     */
    public void SetTagInfo(String alias){
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS,
                alias), 1000 * 60);
        JPushInterface.setAliasAndTags(context, alias, null, mAliasCallback);
    }
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            // 0 means success; 6002 (timeout) queues another attempt in 60 s only when ExampleUtil
            // reports a connection; any other code is just logged as an error.
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    if (ExampleUtil.isConnected(context)) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    } else {
                        Log.i(TAG, "No network");
                    }
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
        }
    };
}
