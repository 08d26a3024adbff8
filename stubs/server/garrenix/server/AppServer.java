package garrenix.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the app's server: the HTTP endpoints under page/getData/ that
 * garrenix.com.lineme_map.config.JIUTUHttp posts to, the uploaded head pictures under upload/,
 * and the watch command socket config.SocketConnect talks to (frames of a 12-byte header, bytes 10
 * and 11 the body length, high byte first, and a JSON body). Its state is kept in memory. A watch
 * is a device and is not rebuilt: reportPosition stands for a watch sending its position.
 */
public class AppServer implements HttpHandler {

	/** An account; admin is the uid of the group it is in, its own uid when it leads its group. */
	public static class Account {
		public String uid, pwd, name = "", head = "", admin, date;
	}

	/** A watch in the group of owner, with what the app sets on it and the positions it sent. */
	public static class Watch {
		public String imei, owner, mobile, name, icon = "", power = "", date;
		public String sosTitle = "", sosNumber = "", sosContent = "", whiteTitle = "", whiteNumber = "";
		public String upload = "", stop = "", check = "";
		/** the test commands (3/1, 3/3, 3/5, 3/7) the app asked of it, oldest first */
		public final List<Integer> asked = new ArrayList<Integer>();
		/** lat, lng, date ("yyyy-MM-dd HH:mm:ss") of each position, oldest first */
		public final List<String[]> points = new ArrayList<String[]>();
	}

	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	public final Map<String, Watch> watches = new LinkedHashMap<String, Watch>();
	/** aid to imei, name, lat, lng, radius */
	public final Map<String, String[]> areas = new LinkedHashMap<String, String[]>();
	/** invited uid, inviting uid */
	public final List<String[]> invitations = new ArrayList<String[]>();
	/** content, communication, operators, area, uid */
	public final List<String[]> suggestions = new ArrayList<String[]>();
	public final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	/** where each uid last shook: lat, lng */
	private final Map<String, double[]> searches = new HashMap<String, double[]>();
	/** the app version the server offers, and whether it must be installed */
	public int version = 1;
	public boolean force;

	private final HttpServer http;
	private final ServerSocket socket;
	private final List<Socket> sessions = new ArrayList<Socket>();
	private int nextId = 10000;
	private final Random random = new Random();

	/** Serves HTTP on httpPort and the watch socket on socketPort (0: a free port each). */
	public AppServer(int httpPort, int socketPort) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/", this);
		http.start();
		socket = new ServerSocket(socketPort, 50, InetAddress.getByName("127.0.0.1"));
		new Thread(new Runnable() {
			public void run() {
				accept();
			}
		}).start();
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	public int getSocketPort() {
		return socket.getLocalPort();
	}

	public void stop() {
		http.stop(0);
		try {
			socket.close();
			synchronized (sessions) {
				for (Socket session : sessions) {
					session.close();
				}
			}
		} catch (IOException e) {
		}
	}

	/** The watch imei reports where it is and its battery level ("0" to "6"). */
	public synchronized void reportPosition(String imei, String lat, String lng, String power) {
		Watch w = watches.get(imei);
		w.points.add(new String[] { lat, lng, now() });
		w.power = power;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = read(exchange.getRequestBody());
		byte[] reply = null;
		try {
			synchronized (this) {
				if (path.startsWith("/upload/")) {
					reply = pictures.get(path.substring(8));
				} else if (path.startsWith("/page/getData/")) {
					String type = exchange.getRequestHeaders().getFirst("Content-Type");
					Map<String, String> form = type != null && type.startsWith("multipart/form-data")
							? multipart(body, type.substring(type.indexOf("boundary=") + 9)) : form(new String(body, "UTF-8"));
					String answer = answer(path.substring(14), form);
					reply = answer == null ? null : answer.getBytes("UTF-8");
				}
			}
		} catch (Exception e) {
		}
		exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length);
		if (reply != null) {
			exchange.getResponseBody().write(reply);
		}
		exchange.close();
	}

	/** The reply to one endpoint: JSON, "-1" for a request it can't serve, null for no such endpoint. */
	private String answer(String api, Map<String, String> p) throws Exception {
		Account user = accounts.get(p.get("uid"));
		Watch watch = watches.get(p.get("imei"));
		if (api.equals("jt_version_api.php")) {
			return new JSONObject().put("code", "0").put("force", force ? "1" : "0").put("version", String.valueOf(version)).toString();
		} else if (api.equals("jt_register_api.php")) {
			Account a = new Account();
			a.uid = String.valueOf(++nextId);
			a.pwd = String.valueOf(100000 + random.nextInt(900000));
			a.admin = a.uid;
			a.date = now();
			accounts.put(a.uid, a);
			return new JSONObject().put("code", "0").put("info", "").put("mobile", "").put("uid", a.uid).put("pwd", a.pwd)
					.put("head", a.head).put("name", a.name).put("type", "1").toString();
		} else if (api.equals("jt_login_api.php") || api.equals("jt_getInfo_api.php")) {
			if (user == null || api.equals("jt_login_api.php") && !user.pwd.equals(p.get("pwd"))) {
				return new JSONObject().put("Code", "1").put("Info", "账号或密码错误").toString();
			}
			return user(user).toString();
		} else if (api.equals("jt_addFamily_api.php")) {
			return addFamily(user, p.get("buid"), p.get("mobile"));
		} else if (api.equals("jt_agreeFamily_api.php")) {
			for (String[] invitation : invitations) {
				if (user != null && invitation[0].equals(user.uid) && invitation[1].equals(p.get("buid"))) {
					invitations.remove(invitation);
					user.admin = accounts.get(invitation[1]).admin;
					return code("0", "已加入家庭");
				}
			}
			return code("1", "没有该邀请");
		} else if (api.equals("jt_delFamily_api.php")) {
			return delFamily(user, p.get("deleteuid"), p.get("type"));
		} else if (api.equals("jt_changePwd_api.php")) {
			if (user == null || !user.pwd.equals(p.get("pwd"))) {
				return code("1", "原密码错误");
			}
			user.pwd = p.get("newpwd");
			return code("0", "密码修改成功");
		} else if (api.equals("jt_setName_api.php")) {
			Watch named = watches.get(p.get("uid"));
			if (user != null) {
				user.name = p.get("name");
			} else if (named != null) {
				named.name = p.get("name");
			} else {
				return "-1";
			}
			return new JSONObject().put("code", "0").put("info", "修改成功").put("name", p.get("name")).toString();
		} else if (api.equals("jt_setIcon_api.php")) {
			Watch pictured = watches.get(p.get("uid"));
			if (p.get("pic") == null || user == null && pictured == null) {
				return "-1";
			}
			String name = p.get("uid") + "_" + (++nextId) + ".jpg";
			pictures.put(name, p.get("pic").getBytes("ISO-8859-1"));
			if (user != null) {
				user.head = name;
			} else {
				pictured.icon = name;
			}
			return new JSONObject().put("Code", "0").put("Pic", name).toString();
		} else if (api.equals("jt_suggest_api.php")) {
			suggestions.add(new String[] { p.get("content"), p.get("communication"), p.get("operators"), p.get("area"), p.get("uid") });
			return code("0", "提交成功");
		} else if (api.equals("jt_yaoyao_api.php")) {
			return yaoYao(p.get("uid"), p.get("lat"), p.get("lng"));
		} else if (api.equals("jt_delArea_api.php")) {
			return areas.remove(p.get("aid")) != null ? code("0", "删除成功") : code("1", "没有该区域");
		} else if (watch == null) {
			return "-1";
		} else if (api.equals("jt_getSos_api.php")) {
			return new JSONObject().put("code", "0").put("title", watch.sosTitle).put("number", watch.sosNumber)
					.put("content", watch.sosContent).toString();
		} else if (api.equals("jt_getPhone_api.php")) {
			return new JSONObject().put("code", "0").put("title", watch.whiteTitle).put("number", watch.whiteNumber).toString();
		} else if (api.equals("jt_getTime_api.php")) {
			return new JSONObject().put("code", "0").put("time", watch.upload).toString();
		} else if (api.equals("jt_getStopTime_api.php")) {
			return new JSONObject().put("code", "0").put("time", watch.stop).toString();
		} else if (api.equals("jt_getCheckTime_api.php")) {
			return new JSONObject().put("code", "0").put("time", watch.check).toString();
		} else if (api.equals("jt_setStopTime_api.php")) {
			watch.stop = p.get("time");
			return code("0", "设置成功");
		} else if (api.equals("jt_setCheckTime_api.php")) {
			watch.check = p.get("time");
			return code("0", "设置成功");
		} else if (api.equals("jt_setArea_api.php")) {
			String aid = String.valueOf(++nextId);
			areas.put(aid, new String[] { watch.imei, p.get("name"), p.get("lat"), p.get("lng"), p.get("radius") });
			return new JSONObject().put("code", "0").put("info", "添加成功").put("aid", aid).toString();
		} else if (api.equals("jt_getArea_api.php")) {
			JSONArray info = new JSONArray();
			for (Map.Entry<String, String[]> area : areas.entrySet()) {
				String[] a = area.getValue();
				if (a[0].equals(watch.imei)) {
					info.put(new JSONObject().put("aid", area.getKey()).put("name", a[1]).put("lat", a[2]).put("lng", a[3]).put("radius", a[4]));
				}
			}
			return new JSONObject().put("code", "0").put("info", info).toString();
		} else if (api.equals("jt_getWatch_api.php")) {
			if (watch.points.isEmpty()) {
				return new JSONObject().put("Code", "1").put("Info", "暂无定位").toString();
			}
			return new JSONObject().put("Code", "0").put("Watch", watch(watch)).toString();
		} else if (api.equals("jt_track_api.php")) {
			JSONArray info = new JSONArray();
			for (String[] point : watch.points) {
				if (point[2].compareTo(p.get("startdate")) >= 0 && point[2].compareTo(p.get("enddate")) <= 0) {
					info.put(new JSONObject().put("id", String.valueOf(info.length() + 1)).put("user_id", watch.imei).put("type", "1")
							.put("longitude", point[1]).put("latitude", point[0]).put("mcc", "").put("mnc", "").put("lac", "")
							.put("ci", "").put("date_create", point[2]));
				}
			}
			return new JSONObject().put("code", info.length() > 0 ? "0" : "1").put("info", info).toString();
		}
		return null;
	}

	private String addFamily(Account user, String buid, String mobile) throws JSONException {
		if (user == null || buid == null || buid.equals("")) {
			return "-1";
		}
		Account invited = accounts.get(buid);
		if (invited != null) {
			if (invited.admin.equals(user.admin)) {
				return code("1", "已在家庭中");
			}
			invitations.add(new String[] { invited.uid, user.uid });
			return code("0", "邀请已发送");
		}
		if (watches.containsKey(buid)) {
			return code("1", "该手表已被绑定");
		}
		Watch w = new Watch();
		w.imei = buid;
		w.mobile = mobile;
		w.name = buid;
		w.owner = user.admin;
		w.date = now();
		watches.put(buid, w);
		return code("0", "添加手表成功");
	}

	/** type "1" dissolves the group, "2" deletes a watch, "3" a member, "4" leaves the group. */
	private String delFamily(Account user, String deleteuid, String type) throws JSONException {
		if (user == null) {
			return "-1";
		}
		boolean admin = user.admin.equals(user.uid);
		if (type.equals("4")) {
			if (admin) {
				return code("1", "群主不能退出群组");
			}
			user.admin = user.uid;
			return code("0", "已退出群组");
		}
		if (!admin) {
			return code("1", "只有群主可以删除");
		}
		if (type.equals("1")) {
			for (Account a : accounts.values()) {
				if (a.admin.equals(user.uid)) {
					a.admin = a.uid;
				}
			}
			for (Iterator<Watch> i = watches.values().iterator(); i.hasNext();) {
				if (i.next().owner.equals(user.uid)) {
					i.remove();
				}
			}
			return code("0", "群组已解散");
		}
		Watch w = watches.get(deleteuid);
		Account member = accounts.get(deleteuid);
		if (type.equals("2") && w != null && w.owner.equals(user.uid)) {
			watches.remove(deleteuid);
			return code("0", "手表已删除");
		}
		if (type.equals("3") && member != null && member != user && member.admin.equals(user.uid)) {
			member.admin = member.uid;
			return code("0", "家人已删除");
		}
		return code("1", "删除失败");
	}

	/** Records where uid shook and answers the others who shook within 1 km of it. */
	private String yaoYao(String uid, String lat, String lng) throws JSONException {
		JSONArray info = new JSONArray();
		double[] here;
		try {
			here = new double[] { Double.parseDouble(lat), Double.parseDouble(lng) };
		} catch (Exception e) {
			return new JSONObject().put("code", "0").put("info", info).toString();
		}
		searches.put(uid, here);
		for (Map.Entry<String, double[]> search : searches.entrySet()) {
			Account a = accounts.get(search.getKey());
			long distance = Math.round(distance(here, search.getValue()));
			if (a != null && !a.uid.equals(uid) && distance <= 1000) {
				info.put(new JSONObject().put("uid", a.uid).put("nickname", a.name).put("head", a.head)
						.put("distance", distance == 0 ? "0" : distance + "米"));
			}
		}
		return new JSONObject().put("code", "0").put("info", info).toString();
	}

	/** The user with the watches and the other members of its group, as LoginXml reads them. */
	private JSONObject user(Account user) throws JSONException {
		JSONArray family = new JSONArray();
		for (Account a : accounts.values()) {
			if (a != user && a.admin.equals(user.admin)) {
				// a member is where its phone last shook, the one position the app sends
				double[] at = searches.get(a.uid);
				family.put(new JSONObject().put("Name", a.name).put("Uid", a.uid).put("Icon", a.head)
						.put("Lat", at == null ? "" : String.valueOf(at[0])).put("Lng", at == null ? "" : String.valueOf(at[1]))
						.put("Date_create", a.date));
			}
		}
		JSONArray watch = new JSONArray();
		for (Watch w : watches.values()) {
			if (w.owner.equals(user.admin)) {
				watch.put(watch(w));
			}
		}
		return new JSONObject().put("Code", "0").put("Info", "").put("Uid", user.uid).put("Icon", user.head).put("Name", user.name)
				.put("Type", user.admin.equals(user.uid) ? "1" : "2").put("Family", family).put("Watch", watch);
	}

	/** A watch with its last position, or none and the date it was added. */
	private JSONObject watch(Watch w) throws JSONException {
		String[] last = w.points.isEmpty() ? new String[] { "", "", w.date } : w.points.get(w.points.size() - 1);
		return new JSONObject().put("Imei_id", w.imei).put("Imei", w.imei).put("Name", w.name).put("Icon", w.icon)
				.put("Lat", last[0]).put("Lng", last[1]).put("Power", w.power).put("Date_create", last[2]);
	}

	private String code(String code, String info) throws JSONException {
		return new JSONObject().put("code", code).put("info", info).toString();
	}

	private void accept() {
		try {
			while (true) {
				final Socket session = socket.accept();
				synchronized (sessions) {
					sessions.add(session);
				}
				new Thread(new Runnable() {
					public void run() {
						session(session);
					}
				}).start();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * One watch-socket session: frame 1/1 logs in with account and credential (answered 1/1,
	 * status "0", or "1" and closed); then 3/2 (SOS numbers), 3/4 (SOS SMS), 3/6 (whitelist) and
	 * 3/8 (upload interval) set the watch imei's values, answered with the same command and status;
	 * 3/1, 3/3, 3/5 and 3/7 (the test commands, 3/7 also recording) ask a known watch, answered the same way.
	 */
	private void session(Socket session) {
		try {
			DataInputStream input = new DataInputStream(session.getInputStream());
			OutputStream output = session.getOutputStream();
			boolean login = false;
			while (true) {
				byte[] header = new byte[12];
				input.readFully(header);
				byte[] body = new byte[(header[10] & 0xFF) << 8 | header[11] & 0xFF];
				input.readFully(body);
				JSONObject request = new JSONObject(new String(body));
				if (header[2] == 1 && header[3] == 1) {
					synchronized (this) {
						Account a = accounts.get(request.optString("account"));
						login = a != null && a.pwd.equals(request.optString("credential"));
					}
					output.write(frame(header, login ? "0" : "1", ""));
					if (!login) {
						break;
					}
				} else if (login && header[2] == 3) {
					String status = set(header[3], request);
					if (status != null) {
						output.write(frame(header, status, request.optString("seq")));
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			session.close();
		} catch (IOException e) {
		}
	}

	private synchronized String set(int command, JSONObject request) {
		Watch w = watches.get(request.optString("imei"));
		if (command < 1 || command > 8) {
			return null;
		} else if (w == null) {
			return "1";
		} else if (command % 2 == 1) {
			w.asked.add(command);
		} else if (command == 2) {
			w.sosTitle = slots(request.optString("title"));
			w.sosNumber = slots(request.optString("number"));
		} else if (command == 4) {
			w.sosContent = request.optString("content");
		} else if (command == 6) {
			w.whiteTitle = slots(request.optString("title"));
			w.whiteNumber = slots(request.optString("number"));
		} else if (command == 8) {
			w.upload = request.optString("content");
		}
		return "0";
	}

	/** The app pads the lists to five comma slots; they are kept and given back without the empty ones at the end. */
	private static String slots(String list) {
		return list.replaceAll(",+$", "");
	}

	private static byte[] frame(byte[] header, String status, String seq) throws JSONException {
		byte[] body = new JSONObject().put("status", status).put("seq", seq).toString().getBytes();
		byte[] frame = Arrays.copyOf(header, 12 + body.length);
		frame[10] = (byte) (body.length >> 8);
		frame[11] = (byte) body.length;
		System.arraycopy(body, 0, frame, 12, body.length);
		return frame;
	}

	private static Map<String, String> form(String body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
		return form;
	}

	/** The parts of a multipart/form-data body by name; file contents are kept byte for byte (ISO-8859-1). */
	private static Map<String, String> multipart(byte[] body, String boundary) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String part : new String(body, "ISO-8859-1").split("--" + boundary)) {
			int headEnd = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (headEnd > 0 && name > 0 && name < headEnd && part.endsWith("\r\n")) {
				form.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(headEnd + 4, part.length() - 2));
			}
		}
		return form;
	}

	private static byte[] read(InputStream input) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = input.read(buffer)) != -1) {
			bytes.write(buffer, 0, len);
		}
		return bytes.toByteArray();
	}

	/** Metres between two points (lat, lng) on the earth. */
	private static double distance(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
