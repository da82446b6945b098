package cn.pg.app.ui;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.LoginEntity;
import cn.pg.app.common.util.MD5Check;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/** Posts appLogin as LoginActivity does and parses the answer with LoginEntity. */
class LoginProbe {
	static LoginEntity login(String tel, String password) {
		AjaxParams ap = new AjaxParams();
		ap.put("loginName", tel);
		ap.put("password", MD5Check.get32MD5(password));
		ap.put("m", "appLogin");
		final String[] body = new String[1];
		new FinalHttp().post(SystemConfig.URL.Login, ap, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				body[0] = t.toString();
			}
		});
		AppTest.idleUntil("appLogin", () -> body[0] != null);
		try {
			return new LoginEntity().getEntity(body[0]);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
