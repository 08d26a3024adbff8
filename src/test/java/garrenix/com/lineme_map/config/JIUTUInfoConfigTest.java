/*
 * Saves a UserInfo, with its watches and family, and a per-user remark list as XML on external
 * storage, then reads both back field by field. It also checks that a save which fails leaves the
 * last good copy in place.
 */
package garrenix.com.lineme_map.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import android.os.Environment;

@RunWith(RobolectricTestRunner.class)
public class JIUTUInfoConfigTest {

	@Before
	public void mountSdcard() {
		// Marked mounted so the storage code writes files; each test gets this state set again
		// before it runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void hisXmlKeepsTheUserHisWatchesAndFamily() throws Exception {
		UserInfo user = new UserInfo();
		user.setUid("10002");
		user.setName("Tom");
		user.setHead("t.jpg");
		user.setLat("29.5");
		user.setLng("106.5");
		user.setType("1");
		BaseInfo watch = new BaseInfo();
		watch.setId("868000000000001");
		watch.setUser_id("7");
		watch.setNickName("Lily");
		watch.setPower("5");
		UserInfo member = new UserInfo();
		member.setUid("10003");
		member.setName("Ann");
		user.setWatchInfos(Arrays.asList(watch));
		user.setFamilyInfos(Arrays.asList(member));

		JIUTUInfoConfig.CreateFold();
		// Nothing has been saved yet, so reading back gives null, not an empty user.
		assertNull(JIUTUInfoConfig.GetXml());
		JIUTUInfoConfig.InitAdd(user);
		UserInfo back = JIUTUInfoConfig.GetXml();

		assertEquals("10002", back.getUid());
		assertEquals("Tom", back.getName());
		assertEquals("1", back.getType());
		assertEquals("106.5", back.getLng());
		assertEquals("868000000000001", back.getWatchInfos().get(0).getId());
		assertEquals("Lily", back.getWatchInfos().get(0).getNickName());
		assertEquals("5", back.getWatchInfos().get(0).getPower());
		assertEquals("10003", back.getFamilyInfos().get(0).getUid());

		// a user with no type is kept; a save that fails keeps the last copy
		user.setType(null);
		JIUTUInfoConfig.InitAdd(user);
		// A null type is saved and read back as an empty string.
		assertEquals("", JIUTUInfoConfig.GetXml().getType());
		JIUTUInfoConfig.InitAdd(new UserInfo());
		assertEquals("10002", JIUTUInfoConfig.GetXml().getUid());
	}

	@Test
	public void remarkNamesAreKeptPerUser() throws Exception {
		NickNameInfo remark = new NickNameInfo();
		remark.setUid("868000000000001");
		remark.setNickName("小明");
		List<NickNameInfo> remarks = new ArrayList<NickNameInfo>();
		remarks.add(remark);

		// Remarks are stored under the given user id, so each user has a separate list.
		JIUTUInfoConfig.InitAddNickName(remarks, "10002");

		assertEquals("小明", JIUTUInfoConfig.GetNickNameXml("10002").get(0).getNickName());
		// Another user id has no saved remarks and gets null.
		assertNull(JIUTUInfoConfig.GetNickNameXml("10003"));

		// a save that fails (an entry with no uid or name) keeps the last remarks
		remarks.add(new NickNameInfo());
		JIUTUInfoConfig.InitAddNickName(remarks, "10002");
		assertEquals("小明", JIUTUInfoConfig.GetNickNameXml("10002").get(0).getNickName());
	}
}
