/*
 * Connects SocketConnect to a local AppServer's socket port, signed in with the account saved in
 * SQLite. A whitelist frame written before the connection is made must be sent once the connection
 * is up. The test checks the login and whitelist replies in order, that the server stored the
 * whitelist with its empty slots dropped, and that the callback receives "stop" once the server
 * closes.
 */
package garrenix.com.lineme_map.config;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import garrenix.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class SocketConnectTest {

	private static final String IMEI = "860000000000001";

	@Test
	public void whitelistWrittenBeforeConnectingIsReadBackAndServerCloseGivesStop() throws Exception {
		AppServer server = new AppServer(0, 0);
		// The HTTP calls and the socket both go to the same local server.
		JIUTUHttp.SERVICE_URL = "http://127.0.0.1:" + server.getHttpPort() + "/";
		JIUTUInfoConfig.ipString = "127.0.0.1";
		JIUTUInfoConfig.port = server.getSocketPort();
		UserInfo account = JIUTUHttp.RegistXml();
		JIUTUHttp.AddFamilyInfo(account.getUid(), IMEI, "");
		// The account is stored as the saved login, which the connection is expected to use.
		new SQLite(RuntimeEnvironment.getApplication()).insertItem("", account.getUid(), account.getPwd(), "", "", "", "");
		// Called before the thread starts, so the connection has a context.
		JIUTUHttp.SetContext(RuntimeEnvironment.getApplication());

		final BlockingQueue<byte[]> received = new LinkedBlockingQueue<byte[]>();
		SocketConnect socketConnect = new SocketConnect(new SocketCallback() {
			public void receive(byte[] data) {
				received.add(data);
			}
			public void connected() {
			}
			public void disconnect() {
			}
		});
		// The title and number fields each have five comma-separated slots, three of them empty.
		byte[] body = ("{\"version\":0,\"seq\":\"1\",\"imei\":\"" + IMEI + "\",\"number\":\"138,139,,,\",\"title\":\"Mum,Dad,,,\"}").getBytes();
		// A 12-byte header, then the JSON body. Byte 3 carries the command, 6 here, and the
		// replies use the same byte for theirs; byte 11 holds the body length in a single byte.
		byte[] frame = new byte[12 + body.length];
		frame[1] = 1;
		frame[2] = 3;
		frame[3] = 6;
		frame[11] = (byte) body.length;
		System.arraycopy(body, 0, frame, 12, body.length);
		// Written before the connection thread runs, so the frame waits until the connection is
		// up.
		socketConnect.write(frame);
		new Thread(socketConnect).start();

		// The first frame back is the login reply, command 1; its body length is read from byte
		// 11, and status "0" means success.
		byte[] login = received.poll(10, TimeUnit.SECONDS);
		assertEquals(1, login[3]);
		assertEquals("0", new JSONObject(new String(login, 12, login[11])).getString("status"));
		byte[] reply = received.poll(10, TimeUnit.SECONDS);
		assertEquals(6, reply[3]);
		assertEquals("0", new JSONObject(new String(reply, 12, reply[11])).getString("status"));
		PhoneInfo whitelist = JIUTUHttp.GetPhoneXml(IMEI);
		// The server keeps only the filled slots: "Mum,Dad,,," is stored as "Mum,Dad".
		assertEquals("Mum,Dad", whitelist.getTitle());
		assertEquals("138,139", whitelist.getNumber());

		server.stop();
		// Closing the server makes the callback receive the bytes of "stop" as its last frame.
		assertEquals("stop", new String(received.poll(10, TimeUnit.SECONDS)));
	}
}
