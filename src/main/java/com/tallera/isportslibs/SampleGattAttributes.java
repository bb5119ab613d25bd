/*
 * Holds the GATT UUIDs that the BLE service looks up: the UART service with its write and notify
 * characteristics, and the notification config descriptor. It also checks which band version is
 * stored in preferences.
 */
package com.tallera.isportslibs;

import android.content.Context;

import cn.syritra.util.PreferenceUtils;

import java.util.UUID;

/**
 * 手环 GATT 属性：串口（UART）服务、写特征、通知特征及其描述符
 */
public class SampleGattAttributes {
    public static final UUID UART_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    /** 手机写入指令 */
    public static final UUID UART_WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    /** 手环通知数据 */
    public static final UUID UART_NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * 绑定的手环是否为 2.0 版本
     */
    public static boolean isWristV2(Context context) {
        // True only when the stored version is exactly "W2"; the comparison is case-sensitive.
        return PreferenceUtils.getPreferWristVersion(context).equals("W2");
    }
}
