package garrenix.com.lineme_map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import garrenix.com.lineme_map.config.JIUTUHttp;
import garrenix.com.lineme_map.config.JIUTUInfoConfig;
import garrenix.com.lineme_map.config.SQLite;
import garrenix.com.lineme_map.config.UserInfo;
import garrenix.com.lineme_map.control.LoginUserActivity;
import garrenix.com.lineme_map.control.LoginUserInfoActivity;
import garrenix.server.AppServer;

/** Getting an account and logging in: on the login screen of the first start, and from Settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	private AppServer server;
	private SQLite saved;

	@Before
	public void start() throws Exception {
		server = new AppServer(0, 0);
		Start.useServer(server);
		saved = new SQLite(RuntimeEnvironment.getApplication());
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void aNewUserGetsAnAccountOnTheLoginScreenOnceTheServerAnswers() throws Exception {
		JIUTUStangBy splash = Robolectric.buildActivity(JIUTUStangBy.class).setup().get();
		LoginUserInfoActivity login = Robolectric.buildActivity(LoginUserInfoActivity.class, JIUTUStangByTest.nextActivity(splash)).setup().get();
		Screens.serverDown();
		SignedIn.tap(login.findViewById(R.id.textViewtwo));
		SignedIn.waitForToast("用户分配失败");
		assertEquals(View.VISIBLE, login.findViewById(R.id.llRoot).getVisibility());

		Start.useServer(server);
		SignedIn.tap(login.findViewById(R.id.textViewtwo));
		Screens.back(splash, login);
		AppServer.Account account = server.accounts.values().iterator().next();
		assertEquals(account.uid, saved.ReadData().get(0));
		assertEquals(account.pwd, saved.ReadData().get(2));
		assertEquals("欢迎使用，账号:" + account.uid + ",密码:" + account.pwd, saved.ReadDataMsg(account.uid).get(0).getContent());
		String shown = "";
		for (Notification notice : shadowOf((NotificationManager) login.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			shown += notice.extras.getCharSequence(Notification.EXTRA_TEXT);
		}
		assertTrue(shown, shown.contains("账号是:" + account.uid) && !shown.contains(account.pwd));
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aUserLogsInWithUidAndPasswordAndARefusedLoginSaysSo() throws Exception {
		UserInfo account = JIUTUHttp.RegistXml();
		JIUTUStangBy splash = Robolectric.buildActivity(JIUTUStangBy.class).setup().get();
		LoginUserInfoActivity login = Robolectric.buildActivity(LoginUserInfoActivity.class, JIUTUStangByTest.nextActivity(splash)).setup().get();
		assertFalse(login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		((EditText) login.findViewById(R.id.edit_text_info)).setText(account.getUid());
		((EditText) login.findViewById(R.id.edit_text_areainfo)).setText("000000");
		SignedIn.tap(login.findViewById(R.id.sureAreaTextView));
		SignedIn.waitForToast("登陆失败");
		assertEquals(0, saved.showItems());

		((EditText) login.findViewById(R.id.edit_text_areainfo)).setText(account.getPwd());
		SignedIn.tap(login.findViewById(R.id.sureAreaTextView));
		Screens.back(splash, login);
		List<String> row = saved.ReadData();
		assertEquals(account.getUid(), row.get(0));
		assertEquals(account.getPwd(), row.get(2));
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsSwitchesToAnotherAccount() throws Exception {
		server.stop();
		server = SignedIn.start();
		UserInfo other = JIUTUHttp.RegistXml();
		server.accounts.get(other.getUid()).name = "Ann";
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		Fragment_setting settings = (Fragment_setting) Screens.menu(main, R.id.settingBtnLayout);
		SignedIn.tap(settings.getView().findViewById(R.id.outTextView));
		LoginUserActivity login = Screens.started(main, LoginUserActivity.class);
		assertFalse(login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		((EditText) login.findViewById(R.id.edit_text_info)).setText(other.getUid());
		((EditText) login.findViewById(R.id.edit_text_areainfo)).setText(other.getPwd());
		SignedIn.tap(login.findViewById(R.id.sureAreaTextView));
		SignedIn.waitForToast("信息加载中");
		Screens.back(main, login);

		assertEquals(other.getUid(), ((TextView) settings.getView().findViewById(R.id.uidTextView)).getText().toString());
		assertEquals("Ann", ((TextView) main.findViewById(R.id.nickNameTextViewSelf)).getText().toString());
		assertNull(JIUTUInfoConfig.baseInfo);
		assertEquals(other.getUid(), saved.ReadData().get(0));
		controller.destroy();
	}
}
