/*
 * Drives sign-up, password reset and password change through the real activities. Each next screen
 * is launched by hand once awaitStarted confirms the previous one asked for it. Outcomes are
 * checked both in the toasts and in the members held in server.store. SMS codes are read back from
 * the store with sentCode rather than typed in. Passwords are compared as MD5Check digests,
 * because that is the form the store keeps.
 */
package cn.pg.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.util.MD5Check;
import server.Store;

/** Sign-up, forgotten password and changed password, through the app's own screens. */
public class AccountJobsTest extends AppTest {

	@Test
	public void signUpWithTelecomNumberChecksTheSmsCode() {
		ResgisterActivity step1 = launch(ResgisterActivity.class);
		type(step1, R.id.login_edt_tel, "18900001111");
		click(step1, R.id.regiest_btn_next);
		// A 189 number goes on to the SMS-code step. The next test shows other numbers skipping
		// it.
		awaitStarted(Resgister2Activity.class);
		assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
		assertTrue(step1.isFinishing());

		// Launched without the Intent that awaitStarted returned, so this step gets nothing from
		// the first screen's extras.
		Resgister2Activity step2 = launch(Resgister2Activity.class);
		type(step2, R.id.login_edt_key, "x");
		// A wrong code must be refused on the same screen before the real code from the store is
		// accepted.
		click(step2, R.id.regiest_btn_next);
		awaitToast("验证码错误");
		type(step2, R.id.login_edt_key, server.store.sentCode("18900001111"));
		click(step2, R.id.regiest_btn_next);
		awaitStarted(Resgister3Activity.class);

		Resgister3Activity step3 = launch(Resgister3Activity.class);
		type(step3, R.id.login_edt_name, "小明");
		type(step3, R.id.login_edt_pwd, "secret");
		click(step3, R.id.login_btn_regiest);
		awaitToast("注册成功");
		assertTrue(step3.isFinishing());
		Store.Member m = memberWithTel("18900001111");
		assertEquals("小明", m.name);
		// The store holds the digest of the typed password, never the plain text.
		assertEquals(MD5Check.get32MD5("secret"), m.password);
	}

	@Test
	public void otherOperatorGoesStraightToTheLastStep() {
		ResgisterActivity step1 = launch(ResgisterActivity.class);
		type(step1, R.id.login_edt_tel, "13800001111");
		click(step1, R.id.regiest_btn_next);
		awaitStarted(Resgister3Activity.class);
		assertEquals("13800001111", SystemConfig.phone);
		// No code was recorded for a 138 number, so no SMS step took place.
		assertNull(server.store.sentCode("13800001111"));
		// A 130 number also skips the code step, and SystemConfig.phone is overwritten with the
		// newer number.
		ResgisterActivity unlisted = launch(ResgisterActivity.class);
		type(unlisted, R.id.login_edt_tel, "13000001111");
		click(unlisted, R.id.regiest_btn_next);
		awaitStarted(Resgister3Activity.class);
		assertEquals("13000001111", SystemConfig.phone);
	}

	@Test
	public void emptyOrShortNumberIsRefused() {
		ResgisterActivity step1 = launch(ResgisterActivity.class);
		click(step1, R.id.regiest_btn_next);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		// Seven digits get a different toast from the empty field, so the two checks are told
		// apart.
		type(step1, R.id.login_edt_tel, "1890000");
		click(step1, R.id.regiest_btn_next);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		// Neither refusal started any activity: the queue of started intents is still empty.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void forgottenPasswordIsReplacedAndOnlyTheNewOneLogsIn() {
		member("18900002222", "阿红", "old-pass");
		ForgetPwdActivity step1 = launch(ForgetPwdActivity.class);
		type(step1, R.id.login_edt_tel, "18900002222");
		click(step1, R.id.regiest_btn_next);
		awaitStarted(ForgetPwd2Activity.class);

		ForgetPwd2Activity step2 = launch(ForgetPwd2Activity.class);
		// The second reset screen shows the number typed on the first one.
		assertEquals("18900002222", text(step2, R.id.regiest_tel));
		type(step2, R.id.login_edt_key, server.store.sentCode("18900002222"));
		click(step2, R.id.regiest_btn_next);
		awaitStarted(ForgetPwd3Activity.class);

		ForgetPwd3Activity step3 = launch(ForgetPwd3Activity.class);
		type(step3, R.id.login_edt_pwd, "new-pass");
		click(step3, R.id.login_btn_regiest);
		awaitToast("密码已重置");
		assertTrue(step3.isFinishing());

		// LoginProbe.login gives an empty uid for the old password. It gives the member id for the
		// new one, which member() builds as m plus the number.
		assertEquals("", LoginProbe.login("18900002222", "old-pass").getUid());
		assertEquals("m18900002222", LoginProbe.login("18900002222", "new-pass").getUid());
	}

	@Test
	public void unknownNumberCannotResetAPassword() {
		ForgetPwdActivity step1 = launch(ForgetPwdActivity.class);
		type(step1, R.id.login_edt_tel, "18900009999");
		click(step1, R.id.regiest_btn_next);
		// An unknown number gets a toast and no next screen, so no code step is ever reached.
		awaitToast("该手机号未注册");
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void changedPasswordNeedsTheOldOneAndTheNewTwice() {
		Store.Member m = member("18900003333", "阿刚", "first");
		// Only the preferences are set as after a login. The settings row then opens the change
		// screen, whose Intent is passed on to launch.
		loggedIn(m);
		SettingActivity settings = launch(SettingActivity.class);
		click(settings, R.id.setting_layout_layout4);
		Intent open = awaitStarted(UpdatePwdActivity.class);

		UpdatePwdActivity screen = launch(UpdatePwdActivity.class, open);
		type(screen, R.id.login_edt_pwd1, "wrong");
		type(screen, R.id.login_edt_pwd2, "second");
		type(screen, R.id.login_edt_pwd3, "second");
		click(screen, R.id.login_btn_regiest);
		awaitToast("原密码错误");
		// A wrong old password leaves the stored digest untouched, even though both new fields
		// agree.
		assertEquals(MD5Check.get32MD5("first"), m.password);

		type(screen, R.id.login_edt_pwd1, "first");
		// Only pwd3 is retyped, with two letters swapped, so the mismatch is tested with the
		// correct old password already in place.
		type(screen, R.id.login_edt_pwd3, "secnod");
		click(screen, R.id.login_btn_regiest);
		// Read at once without awaitToast, so this toast must appear during the click itself.
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.login_edt_pwd3, "second");
		click(screen, R.id.login_btn_regiest);
		awaitToast("密码修改成功");
		assertTrue(screen.isFinishing());
		assertEquals(MD5Check.get32MD5("second"), m.password);
	}

	/**
	 * Scans every member while holding the store's monitor, as the other store helpers do. Throws
	 * AssertionError when no member has the number.
	 */
	private static Store.Member memberWithTel(String tel) {
		synchronized (server.store) {
			for (Store.Member m : server.store.members.values()) {
				if (m.tel.equals(tel)) {
					return m;
				}
			}
		}
		throw new AssertionError("no member " + tel);
	}
}
