/*
 * Connects the game core to a full-screen device canvas: it sizes the screen, draws each frame and
 * turns device key and pointer events into calls on GameCore. paint() first works out the screen
 * size, then checks whether drawing is blocked; while blocked it sets the shared game.inputBlocked
 * flag, which makes keyPressed and pointerPressed drop their events. Going into and out of the
 * blocked state calls beginDeferred and commitDeferred once each. Frames go through an off-screen
 * Image when GameUtil.useBuffer is set. Screen size is written to static fields on GameCore and
 * GameEngine.
 */
package com.meldador.game;

import com.meldador.OMApp;
import com.meldador.grid.GameEngine;
import com.meldador.grid.GameUtil;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {
    private final GameCore game;
    private boolean firstPaint;
    private boolean layoutPending;
    private Image buffer;

    public GameCanvas(GameCore game) {
        this.game = game;
        this.firstPaint = true;
        this.layoutPending = true;
        this.buffer = null;
        setFullScreenMode(true);
        // No Graphics exists yet, so clip-based sizing is skipped here and redone on the first
        // paint.
        updateCanvasSize(null);
    }

    /**
     * Left empty, so size is recomputed only on the first paint and on the first unblocked paint,
     * when layoutPending is cleared.
     */
    protected final void sizeChanged(int w, int h) {
    }

    public final void paint(Graphics g) {
        try {
            if (firstPaint) {
                firstPaint = false;
                updateCanvasSize(g);
            }
            // Both state calls run in this order before the frame is flushed.
            if (GameUtil.isFrameReady()) {
                beginDeferred();
                commitDeferred();
                GameUtil.flushFrame();
            }

            if (GameUtil.isRenderBlocked(this, g)) {
                // Runs beginDeferred only on the first blocked paint, so it fires once per blocked
                // period and not on every repaint.
                if (!game.inputBlocked) {
                    beginDeferred();
                }
                game.inputBlocked = true;
                return;
            }

            // layoutPending is set only in the constructor, so this resize runs at most once, on
            // the first paint that is not blocked.
            if (layoutPending) {
                layoutPending = false;
                updateCanvasSize(g);
            }

            // Leaving the blocked state calls commitDeferred once, mirroring the beginDeferred
            // call made on entry.
            if (game.inputBlocked) {
                commitDeferred();
            }
            game.inputBlocked = false;

            // The screen Graphics is kept so the buffer can be copied onto it after the game draws
            // into the buffer.
            Graphics original = g;
            if (buffer != null) {
                g = buffer.getGraphics();
            }

            game.render(g);

            if (buffer != null) {
                original.drawImage(buffer, 0, 0, 0);
            }

            if (GameUtil.fixedSize && GameUtil.bottomBarVisible) {
                // For example, a 320-pixel canvas with fixedHeight 300 gives a 20-pixel black
                // strip at y=300; the clip is reset first so an earlier clip cannot cut the fill.
                int barHeight = getHeight() - GameUtil.fixedHeight;
                if (barHeight > 0) {
                    original.setColor(0x000000);
                    original.setClip(0, 0, getWidth(), getHeight());
                    original.fillRect(0, GameUtil.fixedHeight, getWidth(), barHeight);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void commitDeferred() {
        try {
            if (OMApp.instance.isActive()) {
                OMApp.instance.suspendGame();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void beginDeferred() {
        try {
            if (!OMApp.instance.isActive() && OMApp.instance.isStarted()) {
                OMApp.instance.resumeGame();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateCanvasSize(Graphics g) {
        if (GameUtil.fixedSize) {
            GameCore.screenWidth = GameUtil.fixedWidth;
            GameCore.screenHeight = GameUtil.fixedHeight;
        } else {
            // Clip size is used only when a Graphics is given, so the constructor's call always
            // falls back to getWidth and getHeight.
            if (g != null && GameUtil.hasClip && GameUtil.clipMode == 1) {
                GameCore.screenWidth = g.getClipWidth();
                GameCore.screenHeight = g.getClipHeight();
            } else {
                GameCore.screenWidth = getWidth();
                GameCore.screenHeight = getHeight();
            }
        }

        if (GameUtil.useBuffer) {
            // The buffer is rebuilt only when the size changes, so repeated calls at the same size
            // keep the existing image.
            if (buffer == null
                    || buffer.getWidth() != GameCore.screenWidth
                    || buffer.getHeight() != GameCore.screenHeight) {
                buffer = Image.createImage(GameCore.screenWidth, GameCore.screenHeight);
            }
        }

        // The engine keeps the size as short values.
        GameEngine.width = (short) GameCore.screenWidth;
        GameEngine.height = (short) GameCore.screenHeight;
    }

    protected final void keyPressed(int key) {
        // Presses are dropped while drawing is blocked, but releases and drags below are still
        // passed on.
        if (game.inputBlocked) {
            return;
        }
        try {
            game.pressKey(keyToMask(key), key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Digits 0-9 map to single bits shifted down from 4194304; other keys map to fixed bits.
    private int keyToMask(int key) {
        int mapped = GameUtil.getKeyAction(this, key);

        // For example, key '3' (51) gives 4194304 >> 3 = 524288, and '9' gives 8192.
        if (mapped >= 48 && mapped <= 57) {
            return 4194304 >> (mapped - 48);
        }
        if (mapped == 42) {
            return 4096;
        }
        if (mapped == 35) {
            return 2048;
        }
        if (GameUtil.softKeyCode != -999 && GameUtil.softKeyCode == mapped) {
            return 33554432;
        }
        if (mapped == 1000) {
            return 16777216;
        }
        if (mapped == 1001) {
            return 8388608;
        }

        // If getGameAction throws on an unknown code, the raw mapped value is tested against the
        // game-action constants instead; any code with no match gives mask 0.
        int action = mapped;
        try {
            action = getGameAction(mapped);
        } catch (Exception e) {
        }

        switch (action) {
            case Canvas.UP:
                return 1073741824;
            case Canvas.DOWN:
                return 536870912;
            case Canvas.LEFT:
                return 268435456;
            case Canvas.RIGHT:
                return 134217728;
            case Canvas.FIRE:
                return 67108864;
            default:
                return 0;
        }
    }

    protected final void keyReleased(int key) {
        try {
            game.releaseKey(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final void pointerPressed(int x, int y) {
        if (game.inputBlocked) {
            return;
        }
        try {
            game.pressPointer(x, y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final void pointerReleased(int x, int y) {
        try {
            game.releasePointer(x, y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final void pointerDragged(int x, int y) {
        try {
            game.dragPointer(x, y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unless keepRunning is set, hiding calls beginDeferred and showing calls commitDeferred.
     */
    public final void hideNotify() {
        if (!GameUtil.keepRunning) {
            beginDeferred();
        }
    }

    public final void showNotify() {
        if (!GameUtil.keepRunning) {
            commitDeferred();
        }
    }
}
