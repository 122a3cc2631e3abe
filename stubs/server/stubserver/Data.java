package stubserver;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the clock-in service's data and ops (not the real server): accounts, companies with
 * departments and members, signs and day states, leave requests, reminders. All in memory; every op
 * reads its request params and answers a JSON object (as a map of strings, lists and maps).
 * Callers synchronize on the instance.
 */
class Data {

	static final String BASE = "http://www.clockin-app.example";
	static final String APK_URL = BASE + "/download/dkm.apk";
	static final String ROOT_NAME = "未分配部门";
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
	static final DateTimeFormatter DAY_HM = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
	static final List<String> RES_CODES = Arrays.asList("p_att_res_00", "p_att_res_01", "p_att_res_02",
			"p_att_res_03", "p_att_res_04", "p_att_res_05");
	static final String[] RES_NAMES = {"正常", "休息", "迟到", "早退", "迟到+早退", "旷工"};
	static final List<String> VAT_TYPES = Arrays.asList("p_vattype_00", "p_vattype_01", "p_vattype_02",
			"p_vattype_03", "p_vattype_04", "p_vattype_05", "p_vattype_06", "p_vattype_07");

	/** op name -> service name, as in the app's HttpUtil URLs. */
	static final Map<String, String> SERVICES = new HashMap<String, String>();
	static {
		String[][] s = {
				{"DkmLoginAction", "sendRegCode", "sendPwdCode", "register", "login", "loginCheck", "Logout",
						"forgetpwd", "updpwd", "getUserInfor"},
				{"DkmAttendanceAction", "attSign", "attGetDateSignList", "attGetThreeDateSignList",
						"attGetMonthStateList", "attGetDateStateList", "attResApproval", "attVatApplication",
						"attGetVatApprList", "attVatApprove", "attGetVatMonthApprList", "attGetVatMyApprList",
						"attMonthSendMail", "attGetVatAppr"},
				{"DkmCompAction", "compPilot", "compGetAllStfsList213", "compStfsInforSet", "compGetLevelDeptList",
						"compGetAllStfsListSet", "compGetAllDeptListSet", "compUpdCompanyName", "compSetDept",
						"compUserJoinTeam", "compInviteStfsJoin", "compGetStfsInfor", "compUpdStfsInfor",
						"compUserJoinTeamState"},
				{"DkmSyspAction", "syspUpdFeedBack", "syspCheckVersion", "syspGetSignRemind", "syspSetSignRemind",
						"syspDelSignRemind"}};
		for (String[] row : s) {
			for (int i = 1; i < row.length; i++) {
				SERVICES.put(row[i], row[0]);
			}
		}
	}

	static class User {
		String id, phone, pwd, name, email = "", photo = "", manager = "0", valid = "0", comp, dept, sup, regId;
		LocalDate start;
		/** Membership before a pending join request, restored when the request is rejected. */
		String[] prev;
		final Map<String, List<Sign>> signs = new HashMap<String, List<Sign>>();
		/** date -> {state "1", attres, approver id} once reviewed. */
		final Map<String, String[]> reviews = new HashMap<String, String[]>();
	}

	static class Comp {
		String id, name, code, root;
		/** [0] check-in, [1] check-out, then the extra reminders. */
		final List<Remind> reminds = new ArrayList<Remind>();
	}

	static class Dept {
		String id, comp, name, pid;
		int lev, ord;
	}

	static class Sign {
		String stime, addr, lat, loca, note, photo;
	}

	static class Remind {
		String id, time, valid;
	}

	static class Vat {
		String id, user, type, stime, etime, hour, note, state = "0", appuser = "", apptime = "", appnote = "";
	}

	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, Comp> comps = new LinkedHashMap<String, Comp>();
	final Map<String, Dept> depts = new LinkedHashMap<String, Dept>();
	final List<Vat> vats = new ArrayList<Vat>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Map<String, String> codes = new HashMap<String, String>();
	final List<String> sms = new ArrayList<String>();
	final List<String> mails = new ArrayList<String>();
	final List<String> feedbacks = new ArrayList<String>();
	String verNum = "1.0", verMb, verNote = "";
	final byte[] apk = new byte[64 * 1024];
	private final Random rnd = new Random();
	private int userSeq = 10000, seq = 0, fileSeq = 0;

	Data() {
		byte[] head = "PK\u0003\u0004dkm.apk stand-in".getBytes();
		for (int i = 0; i < apk.length; i++) {
			apk[i] = i < head.length ? head[i] : (byte) (i * 31 + 7);
		}
		verMb = String.format(java.util.Locale.ROOT, "%.2f", apk.length / 1048576.0);
	}

	// ---------------------------------------------------------------- helpers

	static Map<String, Object> ok() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("res", "1");
		return m;
	}

	static Map<String, Object> ok(Object msg) {
		Map<String, Object> m = ok();
		m.put("msg", msg);
		return m;
	}

	static Map<String, Object> fail(String msg) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("res", "0");
		m.put("msg", msg);
		return m;
	}

	static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		}
		return m;
	}

	/** A failure carried up from a check deep inside an op. */
	static class Refused extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Refused(String msg) {
			super(msg, null, false, false);
		}
	}

	static String s(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v.trim();
	}

	static LocalDate today() {
		return LocalDate.now();
	}

	static LocalDate day(String text) {
		try {
			return LocalDate.parse(text, DAY);
		} catch (Exception e) {
			throw new Refused("日期格式不正确");
		}
	}

	static YearMonth month(String text) {
		String[] a = text.split("-");
		try {
			return YearMonth.of(Integer.parseInt(a[0]), Integer.parseInt(a[1]));
		} catch (Exception e) {
			throw new Refused("月份格式不正确");
		}
	}

	/** "H:m" / "HH:mm" -> minutes of the day, -1 if not a time. */
	static int minutes(String t) {
		String[] a = t == null ? new String[0] : t.trim().split(":");
		try {
			int h = Integer.parseInt(a[0]), m = Integer.parseInt(a[1]);
			return a.length == 2 && h >= 0 && h < 24 && m >= 0 && m < 60 ? h * 60 + m : -1;
		} catch (Exception e) {
			return -1;
		}
	}

	static String hm(int min) {
		return String.format("%02d:%02d", min / 60, min % 60);
	}

	String id() {
		return String.valueOf(++seq);
	}

	User user(Map<String, String> p, String key) {
		User u = users.get(s(p, key));
		if (u == null) {
			throw new Refused("用户不存在");
		}
		return u;
	}

	User byPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	Comp comp(String id) {
		Comp c = comps.get(id);
		if (c == null) {
			throw new Refused("团队不存在");
		}
		return c;
	}

	String saveFile(byte[] bytes) {
		String name = "p" + (++fileSeq) + "_" + Integer.toHexString(rnd.nextInt(0x1000000));
		files.put(name, bytes);
		return BASE + "/upload/" + name + ".jpg";
	}

	static void checkPhone(String phone) {
		if (!phone.matches("1\\d{10}")) {
			throw new Refused("请输入正确的11位手机号码");
		}
	}

	static void checkPwd(String pwd) {
		if (!pwd.matches("\\S{6,18}")) {
			throw new Refused("密码格式不正确，6-18位并且不能含有空格");
		}
	}

	// ---------------------------------------------------------------- model rules

	User newUser(String phone) {
		User u = new User();
		u.id = String.valueOf(++userSeq);
		u.phone = phone;
		u.name = phone;
		u.start = today();
		users.put(u.id, u);
		return u;
	}

	Comp newComp(String name) {
		Comp c = new Comp();
		c.id = id();
		c.name = name;
		do {
			c.code = String.valueOf(10000000 + rnd.nextInt(90000000));
		} while (compByCode(c.code) != null);
		Dept root = new Dept();
		root.id = id();
		root.comp = c.id;
		root.name = name;
		root.pid = "0";
		root.lev = 1;
		depts.put(root.id, root);
		c.root = root.id;
		c.reminds.add(remind("09:00", "1"));
		c.reminds.add(remind("18:00", "1"));
		comps.put(c.id, c);
		return c;
	}

	Remind remind(String time, String valid) {
		Remind r = new Remind();
		r.id = id();
		r.time = time;
		r.valid = valid;
		return r;
	}

	Comp compByCode(String code) {
		for (Comp c : comps.values()) {
			if (c.code.equals(code)) {
				return c;
			}
		}
		return null;
	}

	/** Makes the user the manager of a company of their own. */
	void ownCompany(User u) {
		Comp c = newComp("我的团队");
		setMembership(u, c.id, c.root, null, "1", "0");
	}

	void setMembership(User u, String comp, String dept, String sup, String manager, String valid) {
		if (u.comp != null && !u.comp.equals(comp)) {
			for (User x : users.values()) {
				if (u.id.equals(x.sup)) {
					x.sup = null;
				}
			}
		}
		u.comp = comp;
		u.dept = dept;
		u.sup = sup;
		u.manager = manager;
		u.valid = valid;
	}

	List<User> members(String comp, boolean joinedOnly) {
		List<User> list = new ArrayList<User>();
		for (User u : users.values()) {
			if (comp.equals(u.comp) && (!joinedOnly || "0".equals(u.valid))) {
				list.add(u);
			}
		}
		return list;
	}

	boolean lastManager(User u) {
		if (!"1".equals(u.manager)) {
			return false;
		}
		for (User x : members(u.comp, true)) {
			if (x != u && "1".equals(x.manager)) {
				return false;
			}
		}
		return true;
	}

	/** r may see and decide x's attendance and leave: a manager of x's company, or x's superior. */
	boolean oversees(User r, User x) {
		return r.comp != null && r.comp.equals(x.comp) && "0".equals(r.valid) && "0".equals(x.valid)
				&& ("1".equals(r.manager) || r.id.equals(x.sup));
	}

	/** The user first, then the people the user oversees. */
	List<User> visible(User u) {
		List<User> list = new ArrayList<User>();
		list.add(u);
		for (User x : users.values()) {
			if (x != u && oversees(u, x)) {
				list.add(x);
			}
		}
		return list;
	}

	List<Dept> children(String pid) {
		List<Dept> list = new ArrayList<Dept>();
		for (Dept d : depts.values()) {
			if (pid.equals(d.pid)) {
				list.add(d);
			}
		}
		Collections.sort(list, (a, b) -> a.ord != b.ord ? a.ord - b.ord
				: Integer.parseInt(a.id) - Integer.parseInt(b.id));
		return list;
	}

	/** A department and its whole subtree, parents before children. */
	List<Dept> tree(Dept d) {
		List<Dept> list = new ArrayList<Dept>();
		list.add(d);
		for (Dept c : children(d.id)) {
			list.addAll(tree(c));
		}
		return list;
	}

	Dept dept(Comp c, String id) {
		Dept d = depts.get(id);
		if (d == null || !d.comp.equals(c.id)) {
			throw new Refused("部门不存在");
		}
		return d;
	}

	int headcount(Dept d) {
		int n = 0;
		for (Dept t : tree(d)) {
			for (User u : users.values()) {
				if (t.id.equals(u.dept) && t.comp.equals(u.comp)) {
					n++;
				}
			}
		}
		return n;
	}

	Map<String, Object> deptRow(Dept d) {
		return row("id", d.id, "name", d.name, "lev", String.valueOf(d.lev), "num", String.valueOf(headcount(d)),
				"pid", d.pid);
	}

	boolean inRange(User u, LocalDate d) {
		return !d.isBefore(u.start) && !d.isAfter(today());
	}

	List<Sign> signs(User u, LocalDate d) {
		List<Sign> l = u.signs.get(d.format(DAY));
		return l == null ? Collections.<Sign>emptyList() : l;
	}

	int remindMin(User u, int i, int def) {
		Comp c = u.comp == null ? null : comps.get(u.comp);
		int m = c == null || c.reminds.size() <= i ? -1 : minutes(c.reminds.get(i).time);
		return m < 0 ? def : m;
	}

	/** {state, attres}: the review if any, else "0" and the result worked out from the signs. */
	String[] dayState(User u, LocalDate d) {
		String[] r = u.reviews.get(d.format(DAY));
		if (r != null) {
			return new String[] {r[0], r[1]};
		}
		List<Sign> l = signs(u, d);
		boolean weekend = d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY;
		int in = remindMin(u, 0, 540), out = remindMin(u, 1, 1080);
		String res;
		if (l.isEmpty()) {
			boolean notYet = d.equals(today()) && LocalTime.now().getHour() * 60 + LocalTime.now().getMinute() <= in;
			res = weekend ? "p_att_res_01" : notYet ? "p_att_res_00" : "p_att_res_05";
		} else if (weekend) {
			res = "p_att_res_00";
		} else {
			boolean late = minutes(l.get(0).stime) > in;
			boolean early = d.isBefore(today()) && (l.size() < 2 || minutes(l.get(l.size() - 1).stime) < out);
			res = late && early ? "p_att_res_04" : late ? "p_att_res_02" : early ? "p_att_res_03" : "p_att_res_00";
		}
		return new String[] {"0", res};
	}

	Map<String, Object> signRow(User u, LocalDate d, Sign s, int num) {
		String[] st = dayState(u, d);
		boolean weekend = d.getDayOfWeek().getValue() >= 6;
		return row("date", d.format(DAY), "week", WEEK[d.getDayOfWeek().getValue() - 1], "holi",
				weekend ? "休息日" : "工作日", "num", String.valueOf(num), "stime", s == null ? "" : s.stime,
				"addr", s == null ? "" : s.addr, "lat", s == null ? "" : s.lat, "loca", s == null ? "" : s.loca,
				"note", s == null ? "" : s.note, "photo", s == null ? "" : s.photo, "state", st[0], "attres", st[1]);
	}

	// ---------------------------------------------------------------- ops

	/** Runs an op; null if there is no such op. */
	Map<String, Object> call(String op, Map<String, String> p, Map<String, byte[]> f) {
		try {
			return run(op, p, f);
		} catch (Refused e) {
			return fail(e.getMessage());
		}
	}

	private Map<String, Object> run(String op, Map<String, String> p, Map<String, byte[]> f) {
		switch (op) {
		// ------------------------------------------------ accounts
		case "sendRegCode":
		case "sendPwdCode": {
			String phone = s(p, "phone");
			checkPhone(phone);
			User u = byPhone(phone);
			boolean registered = u != null && u.pwd != null;
			if (op.equals("sendRegCode") && registered) {
				return fail("该手机号已注册，请直接登录");
			}
			if (op.equals("sendPwdCode") && !registered) {
				return fail("该手机号尚未注册");
			}
			String code = s(p, "code");
			if (code.isEmpty()) {
				code = String.valueOf(100000 + rnd.nextInt(900000));
			}
			codes.put(phone, code);
			sms.add(phone + ":验证码" + code);
			return ok("验证码已发送");
		}
		case "register": {
			String phone = s(p, "phone"), pwd = s(p, "password");
			checkPhone(phone);
			checkPwd(pwd);
			User u = byPhone(phone);
			if (u != null && u.pwd != null) {
				return fail("该手机号已注册");
			}
			if (u == null) {
				u = newUser(phone);
				ownCompany(u);
			}
			u.pwd = pwd;
			return loginPayload(u);
		}
		case "login": {
			User u = byPhone(s(p, "phone"));
			if (u == null || u.pwd == null) {
				return fail("该手机号尚未注册");
			}
			if (!u.pwd.equals(s(p, "password"))) {
				return fail("密码错误");
			}
			return loginPayload(u);
		}
		case "loginCheck": {
			User u = user(p, "userid");
			String reg = s(p, "registrationId");
			if (reg.isEmpty()) {
				return fail("设备标识不能为空");
			}
			u.regId = reg;
			return ok("登录成功");
		}
		case "Logout":
			user(p, "userid").regId = null;
			return ok("已退出登录");
		case "forgetpwd": {
			String phone = s(p, "phone"), pwd = s(p, "pwd");
			User u = byPhone(phone);
			if (u == null || u.pwd == null) {
				return fail("该手机号尚未注册");
			}
			checkPwd(pwd);
			u.pwd = pwd;
			return loginPayload(u);
		}
		case "updpwd": {
			User u = user(p, "userid");
			if (!s(p, "opwd").equals(u.pwd)) {
				return fail("旧密码不正确");
			}
			checkPwd(s(p, "npwd"));
			u.pwd = s(p, "npwd");
			return ok("修改密码成功");
		}
		case "getUserInfor": {
			User u = user(p, "id");
			Comp c = comp(u.comp);
			Map<String, Object> m = ok();
			m.putAll(row("userid", u.id, "manager", u.manager, "compid", c.id, "compname", c.name, "compnum", c.code,
					"name", u.name, "phone", u.phone, "photo", u.photo, "valid", u.valid));
			return m;
		}
		// ------------------------------------------------ attendance
		case "attSign": {
			User u = user(p, "userid");
			Sign sg = new Sign();
			sg.addr = s(p, "addr");
			sg.lat = s(p, "lat");
			sg.loca = s(p, "loca");
			if (sg.addr.isEmpty()) {
				return fail("地址不能为空，请重新定位");
			}
			try {
				Double.parseDouble(sg.lat);
				Double.parseDouble(sg.loca);
			} catch (NumberFormatException e) {
				return fail("定位信息不正确，请重新定位");
			}
			sg.note = s(p, "note");
			byte[] img = f.get("photo");
			sg.photo = img != null && img.length > 0 ? saveFile(img) : s(p, "photo");
			sg.stime = LocalTime.now().format(HM);
			LocalDate d = today();
			List<Sign> l = u.signs.get(d.format(DAY));
			if (l == null) {
				u.signs.put(d.format(DAY), l = new ArrayList<Sign>());
			}
			l.add(sg);
			Map<String, Object> m = ok("打卡成功");
			m.putAll(signRow(u, d, sg, l.size()));
			return m;
		}
		case "attGetDateSignList": {
			User u = user(p, "userid");
			LocalDate d = day(s(p, "date"));
			List<Object> out = new ArrayList<Object>();
			if (inRange(u, d)) {
				List<Sign> l = signs(u, d);
				for (int i = 0; i < l.size(); i++) {
					out.add(signRow(u, d, l.get(i), i + 1));
				}
				if (l.isEmpty()) {
					out.add(signRow(u, d, null, 0));
				}
			}
			return ok(out);
		}
		case "attGetThreeDateSignList": {
			User u = user(p, "userid");
			LocalDate d = day(s(p, "date"));
			int page;
			try {
				page = Integer.parseInt(s(p, "num"));
			} catch (NumberFormatException e) {
				page = 0;
			}
			if (page < 1) {
				return fail("页码不正确");
			}
			List<Object> out = new ArrayList<Object>();
			LocalDate first = d.minusDays(3L * (page - 1));
			for (int i = 0; i < 3; i++) {
				LocalDate x = first.minusDays(i);
				if (!inRange(u, x)) {
					continue;
				}
				List<Sign> l = signs(u, x);
				for (int k = l.size() - 1; k >= 0; k--) {
					out.add(signRow(u, x, l.get(k), k + 1));
				}
				if (l.isEmpty()) {
					out.add(signRow(u, x, null, 0));
				}
			}
			return ok(out);
		}
		case "attGetMonthStateList": {
			User u = user(p, "userid");
			YearMonth ym = month(s(p, "date"));
			List<User> people = visible(u);
			List<Object> out = new ArrayList<Object>();
			for (int i = 1; i <= ym.lengthOfMonth(); i++) {
				LocalDate d = ym.atDay(i);
				String state = null, attres = null;
				for (User x : people) {
					if (!inRange(x, d)) {
						continue;
					}
					String[] st = dayState(x, d);
					state = "0".equals(state) ? state : st[0];
					boolean usual = st[1].equals("p_att_res_00") || st[1].equals("p_att_res_01");
					if (attres == null || (!usual && (attres.equals("p_att_res_00") || attres.equals("p_att_res_01")))
							|| ("p_att_res_01".equals(attres) && st[1].equals("p_att_res_00"))) {
						attres = st[1];
					}
				}
				if (state != null) {
					out.add(row("date", d.format(DAY), "state", state, "attres", attres));
				}
			}
			return ok(out);
		}
		case "attGetDateStateList": {
			User u = user(p, "userid");
			LocalDate d = day(s(p, "date"));
			List<Object> out = new ArrayList<Object>();
			for (User x : visible(u)) {
				if (inRange(x, d)) {
					String[] st = dayState(x, d);
					out.add(row("id", x.id, "name", x.name, "photo", x.photo, "num",
							String.valueOf(signs(x, d).size()), "state", st[0], "attres", st[1]));
				}
			}
			return ok(out);
		}
		case "attResApproval": {
			User u = user(p, "userid");
			String res = s(p, "res");
			LocalDate d = day(s(p, "date"));
			if (!RES_CODES.contains(res)) {
				return fail("审批结果不正确");
			}
			if (d.isAfter(today())) {
				return fail("不能审批今天以后的考勤");
			}
			if (d.isBefore(u.start)) {
				return fail("该日期没有考勤记录");
			}
			if (!"0".equals(u.valid)) {
				return fail("该成员尚未加入团队");
			}
			if (u.reviews.containsKey(d.format(DAY))) {
				return fail("该日考勤已审批");
			}
			User by = reviewer(u);
			if (by == null) {
				return fail("该成员没有可审批的管理员");
			}
			u.reviews.put(d.format(DAY), new String[] {"1", res, by.id});
			return ok("审批成功");
		}
		case "attVatApplication": {
			User u = user(p, "userid");
			Vat v = new Vat();
			v.type = s(p, "type");
			v.stime = s(p, "stime").replace('#', ' ');
			v.etime = s(p, "etime").replace('#', ' ');
			v.hour = s(p, "hour");
			v.note = s(p, "note");
			if (!VAT_TYPES.contains(v.type)) {
				return fail("休假类型不正确");
			}
			LocalDateTime a, b;
			try {
				a = LocalDateTime.parse(v.stime, DAY_HM);
				b = LocalDateTime.parse(v.etime, DAY_HM);
			} catch (Exception e) {
				return fail("休假时间格式不正确");
			}
			if (!b.isAfter(a)) {
				return fail("结束时间必须晚于开始时间");
			}
			if (v.hour.isEmpty()) {
				return fail("请填写休假时长");
			}
			v.id = id();
			v.user = u.id;
			vats.add(v);
			Map<String, Object> m = ok("休假提交成功，等待审批");
			m.put("vatid", v.id);
			return m;
		}
		case "attGetVatApprList":
		case "attGetVatAppr": {
			User u = user(p, "userid");
			List<Object> out = new ArrayList<Object>();
			for (int i = vats.size() - 1; i >= 0; i--) {
				Vat v = vats.get(i);
				if ("0".equals(v.state) && oversees(u, users.get(v.user))) {
					out.add(vatRow(v));
				}
			}
			if (op.equals("attGetVatAppr")) {
				Map<String, Object> m = out.isEmpty() ? fail("暂无待审批的休假") : ok(String.valueOf(out.size()));
				m.put("num", String.valueOf(out.size()));
				return m;
			}
			return ok(out);
		}
		case "attVatApprove": {
			User u = user(p, "userid");
			String state = s(p, "state");
			Vat v = null;
			for (Vat x : vats) {
				if (x.id.equals(s(p, "vatid"))) {
					v = x;
				}
			}
			if (v == null) {
				return fail("休假申请不存在");
			}
			if (!"0".equals(v.state)) {
				return fail("该申请已审批");
			}
			if (!state.equals("1") && !state.equals("2")) {
				return fail("审批结果不正确");
			}
			if (!oversees(u, users.get(v.user))) {
				return fail("您无权审批该申请");
			}
			v.state = state;
			v.appuser = u.name;
			v.apptime = LocalDateTime.now().format(DAY_HM);
			v.appnote = s(p, "note");
			return ok("审批成功");
		}
		case "attGetVatMonthApprList": {
			User u = user(p, "userid");
			String ym = month(s(p, "date")).toString();
			List<Vat> list = new ArrayList<Vat>();
			for (Vat v : vats) {
				if (!"0".equals(v.state) && v.apptime.startsWith(ym) && oversees(u, users.get(v.user))) {
					list.add(v);
				}
			}
			Collections.sort(list, (a, b) -> b.apptime.compareTo(a.apptime) != 0 ? b.apptime.compareTo(a.apptime)
					: Integer.parseInt(b.id) - Integer.parseInt(a.id));
			List<Object> out = new ArrayList<Object>();
			for (Vat v : list) {
				out.add(vatRow(v));
			}
			return ok(out);
		}
		case "attGetVatMyApprList": {
			User u = user(p, "userid");
			List<Object> out = new ArrayList<Object>();
			for (int i = vats.size() - 1; i >= 0; i--) {
				if (vats.get(i).user.equals(u.id)) {
					out.add(vatRow(vats.get(i)));
				}
			}
			return ok(out);
		}
		case "attMonthSendMail":
			return monthMail(user(p, "userid"), month(s(p, "date")));
		// ------------------------------------------------ company
		case "compPilot":
			return pilot(user(p, "userid"));
		case "compGetAllStfsList213":
		case "compGetAllStfsListSet": {
			Comp c = comps.get(s(p, "compid"));
			User u = users.get(s(p, "userid"));
			String why = c == null ? "团队不存在" : u == null ? "用户不存在" : !c.id.equals(u.comp) ? "您不是该团队成员"
					: !"0".equals(u.valid) ? "您的加入申请正在等待管理员审核，审核通过后即可查看团队成员" : null;
			// a pending applicant gets res "1" with pid "0" and the notice text; the rest is refused
			boolean pending = why != null && u != null && c != null && c.id.equals(u.comp);
			Map<String, Object> m = why == null || pending ? ok() : fail(why);
			m.put("pid", why == null ? c.root : "0");
			m.put("msg", why == null ? memberRows(c) : why);
			return m;
		}
		case "compStfsInforSet":
			return setMember(user(p, "userid"), s(p, "type"), s(p, "note"));
		case "compGetLevelDeptList": {
			Comp c = comp(s(p, "compid"));
			String pid = s(p, "pid");
			Dept d = dept(c, pid.isEmpty() || pid.equals("0") ? c.root : pid);
			List<Object> out = new ArrayList<Object>();
			for (Dept x : children(d.id)) {
				out.add(deptRow(x));
			}
			return ok(out);
		}
		case "compGetAllDeptListSet": {
			Comp c = comp(s(p, "compid"));
			List<Object> out = new ArrayList<Object>();
			for (Dept x : tree(depts.get(c.root))) {
				out.add(deptRow(x));
			}
			return ok(out);
		}
		case "compUpdCompanyName": {
			Comp c = comp(s(p, "compid"));
			String name = s(p, "name");
			if (name.isEmpty()) {
				return fail("公司名称不能为空");
			}
			c.name = name;
			depts.get(c.root).name = name;
			return ok("公司名称修改成功");
		}
		case "compSetDept":
			return setDepts(comp(s(p, "compid")), s(p, "cont"));
		case "compUserJoinTeam": {
			User u = user(p, "userid");
			Comp c = compByCode(s(p, "code"));
			if (c == null) {
				return fail("邀请码不正确，请核对后重新输入");
			}
			if (c.id.equals(u.comp)) {
				return fail("0".equals(u.valid) ? "您已经是该团队成员" : "您的加入申请正在等待管理员审核");
			}
			if ("0".equals(u.valid) && lastManager(u) && members(u.comp, true).size() > 1) {
				return fail("您是当前团队唯一的管理员，请先设置其他管理员");
			}
			if ("0".equals(u.valid)) {
				u.prev = new String[] {u.comp, u.dept, u.sup, u.manager};
			}
			setMembership(u, c.id, c.root, null, "0", "1");
			Map<String, Object> m = ok("申请已提交，等待管理员审核");
			m.put("compid", c.id);
			m.put("cname", c.name);
			return m;
		}
		case "compInviteStfsJoin": {
			Comp c = comp(s(p, "compid"));
			String from = s(p, "name");
			int n = 0;
			for (String raw : s(p, "phone").split("[,，;；]")) {
				String phone = raw.replaceAll("\\D", "");
				if (phone.length() == 13 && phone.startsWith("86")) {
					phone = phone.substring(2);
				}
				if (!phone.matches("1\\d{10}")) {
					continue;
				}
				n++;
				User u = byPhone(phone);
				if (u == null) {
					u = newUser(phone);
					setMembership(u, c.id, c.root, null, "0", "0");
				}
				sms.add(phone + ":" + from + "邀请您加入团队" + c.name + "，邀请码" + c.code);
			}
			return n == 0 ? fail("请输入正确的11位手机号码") : ok("已邀请" + n + "位同事");
		}
		case "compGetStfsInfor": {
			User u = user(p, "userid");
			User sup = u.sup == null ? null : users.get(u.sup);
			Dept d = depts.get(u.dept);
			List<Object> out = new ArrayList<Object>();
			out.add(row("id", u.id, "name", u.name, "phone", u.phone, "photo", u.photo, "email", u.email, "levelname",
					sup == null ? "" : sup.name, "dptname", d == null || d.lev == 1 ? "" : d.name));
			return ok(out);
		}
		case "compUpdStfsInfor": {
			User u = user(p, "userid");
			String name = s(p, "name"), email = s(p, "email");
			if (name.isEmpty()) {
				return fail("用户名不能为空");
			}
			if (name.length() > 4) {
				return fail("用户名不能超过4位");
			}
			if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
				return fail("邮箱格式不正确");
			}
			u.name = name;
			u.email = email;
			byte[] img = f.get("photo");
			u.photo = img != null && img.length > 0 ? saveFile(img) : s(p, "photo");
			Map<String, Object> m = ok("修改成功");
			m.put("url", u.photo);
			return m;
		}
		case "compUserJoinTeamState": {
			User u = user(p, "userid");
			String type = s(p, "type");
			if ("0".equals(u.valid)) {
				return fail("该申请已处理");
			}
			if (type.equals("1")) {
				u.valid = "0";
				u.prev = null;
				return ok("已同意");
			}
			if (!type.equals("0")) {
				return fail("操作类型不正确");
			}
			String[] pv = u.prev;
			u.prev = null;
			if (pv != null && comps.containsKey(pv[0])) {
				Comp c = comps.get(pv[0]);
				Dept d = depts.get(pv[1]);
				User sup = pv[2] == null ? null : users.get(pv[2]);
				setMembership(u, c.id, d != null && d.comp.equals(c.id) ? d.id : c.root,
						sup != null && c.id.equals(sup.comp) ? sup.id : null,
						pv[3].equals("1") || members(c.id, true).isEmpty() ? "1" : "0", "0");
			} else {
				ownCompany(u);
			}
			return ok("已拒绝");
		}
		// ------------------------------------------------ system
		case "syspUpdFeedBack": {
			user(p, "userid");
			if (s(p, "cont").isEmpty()) {
				return fail("反馈内容不能为空");
			}
			feedbacks.add(s(p, "cont"));
			return ok("感谢您的反馈");
		}
		case "syspCheckVersion": {
			Map<String, Object> m = ok(verNum.equals(s(p, "vercode")) ? "当前已经最新版本" : "发现新版本" + verNum);
			m.putAll(row("num", verNum, "mb", verMb, "note", verNote, "url", APK_URL));
			return m;
		}
		case "syspGetSignRemind": {
			List<Object> out = new ArrayList<Object>();
			for (Remind r : comp(s(p, "compid")).reminds) {
				out.add(row("id", r.id, "time", r.time, "valid", r.valid));
			}
			return ok(out);
		}
		case "syspSetSignRemind": {
			Comp c = comp(s(p, "compid"));
			String id = s(p, "id"), valid = s(p, "valid");
			int min = minutes(s(p, "time"));
			if (min < 0) {
				return fail("提醒时间格式不正确");
			}
			if (!valid.equals("0") && !valid.equals("1")) {
				return fail("提醒开关不正确");
			}
			Map<String, Object> m = ok("设置成功");
			if (id.isEmpty() || id.equals("0")) {
				if (c.reminds.size() >= 6) {
					return fail("抱歉，最多只能添加4个额外的打卡提醒");
				}
				Remind r = remind(hm(min), valid);
				c.reminds.add(r);
				m.put("id", r.id);
				return m;
			}
			Remind r = null;
			for (Remind x : c.reminds) {
				if (x.id.equals(id)) {
					r = x;
				}
			}
			if (r == null) {
				return fail("提醒不存在");
			}
			r.time = hm(min);
			r.valid = valid;
			m.put("id", "0");
			return m;
		}
		case "syspDelSignRemind": {
			String id = s(p, "id");
			for (Comp c : comps.values()) {
				for (int i = 0; i < c.reminds.size(); i++) {
					if (c.reminds.get(i).id.equals(id)) {
						if (i < 2) {
							return fail("上下班打卡提醒不能删除");
						}
						c.reminds.remove(i);
						return ok("删除成功");
					}
				}
			}
			return fail("提醒不存在");
		}
		default:
			return null;
		}
	}

	Map<String, Object> loginPayload(User u) {
		Comp c = comp(u.comp);
		Map<String, Object> m = ok();
		m.putAll(row("userid", u.id, "compid", c.id, "manager", u.manager, "name", u.name, "cname", c.name, "dptnum",
				c.code, "photo", u.photo));
		return m;
	}

	User reviewer(User u) {
		User sup = u.sup == null ? null : users.get(u.sup);
		if (sup != null && oversees(sup, u)) {
			return sup;
		}
		for (User x : members(u.comp, true)) {
			if ("1".equals(x.manager)) {
				return x;
			}
		}
		return null;
	}

	Map<String, Object> vatRow(Vat v) {
		User u = users.get(v.user);
		return row("vatid", v.id, "name", u.name, "photo", u.photo, "type", v.type, "stime", v.stime, "etime",
				v.etime, "hour", v.hour, "note", v.note, "state", v.state, "appuser", v.appuser, "apptime", v.apptime,
				"appnote", v.appnote);
	}

	Map<String, Object> monthMail(User u, YearMonth ym) {
		if (u.email.isEmpty()) {
			return fail("请先在个人信息中填写邮箱");
		}
		Comp c = comp(u.comp);
		StringBuilder sb = new StringBuilder();
		sb.append("To: ").append(u.email).append('\n');
		sb.append("Subject: ").append(c.name).append(' ').append(ym).append(" 考勤报告\n");
		for (User x : visible(u)) {
			int[] count = new int[RES_CODES.size()];
			int unseen = 0, signs = 0;
			for (int i = 1; i <= ym.lengthOfMonth(); i++) {
				LocalDate d = ym.atDay(i);
				if (inRange(x, d)) {
					String[] st = dayState(x, d);
					count[RES_CODES.indexOf(st[1])]++;
					unseen += "0".equals(st[0]) ? 1 : 0;
					signs += signs(x, d).size();
				}
			}
			sb.append(x.name).append('(').append(x.phone).append("): 打卡").append(signs).append("次");
			for (int i = 0; i < count.length; i++) {
				sb.append(", ").append(RES_NAMES[i]).append(count[i]).append("天");
			}
			sb.append(", 未审批").append(unseen).append("天\n");
		}
		mails.add(sb.toString());
		return ok("考勤报告已发送至" + u.email);
	}

	/** The next onboarding step for the user: segments joined by "#", link segments start with "1". */
	Map<String, Object> pilot(User u) {
		String type = "99", msg = "";
		if ("0".equals(u.valid)) {
			List<User> team = members(u.comp, true);
			boolean alone = team.size() == 1;
			boolean noSup = false;
			for (User x : team) {
				noSup |= x != u && !"1".equals(x.manager) && x.sup == null;
			}
			if ("1".equals(u.manager) && alone) {
				type = "2";
				msg = "您的团队还没有成员，#1邀请同事#加入团队，或#1加入其他团队#";
			} else if ("1".equals(u.manager) && children(comp(u.comp).root).isEmpty()) {
				type = "1";
				msg = "您的团队还没有部门，#1编辑团队#添加部门";
			} else if ("1".equals(u.manager) && noSup) {
				type = "2";
				msg = "还有成员没有上级，#1管理团队#为他们设置上级";
			}
		}
		if (type.equals("99") && u.name.equals(u.phone)) {
			type = "3";
			msg = "您还没有设置姓名，#1设置姓名#让同事认识您";
		} else if (type.equals("99") && u.photo.isEmpty()) {
			type = "4";
			msg = "您还没有头像，#1上传头像#让同事认识您";
		}
		Map<String, Object> m = ok(type.equals("99") ? "您已完成全部新手引导" : msg);
		m.put("type", type);
		return m;
	}

	List<Object> memberRows(Comp c) {
		List<Object> out = new ArrayList<Object>();
		for (Dept d : tree(depts.get(c.root))) {
			List<User> in = new ArrayList<User>();
			for (User u : members(c.id, false)) {
				if (d.id.equals(u.dept)) {
					in.add(u);
				}
			}
			String dn = d.lev == 1 ? ROOT_NAME : d.name, num = String.valueOf(in.size());
			for (User u : in) {
				User sup = u.sup == null ? null : users.get(u.sup);
				out.add(row("id", u.id, "name", u.name, "phone", u.phone, "photo", u.photo, "manager", u.manager,
						"valid", u.valid, "levelname", sup == null ? "" : sup.name, "dptid", d.id, "dptname", dn,
						"dptnum", num, "dptlev", String.valueOf(d.lev), "dptpid", d.pid));
			}
			if (in.isEmpty()) {
				out.add(row("id", "0", "name", "", "phone", "", "photo", "", "manager", "0", "valid", "0", "levelname",
						"", "dptid", d.id, "dptname", dn, "dptnum", "0", "dptlev", String.valueOf(d.lev), "dptpid",
						d.pid));
			}
		}
		return out;
	}

	Map<String, Object> setMember(User u, String type, String note) {
		if (!"0".equals(u.valid) || u.comp == null) {
			return fail("该成员尚未加入团队");
		}
		Comp c = comp(u.comp);
		switch (type) {
		case "1":
			u.dept = dept(c, note).id;
			return ok("设置成功");
		case "2": {
			User sup = users.get(note);
			if (sup == null || !c.id.equals(sup.comp) || !"0".equals(sup.valid)) {
				return fail("上级不是团队成员");
			}
			for (User x = sup; x != null; x = x.sup == null ? null : users.get(x.sup)) {
				if (x == u) {
					return fail("不能设置自己或下属为上级");
				}
			}
			u.sup = sup.id;
			return ok("设置成功");
		}
		case "3":
			u.manager = "1";
			return ok("操作成功");
		case "4":
			if (lastManager(u)) {
				return fail("团队至少需要一位管理员");
			}
			u.manager = "0";
			return ok("操作成功");
		case "5":
			if (lastManager(u)) {
				return fail("不能删除团队唯一的管理员");
			}
			ownCompany(u);
			return ok("操作成功");
		default:
			return fail("操作类型不正确");
		}
	}

	Map<String, Object> setDepts(Comp c, String cont) {
		Object parsed;
		try {
			parsed = Json.parse(cont);
		} catch (RuntimeException e) {
			return fail("部门数据格式不正确");
		}
		if (!(parsed instanceof List)) {
			return fail("部门数据格式不正确");
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Object o : (List<?>) parsed) {
			if (!(o instanceof Map)) {
				return fail("部门数据格式不正确");
			}
			@SuppressWarnings("unchecked")
			Map<String, Object> r = (Map<String, Object>) o;
			rows.add(r);
		}
		// check the whole batch before changing anything
		for (Map<String, Object> r : rows) {
			String type = str(r, "type"), pid = str(r, "pid");
			Dept parent = dept(c, pid.isEmpty() || pid.equals("0") ? c.root : pid);
			if (type.equals("1")) {
				if (parent.lev >= 8) {
					return fail("部门最多只能有8级");
				}
			} else if (type.equals("0") || type.equals("2") || type.equals("3")) {
				Dept d = dept(c, str(r, "id"));
				if (d.lev == 1) {
					return fail("部门不存在");
				}
			} else {
				return fail("操作类型不正确");
			}
		}
		int ord = 0;
		for (Map<String, Object> r : rows) {
			String type = str(r, "type"), pid = str(r, "pid"), name = str(r, "name").trim();
			if (name.isEmpty()) {
				name = "未命名部门";
			}
			ord++;
			if (type.equals("1")) {
				Dept parent = depts.get(pid.isEmpty() || pid.equals("0") ? c.root : pid);
				Dept d = new Dept();
				d.id = id();
				d.comp = c.id;
				d.name = name;
				d.pid = parent.id;
				d.lev = parent.lev + 1;
				d.ord = ord;
				depts.put(d.id, d);
				continue;
			}
			Dept d = depts.get(str(r, "id"));
			if (d == null) {
				continue; // already gone with a deleted parent
			}
			if (type.equals("3")) {
				for (Dept x : tree(d)) {
					depts.remove(x.id);
					for (User u : users.values()) {
						if (x.id.equals(u.dept)) {
							u.dept = c.root;
						}
					}
				}
			} else {
				d.ord = ord;
				if (type.equals("2")) {
					d.name = name;
				}
			}
		}
		return ok("编辑成功");
	}

	static String str(Map<String, Object> r, String k) {
		Object v = r.get(k);
		return v == null ? "" : v.toString();
	}
}
