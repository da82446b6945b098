/*
 * The stand-in server's calls for accounts: sign-up with an SMS code, forgotten and changed password,
 * login, feedback and the update check.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.json.JSONObject;

import server.Store.Member;

class AccountCalls {
	/** The newest version of the app this server offers, and its package. */
	static final String VERSION = "1.1", LEAVE = "普通", APK = "download/yipai_1.1.apk";

	static void register(StandInServer server) throws java.io.IOException {
		final Store s = server.store;
		s.save(APK, "stand-in package of version 1.1".getBytes(StandardCharsets.UTF_8));
		server.on("register", r -> {
			if (s.memberByTel(r.p("tel")) != null) {
				return Store.result(false, "该手机号已注册");
			}
			sendCode(s, r.p("tel"));
			return Store.result(true, "验证码已发送");
		});
		server.on("verify_code", r -> verify(s, r.p("tel"), r.p("code")));
		server.on("addUser", r -> {
			if (r.p("tel").isEmpty() || s.memberByTel(r.p("tel")) != null) {
				return Store.result(false, "该手机号已注册");
			}
			Member m = new Member();
			m.id = s.newId();
			m.tel = r.p("tel");
			m.name = r.p("name");
			m.password = r.p("password");
			m.regtime = Store.now();
			s.members.put(m.id, m);
			return Store.result(true, "注册成功");
		});
		server.on("forgetPassword", r -> {
			if (s.memberByTel(r.p("tel")) == null) {
				return Store.result(false, "该手机号未注册");
			}
			sendCode(s, r.p("tel"));
			return Store.result(true, "验证码已发送");
		});
		server.on("verify_code_forget", r -> verify(s, r.p("tel"), r.p("code")));
		server.on("editePassword1", r -> {
			Member m = s.memberByTel(r.p("tel"));
			if (m == null || !s.verified.remove(r.p("tel"))) {
				return Store.result(false, "请先验证手机号");
			}
			m.password = r.p("newspassword");
			return Store.result(true, "密码已重置");
		});
		server.on("editePassword", r -> {
			Member m = s.memberByTel(r.p("tel"));
			if (m == null || !m.password.equals(r.p("oldpassword"))) {
				return Store.result(false, "原密码错误");
			}
			m.password = r.p("newspassword");
			return Store.result(true, "密码修改成功");
		});
		server.on("appLogin", r -> {
			Member m = s.memberByTel(r.p("loginName"));
			if (m == null || !m.password.equals(r.p("password"))) {
				return Store.result(false, "用户名或密码错误").put("id", "");
			}
			return Store.result(true, "登录成功").put("id", m.id).put("name", m.name).put("headPhoto", m.head)
					.put("wallPhoto", m.wall);
		});
		server.on("feedback", r -> {
			if (r.p("message").isEmpty()) {
				return Store.result(false, "请输入内容");
			}
			MemberCalls.record(s.feedback, r);
			return Store.result(true, "感谢您的反馈");
		});
		server.on("checkAndroidVersion", r -> new JSONObject().put("success", "true").put("version", VERSION)
				.put("leave", LEAVE).put("msg", "修复了一些问题").put("filepath", APK));
	}

	private static void sendCode(Store s, String tel) {
		String code = String.format("%06d", new Random().nextInt(1000000));
		s.codes.put(tel, code);
		s.verified.remove(tel);
		StandInServer.log("SMS code for " + tel + ": " + code);
	}

	private static JSONObject verify(Store s, String tel, String code) {
		if (code.isEmpty() || !code.equals(s.codes.get(tel))) {
			return Store.result(false, "验证码错误");
		}
		s.codes.remove(tel);
		s.verified.add(tel);
		return Store.result(true, "验证成功");
	}
}
