package com.elnorex.phonelocation.net.net;

/**
 * Base of every request body; the login token travels in a header (HttpUtils).
 */
public class BaseDto {
}
