/*
 * Shows an options list whose look depends on the game state at construction: state 28 gets screen
 * 19 and a per-player header, other states get screen 18. The constructor fixes the item count and
 * paired name and value ids, and initMenu builds a single-item ScrollingList. enter attaches
 * either a MyRankingsHandler in state 36 or an OptionsPanel otherwise, and marks the game busy.
 * confirm, cancel and exit clear busy, and reset drops all panels and menu data and runs initMenu
 * and enter again whenever a key changes counterY or counterT.
 */
package com.meldador.game.screen;

import com.meldador.config.GameScreen;
import com.meldador.game.ScrollingList;
import com.meldador.net.MyRankingsHandler;
import com.meldador.net.OptionsPanel;

public final class OptionsScreen extends BaseScreen {
    private GameScreen context;
    /**
     * Captured once at construction, so later changes to the game's currentState do not change
     * this screen's layout or back behaviour.
     */
    private int currentState;
    private byte itemCount;
    public String[] itemNames;
    public String[] itemValues;
    private short[] nameIds;
    private short[] valueIds;
    /**
     * When positive, confirm fills the menu and reduces counterX by 20 minus this value for values
     * under 20.
     */
    public byte level;
    private OptionsPanel optionsPanel;
    private MyRankingsHandler extrasPanel;

    public OptionsScreen(GameScreen gameScreen) {
        this.context = gameScreen;
        this.currentState = this.context.gameState.currentState;
        if (this.currentState == 28)
            this.screenId = 19;
        else
            this.screenId = 18;
        this.itemCount = (byte)this.context.getAttribute((short)726,
                (byte)0);
        this.nameIds = new short[this.itemCount];
        // Name ids step by 3 from 740, and each value id is its name id plus 1, so item 5 uses 755
        // and 756.
        this.nameIds[0] = 740;
        this.nameIds[1] = 743;
        this.nameIds[2] = 746;
        this.nameIds[3] = 749;
        this.nameIds[4] = 752;
        this.nameIds[5] = 755;
        this.nameIds[6] = 758;
        this.nameIds[7] = 761;
        this.nameIds[8] = 764;
        this.nameIds[9] = 767;
        if (this.itemCount >= 11)
            this.nameIds[10] = 770;
        if (this.itemCount >= 12)
            this.nameIds[11] = 773;
        this.valueIds = new short[this.itemCount];
        this.valueIds[0] = 741;
        this.valueIds[1] = 744;
        this.valueIds[2] = 747;
        this.valueIds[3] = 750;
        this.valueIds[4] = 753;
        this.valueIds[5] = 756;
        this.valueIds[6] = 759;
        this.valueIds[7] = 762;
        this.valueIds[8] = 765;
        this.valueIds[9] = 768;
        if (this.itemCount >= 11)
            this.valueIds[10] = 771;
        if (this.itemCount >= 12)
            this.valueIds[11] = 774;
        // The item arrays start null; confirm passes them to the menu as they stand.
        this.itemNames = null;
        this.itemValues = null;
        this.menu = null;
        this.initMenu();
        // counterY is reset on every construction, so each new options screen starts on the first
        // of the four sort texts in enter.
        this.context.gameState.counterY = 0;
        this.optionsPanel = null;
        this.extrasPanel = null;
    }

    private void initMenu() {
        this.menu = new ScrollingList(this.context);
        this.menu.setHighlightColor(175, 247, 104);
        this.menu.setNormalColor(128, 128, 128);
        short start = this.context.getAttribute((short)732, (byte)0);
        short end;
        // The item range is the difference of the two fields of attribute 732; fields 2 and 10
        // give a range of 8.
        int range = (end = this.context.getAttribute((short)732,
                (byte)1)) - start;
        this.menu.setSingleItem((short)731, range, (short)733, (short)734);
        this.context.dispatchEventId((short)733);
    }

    public final void enter() {
        this.context.hideCursor();
        if (this.currentState == 28) {
            this.context.setText(695,
                    this.context.gameState.names[this.context.gameState.counterT]);
            this.context.clearFlagBit((short)727);
            this.context.clearFlagBit((short)729);
        } else {
            this.context.setText(695, this.context.strings[379]);
            this.context.setFlagBit((short)727);
            this.context.setFlagBit((short)729);
        }
        // counterY 1, 2 and 3 map to strings 243, 242 and 241, and 0 or any other value falls back
        // to 240.
        switch (this.context.gameState.counterY) {
        default:
            this.context.setText(723, this.context.strings[240]);
            break;
        case 1:
            this.context.setText(723, this.context.strings[243]);
            break;
        case 2:
            this.context.setText(723, this.context.strings[242]);
            break;
        case 3:
            this.context.setText(723, this.context.strings[241]);
            break;
        }
        this.context.setText(721, this.context.strings[234]);
        this.context.setText(722, this.context.strings[19]);
        this.context.setFlagBit((short)722);
        this.context.setText(720, this.context.strings[235]);
        this.context.clearFlagBit((short)775);
        // Only one panel is created per enter, and reset clears the old one before calling enter
        // again, so panels do not pile up.
        if (this.currentState == 36) {
            this.extrasPanel = new MyRankingsHandler(this.context);
        } else {
            this.optionsPanel = new OptionsPanel(this.context);
        }
        this.context.gameState.busy = true;
        this.context.clearFlagBit((short)725);
        this.context.dispatchEventId((short)733);
    }

    public final void exit() {
        // Each panel that is still held gets its own stop call before being dropped; reset repeats
        // this logic.
        if (this.optionsPanel != null) {
            this.optionsPanel = null;
            this.context.showCursor();
            this.context.gameState.stop();
        }
        if (this.extrasPanel != null) {
            this.extrasPanel = null;
            this.context.showCursor();
            this.context.gameState.stop();
        }
        this.context.showCursor();
        this.context.gameState.busy = false;
        this.context.setFlagBit((short)725);
        // Busy is cleared and flag 725 is set, undoing what enter did, before the sounds are
        // released.
        GameScreen.releaseSounds();
    }

    public final void confirm() {
        this.context.showCursor();
        this.context.gameState.busy = false;
        if (this.level > 0) {
            // A level of 15 takes 5 from counterX; a level of 20 or more takes nothing.
            if (this.level < 20)
                this.context.gameState.counterX -= 20 - this.level;
            this.context.setFlagBit((short)775);
            this.menu.setItems(this.itemCount, this.itemNames, this.nameIds,
                    this.level, null);
            this.menu.setSecondaryLines(this.itemValues, this.valueIds);
            this.context.clearFlagBit((short)738);
            this.context.setText(722, this.context.strings[19]);
        } else if (this.currentState == 28) {
            this.context.gameState.counterX -= 20;
            this.context.setText(720, this.context.strings[239]);
        }
        this.context.clearFlagBit((short)722);
    }

    public final void cancel() {
        this.context.showCursor();
        this.context.gameState.busy = false;
        this.context.setText(720, this.context.strings[238]);
        this.context.clearFlagBit((short)722);
    }

    public final void onEvent(int event) {
        switch (event) {
        default:
            break;
        case 16777216:
            // A pending panel is stopped only while busy is set; the back target is 19 for state
            // 28 and 18 for state 36, and other states dispatch nothing.
            if (this.context.gameState.busy)
                this.context.gameState.stop();
            this.context.gameState.subState = 0;
            if (this.currentState == 28)
                this.context.dispatchEventId((short)19);
            else if (this.currentState == 36)
                this.context.dispatchEventId((short)18);
            break;
        case 65536:
        case 134217728:
            if (this.currentState == 28) {
                this.context.gameState.counterT++;
                // The player index wraps forward at counterU; with counterU 3, index 2 goes to 0.
                if (this.context.gameState.counterT >= this.context.gameState.counterU)
                    this.context.gameState.counterT = 0;
                this.reset();
            }
            break;
        case 131072:
        case 8388608:
        case 67108864:
            // Confirm cycles counterY through 0, 1, 2, 3 and back to 0, and every state rebuilds
            // the screen so the new text and panel apply.
            this.context.gameState.counterY++;
            if (this.context.gameState.counterY == 4)
                this.context.gameState.counterY = 0;
            this.reset();
            break;
        case 262144:
        case 268435456:
            if (this.currentState == 28) {
                // Stepping back from index 0 wraps to counterU - 1.
                this.context.gameState.counterT--;
                if (this.context.gameState.counterT < 0)
                    this.context.gameState.counterT = this.context.gameState.counterU - 1;
                this.reset();
            }
            break;
        case 16384:
        case 536870912:
            this.menu.moveDown();
            break;
        case 1048576:
        case 1073741824:
            this.menu.moveUp();
            break;
        }
    }

    private void reset() {
        if (this.optionsPanel != null) {
            this.optionsPanel = null;
            this.context.showCursor();
            this.context.gameState.stop();
        }
        if (this.extrasPanel != null) {
            this.extrasPanel = null;
            this.context.showCursor();
            this.context.gameState.stop();
        }
        if (this.menu != null)
            this.menu = null;
        if (this.itemNames != null)
            this.itemNames = null;
        if (this.itemValues != null)
            this.itemValues = null;
        // initMenu and enter both dispatch event 733, so a reset sends it twice.
        this.initMenu();
        this.enter();
    }

    /**
     * Unlike the level screen, subState is not changed here, so repeated presses in subState 0
     * each dispatch 1072.
     */
    public final void onLeft() {
        int subState;
        if ((subState = this.context.gameState.subState) == 0) {
            this.context.dispatchEventId((short)1072);
        }
    }

    /**
     * Only subState 0 reacts; event 1071 is dispatched and subState is left as it is.
     */
    public final void onRight() {
        int subState;
        if ((subState = this.context.gameState.subState) == 0) {
            this.context.dispatchEventId((short)1071);
        }
    }
}
