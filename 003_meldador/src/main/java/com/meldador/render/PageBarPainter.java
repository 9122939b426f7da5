/*
 * Draws a paged text box with a scroll indicator from one record in the GameScreen's shared
 * attributes array, reading the record's fields at fixed offsets from i. The first time a record
 * is painted, or when its stored slot is empty, it takes a PageBar from s.effects, writes the
 * 1-based slot index back into the record and sets up the bar's flags, colors, bounds and pattern.
 * Later frames reuse that PageBar and only refresh its bounds and pattern before drawing. The slot
 * index is left in s.pendingMonster afterwards.
 */
package com.meldador.render;

import com.meldador.config.GameScreen;
import com.meldador.ui.Layer;
import com.meldador.ui.PageBar;
import com.meldador.ui.TablePainter;
import com.meldador.util.Ticker;

import javax.microedition.lcdui.Graphics;

/**
 * Holds no fields of its own; all state that lasts between frames lives in the attributes array
 * and in the PageBar objects held by GameScreen.
 */
public final class PageBarPainter extends Renderer {

    /**
     * Paints the page bar (scroll indicator + table text) at the given attribute offset.
     */
    @Override
    public final void paint(Graphics g, int i, GameScreen s) {
        short[] a;
        // Bit 0x100 of the record's first word hides it, so nothing is allocated or drawn and
        // pendingMonster is left unchanged.
        if (((a = s.attributes)[i] & 0x100) != 0) return;

        // Offset 5 is a 1-based index into s.fonts, so it must be at least 1.
        Layer p = s.fonts[a[i + 5] - 1];
        p.depth = (a[i + 10] + 2);

        // Offsets 1 to 4 hold x, y, width and height. x and y are shifted by the screen's current
        // offsets, and y and height pass through finishEvent first.
        int ln = a[i + 1] + s.offsetX;
        int k = GameScreen.finishEvent(a[i + 2]) + s.offsetY;
        int n = a[i + 3];
        int l = GameScreen.finishEvent(a[i + 4]);

        short sz = a[i + 12];
        short bi = a[i + 13];
        // A nonzero offset 12 grows the size, and a nonzero offset 13 then shifts the position
        // using the already grown size, so these two steps must keep this order.
        if (sz != 0) {
            n += GameScreen.horizontalOffset(sz, (short) n);
            l += GameScreen.verticalOffset(sz, (short) l);
        }
        if (bi != 0) {
            ln += GameScreen.horizontalOffset(bi, (short) n);
            k += GameScreen.verticalOffset(bi, (short) l);
        }

        PageBar t = null;
        // Offset 11 caches the 1-based index of this record's PageBar. A 0 means none has been
        // assigned yet, and a null entry also forces a new allocation.
        if (a[i + 11] > 0) t = s.effects[a[i + 11] - 1];
        if (a[i + 11] == 0 || t == null) {
            a[i + 11] = s.allocateEffect();
            // allocateEffect returns 0 when it has no slot to give, and the frame is then skipped.
            // The 0 stays in the record, so the next frame tries again.
            if (a[i + 11] == 0) return;

            // The paint flags combine bit 0x400 of the record with the alignment code in the low
            // three bits of offset 9, where 2 and 4 pick their own flags and any other value picks
            // the default. They also use the mode in bits 3 to 5, where only 32 leaves 131072
            // unset.
            int bq = (0x400 & a[i]) != 0 ? 256 : 0;
            int o = a[i + 9] & 7;
            int j2 = a[i + 9] & 56;

            switch (o) {
                case 2:
                    bq |= 65536;
                    break;
                case 4:
                    bq |= 524288;
                    break;
                default:
                    bq |= 262144;
                    break;
            }

            switch (j2) {
                case 16:
                    bq |= 131072;
                    break;
                case 32:
                    break;
                default:
                    bq |= 131072;
                    break;
            }

            if ((a[i + 9] & 64) != 0) bq |= 4;

            t = s.effects[a[i + 11] - 1];
            // Mode 8 turns the box into an auto-scrolling display: arrows are off, the indicator
            // is always shown, and a ticker restarts every 400 units.
            if (j2 == 8) {
                t.firstPage = 0;
                t.autoRestart = true;
                t.useArrows = false;
                t.showAll = true;
                t.ticker = new Ticker(false);
                t.tickerInterval = 400;
                t.ticker.reset(400);
            }

            // The border color takes offset 6 in the low bits and offset 7 from bit 15 upward. The
            // track uses its bitwise complement, so a border of 0x00FF0000 gives a track of
            // 0xFF00FFFF.
            t.borderColor = a[i + 6] | a[i + 7] << 15;
            t.frame = 0;

            t.trackColor = 0xffffffff ^ t.borderColor;
            t.thumbColor = t.borderColor;
            t.layer = p;
            t.paintFlags = bq;
            t.barWidth = 6;
            t.setBounds(ln, k, n, l, true);
            t.applyPattern(s.patterns[a[i + 8]]);
            t.useThumb = true;
            t.needsRefresh = true;
        }

        // Runs every frame. A bar marked dirty by a key change in the last frame goes back to the
        // first page and has its bounds applied again with the flag set, after which dirty is
        // cleared.
        if (t.dirty) t.firstPage = 0;
        t.setBounds(ln, k, n, l, t.dirty);
        t.dirty = false;
        t.applyPattern(s.patterns[a[i + 8]]);
        t.needsRefresh = true;

        // Reset on a key change, restart the auto-scroll timer when it runs out,
        // then draw the scroll indicator and the table text.
        PageBar pb = t;
        Graphics pg = g;
        if (pb.needsRefresh) {
            // On a key change the bar only records the new key and restarts its ticker. Nothing is
            // drawn this frame, and the dirty flag makes the next frame reset the layout.
            if (pb.currentKey != null && !pb.currentKey.equals(pb.pendingKey)) {
                pb.dirty = true;
                pb.currentKey = pb.pendingKey;
                pb.firstPage = 0;
                if (pb.ticker != null) pb.ticker.reset(pb.tickerInterval);
            } else {
                pb.currentKey = pb.pendingKey;
                // When an auto-restarting ticker has run out, it is rearmed with the stored
                // interval and flag 536870912 is added to the paint flags.
                if (pb.autoRestart && pb.ticker != null && pb.ticker.remaining() <= 0) {
                    pb.ticker.reset(pb.tickerInterval);
                    pb.addFlags(536870912);
                }
                // The indicator appears only when there are more pages than fit, or when showAll
                // forces it.
                if (pb.visiblePages < pb.pages[0].length || pb.showAll) {
                    if (pb.useThumb) {
                        if (pb.barWidth == 4) {
                            pg.setColor(pb.trackColor);
                            pg.fillRect(pb.x + pb.width - pb.barWidth + 2, pb.y, 2, pb.height);
                            pg.setColor(pb.thumbColor);
                            // The thumb sits at the bottom on the last page and at the top while
                            // firstPage is 0. Otherwise its top is scrollRange * scrollPercent /
                            // 100 below y, so a range of 40 at 25 percent puts it 10 pixels down.
                            if (pb.currentPage == pb.pages[0].length - 1) {
                                pg.fillRect(pb.x + pb.width - pb.barWidth + 2, pb.y + pb.height - pb.thumbHeight, 2, pb.thumbHeight);
                            } else if (pb.firstPage == 0) {
                                pg.fillRect(pb.x + pb.width - pb.barWidth + 2, pb.y, 2, pb.thumbHeight);
                            } else {
                                pg.fillRect(pb.x + pb.width - pb.barWidth + 2, pb.y + pb.scrollRange * pb.scrollPercent / 100, 2, pb.thumbHeight);
                            }
                        } else if (pb.barWidth == 6) {
                            pg.setColor(pb.trackColor);
                            pg.fillRect(pb.x + pb.width - pb.barWidth + 2, pb.y, 4, pb.height);
                            pg.setColor(pb.thumbColor);
                            if (pb.currentPage == pb.pages[0].length - 1) {
                                pg.fillRect(pb.x + pb.width - pb.barWidth + 2, pb.y + pb.height - pb.thumbHeight, 4, pb.thumbHeight);
                            } else if (pb.firstPage == 0) {
                                pg.fillRect(pb.x + pb.width - pb.barWidth + 2, pb.y, 4, pb.thumbHeight);
                            } else {
                                pg.fillRect(pb.x + pb.width - pb.barWidth + 2, pb.y + pb.scrollRange * pb.scrollPercent / 100, 4, pb.thumbHeight);
                            }
                        }
                    } else if (pb.useArrows) {
                        if (pb.barWidth == 4) {
                            pg.setColor(pb.thumbColor);
                            // The up arrow shows once the view has scrolled past the first page.
                            // The down arrow shows while neither firstPage nor currentPage is the
                            // last page. showAll forces both.
                            if ((pb.firstPage > 0 && pb.currentPage >= pb.visiblePages) || pb.showAll) {
                                pg.drawLine(pb.x + (pb.width >> 1), pb.y + 1, pb.x + (pb.width >> 1), pb.y + 2);
                                pg.drawLine(pb.x + (pb.width >> 1) - 1, pb.y + 2, pb.x + (pb.width >> 1) + 1, pb.y + 2);
                            }
                            if ((pb.firstPage < pb.pages[0].length - 1 && pb.currentPage < pb.pages[0].length - 1) || pb.showAll) {
                                pg.drawLine(pb.x + (pb.width >> 1), pb.y + pb.height - 2, pb.x + (pb.width >> 1), pb.y + pb.height - 3);
                                pg.drawLine(pb.x + (pb.width >> 1) - 1, pb.y + pb.height - 3, pb.x + (pb.width >> 1) + 1, pb.y + pb.height - 3);
                            }
                        } else if (pb.barWidth == 6) {
                            pg.setColor(pb.thumbColor);
                            // At width 6 each arrow is a small triangle with rows 1, 3, 5 and 7
                            // pixels wide, pointing up at the top edge and down at the bottom
                            // edge.
                            if ((pb.firstPage > 0 && pb.currentPage >= pb.visiblePages) || pb.showAll) {
                                pg.drawLine(pb.x + (pb.width >> 1), pb.y + 1, pb.x + (pb.width >> 1), pb.y + 4);
                                pg.drawLine(pb.x + (pb.width >> 1) - 1, pb.y + 2, pb.x + (pb.width >> 1) + 1, pb.y + 2);
                                pg.drawLine(pb.x + (pb.width >> 1) - 2, pb.y + 3, pb.x + (pb.width >> 1) + 2, pb.y + 3);
                                pg.drawLine(pb.x + (pb.width >> 1) - 3, pb.y + 4, pb.x + (pb.width >> 1) + 3, pb.y + 4);
                            }
                            if ((pb.firstPage < pb.pages[0].length - 1 && pb.currentPage < pb.pages[0].length - 1) || pb.showAll) {
                                pg.drawLine(pb.x + (pb.width >> 1), pb.y + pb.height - 2, pb.x + (pb.width >> 1), pb.y + pb.height - 5);
                                pg.drawLine(pb.x + (pb.width >> 1) - 1, pb.y + pb.height - 3, pb.x + (pb.width >> 1) + 1, pb.y + pb.height - 3);
                                pg.drawLine(pb.x + (pb.width >> 1) - 2, pb.y + pb.height - 4, pb.x + (pb.width >> 1) + 2, pb.y + pb.height - 4);
                                pg.drawLine(pb.x + (pb.width >> 1) - 3, pb.y + pb.height - 5, pb.x + (pb.width >> 1) + 3, pb.y + pb.height - 5);
                            }
                        }
                    }
                }
                pg.setColor(pb.borderColor);
                try {
                    // The text is drawn inside the box, inset by the bar width on each side. A box
                    // 100 wide with barWidth 6 leaves 88 pixels, starting at x + 5, and the pages
                    // passed run from firstPage to currentPage + 1.
                    TablePainter.paintTable(pg, pb.layer, pb.currentKey, pb.pages, pb.firstPage, pb.currentPage + 1, pb.x + pb.barWidth - 1, pb.y + pb.barWidth, pb.width - (pb.barWidth << 1), pb.height - (pb.barWidth << 1), pb.paintFlags);
                } catch (Exception ex) {}
            }
        }

        // The slot index is given to the screen even on a frame where a key change skipped
        // drawing.
        s.pendingMonster = a[i + 11];
    }
}
