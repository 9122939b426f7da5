/*
 * Builds the game canvas: create returns a new GameController typed as a GameEngine.
 */
package com.meldador.factory;

import com.meldador.control.GameController;
import com.meldador.view.GameEngine;

/**
 * 创建游戏画布的工厂类
 */
public final class GameFactory {
    /**
     * 密钥数据
     */
    public static final byte[] keyData = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * 创建游戏画布
     * @return GameEngine
     */
    public static GameEngine create() {
        return new GameController();
    }
}
