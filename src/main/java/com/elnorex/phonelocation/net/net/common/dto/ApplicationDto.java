/*
 * Both fields are read from android.os.Build when the object is built, so a plain no-argument new
 * fills the whole body.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import android.os.Build;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * Registers this device's install with the server.
 */
public class ApplicationDto extends BaseDto {
    private String deviceModel = Build.MODEL;
    private String osVersion = Build.VERSION.RELEASE;
}
