package com.talvatec.app.pojo;

/**
 * The logged-in user (diy_user). pwd is the double MD5 of the password; headImg is a path relative
 * to the server.
 */
public class UserInfo {
	private long userId ;
	private String userName ;
	private String pwd ;
	private int autologin ; //1 自动登录
	private String headImg ; //头像

	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public int getAutologin() {
		return autologin;
	}
	public void setAutologin(int autologin) {
		this.autologin = autologin;
	}
	public String getHeadImg() {
		return headImg;
	}
	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

}
