/*
 * The states that the payStatus of an OrderVO can take.
 */
package com.elnorex.phonelocation.net.net.constants;

public enum PayStatusEnum {
    PENDING, PAID, CLOSED, REFUNDED
}
