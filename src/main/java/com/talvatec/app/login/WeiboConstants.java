/*
 * Holds the app key, redirect address and permission scope used to request Weibo authorization.
 */
package com.talvatec.app.login;

public interface WeiboConstants {
	
	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String REDIRECT_URL = "http://www.sina.com";
	/**
	 * The scope entries are joined into one comma-separated string with no spaces.
	 */
	public static final String SCOPE = 
	        "email,direct_messages_read,direct_messages_write,"
	        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
	        + "follow_app_official_microblog," + "invitation_write";
	
}
