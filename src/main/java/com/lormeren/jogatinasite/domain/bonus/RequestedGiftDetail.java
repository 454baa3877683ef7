/*
 * Serializable bean of five string fields describing one requested gift entry, each read and
 * written through its own getter and setter. Every field starts null until set, and toString
 * prints all five fields in declaration order.
 */
package com.lormeren.jogatinasite.domain.bonus;

import java.io.Serializable;

public class RequestedGiftDetail implements Serializable{

	/**
	 * Changing this id makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1726535021829340352L;

	/**
	 * All five fields are plain strings with no checks, so any value, null included, is stored as
	 * given.
	 */
	private String cancelKey;
	private String sendGiftKey;
	private String avatarUrl;
	private String userName;
	private String facebookIdToSendBack;
	
	public String getFacebookIdToSendBack() {
		return facebookIdToSendBack;
	}
	
	public void setFacebookIdToSendBack(String facebookIdToSendBack) {
		this.facebookIdToSendBack = facebookIdToSendBack;
	}
	
	public String getCancelKey() {
		return cancelKey;
	}
	
	public void setCancelKey(String cancelKey) {
		this.cancelKey = cancelKey;
	}
	
	public String getSendGiftKey() {
		return sendGiftKey;
	}
	
	public void setSendGiftKey(String sendGiftKey) {
		this.sendGiftKey = sendGiftKey;
	}
	
	public String getAvatarUrl() {
		return avatarUrl;
	}
	
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	@Override
	public String toString() {
		return "RequestedGiftDetail [cancelKey=" + cancelKey + ", sendGiftKey=" + sendGiftKey + ", avatarUrl=" + avatarUrl + ", userName=" + userName + ", facebookIdToSendBack=" + facebookIdToSendBack + "]";
	}
}
