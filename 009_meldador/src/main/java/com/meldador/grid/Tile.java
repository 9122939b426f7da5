package com.meldador.grid;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A single cell of a {@link Board}: a rectangle with an optional image
 * and a value that are drawn centred in it.
 */
final class Tile {

    public int x;
    public int y;
    public int width;
    public int height;
    public int value;
    boolean visible;
    Image image;
    Image hoverImage;

    private final Board board;


    Tile(Board board, int x, int y, int width, int height, int content, boolean state) {
        this.board = board;
        this.image = null;
        this.hoverImage = null;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.value = content;
        this.visible = true;
    }

    public final void draw(Graphics canvas) {
        int midX = x + (width >> 1);
        int midY = y + (height >> 1);

        // block
        if (null != image && value != -999)
            canvas.drawImage(image, midX - (image.getWidth() >> 1),
                    midY - (image.getHeight() >> 1), 0);

        // number
        board.engine.drawValue(canvas, midX, midY, value);
    }

    public final void drawHover(Graphics canvas) {
        int midX = x + (width >> 1);
        int midY = y + (height >> 1);

        // block
        if (null != hoverImage && value != -999)
            canvas.drawImage(hoverImage, midX - (hoverImage.getWidth() >> 1),
                    midY - (hoverImage.getHeight() >> 1), 0);

        // number
        board.engine.drawValue(canvas, midX, midY, value);
    }
}
