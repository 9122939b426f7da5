/*
 * Holds one key cell's rectangle, code and images for VirtualKeyboard and paints it: the normal or
 * hover image is centred in the rectangle, then the engine reached through the board draws the
 * key's label at that same centre.
 */
package com.meldador.engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A single cell of a {@link Board}: a rectangle with an optional image
 * and a value that are drawn centred in it.
 */
final class KeyButton {

    public int x;
    public int y;
    public int width;
    public int height;
    public int keyCode;
    boolean enabled;
    Image image;
    Image hoverImage;

    private final VirtualKeyboard board;


    /**
     * The content argument becomes keyCode, and enabled starts true whatever state is passed.
     */
    KeyButton(VirtualKeyboard board, int x, int y, int width, int height, int content, boolean state) {
        this.board = board;
        this.image = null;
        this.hoverImage = null;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.keyCode = content;
        this.enabled = true;
    }

    public final void draw(Graphics canvas) {
        // The centre is found by halving with a shift: width 30 at x 10 gives midX 25, so a
        // 20-wide image is drawn from x 15; a keyCode of -999 skips the image but keeps the label.
        int midX = x + (width >> 1);
        int midY = y + (height >> 1);

        // block
        if (null != image && keyCode != -999)
            canvas.drawImage(image, midX - (image.getWidth() >> 1),
                    midY - (image.getHeight() >> 1), 0);

        // number
        board.engine.drawKeyLabel(canvas, midX, midY, keyCode);
    }

    public final void drawPressed(Graphics canvas) {
        int midX = x + (width >> 1);
        int midY = y + (height >> 1);

        // block
        if (null != hoverImage && keyCode != -999)
            canvas.drawImage(hoverImage, midX - (hoverImage.getWidth() >> 1),
                    midY - (hoverImage.getHeight() >> 1), 0);

        // number
        board.engine.drawKeyLabel(canvas, midX, midY, keyCode);
    }
}
