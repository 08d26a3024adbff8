/*
 * Tests feedback, app sharing and cache clearing through the menu of a signed-in MainActivity.
 * start() signs in against a new AppServer and builds the main screen before each test. Tests
 * reach pages through Screens.menu, which gives the fragment then in content_frame, or they build
 * SuggestActivity directly. Feedback requests finish off the main thread, so tests wait for toasts
 * with SignedIn.waitForToast. Screens.serverDown points the app at a stopped server so that a
 * request fails. The server's suggestions list records, in order, each feedback it received.
 */
package garrenix.com.lineme_map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import garrenix.com.lineme_map.config.JIUTUInfoConfig;
import garrenix.com.lineme_map.control.SuggestActivity;
import garrenix.server.AppServer;

/** Feedback (from the menu page and from Settings), sharing the app and clearing the cache. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	private AppServer server;
	private ActivityController<MainActivity> controller;
	/**
	 * The activity held by controller, kept so tests can start menu pages and read intents it
	 * started.
	 */
	private MainActivity main;

	@Before
	public void start() throws Exception {
		server = SignedIn.start();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	@After
	public void stop() {
		controller.destroy();
		server.stop();
	}

	@Test
	public void feedbackIsSentFromTheMenuPageAndFromSettings() throws Exception {
		View page = Screens.menu(main, R.id.yjfkBtnLayout).getView();
		// A tap with the field empty gives only the prompt toast. The server records nothing,
		// which is why the first text sent below is at index 0.
		SignedIn.tap(page.findViewById(R.id.sureAreaTextView));
		SignedIn.waitForToast("请填写您的宝贵意见");
		((EditText) page.findViewById(R.id.edit_text_info)).setText("定位很准");
		SignedIn.tap(page.findViewById(R.id.sureAreaTextView));
		SignedIn.waitForToast("意见反馈成功");
		// A successful send clears the field.
		assertEquals("", ((EditText) page.findViewById(R.id.edit_text_info)).getText().toString());

		// Clears the first success toast, so the next wait cannot pass on it.
		ShadowToast.reset();
		SignedIn.tap(Screens.menu(main, R.id.settingBtnLayout).getView().findViewById(R.id.yjTextView));
		// The Settings item starts SuggestActivity rather than showing the page in place;
		// started() checks the class.
		SuggestActivity screen = Screens.started(main, SuggestActivity.class);
		((EditText) screen.findViewById(R.id.edit_text_info)).setText("希望更省电");
		SignedIn.tap(screen.findViewById(R.id.sureAreaTextView));
		SignedIn.waitForToast("意见反馈成功");
		assertEquals("定位很准", server.suggestions.get(0)[0]);
		assertEquals("希望更省电", server.suggestions.get(1)[0]);
		// Element 4 of a recorded feedback holds the signed-in user's uid.
		assertEquals(JIUTUInfoConfig.globelUserInfo.getUid(), server.suggestions.get(1)[4]);
	}

	@Test
	public void feedbackSentWithTheNetworkDownSaysItFailedAndKeepsTheText() throws Exception {
		View page = Screens.menu(main, R.id.yjfkBtnLayout).getView();
		((EditText) page.findViewById(R.id.edit_text_info)).setText("定位很准");
		// The server is stopped after the text is entered and before the tap, so only the send
		// fails.
		Screens.serverDown();
		SignedIn.tap(page.findViewById(R.id.sureAreaTextView));
		SignedIn.waitForToast("意见提交失败");
		// The progress dialog is dismissed on failure as well as on success.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("定位很准", ((EditText) page.findViewById(R.id.edit_text_info)).getText().toString());
	}

	@Test
	public void feedbackFromSettingsThatCannotBeSentSaysSo() throws Exception {
		// Built on its own with no intent, not started from Settings.
		SuggestActivity screen = Robolectric.buildActivity(SuggestActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.edit_text_info)).setText("希望更省电");
		Screens.serverDown();
		SignedIn.tap(screen.findViewById(R.id.sureAreaTextView));
		SignedIn.waitForToast("意见提交失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// started offline with no copy of the last login, the app has no user
		JIUTUInfoConfig.globelUserInfo = null;
		// With no user, a second tap must leave no dialog showing and must not throw.
		SignedIn.tap(screen.findViewById(R.id.sureAreaTextView));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void settingsSharesTheAppAndCopiesItsLink() {
		View share = Screens.menu(main, R.id.settingBtnLayout).getView().findViewById(R.id.sjTextView);
		SignedIn.tap(share);
		PopupWindow platforms = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The first platform button starts a chooser and closes the popup.
		platforms.getContentView().findViewById(R.id.line_btn_1).performClick();
		assertFalse(platforms.isShowing());
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The shared text is in the intent the chooser wraps, not in the chooser itself.
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("防丢神器，是一款"));

		SignedIn.tap(share);
		// The eighth button copies the app's link to the clipboard instead of sharing it.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.line_btn_8).performClick();
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://www.wandoujia.com/apps/garrenix.com.lineme_map", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void settingsClearsTheCachedHeads() throws Exception {
		// External storage is marked mounted so that files can be written under its directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A file in the head cache folder, so clearing can be seen to remove it.
		File head = new File(Environment.getExternalStorageDirectory(), "lineme/head/10001_1.jpg");
		head.getParentFile().mkdirs();
		head.createNewFile();
		SignedIn.tap(Screens.menu(main, R.id.settingBtnLayout).getView().findViewById(R.id.hcTextView));
		// A progress toast comes first and the success toast last, so the first is checked with
		// showedToast and the second as the latest.
		assertTrue(ShadowToast.showedToast("清除缓存中..."));
		assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
		assertFalse(head.exists());
	}
}
