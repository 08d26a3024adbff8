package garrenix.com.lineme_map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import garrenix.com.line_map.push.JIUTUPUSH;
import garrenix.com.lineme_map.config.JIUTUHttp;
import garrenix.com.lineme_map.config.JIUTUInfoConfig;
import garrenix.com.lineme_map.control.AddFamilyActivity;
import garrenix.com.lineme_map.control.AddImeiActivity;

/**
 * The main screen: the side menu (LeftSlidingMenuFragment) slides in over the content fragment,
 * the home screen at first. A swipe from the screen's left edge opens the menu; a new content and
 * the back key close it.
 */
public class MainActivity extends FragmentActivity {
	private Fragment mContent;
	private LeftSlidingMenuFragment mMenu;
	private View menuFrame;
	private JIUTUPUSH mPush;
	/**
	 * -1 means no swipe from the edge is being followed.
	 */
	private float mEdgeDownX = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SocketConnect reads the saved account through JIUTUHttp's context.
		JIUTUHttp.SetContext(getApplicationContext());
		setContentView(R.layout.main);
		menuFrame = findViewById(R.id.menu_frame);
		mMenu = new LeftSlidingMenuFragment();
		// The menu is added once here; switchContent only replaces the content frame.
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, mMenu).commit();
		switchContent(new JIUTU_Fragment_main(), 1);
		mPush = new JIUTUPUSH();
		mPush.init(this);
		// Only set when a user is logged in; SetInfoSide sets it again later.
		SetPushTag();
	}

	private void SetPushTag() {
		if (JIUTUInfoConfig.globelUserInfo != null) {
			mPush.SetTagInfo(JIUTUInfoConfig.globelUserInfo.getUid());
		}
	}

	/** tag is 1 for the two map pages; the menu opens from the screen's edge on every page. */
	public void switchContent(Fragment fragment, int tag) {
		// changeContent and GetMsgCHULI dispatch on this field.
		mContent = fragment;
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		if (fragment instanceof Fragment_map) {
			// Set before the map exists, the track loads once the map has loaded.
			((Fragment_map) fragment).ChangeThisContent(JIUTUInfoConfig.baseInfo.getId());
		}
		// Choosing a new content closes the menu.
		menuFrame.setVisibility(View.GONE);
	}

	/** Reloads the content for the watch just chosen in the menu. */
	public void changeContent() {
		if (mContent instanceof JIUTU_Fragment_main) {
			((JIUTU_Fragment_main) mContent).InitDataInfo();
		} else if (mContent instanceof Fragment_map) {
			((Fragment_map) mContent).ChangeThisContent(JIUTUInfoConfig.baseInfo.getId());
		} else if (mContent instanceof Fragment_Area) {
			((Fragment_Area) mContent).InitDataInfo();
		} else if (mContent instanceof Fragment_friend) {
			((Fragment_friend) mContent).SetDataFrom();
		} else {
			// Settings and feedback keep no user of their own: the home page reloads the user and the watches.
			mMenu.getView().findViewById(R.id.homeBtnLayout).performClick();
		}
	}

	public void SetInfoSide() {
		mMenu.SetShowInfo();
		SetPushTag();
	}

	/** The menu's "+": the user chooses the add screen, a watch's or a family member's. */
	public void AddFriend() {
		new AlertDialog.Builder(this).setItems(new String[] { "新增手表", "新增家人" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both choices use request code 1010.
				startActivityForResult(new Intent(MainActivity.this, which == 0 ? AddImeiActivity.class : AddFamilyActivity.class), 1010);
			}
		}).show();
	}

	/** Both add screens answer "1010" when the user leaves them: the content reloads the watches. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A screen closed without result data changes nothing.
		if (requestCode == 1010 && data != null && "1010".equals(data.getStringExtra("result"))) {
			changeContent();
		}
	}

	/** A push message was stored: the home screen shows the unread icon. */
	public void GetMsgCHULI() {
		if (mContent instanceof JIUTU_Fragment_main) {
			((JIUTU_Fragment_main) mContent).InitMsgView();
		}
	}

	public void onOpenSild() {
		menuFrame.setVisibility(View.VISIBLE);
		menuFrame.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 20 dp: at density 2 this is 40 px. The touch must start within it of the left edge and
		// then travel more than it to the right.
		float edge = 20 * getResources().getDisplayMetrics().density;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// A down away from the edge, or with the menu already open, stops following.
			mEdgeDownX = (ev.getX() < edge && menuFrame.getVisibility() != View.VISIBLE) ? ev.getX() : -1;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && mEdgeDownX >= 0 && ev.getX() - mEdgeDownX > edge) {
			// The swipe from the edge is the menu's: the content under it is told to let go.
			mEdgeDownX = -1;
			// The same event goes on once more as CANCEL so the children drop their gesture before
			// the menu opens.
			ev.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(ev);
			onOpenSild();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
		// Back closes the menu first; only the next press leaves.
		if (menuFrame.getVisibility() == View.VISIBLE) {
			menuFrame.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Push is shut down before the activity goes.
		mPush.onDestroy();
		super.onDestroy();
	}
}
