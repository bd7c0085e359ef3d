/*
 * 替身（stub）：警务服务的 HTTP 服务器。真实的服务器在这里拿不到，这个小服务器在本机 6800 端口上
 * 按应用代码已定下的接口回答每一个请求：账号、登录令牌、短信验证码、业务、新闻、事务和订单号
 * 都按请求和内存中的状态真实处理，初始数据来自同目录的 seed.txt。
 * 单独启动（在项目根目录）：
 *   javac -d target/stub-server stubs/server/stubserver/PoliceServer.java
 *   java -cp target/stub-server stubserver.PoliceServer [stubs/server/seed.txt]
 * 测试和启动示例用 PoliceServer.start(...) 在同一进程中启动它。
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.imageio.ImageIO;

public class PoliceServer {
	public static final int PORT = 6800;
	public static final String DEFAULT_SEED = "stubs/server/seed.txt";

	/** 事务中心的事务种类，下标即事务ID（0 为全部，6 为待付款） */
	private static final String[] KINDS = { "全部事务", "待提交", "预约", "办理中", "已完成", "异常", "待付款", "待评价" };
	private static final int KIND_TO_BE_PAID = 6;
	/** 查询中心的查询种类，下标即查询ID */
	private static final String[] QUERIES = { "身份信息查询", "联系方式查询", "办件进度查询" };

	static class User {
		String id, name, pass, sex, birth, tel, qq, email;
	}

	static class News {
		int id;
		String title, author, time, amark, color, content;
	}

	static class Trans {
		String owner, id, time, type, unit, fee, state, op, eval;
		int kind, result;
		List<String[]> pays = new ArrayList<>();
	}

	/** JSON 中不加引号原样写出的值 */
	record Raw(String json) {
		@Override
		public String toString() {
			return json;
		}
	}

	private final HttpServer server;
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Map<Integer, String> typeNames = new TreeMap<>();
	private final Map<Integer, List<String[]>> businesses = new TreeMap<>();
	private final List<News> news = new ArrayList<>();
	private final List<Trans> transactions = new ArrayList<>();
	private final StringBuilder morePage = new StringBuilder();
	private final Random random = new Random();
	private int orderSeq;

	private PoliceServer(String seedFile) throws IOException {
		loadSeed(seedFile);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} finally {
				exchange.close();
			}
		});
	}

	/** 读入种子数据并在 6800 端口开始服务 */
	public static PoliceServer start(String seedFile) throws IOException {
		PoliceServer s = new PoliceServer(seedFile);
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? args[0] : DEFAULT_SEED);
		System.out.println("警务服务替身已启动：http://127.0.0.1:" + PORT);
	}

	private void loadSeed(String seedFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(seedFile), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "user" -> {
				User u = new User();
				u.id = f[1];
				u.name = f[2];
				u.pass = f[3];
				u.sex = f[4];
				u.birth = f[5];
				u.tel = f[6];
				u.qq = f[7];
				u.email = f[8];
				users.put(u.id, u);
			}
			case "type" -> {
				typeNames.put(Integer.parseInt(f[1]), f[2]);
				businesses.put(Integer.parseInt(f[1]), new ArrayList<>());
			}
			case "bis" -> businesses.get(Integer.parseInt(f[1])).add(new String[] { f[2], f[3] });
			case "news" -> {
				News n = new News();
				n.id = Integer.parseInt(f[1]);
				n.title = f[2];
				n.author = f[3];
				n.time = f[4];
				n.amark = f[5];
				n.color = f[6];
				n.content = f[7];
				news.add(n);
			}
			case "trans" -> {
				Trans t = new Trans();
				t.owner = f[1];
				t.id = f[2];
				t.kind = Integer.parseInt(f[3]);
				t.time = f[4];
				t.type = f[5];
				t.unit = f[6];
				t.fee = f[7];
				t.state = f[8];
				t.op = f[9];
				t.eval = f[10];
				t.result = Integer.parseInt(f[11]);
				transactions.add(t);
			}
			case "pay" -> findTrans(f[1]).pays.add(new String[] { f[2], f[3], f[4], f[5], f[6] });
			case "more" -> morePage.append(f[1]).append('\n');
			default -> throw new IOException("种子数据无法识别：" + line);
			}
		}
		// 新闻按发布时间从新到旧
		news.sort((a, b) -> b.time.compareTo(a.time));
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = params(ex);
		String path = ex.getRequestURI().getPath().toLowerCase();
		User user = users.get(tokens.get(p.getOrDefault("token", "")));
		String host = ex.getRequestHeaders().getFirst("Host");
		if (path.startsWith("/pic/")) {
			sendPicture(ex, path.substring(5).replace(".png", ""));
			return;
		}
		switch (path) {
		case "/police/userlogin" -> login(ex, p.get("user"), p.get("pass"));
		case "/police/getuserinfo" -> {
			if (user == null) {
				send(ex, 401, "text/plain", "登录已失效");
			} else {
				json(ex, "[" + obj("identitycode", user.id, "username", user.name, "sex", user.sex, "birth",
						user.birth, "tel", user.tel, "qq", user.qq) + "]");
			}
		}
		case "/bisaction/getcheckcode" -> smsCode(ex, p.getOrDefault("tel", ""));
		case "/bisaction/checkidentitycode" -> {
			String code = p.getOrDefault("code", "");
			if (!validId(code)) {
				json(ex, result("0", "身份证号码不合法"));
			} else if (users.containsKey(code)) {
				json(ex, result("0", "该身份证号已注册"));
			} else {
				json(ex, result("1", "身份证号可以使用"));
			}
		}
		case "/bisaction/pcsreg" -> register(ex, p);
		case "/bisaction/findpass" -> {
			User u = users.get(p.getOrDefault("code", ""));
			if (u == null) {
				json(ex, result("0", "该身份证号尚未注册"));
			} else {
				json(ex, result("1", "密码已发送到您的手机" + u.tel.substring(0, 3) + "****" + u.tel.substring(7)
						+ "，请注意查收"));
			}
		}
		case "/bisaction/updatepass" -> {
			String np = p.getOrDefault("np", "");
			if (user == null) {
				json(ex, result("0", "登录已失效，请重新登录"));
			} else if (!user.pass.equals(p.get("op"))) {
				json(ex, result("0", "原密码不正确"));
			} else if (!np.matches("\\S{6,20}")) {
				json(ex, result("0", "密码6到20位，不能包含空格"));
			} else {
				user.pass = np;
				json(ex, result("1", "密码修改成功"));
			}
		}
		case "/bisaction/updateuserinfo" -> {
			String tel = p.getOrDefault("shome_phone", "");
			String sex = p.getOrDefault("gender", "");
			if (user == null) {
				json(ex, result("0", "登录已失效，请重新登录"));
			} else if (!tel.matches("1\\d{10}")) {
				json(ex, result("0", "手机号码不正确"));
			} else if (!sex.equals("男") && !sex.equals("女")) {
				json(ex, result("0", "请选择性别"));
			} else {
				user.sex = sex;
				user.birth = p.getOrDefault("dob", user.birth);
				user.tel = tel;
				user.qq = p.getOrDefault("qq", "");
				json(ex, result("1", "资料修改成功"));
			}
		}
		case "/police/getbisinfo" -> {
			int type = toInt(p.get("typeid"), -1);
			if (!typeNames.containsKey(type)) {
				json(ex, "[]");
			} else {
				List<String> list = new ArrayList<>();
				for (String[] b : businesses.get(type)) {
					list.add(obj("BisID", Integer.parseInt(b[0]), "BisName", b[1]));
				}
				json(ex, obj("TypeID", type, "TypeName", typeNames.get(type), "BusMode", arr(list)));
			}
		}
		case "/bisaction/getpaylist" -> {
			List<String> list = new ArrayList<>();
			for (Trans t : userTrans(user, toInt(p.get("tranid"), 0))) {
				List<String> pays = new ArrayList<>();
				for (String[] pay : t.pays) {
					pays.add(obj("amount", pay[0], "merid", pay[1], "orderid", pay[2], "payname", pay[3],
							"paytype", pay[4]));
				}
				list.add(obj("ywsj", t.time, "ywlx", t.type, "bldw", t.unit, "gbf", t.fee, "zt", t.state, "cz",
						t.op, "pjjj", t.eval, "jg", t.result, "id", t.id, "paylist", arr(pays)));
			}
			json(ex, arr(list).json());
		}
		case "/bisaction/newcreatepayordernum" -> send(ex, 200, "text/plain",
				createOrder(user, p.getOrDefault("sdono", ""), p.getOrDefault("paytype", "")));
		case "/bisaction/getnewslist" -> {
			int size = Math.max(toInt(p.get("size"), 10), 1);
			int from = (Math.max(toInt(p.get("page"), 1), 1) - 1) * size;
			json(ex, newsList(news.subList(Math.min(from, news.size()), Math.min(from + size, news.size()))));
		}
		case "/bisaction/gettopnews" -> json(ex,
				newsList(news.subList(0, Math.min(Math.max(toInt(p.get("num"), 5), 0), news.size()))));
		case "/bisaction/getnewsbannerlist" -> {
			List<String> list = new ArrayList<>();
			for (News n : news) {
				if (!n.color.isEmpty() && list.size() < toInt(p.get("num"), 5)) {
					list.add(obj("newsid", n.id, "atitle", n.title, "picture", pictureUrl(host, n)));
				}
			}
			json(ex, arr(list).json());
		}
		case "/bisaction/getnewscontent" -> {
			News n = findNews(toInt(p.get("id"), -1));
			json(ex, n == null ? "[]"
					: "[" + obj("Title", n.title, "Author", n.author, "AddTime", n.time, "Content", n.content,
							"ThumbPic", n.color.isEmpty() ? "" : pictureUrl(host, n)) + "]");
		}
		case "/bisaction/trancenter" -> {
			int kind = toInt(p.get("tranid"), 0);
			String title = kind >= 0 && kind < KINDS.length ? KINDS[kind] : "事务";
			html(ex, title, user == null ? "<p>请先登录后查看您的事务</p>"
					: "<h3>" + esc(user.name) + "的" + title + "</h3>" + transTable(userTrans(user, kind)));
		}
		case "/bisaction/querycenter" -> {
			int query = toInt(p.get("queryid"), -1);
			if (query < 0 || query >= QUERIES.length) {
				html(ex, "查询中心", "<p>没有该查询</p>");
			} else {
				html(ex, QUERIES[query], user == null ? "<p>请先登录后查询</p>" : queryPage(user, query));
			}
		}
		case "/bisaction" -> {
			String[] bis = findBusiness(p.getOrDefault("bisid", ""));
			if (bis == null) {
				html(ex, "业务办理", "<p>没有该业务</p>");
			} else {
				html(ex, bis[1], "<h3>" + esc(bis[1]) + "</h3>" + (user == null ? "<p>请先登录后办理业务</p>"
						: "<p>申请人：" + esc(user.name) + "（" + user.id + "）</p><p>联系电话：" + esc(user.tel)
								+ "</p><p>请携带本人身份证到办理单位办理。</p>"));
			}
		}
		case "/bisaction/showmore" -> html(ex, "更多", morePage.toString());
		default -> send(ex, 404, "text/plain", "没有该接口：" + path);
		}
	}

	private void login(HttpExchange ex, String id, String pass) throws IOException {
		User u = users.get(id);
		if (u == null || !u.pass.equals(pass)) {
			json(ex, "[" + obj("result", "0", "mark", "身份证号或密码错误", "token", "") + "]");
			return;
		}
		StringBuilder token = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			token.append(Integer.toHexString(random.nextInt(16)));
		}
		tokens.put(token.toString(), u.id);
		json(ex, "[" + obj("result", "1", "mark", "登录成功", "token", token.toString()) + "]");
	}

	private void smsCode(HttpExchange ex, String tel) throws IOException {
		if (!tel.matches("1\\d{10}")) {
			json(ex, "[" + obj("result", "0", "mark", "手机号码不正确", "code", "") + "]");
			return;
		}
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(tel, code);
		// 替身不发短信：把短信内容放在提示中
		json(ex, "[" + obj("result", "1", "mark", "验证码" + code + "已发送到" + tel, "code", code) + "]");
	}

	private void register(HttpExchange ex, Map<String, String> p) throws IOException {
		String tel = p.getOrDefault("tel", "");
		String pid = p.getOrDefault("pid", "").toUpperCase();
		String pwd = p.getOrDefault("spwd", "");
		String code = smsCodes.get(tel);
		if (code == null || !code.equals(p.get("yzms"))) {
			json(ex, result("0", "短信验证码不正确"));
		} else if (!validId(pid)) {
			json(ex, result("0", "身份证号码不合法"));
		} else if (users.containsKey(pid)) {
			json(ex, result("0", "该身份证号已注册"));
		} else if (p.getOrDefault("sname", "").isBlank()) {
			json(ex, result("0", "请输入姓名"));
		} else if (!pwd.matches("\\S{6,20}")) {
			json(ex, result("0", "密码6到20位，不能包含空格"));
		} else {
			User u = new User();
			u.id = pid;
			u.name = p.get("sname");
			u.pass = pwd;
			u.tel = tel;
			u.qq = p.getOrDefault("qq", "");
			u.email = p.getOrDefault("email", "");
			String digits = pid.length() == 18 ? pid.substring(6, 14) : "19" + pid.substring(6, 12);
			u.birth = digits.substring(0, 4) + "-" + digits.substring(4, 6) + "-" + digits.substring(6);
			u.sex = (pid.charAt(pid.length() == 18 ? 16 : 14) - '0') % 2 == 1 ? "男" : "女";
			users.put(u.id, u);
			smsCodes.remove(tel);
			json(ex, result("1", "注册成功"));
		}
	}

	/** 为用户自己的待付款业务和它提供的支付方式生成订单号；不行时返回原因 */
	private String createOrder(User user, String transId, String payType) {
		Trans t = findTrans(transId);
		if (user == null) {
			return "登录已失效，请重新登录";
		} else if (t == null || !t.owner.equals(user.id)) {
			return "没有找到该业务";
		} else if (t.kind != KIND_TO_BE_PAID) {
			return "该业务无需付款";
		}
		for (String[] pay : t.pays) {
			if (pay[4].equals(payType)) {
				return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++orderSeq);
			}
		}
		return "该业务不支持所选的支付方式";
	}

	/** 用户某一种事务（0 为全部）；未登录时为空 */
	private List<Trans> userTrans(User user, int kind) {
		List<Trans> list = new ArrayList<>();
		for (Trans t : transactions) {
			if (user != null && t.owner.equals(user.id) && (kind == 0 || t.kind == kind)) {
				list.add(t);
			}
		}
		return list;
	}

	private String transTable(List<Trans> list) {
		if (list.isEmpty()) {
			return "<p>暂无事务</p>";
		}
		StringBuilder sb = new StringBuilder("<table border=\"1\"><tr><th>业务时间</th><th>业务类型</th>"
				+ "<th>办理单位</th><th>规费</th><th>状态</th></tr>");
		for (Trans t : list) {
			sb.append("<tr><td>").append(esc(t.time)).append("</td><td>").append(esc(t.type)).append("</td><td>")
					.append(esc(t.unit)).append("</td><td>").append(esc(t.fee)).append("</td><td>")
					.append(esc(t.state)).append("</td></tr>");
		}
		return sb.append("</table>").toString();
	}

	private String queryPage(User u, int query) {
		return switch (query) {
		case 0 -> "<p>姓名：" + esc(u.name) + "</p><p>身份证号：" + u.id + "</p><p>性别：" + esc(u.sex)
				+ "</p><p>出生日期：" + esc(u.birth) + "</p>";
		case 1 -> "<p>联系电话：" + esc(u.tel) + "</p><p>QQ：" + esc(u.qq) + "</p><p>电子邮箱：" + esc(u.email) + "</p>";
		default -> transTable(userTrans(u, 0));
		};
	}

	private String newsList(List<News> list) {
		List<String> items = new ArrayList<>();
		for (News n : list) {
			items.add(obj("newsid", n.id, "atitle", n.title, "addtime", n.time, "amark", n.amark));
		}
		return arr(items).json();
	}

	private String pictureUrl(String host, News n) {
		return "http://" + (host == null ? "127.0.0.1:" + PORT : host) + "/pic/" + n.id + ".png";
	}

	/** 新闻图片：种子数据中给定颜色的纯色图 */
	private void sendPicture(HttpExchange ex, String id) throws IOException {
		News n = findNews(toInt(id, -1));
		if (n == null || n.color.isEmpty()) {
			send(ex, 404, "text/plain", "没有该图片");
			return;
		}
		BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.decode("#" + n.color).getRGB();
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(ex, 200, "image/png", png.toByteArray());
	}

	private News findNews(int id) {
		for (News n : news) {
			if (n.id == id) {
				return n;
			}
		}
		return null;
	}

	private Trans findTrans(String id) {
		for (Trans t : transactions) {
			if (t.id.equals(id)) {
				return t;
			}
		}
		return null;
	}

	private String[] findBusiness(String id) {
		for (List<String[]> list : businesses.values()) {
			for (String[] b : list) {
				if (b[0].equals(id)) {
					return b;
				}
			}
		}
		return null;
	}

	/** 18位（末位为 ISO 7064 MOD 11-2 校验码）或15位身份证号，出生日期真实 */
	static boolean validId(String id) {
		String birth;
		if (id.matches("\\d{17}[0-9Xx]")) {
			int[] power = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (id.charAt(i) - '0') * power[i];
			}
			if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) {
				return false;
			}
			birth = id.substring(6, 14);
		} else if (id.matches("\\d{15}")) {
			birth = "19" + id.substring(6, 12);
		} else {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		try {
			return !format.parse(birth).after(new Date());
		} catch (java.text.ParseException e) {
			return false;
		}
	}

	/** 查询串和表单请求体中的参数 */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		try (InputStream in = ex.getRequestBody()) {
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
				int eq = part.indexOf('=');
				if (eq > 0) {
					p.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return p;
	}

	private static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static String result(String result, String mark) {
		return "[" + obj("result", result, "mark", mark) + "]";
	}

	/** JSON 对象：键值交替给出，字符串加引号，数字和 Raw 原样写出 */
	private static String obj(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			sb.append(i > 0 ? "," : "").append(quote((String) kv[i])).append(':');
			sb.append(kv[i + 1] instanceof String s ? quote(s) : String.valueOf(kv[i + 1]));
		}
		return sb.append('}').toString();
	}

	private static Raw arr(List<String> items) {
		return new Raw("[" + String.join(",", items) + "]");
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			switch (c) {
			case '"' -> sb.append("\\\"");
			case '\\' -> sb.append("\\\\");
			case '\n' -> sb.append("\\n");
			default -> sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
			}
		}
		return sb.append('"').toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void json(HttpExchange ex, String json) throws IOException {
		send(ex, 200, "application/json", json);
	}

	private static void html(HttpExchange ex, String title, String body) throws IOException {
		send(ex, 200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
				+ "</title></head><body>" + body + "</body></html>");
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		send(ex, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
