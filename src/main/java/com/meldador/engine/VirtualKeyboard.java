package com.meldador.engine;

import javax.microedition.lcdui.Image;

/**
 * A grid of tiles placed at the bottom of the screen.
 * <p/>
 * It holds up to ten pages of tiles; only the current page is used
 * when looking up a tile by position.
 */
public final class VirtualKeyboard {

    private int width;
    private int height;
    private int cellWidth;
    private int cellHeight;
    private int keyCodes[];
    int page;
    KeyButton keys[][];
    GameEngine engine;

    private boolean ready;
    private int scalePercent;
    boolean visible;
    boolean touchActive;
    KeyButton pressedKey;



    /**
     * Creates a new board with the given size and the default key codes
     *
     * @param engine the game engine to be linked with this board
     * @param width  the width of the board
     * @param height the height of the board
     */
    public VirtualKeyboard(GameEngine engine, int width, int height) {
        ready = false;
        visible = true;
        touchActive = true;
        pressedKey = null;
        // Default phone keypad codes, laid out three per row in four rows by the constructor.
        keyCodes = new int[]{
                '1', '2', '3',
                '4', '5', '6',
                '7', '8', '9',
                '*', '0', '#'
        };
        keys = null;

        this.engine = engine;
        //set abstract component size
        this.width = width;
        this.height = height;

        //create default page
        this.keys = new KeyButton[10][];
        this.scalePercent = 100;
        // Only page 0 is built here; the other nine slots stay null until createPage or setLayout
        // fills them.
        this.createPage(0, 3, scalePercent, this.keyCodes);
        this.page = 0;
    }

    /**
     * Creates a page with given cells
     *
     * @param page         the number of the current page
     * @param columns      the number of columns
     * @param scalePercent the percentage of the scale to be applied
     * @param keyCodes     the key codes to be used on the current page
     */
    private boolean createPage(int page, int columns, int scalePercent, int keyCodes[]) {

        KeyButton cells[];
        int rows;

        // Only the upper bound of page is checked.
        if (page >= 10)
            return false;


        cells = new KeyButton[keyCodes.length];

        //define grid size
        this.scalePercent = scalePercent;
        // Integer division: a 240-wide board with 10 columns gives 24-pixel cells. columns must be
        // non-zero and no larger than keyCodes.length, or rows is zero and the next division
        // throws ArithmeticException.
        this.cellWidth = this.width / columns;
        rows = keyCodes.length / columns;
        this.cellHeight = scaledHeight() / rows;

        int row, column;

        //define each cell characteristics
        for (int i = 0; i < keyCodes.length; i++) {
            column = i % columns;
            row = i / columns;
            // Cells fill the bottom scaledHeight pixels of the board: with height 320 at 50
            // percent, row 0 starts at y 160.
            cells[i] = new KeyButton(this, column * cellWidth, row * cellHeight + this.height - scaledHeight(),
                    cellWidth, cellHeight, keyCodes[i], true);
        }

        this.keys[page] = cells;
        // Building a page also makes it the current page, which setLayout relies on when it
        // assigns images.
        this.page = page;
        return true;
    }

    /**
     * Creates a page with game cells
     *
     * @param page         the number of the current page
     * @param columns      ignored; the page is always laid out in ten columns
     * @param scalePercent the percentage of the scale to be applied
     * @param keyCodes     the key codes to be used on the current page
     * @param images       the images to be displayed for normal cells
     * @param hoverImages  not used
     */
    public final boolean setLayout(int page, int columns, int scalePercent,
                                   int keyCodes[], Image images[], Image hoverImages[]) {

        // Every image needs a cell, so more images than key codes is rejected before any page is
        // built.
        if (keyCodes.length < images.length)
            return false;

        if (this.createPage(page, 10, scalePercent, keyCodes)) {
            //assign the images given by argument
            for (int i = 0; i < images.length; i++)
                this.keys[this.page][i].image = images[i];

            return true;
        }

        return false;
    }

    /**
     * Sets the current page
     *
     * @param i the number of the current page
     */
    final boolean setPage(int i) {
        // Only the upper bound is checked and the slot may still be null, while keyAt reads
        // keys[page] directly.
        if (i >= 10)
            return false;

        this.page = i;
        return true;
    }


    /**
     * Marks the board to be updated and redrawn on the viewport
     */
    public final void show() {
        visible = true;
        touchActive = true;
    }

    /**
     * Gets the height of the virtual paint
     * on the board
     *
     * @return the height value
     */
    private int scaledHeight() {
        // Multiplying before dividing keeps integer precision: height 200 at 75 percent gives 150.
        return height * scalePercent / 100;
    }


    /**
     * Gets the tile positioned at the given coordinates
     *
     * @param x the horizontal position
     * @param y the vertical position
     * @return the tile container of the given coordinates
     */
    final KeyButton keyAt(int x, int y) {

        // Edges are inclusive, so a point on a shared border matches the earlier cell. Cells with
        // keyCode 0 are skipped, and null means no match.
        for (int i = 0; i < keys[page].length; i++) {
            if (x >= keys[page][i].x && x <= keys[page][i].x + keys[page][i].width
                    && y >= keys[page][i].y && y <= keys[page][i].y + keys[page][i].height
                    && 0 != keys[page][i].keyCode)
                return keys[page][i];
        }
        return null;
    }

}
