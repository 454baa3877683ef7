/*
 * Serializable holder for two lists of gift entries, the requested ones and the unredeemed ones,
 * read and written through plain getters and setters. The lists are stored as passed in and stay
 * null until set; toString joins both lists' own toString output.
 */
package com.lormeren.jogatinasite.domain.bonus;

import java.io.Serializable;
import java.util.List;

public class PendingRequests implements Serializable{

	/**
	 * Fixed id, so already-serialized instances still deserialize after the class changes;
	 * changing it breaks them.
	 */
	private static final long serialVersionUID = -8283288320863158104L;
	
	/**
	 * Package-private with no initializer, so same-package code can reach these fields directly
	 * and both start as null.
	 */
	List<RequestedGiftDetail> requestedGiftsDetail;
	List<UnredeemedGiftDetail> unredeemedGiftsDetail;
	
	public List<RequestedGiftDetail> getRequestedGiftsDetail() {
		return requestedGiftsDetail;
	}
	
	public void setRequestedGiftsDetail(List<RequestedGiftDetail> requestedGiftsDetail) {
		this.requestedGiftsDetail = requestedGiftsDetail;
	}
	
	public List<UnredeemedGiftDetail> getUnredeemedGiftsDetail() {
		return unredeemedGiftsDetail;
	}
	
	public void setUnredeemedGiftsDetail(List<UnredeemedGiftDetail> unredeemedGiftsDetail) {
		this.unredeemedGiftsDetail = unredeemedGiftsDetail;
	}
	
	@Override
	public String toString() {
		return "PendingRequests [requestedGiftsDetail=" + requestedGiftsDetail + ", unredeemedGiftsDetail=" + unredeemedGiftsDetail + "]";
	}
}
