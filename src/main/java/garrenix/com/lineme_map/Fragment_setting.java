/*
 * Builds the settings screen: onCreateView inflates the layout, binds the profile header and
 * thirteen tappable rows, and gives each row a touch listener carrying an integer code that picks
 * its action when the finger lifts. Most rows open another activity, and six of them first require
 * JIUTUInfoConfig.baseInfo to be set, showing a toast instead when it is null. The header image
 * and the rows with codes 1 and 7 start activities for a result, and onActivityResult then
 * refreshes the header from the shared JIUTUInfoConfig.globelUserInfo and the host MainActivity's
 * side panel. The share row opens a popup whose buttons pass a chosen platform to OnekeyShare, and
 * getCacheAdapter asks for package sizes through a reflected PackageManager call.
 */
package garrenix.com.lineme_map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.lang.reflect.Method;

import garrenix.com.lineme_map.config.AsyncBitmapLoaderManager;
import garrenix.com.lineme_map.config.DataCleanManager;
import garrenix.com.lineme_map.config.JIUTUInfoConfig;
import garrenix.com.lineme_map.config.SelectPicPopupWindow;
import garrenix.com.lineme_map.config.UserInfo;
import garrenix.com.lineme_map.control.AccoueActivity;
import garrenix.com.lineme_map.control.AddCheckMain;
import garrenix.com.lineme_map.control.AddFamilyMainActivity;
import garrenix.com.lineme_map.control.AddSoSMainActivity;
import garrenix.com.lineme_map.control.AddSoSMsgActivity;
import garrenix.com.lineme_map.control.AddStopMain;
import garrenix.com.lineme_map.control.AddTimeMain;
import garrenix.com.lineme_map.control.LoginUserActivity;
import garrenix.com.lineme_map.control.OfflineMapActivity;
import garrenix.com.lineme_map.control.SuggestActivity;
import garrenix.com.lineme_map.control.TestWatchActivity;

/**
 * The view fields stay null until onCreateView binds them, and InitHead relies on that by checking
 * imageView before touching any of them.
 */
public class Fragment_setting extends Fragment {

    /**
     * Created in showPopShare and dismissed at the start of itemsOnClick, so the popup listener
     * needs showPopShare to have run first.
     */
    SelectPicPopupWindow menuWindow;

    private ImageView imageView;
    private TextView nickNameTextView;

    private TextView uidTextView;

    /**
     * Field suffixes and action codes differ from code 8 on: sosTextView gets code 8,
     * ItemTextView_8 gets 9, and ItemTextView_10 through ItemTextView_13 get their own numbers.
     */
    private TextView ItemTextView_1;
    private TextView ItemTextView_2;
    private TextView ItemTextView_3;
    private TextView ItemTextView_4;
    private TextView ItemTextView_5;
    private TextView ItemTextView_6;
    private TextView ItemTextView_7;
    private TextView ItemTextView_8;
    private TextView ItemTextView_10;
    private TextView ItemTextView_11;
    private TextView ItemTextView_12;
    private TextView ItemTextView_13;
    private TextView sosTextView;



    private RelativeLayout headLine;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_setting, container,
                false);

        imageView = (ImageView) view.findViewById(R.id.headImageView);
        nickNameTextView = (TextView)view.findViewById(R.id.nickNameTextView);
        uidTextView = (TextView)view.findViewById(R.id.uidTextView);

        ItemTextView_1 = (TextView)view.findViewById(R.id.glTextView);
        ItemTextView_2 = (TextView)view.findViewById(R.id.fhTextView);
        ItemTextView_3 = (TextView)view.findViewById(R.id.pwdTextView);
        ItemTextView_4 = (TextView)view.findViewById(R.id.hcTextView);
        ItemTextView_5 = (TextView)view.findViewById(R.id.yjTextView);
        ItemTextView_6 = (TextView)view.findViewById(R.id.sjTextView);

        ItemTextView_7 = (TextView)view.findViewById(R.id.outTextView);

        sosTextView = (TextView)view.findViewById(R.id.sosTextView);
        ItemTextView_8 = (TextView)view.findViewById(R.id.sosMsgTextView);
        ItemTextView_10 = (TextView)view.findViewById(R.id.sosMsgTextView2);
        ItemTextView_11 = (TextView)view.findViewById(R.id.shouhuanTextView);
        ItemTextView_12 = (TextView)view.findViewById(R.id.gudingTextView);
        ItemTextView_13 = (TextView)view.findViewById(R.id.jianceTextView);
        // Each listener keeps only its integer code, and TextOnClickLister.onTouch maps that code
        // to the row's action, so a row's behaviour changes with the number passed here, not with
        // which field it is bound to.
        ItemTextView_1.setOnTouchListener(new TextOnClickLister(1));
        ItemTextView_2.setOnTouchListener(new TextOnClickLister(2));
        ItemTextView_3.setOnTouchListener(new TextOnClickLister(3));
        ItemTextView_4.setOnTouchListener(new TextOnClickLister(4));
        ItemTextView_5.setOnTouchListener(new TextOnClickLister(5));
        ItemTextView_6.setOnTouchListener(new TextOnClickLister(6));
        ItemTextView_7.setOnTouchListener(new TextOnClickLister(7));
        sosTextView.setOnTouchListener(new TextOnClickLister(8));
        ItemTextView_8.setOnTouchListener(new TextOnClickLister(9));
        ItemTextView_10.setOnTouchListener(new TextOnClickLister(10));
        ItemTextView_11.setOnTouchListener(new TextOnClickLister(11));
        ItemTextView_12.setOnTouchListener(new TextOnClickLister(12));
        ItemTextView_13.setOnTouchListener(new TextOnClickLister(13));


        // Tapping the head image does the same as the row with code 1: it opens AccoueActivity
        // with request code 0 and returns through onActivityResult.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Fragment_setting.this.getActivity(), AccoueActivity.class);
                startActivityForResult(intent,0);
            }
        });

        // Filling the header here, after the views are bound, makes it show at once; later
        // refreshes come from onActivityResult.
        InitHead();
        return view;
    }

    @Override
    public void onActivityResult(int req, int res, Intent data) {
        // Only the result code is checked and the request code is ignored, so any returning
        // activity whose "result" extra is 1001 or 1110 triggers a refresh. Examples are
        // AccoueActivity (request 0) and LoginUserActivity (request 1110).
        switch (res) {
            case Activity.RESULT_OK:
                // Leading and trailing spaces are trimmed, and the value is parsed as base 10. A
                // "result" of "1001" (the profile) or "1110" (a login) refreshes the header.
                switch (Integer
                        .parseInt(data.getExtras().getString("result").trim(), 10)) {
                    case 1001:
                    case 1110:
                        this.InitHead();
                        // getActivity() returns null once the fragment is detached, so the side
                        // panel is updated only while attached, and the cast requires the host to
                        // be MainActivity.
                        if(getActivity()!=null)
                        {
                            ((MainActivity) getActivity()).SetInfoSide();
                        }

                        break;

                    default:
                        break;
                }
            default:
                break;
        }
        // The superclass is called after the switch, whatever the result code was.
        super.onActivityResult(req, res, data);
    }

    //显示一个通知。。。  content表示提示字符串
    @SuppressLint("ShowToast")
    private void showToast(String content) {
        Toast.makeText(this.getActivity(), content, Toast.LENGTH_LONG).show();
    }


    /**
     * A binder stub whose onGetStatsCompleted receives the sizes requested by getCacheAdapter.
     * Each call to getCacheAdapter creates a new instance.
     */
    public class PkgSizeObserver extends IPackageStatsObserver.Stub {

        /***
         * 回调函数，
         *
         * @param pStats
         *            ，返回数据封装在PackageStats对象中
         * @param succeeded
         *            代表回调成功
         */
        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
                throws RemoteException {
            // The three byte counts are added together. For example, a cache of 2,000, data of
            // 10,000 and code of 50,000 give a totalSize of 62,000.
            synchronized (Integer.class) {
                long cachesize = pStats.cacheSize; // 缓存大小
                long datasize = pStats.dataSize;
                long codesize = pStats.codeSize;
                long totalSize = cachesize + datasize + codesize;
                formateFileSize(cachesize);
            }

        }
    };

    /**
     * 获取缓存
     */
    public void getCacheAdapter() {
        // Calling this while detached fails, because getActivity() would return null here.
        PackageManager pm = getActivity().getPackageManager();
        try {
            // getDeclaredMethod searches only the runtime class of pm, not its superclasses, and
            // the parameter types must match exactly: a String package name and an
            // IPackageStatsObserver.
            Method mGetPackageSizeInfo = pm.getClass().getDeclaredMethod(
                    "getPackageSizeInfo",
                    new Class[]{String.class, IPackageStatsObserver.class});
            // The sizes are not returned by this call; they arrive later in
            // PkgSizeObserver.onGetStatsCompleted.
            mGetPackageSizeInfo.invoke(pm, new Object[]{getActivity()
                            .getPackageName(), new PkgSizeObserver()});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Formatter.formatFileSize turns a byte count into a short string with a unit, using the
     * activity's locale.
     */
    private String formateFileSize(long size) {
        String fileSizeString = Formatter.formatFileSize(getActivity(), size);
        return fileSizeString;
    }

    public void InitHead()
    {
        // globelUserInfo is a static shared across the app, so this shows whatever user was last
        // stored there. If it is null, the header is left as it is.
        UserInfo muserInfo = JIUTUInfoConfig.globelUserInfo;
        if(muserInfo != null && imageView != null)
        {
            //更新
            if(muserInfo.getName() != null)
            {
                nickNameTextView.setText(muserInfo.getName());
            }
            nickNameTextView.setText(muserInfo.getName());

            uidTextView.setText(muserInfo.getUid());

            // A null or empty head path leaves the current image untouched, so no default drawable
            // is set in that case.
            if(muserInfo.getHead() != null && !muserInfo.getHead().equals(""))
            {
                // If loadBitmap returns a bitmap, it is shown at once below. If it returns null,
                // the default head drawable is shown, and the callback replaces it with the bitmap
                // it receives when it is invoked.
                Bitmap bitmap = AsyncBitmapLoaderManager.loadBitmap(imageView,muserInfo.getUid(),muserInfo.getHead(),new AsyncBitmapLoaderManager.ImageCallBack() {
                    @Override
                    public void imageLoad(ImageView imageView, Bitmap bitmap) {
                        imageView.setImageBitmap(bitmap);
                    }
                });
                if(bitmap == null) {
                    imageView.setImageResource(R.drawable.head_default_yixin);
                }
                else
                {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }

    }

    private void showPopShare() {

        // itemsOnClick is passed to the popup, and it handles every button in the popup by its
        // view id.
        menuWindow = new SelectPicPopupWindow(getActivity(), itemsOnClick);
        // The popup is anchored to R.id.frame_set_main, looked up in the host activity's layout,
        // and shown at its bottom centre with no offset.
        menuWindow.showAtLocation(getActivity().findViewById(R.id.frame_set_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    //为弹出窗口实现监听类
    private android.view.View.OnClickListener itemsOnClick = new android.view.View.OnClickListener() {

        @SuppressLint({ "InlinedApi", "NewApi" })
        public void onClick(View v) {
            // The popup is dismissed before dispatching, so every button closes it, including
            // unknown ids that fall to the default case.
            menuWindow.dismiss();
            switch (v.getId()) {
                // Every share button calls showShare with silent false, so the share edit dialog
                // is shown for the chosen platform instead of posting directly.
                case R.id.line_btn_1:
                    //微信好友
                    showShare(false, Wechat.NAME, false);
                    break;
                case R.id.line_btn_2:
                    //微信朋友圈
                    showShare(false, WechatMoments.NAME, false);
                    break;
                case R.id.line_btn_3:
                    //QQ
                    showShare(false, QQ.NAME, false);
                    break;
                case R.id.line_btn_4:
                    //短信
                    showShare(false, ShortMessage.NAME, false);
                    break;
                case R.id.line_btn_5:
                    //微博
                    showShare(false, SinaWeibo.NAME, false);
                    break;
                case R.id.line_btn_6:
                    //空间
                    showShare(false, QZone.NAME, false);
                    break;
                case R.id.line_btn_7:
                    //邮件
                    showShare(false, Email.NAME, false);
                    break;
                case R.id.line_btn_8:

                    try {
                        ClipboardManager clip = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        // The copy button puts a plain-text download link on the clipboard with a
                        // null label. Any exception is ignored and no toast confirms the copy.
                        clip.setPrimaryClip(ClipData.newPlainText(null,"http://www.wandoujia.com/apps/garrenix.com.lineme_map"));
                    } catch (Exception e) {
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Never changed in the code shown, so the QQ-login return to the edit page stays off.
     */
    private boolean shareFromQQLogin = false;

    /**
     * Builds a OnekeyShare request with fixed text, comment and site, aimed at one platform when
     * platform is non-null or letting the user pick when it is null.
     */
    private void showShare(boolean silent, String platform, boolean captureView) {
        Context context = getActivity();
        final OnekeyShare oks = new OnekeyShare();
        oks.setNotification(R.drawable.ic_launcher, context.getString(R.string.app_name));
        // title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle(getString(R.string.share));
        oks.setText("防丢神器，是一款针对儿童与家长设计的软硬件结合的产品，通过佩戴在孩子手腕，以及配套手机APP连接，实现与手环轻松关联，准确定位小孩所在位置。通过佩戴手环，家长可及时了解小孩出行情况，并伴有贴心提醒。http://www.wandoujia.com/apps/garrenix.com.lineme_map");
        oks.setComment("防丢神器，再也不用担心孩子失联了");
        oks.setSite(getString(R.string.app_name));
        // 是否直接分享（true则直接分享）
        oks.setSilent(silent);
        // 是否要从QQ登录界面回到EditPage
        oks.setShareFromQQAuthSupport(shareFromQQLogin);
        // 指定平台
        if (platform != null) {
            oks.setPlatform(platform);
        }

        // Dialog mode and disabled SSO make authorization go through the SDK's own dialog rather
        // than a platform client.
        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();
        oks.setInstallUrl("http://203.0.113.10:9501/app/download.php");

        // The execute URL is built from the scheme of the intent that launched the host activity,
        // followed by "://MainActivity".
        Intent intent = getActivity().getIntent();
        String scheme=intent.getScheme();
        oks.setExecuteUrl(scheme+"://MainActivity");

        // 启动分享界面
        oks.show(context);
    }

    private void showShare() {

        // This no-argument overload initialises the SDK before building its request. It sets no
        // platform, so the full share GUI lets the user choose, and it shares a fixed local image
        // path and fixed URLs.
        ShareSDK.initSDK(getActivity());

        OnekeyShare oks =new OnekeyShare();

        oks.disableSSOWhenAuthorize();

        oks.setNotification(R.drawable.ic_launcher,  getString(R.string.app_name));

        // title标题，微信、QQ和QQ空间等平台使用

        oks.setTitle( getString(R.string.share));

        // titleUrl QQ和QQ空间跳转链接

        oks.setTitleUrl("http://sharesdk.cn");

// text是分享文本，所有平台都需要这个字段

        oks.setText("我是分享文本");

// imagePath是图片的本地路径，Linked-In以外的平台都支持此参数
        oks.setImagePath("/sdcard/xiaoma.jpg");//确保SDcard下面存在此张图片


// url仅在微信（包括好友和朋友圈）中使用

        oks.setUrl("http://sharesdk.cn");

// comment是我对这条分享的评论，仅在人人网和QQ空间使用

        oks.setComment("我是测试评论文本");

// site是分享此内容的网站名称，仅在QQ空间使用

        oks.setSite( getString(R.string.app_name));

// siteUrl是分享此内容的网站地址，仅在QQ空间使用

        oks.setSiteUrl("http://sharesdk.cn");

// 启动分享GUI

        oks.show(getActivity());
    }

    class TextOnClickLister implements View.OnTouchListener
    {
        /**
         * Action code set once in the constructor; the values used are 1 to 13, assigned in
         * onCreateView.
         */
        int type = 0;
        public TextOnClickLister(int t)
        {
            type = t;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The background alpha gives press feedback: it drops to 100 on DOWN and returns to
            // 255 on UP, CANCEL and OUTSIDE, so the row dims only while it is held.
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    // 操作手指压下屏幕
                    view.getBackground().setAlpha(100);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 操作手指在屏幕移动
                    break;
                case MotionEvent.ACTION_UP:
                    // 操作手指离开屏幕
                    view.getBackground().setAlpha(255);
                    // The action runs on each ACTION_UP the view receives, with no check that the
                    // finger is still over the row, and the code chooses exactly one branch. A
                    // code that matches none only restores the alpha.
                    if(type == 5) {
                        Intent intent = new Intent(Fragment_setting.this.getActivity(), SuggestActivity.class);
                        startActivity(intent);
                    } else if(type == 6)
                    {
                        showPopShare();
                    }
                    else if(type == 7)
                    {
                        Intent intent = new Intent(Fragment_setting.this.getActivity(), LoginUserActivity.class);
                        intent.putExtra("from", "1110");
                        // The request code 1110 and the "from" extra match the 1110 result handled
                        // in onActivityResult, which refreshes the header after a login.
                        startActivityForResult(intent, 1110);
                    }
                    else if(type == 1)
                    {
                        Intent intent = new Intent(Fragment_setting.this.getActivity(), AccoueActivity.class);
                        startActivityForResult(intent, 0);
                    }
                    else if(type == 2)
                    {
                        // Codes 2, 8, 9, 11, 12 and 13 share this guard: a null
                        // JIUTUInfoConfig.baseInfo blocks the screen and shows the toast instead.
                        if(JIUTUInfoConfig.baseInfo == null)
                        {
                            showToast("请先添加手表");
                        }
                        else {
                            Intent intent = new Intent(Fragment_setting.this.getActivity(), AddFamilyMainActivity.class);
                            startActivity(intent);
                        }
                    }
                    else if(type == 3)
                    {
                        Intent intent  = new Intent(Fragment_setting.this.getActivity(), OfflineMapActivity.class);
                        startActivity(intent);
                    }
                    else if(type == 4)
                    {
                        // Cleaning runs synchronously on the touch thread between the two toasts,
                        // so both queue and the success toast appears after the first one, even
                        // though nothing checks whether cleaning succeeded.
                        showToast("清除缓存中...");
                        DataCleanManager.cleanSharedPreference(Fragment_setting.this.getActivity());
                        // Only SharedPreferences and the lineme/head folder under external storage
                        // are cleared. Head bitmaps already in memory are not affected by this
                        // call.
                        DataCleanManager.cleanCustomCache(Environment.getExternalStorageDirectory().getPath()+"/lineme/head/");
                        showToast("清除缓存成功");
                    }
                    else if(type == 8)
                    {
                        if(JIUTUInfoConfig.baseInfo == null)
                        {
                            showToast("请先添加手表");
                        }
                        else {
                            Intent intent  = new Intent(Fragment_setting.this.getActivity(), AddSoSMainActivity.class);
                            startActivity(intent);
                        }
                    }
                    else if(type == 9)
                    {
                        if(JIUTUInfoConfig.baseInfo == null)
                        {
                            showToast("请先添加手表");
                        }
                        else {
                            Intent intent = new Intent(Fragment_setting.this.getActivity(), AddSoSMsgActivity.class);
                            startActivity(intent);
                        }
                    }
                    else if(type==10)
                    {
                        Intent intent = new Intent(Fragment_setting.this.getActivity(), TestWatchActivity.class);
                        startActivity(intent);
                    }
                    else if(type == 11)
                    {
                        if(JIUTUInfoConfig.baseInfo == null)
                        {
                            showToast("请先添加手表");
                        }
                        else {
                            Intent intent = new Intent(Fragment_setting.this.getActivity(), AddTimeMain.class);
                            startActivity(intent);
                        }
                    }
                    else if(type == 12)
                    {
                        if(JIUTUInfoConfig.baseInfo == null)
                        {
                            showToast("请先添加手表");
                        }
                        else {
                            Intent intent = new Intent(Fragment_setting.this.getActivity(), AddStopMain.class);
                            startActivity(intent);
                        }
                    }
                    else if(type == 13)
                    {
                        if(JIUTUInfoConfig.baseInfo == null)
                        {
                            showToast("请先添加手表");
                        }
                        else {
                            Intent intent = new Intent(Fragment_setting.this.getActivity(), AddCheckMain.class);
                            startActivity(intent);
                        }
                    }


                    break;
                case MotionEvent.ACTION_CANCEL:
                    // 离开控件
                    view.getBackground().setAlpha(255);
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    view.getBackground().setAlpha(255);
                    break;
            }
            // Returning true consumes every event, so the row receives the rest of the gesture
            // through UP, and no click listener on these views would fire.
            return true;
        }
    }


}
