/*
 * Calls JIUTUHttp's static request methods against a local AppServer, which is started fresh for
 * each test with SERVICE_URL pointed at it. The tests cover registration and login, and the
 * family, watch and user type that a login returns. They also cover the null and default results
 * given when the server refuses or is gone.
 */
package garrenix.com.lineme_map.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garrenix.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class JIUTUHttpTest {

	private AppServer server;

	@Before
	public void startServer() throws Exception {
		// The ports in use are read back from the server, not fixed in the test.
		server = new AppServer(0, 0);
		// SERVICE_URL is static, so every JIUTUHttp call in the test goes to this server until it
		// is set again.
		JIUTUHttp.SERVICE_URL = "http://127.0.0.1:" + server.getHttpPort() + "/";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void registeredAccountLogsInOnlyWithItsPassword() throws Exception {
		UserInfo account = JIUTUHttp.RegistXml();
		assertEquals(account.getUid(), JIUTUHttp.LoginXml(account.getUid(), account.getPwd()).getUid());
		// Appending a "0" makes the password wrong, and a refused login gives null, not an
		// exception.
		assertNull(JIUTUHttp.LoginXml(account.getUid(), account.getPwd() + "0"));
	}

	@Test
	public void loginGivesTheGroupsFamilyAndWatchesAndTheUsersType() throws Exception {
		UserInfo admin = JIUTUHttp.RegistXml();
		UserInfo member = JIUTUHttp.RegistXml();
		// The first AddFamilyInfo adds a watch by its IMEI; the second adds the member account
		// with an empty number.
		JIUTUHttp.AddFamilyInfo(admin.getUid(), "860000000000001", "13800000000");
		JIUTUHttp.AddFamilyInfo(admin.getUid(), member.getUid(), "");
		// Element 0 of AgreeFamily's result is the status, and "0" means the join was accepted.
		assertEquals("0", JIUTUHttp.AgreeFamily(member.getUid(), admin.getUid()).get(0));
		server.reportPosition("860000000000001", "29.59", "106.53", "5");

		UserInfo user = JIUTUHttp.LoginXml(member.getUid(), member.getPwd());
		// A member logs in as type "2"; the admin, in the last check, is type "1".
		assertEquals("2", user.getType());
		assertEquals(1, user.getFamilyInfos().size());
		assertEquals(admin.getUid(), user.getFamilyInfos().get(0).getUid());
		BaseInfo watch = user.getWatchInfos().get(0);
		assertEquals("860000000000001", watch.getId());
		assertEquals("29.59", watch.getLatitude());
		// 19 characters fits a "yyyy-MM-dd HH:mm:ss" timestamp, which reportPosition gives the
		// watch.
		assertEquals(19, watch.getDate_create().length());
		// The admin's login with an empty password still returns a user here.
		assertEquals("1", JIUTUHttp.LoginXml(admin.getUid(), "").getType());
	}

	@Test
	public void failuresGiveNullAndTheVersionItsDefault() throws Exception {
		// the server answers "-1" for a watch it doesn't know
		assertNull(JIUTUHttp.GetPhoneXml("000"));
		// With the server gone, login gives null and getVersion falls back to a default that does
		// not force an update.
		server.stop();
		assertNull(JIUTUHttp.LoginXml("10001", "123456"));
		assertFalse(JIUTUHttp.getVersion().isForceTo());
	}
}
