package com.meldador.grid;

import javax.microedition.lcdui.Image;

/**
 * A grid of tiles placed at the bottom of the screen.
 * <p/>
 * It holds up to ten pages of tiles; only the current page is used
 * when looking up a tile by position.
 */
public final class Board {

    private int width;
    private int height;
    private int cellWidth;
    private int cellHeight;
    private int keyCodes[];
    int currentPage;
    Tile cells[][];
    GameEngine engine;

    private boolean ready;
    private int scalePercent;
    boolean needsRedraw;
    boolean needsUpdate;
    Tile selected;



    /**
     * Creates a new board with the given size and the default key codes
     *
     * @param engine the game engine to be linked with this board
     * @param width  the width of the board
     * @param height the height of the board
     */
    public Board(GameEngine engine, int width, int height) {
        ready = false;
        needsRedraw = true;
        needsUpdate = true;
        selected = null;
        keyCodes = new int[]{
                '1', '2', '3',
                '4', '5', '6',
                '7', '8', '9',
                '*', '0', '#'
        };
        cells = null;

        this.engine = engine;
        //set abstract component size
        this.width = width;
        this.height = height;

        //create default page
        this.cells = new Tile[10][];
        this.scalePercent = 100;
        this.createPage(0, 3, scalePercent, this.keyCodes);
        this.currentPage = 0;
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

        Tile cells[];
        int rows;

        if (page >= 10)
            return false;


        cells = new Tile[keyCodes.length];

        //define grid size
        this.scalePercent = scalePercent;
        this.cellWidth = this.width / columns;
        rows = keyCodes.length / columns;
        this.cellHeight = scaledHeight() / rows;

        int row, column;

        //define each cell characteristics
        for (int i = 0; i < keyCodes.length; i++) {
            column = i % columns;
            row = i / columns;
            cells[i] = new Tile(this, column * cellWidth, row * cellHeight + this.height - scaledHeight(),
                    cellWidth, cellHeight, keyCodes[i], true);
        }

        this.cells[page] = cells;
        this.currentPage = page;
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
    public final boolean setupPage(int page, int columns, int scalePercent,
                                   int keyCodes[], Image images[], Image hoverImages[]) {

        if (keyCodes.length < images.length)
            return false;

        if (this.createPage(page, 10, scalePercent, keyCodes)) {
            //assign the images given by argument
            for (int i = 0; i < images.length; i++)
                this.cells[this.currentPage][i].image = images[i];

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
        if (i >= 10)
            return false;

        this.currentPage = i;
        return true;
    }


    /**
     * Marks the board to be updated and redrawn on the viewport
     */
    public final void markDirty() {
        needsRedraw = true;
        needsUpdate = true;
    }

    /**
     * Gets the height of the virtual paint
     * on the board
     *
     * @return the height value
     */
    private int scaledHeight() {
        return height * scalePercent / 100;
    }


    /**
     * Gets the tile positioned at the given coordinates
     *
     * @param x the horizontal position
     * @param y the vertical position
     * @return the tile container of the given coordinates
     */
    final Tile cellAt(int x, int y) {

        for (int i = 0; i < cells[currentPage].length; i++) {
            if (x >= cells[currentPage][i].x && x <= cells[currentPage][i].x + cells[currentPage][i].width
                    && y >= cells[currentPage][i].y && y <= cells[currentPage][i].y + cells[currentPage][i].height
                    && 0 != cells[currentPage][i].value)
                return cells[currentPage][i];
        }
        return null;
    }

}
