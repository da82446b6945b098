/*
 * Pins two plain helpers that run without any screen. TelUtil.getOperators names the operator from
 * a number's leading digits. MD5Check.get32MD5 gives a 32-character lower-case hex digest.
 */
package cn.pg.app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import cn.pg.app.common.util.MD5Check;
import cn.pg.app.common.util.TelUtil;

/** The rules sign-up and login rest on: the operator of a number, and the password digest. */
public class AccountRulesTest {

	@Test
	public void operatorFollowsTheFirstThreeDigits() {
		// The number itself is the assertion message, so a failure names the prefix that broke.
		for (String telecom : new String[] { "13312345678", "15312345678", "18012345678", "18112345678", "18912345678" }) {
			assertEquals(telecom, "电信", TelUtil.getOperators(telecom));
		}
		assertEquals("移动", TelUtil.getOperators("13912345678"));
		assertEquals("联通", TelUtil.getOperators("18612345678"));
		// A four-digit 1391 is still expected to give 电信, unlike the full 139 number above.
		assertEquals("电信", TelUtil.getOperators("1391"));
	}

	@Test
	public void passwordDigestIsLowerCaseHexOfThirtyTwo() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Check.get32MD5("123456"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Check.get32MD5(""));
		// Non-ASCII input must also give a 32-character digest.
		assertEquals(32, MD5Check.get32MD5("易拍").length());
	}
}
