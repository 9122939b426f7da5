/*
 * Mutable public static settings for sound, pausing, level and offset, shared program-wide.
 */
package com.meldador.config;

/**
 * 全局设置数据
 */
public final class DebugConfig {
    public static boolean soundOn = true;
    public static boolean paused = false;
    public static int level = 0;
    public static int offset = -10;
}
