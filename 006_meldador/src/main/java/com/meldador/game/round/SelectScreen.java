/*
 * Waits for a DialogView, then runs a two-press select-and-confirm flow that opens an InfoDialog
 * for the chosen value. onEnter sets the texts, shows the hourglass, creates the DialogView and
 * the wheel panel, and sets world.overlayOpen. While overlayOpen is set, select presses are
 * ignored until onCancel, showHelp or restoreMenu clears it. onCancel starts the panel from the
 * public labels and count when count is positive, and otherwise calls restoreMenu. A first select
 * press stores the panel selection and sets pending; a second opens an InfoDialog with
 * values[selected]. Back clears a pending choice, or with none resets the world and fires event
 * 17.
 */
package com.meldador.game.round;

import com.meldador.engine.GameActivity;
import com.meldador.wheel.ConfigData;
import com.meldador.wheel.WheelSelector;
import com.meldador.server.DialogView;
import com.meldador.server.InfoDialog;

/** DialogView가 채운 항목 중 하나를 골라 InfoDialog로 넘기는 선택 화면 */
public final class SelectScreen extends Screen {

    private GameActivity game;

    /** labelIds 배열 크기 (데이터 989에서 읽음) */
    private byte itemCount;

    /** 서브화면 */
    private DialogView subScreen;

    /** 메뉴 항목 레이블 텍스트 배열 */
    public String[] labels;

    /** 메뉴 항목 레이블 문자열 ID (라벨) */
    private short[] labelIds;

    /** 메뉴 항목 값 문자열 ID */
    private short[] valueIds;
    /**
     * pending and selected move together: -1 and false when idle, an index and true while a choice
     * awaits its second press.
     */
    private boolean pending;
    public int[] values;
    private int selected;
    private ConfigData state;
    private InfoDialog popup;
    /**
     * Entry count, -1 until set. Scrolling and the first select press are ignored while it is not
     * positive.
     */
    public byte count;

    public SelectScreen(GameActivity activity) {
        this.game = activity;
        this.actionCode = 17;
        this.subScreen = null;
        this.popup = null;
        this.values = null;
        this.state = new ConfigData();
        this.selected = -1;
        this.pending = false;
        this.count = -1;

        // Indices 0 to 3 are always written, so data byte 989 must be at least 4.
        this.itemCount = (byte)this.game.getDataByte((short)989, (byte)0);
        this.labelIds = new short[this.itemCount];
        this.labelIds[0] = (short)991;
        this.labelIds[1] = (short)992;
        this.labelIds[2] = (short)993;
        this.labelIds[3] = (short)994;
        if (this.itemCount > 4) {
            this.labelIds[4] = (short)995;
        }

        this.valueIds = new short[2];
        this.valueIds[0] = (short)979;
        this.valueIds[1] = (short)984;
        // The panel is created in onEnter, so this screen has none until it is entered.
        this.panel = null;
    }

    public final void onEnter() {
        this.game.setString(758, this.game.strings[348]);
        this.game.setString(760, " ");
        this.game.setString(761, this.game.strings[19]);
        this.game.clearFlag((short)919);
        this.game.clearFlag((short)920);
        this.game.setString(759, this.game.strings[322]);
        this.game.clearFlag((short)904);
        this.game.clearFlag((short)917);
        this.game.showHourglass();
        this.subScreen = new DialogView(this.game);
        // Select presses return early while this stays true.
        this.game.world.overlayOpen = true;
        this.panel = new WheelSelector(this.game);
        this.panel.setHighlightColor(255, 255, 0);
        this.panel.setNormalColor(128, 128, 128);
    }

    public final void onExit() {
        // subScreen is non-null from onEnter until onCancel. Only then does onExit hide the
        // hourglass and reset the world.
        if (this.subScreen != null) {
            this.game.hideHourglass();
            this.subScreen = null;
            this.game.world.reset();
        }

        this.game.setString(758, "");
        this.game.clearFixedEvent((short)976);
        this.game.setFlag((short)904);
        this.game.setFlag((short)968);
        this.game.setString(760, " ");
        this.game.setString(761, " ");
        this.game.fireEventById((short)1061);
        this.game.setFlag((short)917);
        GameActivity.flushSounds();
    }

    public final void onKey(int keyCode) {
        switch(keyCode) {
        case 16384:
        case 536870912:
            if (this.count > 0) {
                this.panel.scrollForward();
            }
            break;
        case 16777216:
        case 33554432:
            // With no pending choice, back leaves the screen. With one pending, it only drops the
            // choice and restores the soft-key texts, showing string 350 only if there are
            // entries.
            if (!this.pending) {
                this.game.world.reset();
                this.game.world.menuState = 1;
                this.game.fireEventById((short)17);
                return;
            }

            if (this.pending) {
                if (this.count > 0) {
                    this.game.setString(760, this.game.strings[350]);
                } else {
                    this.game.setString(760, " ");
                }

                this.game.setString(761, this.game.strings[19]);
                this.game.fireEventById((short)1061);
                this.pending = false;
                this.selected = -1;
            }
            break;
        case 131072:
        case 8388608:
        case 67108864:
            if (this.game.world.overlayOpen) {
                return;
            }

            // The first press needs no choice yet and at least one entry.
            if (this.selected == -1 && !this.pending && this.count > 0) {
                this.selected = this.panel.getSelection();
                this.pending = true;
                this.game.setString(761, this.game.strings[347]);
                this.game.setString(384, this.game.strings[349]);
                this.game.fireEventById((short)1056);
                this.game.fireEventById((short)1060);
            } else if (this.selected != -1 && this.pending) {
                this.game.setString(760, " ");
                this.game.setString(761, " ");
                this.game.setString(384, this.game.strings[351]);
                // For example, selected 1 with values {40, 75} opens the dialog with 75. selected
                // and pending are then reset, and overlayOpen blocks further selects until a
                // callback clears it.
                this.popup = new InfoDialog(this.game, this.state, this.values[this.selected]);
                this.game.world.overlayOpen = true;
                this.selected = -1;
                this.pending = false;
            }
            break;
        case 1048576:
        case 1073741824:
            if (this.count > 0) {
                this.panel.scrollBack();
            }
        }

    }

    /**
     * Hides the hourglass and clears overlayOpen so select presses work again. Both branches drop
     * any pending choice. The DialogView and InfoDialog references are released afterwards.
     */
    public final void onCancel() {
        this.game.hideHourglass();
        this.game.world.overlayOpen = false;
        if (this.count > 0) {
            this.pending = false;
            this.selected = -1;
            // The panel is started here, not in onEnter, using whatever labels and count hold at
            // this moment.
            this.panel.start(this.itemCount, this.labels, this.labelIds, this.count, this.valueIds);
            this.game.setString(760, this.game.strings[350]);
            this.game.setString(761, this.game.strings[19]);
            this.game.setFlag((short)917);
            this.game.fireEventById((short)1061);
            this.game.clearFlag((short)968);
            this.game.fireEventById((short)976);
        } else {
            this.pending = false;
            this.selected = -1;
            this.game.fireEventById((short)1061);
            this.restoreMenu();
        }

        if (this.subScreen != null) {
            this.subScreen = null;
        }

        if (this.popup != null) {
            this.popup = null;
        }

    }

    /**
     * Clears the overlay like onCancel but only swaps texts; pending and selected stay as they
     * are.
     */
    public final void showHelp() {
        this.game.hideHourglass();
        this.game.world.overlayOpen = false;
        this.game.setString(759, this.game.strings[324]);
        this.game.setString(760, " ");
        this.game.setString(761, this.game.strings[19]);
    }

    /**
     * onCancel uses this when count is not positive. It sets flag 968 and clears 917, the reverse
     * of onCancel's branch with entries.
     */
    public final void restoreMenu() {
        this.game.hideHourglass();
        this.game.world.overlayOpen = false;
        this.game.setFlag((short)968);
        this.game.fireEventById((short)1061);
        this.game.setString(759, this.game.strings[327]);
        this.game.clearFlag((short)917);
        this.game.setString(760, " ");
        this.game.setString(761, this.game.strings[19]);
    }

    public final void onLeft() {
        int menuState;
        if ((menuState = this.game.world.menuState) == 0) {
            return;
        }

        if (menuState == 1) {
            this.game.fireEventById((short)974);
        }

    }

    public final void onRight() {
        int menuState;
        if ((menuState = this.game.world.menuState) == 0) {
            return;
        }

        if (menuState == 1) {
            this.game.fireEventById((short)970);
        }

    }
}
