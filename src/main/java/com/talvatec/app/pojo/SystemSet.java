/*
 * Two integer settings flags, the Wi-Fi-only photo upload switch and information_status, kept in
 * package-private fields with getters and setters.
 */
package com.talvatec.app.pojo;

public class SystemSet {
	int pic_wifi_status; //是否仅WIFI下传照片 0 否 1 是
	int information_status;  
	
	public int getPic_wifi_status() {
		return pic_wifi_status;
	}
	public void setPic_wifi_status(int pic_wifi_status) {
		this.pic_wifi_status = pic_wifi_status;
	}
	public int getInformation_status() {
		return information_status;
	}
	public void setInformation_status(int information_status) {
		this.information_status = information_status;
	}
	
	

}
