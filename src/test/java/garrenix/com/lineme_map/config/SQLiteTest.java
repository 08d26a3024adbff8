/*
 * Uses the app's SQLite helper on a Robolectric database for two tables. One holds a single saved
 * account; the other holds messages kept per user, which can be counted as unread, marked read,
 * retitled and deleted.
 */
package garrenix.com.lineme_map.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SQLiteTest {

	@Test
	public void savedAccountIsReadBackAsUidNamePwdHead() {
		SQLite lite = new SQLite(RuntimeEnvironment.getApplication());
		// A fresh database has no account rows, and ReadData gives an empty list, not null.
		assertEquals(0, lite.showItems());
		assertTrue(lite.ReadData().isEmpty());
		lite.insertItem("", "10001", "pw1", "h.jpg", "", "", "");
		// Deletes the first account, so after the second insert exactly one row remains.
		lite.DeleteItem();
		lite.insertItem("Tom", "10002", "pw2", "t.jpg", "", "", "");
		assertEquals(1, lite.showItems());
		// ReadData's order is uid, name, password, head, which differs from insertItem's order of
		// name then uid.
		List<String> data = lite.ReadData();
		assertEquals("10002", data.get(0));
		assertEquals("Tom", data.get(1));
		assertEquals("pw2", data.get(2));
		assertEquals("t.jpg", data.get(3));
	}

	@Test
	public void messagesAreCountedMarkedReadAndDeletedPerUser() {
		SQLite lite = new SQLite(RuntimeEnvironment.getApplication());
		lite.insertMsgItem("防丢神器", "10", "welcome", "2014-05-01 10:00:00", "10002");
		lite.insertMsgItem("20001", "1", "invite", "2014-05-02 10:00:00", "10002");
		lite.insertMsgItem("x", "2", "other user", "2014-05-02 10:00:00", "10003");
		// Two of the three messages belong to user 10002, and both start unread.
		assertEquals(2, lite.showMsgReadItems("10002"));

		lite.UpdateDataMsgRead("10002");
		// Marking read touches only the given user's messages; user 10003 still has its one unread
		// message.
		assertEquals(0, lite.showMsgReadItems("10002"));
		assertEquals(1, lite.showMsgReadItems("10003"));

		List<MsgInfo> msgs = lite.ReadDataMsg("10002");
		assertEquals(2, msgs.size());
		// The message with the later timestamp comes first in the list.
		assertEquals("invite", msgs.get(0).getContent());
		// Renames, for user 10002, the message whose title is "20001".
		lite.UpdateDataMsg("20001", "1@20001", "10002");
		assertEquals("1@20001", lite.ReadDataMsg("10002").get(0).getTitle());

		lite.DeleteItemMsg(msgs.get(0).getId());
		lite.DeleteItemMsg(msgs.get(1).getId());
		// Once the user has no messages left, ReadDataMsg returns null rather than an empty list.
		assertNull(lite.ReadDataMsg("10002"));
	}
}
