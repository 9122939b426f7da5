package com.meldador.ui;

import com.meldador.canvas.BaseCanvas;

/**
 * 创建游戏画布的工厂类
 */
public final class ScreenFactory {
    /**
     * 密钥数据
     */
    public static final byte[] keyData = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * 创建游戏画布
     * @return BaseCanvas
     */
    public static BaseCanvas createCanvas() {
        return new AppCanvas();
    }
}
