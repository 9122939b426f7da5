/*
 * Runs a list screen that loads entries, lets the user pick one, and then walks a short
 * notice-or-confirm dialogue before starting a match against the picked entry. show puts up a
 * loading view, creates the ItemPicker and a fresh PagedMenu with its scroll bar. refresh fills
 * the list when there are entries and otherwise defers to showMessage. Key events move through the
 * states held in selectedIndex, pendingBuy and confirming, and a confirmed pick copies values from
 * the parallel public arrays into the engine session.
 */
package com.meldador.game.state;

public final class FriendState
        extends BaseMenu {

    private com.meldador.grid.GameEngine context;
    public String[] enter;
    private com.meldador.buddy.BuddyList itemList;
    private com.meldador.core.ItemPicker subMenu;
    /**
     * Together with selectedIndex these encode the dialogue: all clear means browsing, confirming
     * means the not-enough-coins notice is up, and pendingBuy means the confirmation text is up.
     */
    private boolean pendingBuy;
    private boolean confirming;
    private byte menuSize;
    private short[] keyIds;
    private short[] prevIds;
    private short[] altIds;
    /**
     * Taken from the first achievement coin goal; it decides both whether the notice appears and
     * whether a confirmed pick starts action 16 or 9.
     */
    private int minPrice;
    private int selectedIndex;
    public byte exit;

    /**
     * These parallel arrays are indexed by list position and start null, so they must be assigned
     * before a select reaches the branches that index them.
     */
    public int[] costs;
    public String[] names;
    public int[] quantities;
    public String[] buyNames;
    public int pendingIndex;
    public int[] phases;
    public boolean[] enabled;

    public FriendState(com.meldador.grid.GameEngine ctx) {
        context = ctx;
        actionId = 18;
        subMenu = null;
        minPrice = new com.meldador.achievement.AchievementData(context).coinGoals[0];
        itemList = new com.meldador.buddy.BuddyList();

        selectedIndex = -1;
        pendingBuy = false;
        // The entry count is fixed here from the BuddyList, and enter is a new array holding its
        // first exit names.
        exit = itemList.count;
        // Slots 0 to 3 of both id arrays are written unconditionally, so layout entry 1053 must
        // give at least four; slots 4 and 5 are filled only for larger values, and any further
        // slots keep id 0.
        menuSize = (byte) context.getLayoutValue((short) 1053, (byte) 0);
        keyIds = new short[menuSize];
        keyIds[0] = 1058;
        keyIds[1] = 1063;
        keyIds[2] = 1068;
        keyIds[3] = 1073;
        if (menuSize > 4) keyIds[4] = 1078;
        if (menuSize > 5) keyIds[5] = 1083;

        enter = new String[exit];
        for (byte i = 0; i < exit; i++) {
            enter[i] = itemList.names[i];
        }

        prevIds = null;
        altIds = new short[menuSize];
        altIds[0] = 1057;
        altIds[1] = 1062;
        altIds[2] = 1067;
        altIds[3] = 1072;
        if (menuSize > 4) altIds[4] = 1077;
        if (menuSize > 5) altIds[5] = 1082;

        buyNames = null;
        costs = null;
        names = null;
        quantities = null;
        phases = null;
        enabled = null;
    }

    public final void show() {
        context.showLoading();
        context.setText(758, context.texts[321]);
        context.setText(760, " ");
        context.setText(761, context.texts[19]);
        context.showElement((short) 911);
        context.showElement((short) 912);
        context.setText(759, context.texts[322]);
        context.showElement((short) 909);
        // A new picker is made on every show and dropped in hide; showMessage reads its status, so
        // it needs show to have run first.
        subMenu = new com.meldador.core.ItemPicker(context);
        context.startAction((short) 1048);
        list = new com.meldador.buddy.PagedMenu(context);
        list.setHighlightColor(255, 255, 0);
        list.setTextColor(128, 128, 128);
        short slotTop = context.getLayoutValue((short) 1085, (byte) 0);
        short slotBot = context.getLayoutValue((short) 1085, (byte) 1);
        // The scroll height is the gap between the two values of layout entry 1085; for example,
        // 40 and 200 give 160.
        int scrollHeight = slotBot - slotTop;
        list.setScrollBar(
                (short) 1084,
                scrollHeight,
                (short) 1086,
                (short) 1087);
        context.startAction((short) 1086);
        // The scroll bar elements stay hidden until refresh finds more than one entry.
        context.hideElement((short) 1084);
        context.hideElement((short) 1090);
        context.hideElement((short) 1091);
    }

    public final void hide() {
        // A held picker means a request may still be pending, so it is cancelled and the loading
        // view is removed; clearing the field keeps a second hide from cancelling again.
        if (subMenu != null) {
            subMenu = null;
            context.hideLoading();
            context.session.cancelRequest();
        }
        context.hideElement((short) 909);
        context.startAction((short) 1049);
        context.showElement((short) 911);
        com.meldador.grid.GameEngine.releaseResources();
    }

    public final void onKeyEvent(int eventType) {
        com.meldador.achievement.AchievementProgress ap;
        switch (eventType) {
            case 131072:
            case 67108864:
            case 8388608:
                if (context.session.busy) return;
                // Nothing picked yet: show either the not-enough-coins notice or the confirmation
                if (selectedIndex == -1 && !pendingBuy && !confirming) {
                    if (exit <= 0) return;
                    selectedIndex = list.selectCurrent();
                    // A negative cost marks an entry that cannot be picked, so the index is
                    // cleared and the screen stays in browsing.
                    if (selectedIndex == -1 || costs[selectedIndex] <= -1) {
                        selectedIndex = -1;
                        return;
                    }
                    // The notice appears only when coins fall short and the quantity also exceeds
                    // minPrice. With minPrice 20, coins 50 and quantity 100 the notice shows; with
                    // quantity 10 the confirmation shows even though coins are lower.
                    if (context.session.coins < quantities[selectedIndex] && quantities[selectedIndex] > minPrice) {
                        confirming = true;
                        context.session.busy = false;
                        context.setText(760, context.texts[3]);
                        context.setText(761, " ");
                        context.setText(384, context.texts[342]);
                        context.startAction((short) 1096);
                        return;
                    }
                    context.session.busy = false;
                    // selectedIndex stays set here, so the next select or back acts on this same
                    // entry.
                    String buf = new StringBuffer().append(enter[selectedIndex]).append(" ").append(context.texts[343]).append(" ").append(names[selectedIndex]).append(" ").append(context.texts[344]).append(" ").append(context.texts[345]).append(context.formatNumber(quantities[selectedIndex])).append(". ").append(context.texts[346]).toString();
                    context.setText(761, context.texts[347]);
                    context.setText(384, buf);
                    pendingBuy = true;
                    context.startAction((short) 1096);
                    return;
                }
                // A second select while the notice is up dismisses it with action 1097 and returns
                // to browsing.
                if (selectedIndex != -1 && !pendingBuy && confirming) {
                    context.setText(760, context.texts[326]);
                    context.setText(761, context.texts[19]);
                    context.startAction((short) 1097);
                    selectedIndex = -1;
                    confirming = false;
                    return;
                }
                // Only the confirmation state gets past here; the entry's buyNames and costs
                // values become the session opponent.
                if (selectedIndex == -1 || pendingBuy == false || confirming) break;
                context.session.opponentName = buyNames[selectedIndex];
                context.session.opponentId = costs[selectedIndex];
                context.session.vsOpponent = true;

                ap =
                        new com.meldador.achievement.AchievementProgress(context);
                ap.changed = true;
                ap.mode = 0;
                // The phase comes from the entry's phases value, narrowed to a byte.
                ap.phase = (byte) phases[selectedIndex];

                context.session.applyProgress(ap);
                context.session.transition = 0;
                // transition is set to 0 first, so onLeft and onRight then take the 1151/1150
                // path.
                if (context.session.coins < minPrice) {
                    context.startAction((short) 16);
                } else {
                    context.startAction((short) 9);
                }
                context.startAction((short) 1097);
                break;
            case 16384:
            case 536870912:
                // Browsing only: selectCurrent is read just to show or hide element 911, then
                // cleared so the state stays browsing.
                if (exit <= 0 || selectedIndex != -1) break;
                list.next();
                selectedIndex = list.selectCurrent();
                if (selectedIndex >= 0) {
                    context.showElement((short) 911);
                } else {
                    context.hideElement((short) 911);
                }
                selectedIndex = -1;
                break;
            case 1048576:
            case 1073741824:
                if (exit <= 0 || selectedIndex != -1) break;
                list.previous();
                selectedIndex = list.selectCurrent();
                if (selectedIndex >= 0) {
                    context.showElement((short) 911);
                } else {
                    context.hideElement((short) 911);
                }
                selectedIndex = -1;
                break;
            case 16777216:
            case 33554432:
                context.session.busy = false;
                // While browsing, back leaves with transition 1 through action 18; with the
                // confirmation up it only cancels. While the notice is up neither branch runs, so
                // back only clears busy.
                if (selectedIndex == -1 && !pendingBuy && !confirming) {
                    context.session.transition = 1;
                    context.startAction((short) 18);
                    context.showElement((short) 911);
                    return;
                }
                if (selectedIndex == -1 || !pendingBuy || confirming) break;
                context.setText(760, context.texts[326]);
                context.setText(761, context.texts[19]);
                context.startAction((short) 1097);
                selectedIndex = -1;
                pendingBuy = false;
        }
    }

    public final void refresh() {
        context.hideLoading();
        context.session.busy = false;
        if (exit > 0) {
            // The list gets no extra id array; pendingIndex and altIds feed setDescriptions
            // instead.
            list.setItems(menuSize, enter, keyIds, exit, null);
            list.setDescriptions(
                    (byte) pendingIndex, altIds,
                    "friend_online", "friend_offline");
            context.hideElement((short) 909);
            context.showElement((short) 1042);
            context.startAction((short) 1052);
            selectedIndex = list.selectCurrent();
            if (selectedIndex >= 0) {
                context.setText(760, context.texts[326]);
                context.showElement((short) 911);
            } else {
                context.setText(760, "");
            }
            if (exit > 1) {
                context.showElement((short) 1084);
                context.showElement((short) 1090);
                context.showElement((short) 1091);
            }
            // The index was read only to choose the bottom text, so it is cleared and the first
            // select starts from browsing.
            selectedIndex = -1;
        } else {
            showMessage();
        }
    }

    public final void showMessage() {
        context.hideLoading();
        context.session.busy = false;
        // Status 111 picks text 615, status 156 picks 327, and any other status keeps 324.
        int msgIdx = 324;
        if (subMenu.status == 111) {
            msgIdx = 615;
        } else if (subMenu.status == 156) {
            msgIdx = 327;
        }
        context.setText(759, context.texts[msgIdx]);
        context.startAction((short) 1048);
    }

    /**
     * Transition 0 starts 1151 without advancing the value, unlike ChoiceState.onLeft.
     */
    public final void onLeft() {
        int idx = context.session.transition;
        if (idx == 0) {
            context.startAction((short) 1151);
        } else if (idx == 1) {
            context.startAction((short) 1047);
        }
    }

    public final void onRight() {
        int idx = context.session.transition;
        if (idx == 0) {
            context.startAction((short) 1150);
        } else if (idx == 1) {
            context.startAction((short) 1043);
        }
    }
}
