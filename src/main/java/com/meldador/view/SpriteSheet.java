/*
 * Loads one image resource, and draws rectangular regions of any image by clipping.
 */
package com.meldador.view;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
    public Image image;
    public int frameWidth;
    public int frameHeight;

    /**
     * frameWidth and frameHeight are the whole image size; on a load failure they stay 0 and the
     * image stays null.
     */
    public SpriteSheet(String png) {
        this.image = null;
        this.frameWidth = 0;
        this.frameHeight = 0;
        try {
            this.image = Image.createImage(png);
            this.frameWidth = this.image.getWidth();
            this.frameHeight = this.image.getHeight();
        } catch (Exception ex) {
            // a missing sheet leaves the image null and nothing is drawn
            System.out.println((new StringBuffer()).append("Unable to load sprite: ").append(png).toString());
            this.image = null;
        }
    }

    public static void drawRegion(Graphics g, Image img, int srcX, int srcY, int width, int height, int x, int y) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // clipRect intersects the current clip, and the image is offset so that pixel (srcX, srcY)
        // lands at (x, y); the saved clip is restored afterwards.
        g.clipRect(x, y, width, height);
        g.drawImage(img, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
