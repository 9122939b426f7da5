/*
 * Shows a list screen backed by a TableListHandler. show marks the session busy with a loading
 * view, and refresh clears it and sets the prompt texts. Once selected is positive, a select
 * copies the highlighted entry's id into the session and applies a progress update at the current
 * phase. It then either starts action 16 when coins are below the first coin goal, or charges the
 * goal for that phase, saves, and starts action 9. Back sets transition 1 and starts action 10.
 */
package com.meldador.game.state;

public final class ShopState
        extends BaseMenu {

    public com.meldador.grid.GameEngine context;
    /**
     * Indexed by the position selectCurrent returns, so it needs at least as many entries as the
     * list shows.
     */
    public int[] opponentIds;
    public short[] itemIds;
    public short[] prices;
    public String[] exit;
    public byte count;
    public byte selected;
    private com.meldador.core.TableListHandler tableHandler;

    public ShopState(com.meldador.grid.GameEngine ctx) {
        context = ctx;
        actionId = 10;
        // Select events are ignored while this is 0 or less, so it must be set positive before any
        // pick goes through.
        selected = -1;
        count = (byte) context.getLayoutValue((short) 1026, (byte) 0);
        itemIds = new short[count];
        itemIds[0] = 1028;
        itemIds[1] = 1029;
        itemIds[2] = 1030;
        itemIds[3] = 1031;
        if (count > 4) itemIds[4] = 1032;
        prices = new short[]{1016, 1021};
        list = new com.meldador.buddy.PagedMenu(context);
        tableHandler = null;
    }

    public final void show() {
        context.showLoading();
        context.setText(758, context.texts[67]);
        context.showElement((short) 897);
        context.setText(759, context.texts[68]);
        context.showElement((short) 909);
        context.setText(760, "");
        context.setText(761, context.texts[383]);
        tableHandler = new com.meldador.core.TableListHandler(context);
        context.session.busy = true;
    }

    public final void hide() {
        // The request is cancelled only while the handler is held; dropping it keeps a second hide
        // from cancelling again.
        if (tableHandler != null) {
            context.hideLoading();
            tableHandler = null;
            context.session.cancelRequest();
        }
        context.stopAction((short) 1013);
        context.hideElement((short) 897);
        context.hideElement((short) 1005);
        context.hideElement((short) 909);
        context.setText(760, " ");
        context.setText(761, " ");
        com.meldador.grid.GameEngine.releaseResources();
    }

    public final void refresh() {
        context.hideLoading();
        context.session.busy = false;
        context.setText(760, " ");
        context.setText(761, context.texts[19]);
        context.setText(759, context.texts[20]);
    }

    public final void onKeyEvent(int eventType) {
        int i;
        com.meldador.achievement.AchievementData ad = new com.meldador.achievement.AchievementData(context);
        com.meldador.achievement.AchievementProgress ap;
        switch (eventType) {
            case 131072:
            case 67108864:
            case 8388608:
                if (selected <= 0) return;
                i = list.selectCurrent();
                context.session.opponentId = opponentIds[i];

                ap =
                        new com.meldador.achievement.AchievementProgress(context);
                ap.changed = true;
                ap.mode = 0;
                // The progress update keeps the session's current phase, and that same phase picks
                // the goal charged below.
                ap.phase = context.session.progress.phase;

                context.session.applyProgress(ap);
                // Too few coins even for the cheapest entry
                if (context.session.coins < ad.coinGoals[0]) {
                    context.session.transition = 0;
                    context.startAction((short) 16);
                } else {
                    // Only the first goal gates the pick, but the charge uses the current phase's
                    // goal. With coins 120, goals 50 and 100 and phase 1, the check passes and 100
                    // is taken, leaving 20, which is saved.
                    context.session.coins -= ad.coinGoals[ap.phase];
                    context.session.save();
                    context.session.transition = 0;
                    context.startAction((short) 9);
                }
                return;
            case 16384:
            case 536870912:
                list.next();
                return;
            case 1048576:
            case 1073741824:
                list.previous();
                return;
            case 16777216:
                // Transition 1 sends onLeft and onRight to 1011 and 1007.
                context.session.transition = 1;
                context.startAction((short) 10);
        }
    }

    public final void onLeft() {
        int idx = context.session.transition;
        if (idx == 0) {
            context.startAction((short) 1151);
        } else if (idx == 1) {
            context.startAction((short) 1011);
        }
    }

    public final void onRight() {
        int idx = context.session.transition;
        if (idx == 0) {
            context.startAction((short) 1150);
        } else if (idx == 1) {
            context.startAction((short) 1007);
        }
    }
}
