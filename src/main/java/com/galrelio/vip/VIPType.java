/*
 * Enum of VIP sources; VIPManager stores the constant's name.
 */
package com.galrelio.vip;

/**
 * Where a VIP status comes from.
 */
public enum VIPType {
    VIP_SUBSCRIPTION
}
