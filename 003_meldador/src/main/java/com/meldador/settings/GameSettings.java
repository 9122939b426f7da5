package com.meldador.settings;

/**
 * 全局设置数据
 */
public final class GameSettings {
    public static boolean enabled = true;
    public static boolean paused = false;
    public static int level = 0;
    public static int offset = -10;
}
