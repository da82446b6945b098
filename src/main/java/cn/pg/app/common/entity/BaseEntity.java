/*
 * Holds the success flag and message string that server replies carry; both start as "" so the
 * getters return "" until a setter stores something else.
 */
package cn.pg.app.common.entity;

/**
 * 实体基类：服务器返回的结果标识和信息
 */
public class BaseEntity {
	private String success = "";
	private String msg = "";

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
