/*
 * A fixed serialVersionUID keeps older serialized copies readable after compatible changes.
 */
package com.lormeren.jogatinasite.domain.bonus;

import java.io.Serializable;

/**
 * A gift not redeemed yet, as PendingRequests lists them.
 */
public class UnredeemedGiftDetail implements Serializable {

	private static final long serialVersionUID = 1L;
}
