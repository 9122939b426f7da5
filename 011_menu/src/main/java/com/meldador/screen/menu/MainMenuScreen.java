/*
 * Builds the top-level menu. The constructor resets the host, decides which entries exist from
 * story mode and two Platform switches, and fills parallel labels and actions arrays in the same
 * order. open hands the labels and element codes to a MenuController and shows the menu elements.
 * handleKey moves the controller's cursor or, on confirm, starts the sequence stored in actions
 * for the chosen entry, and close undoes open's elements and texts.
 */
package com.meldador.screen.menu;

import com.meldador.core.GameMain;
import com.meldador.core.Platform;
import com.meldador.screen.MenuController;

public final class MainMenuScreen extends Screen {
    private String[] labels;
    private short[] labelCodes;
    /**
     * Entry count: 5 entries that are always present, plus one each for story mode,
     * Platform.showExtraItem and settings not hidden. It matches the number of labels filled
     * below.
     */
    private byte itemCount;
    private short[] itemCodes;
    private byte valueCount;
    /**
     * Sequence code started when the entry at the same index is confirmed; codes 14 and 18 also
     * set bonusMode.
     */
    private short[] actions;
    private GameMain host;

    public MainMenuScreen(GameMain gameMain) {
        host = gameMain;
        host.reset();

        host.menuMode = true;
        kind = -1;
        itemCount = 5;
        if (host.state.storyMode) {
            itemCount++;
        }
        if (Platform.showExtraItem) {
            itemCount++;
        }

        if (!Platform.hideSettings) {
            itemCount++;
        }

        labels = new String[itemCount];

        actions = new short[itemCount];
        int labelCount = 0;
        // Story mode adds an entry with action 18 ahead of the one with action 14 and uses texts 6
        // and 7; otherwise that single entry uses text 805. Both paths assign action 14 at the
        // shared line below.
        if (host.state.storyMode) {
            labels[labelCount] = host.texts[6];
            actions[labelCount++] = 18;

            labels[labelCount] = host.texts[7];
        } else {
            labels[labelCount] = host.texts[805];
        }
        actions[labelCount++] = 14;
        labels[labelCount] = host.texts[245];
        actions[labelCount++] = 21;
        labels[labelCount] = host.texts[221];
        actions[labelCount++] = 17;
        if (!Platform.hideSettings) {
            labels[labelCount] = host.texts[408];
            actions[labelCount++] = 42;
        }
        labels[labelCount] = host.texts[366];
        actions[labelCount++] = 37;
        labels[labelCount] = host.texts[367];
        actions[labelCount++] = 38;
        if (Platform.showExtraItem) {
            labels[labelCount] = Platform.extraItemLabel;
            // The last entry, so labelCount is not advanced.
            actions[labelCount] = 48;
        }

        // Number of on-screen label slots, read from element 936. Slots 0 to 3 are filled without
        // checks, so it must be at least 4.
        valueCount = (byte) host.getElementValue((short) 936, (byte) 0);
        labelCodes = new short[valueCount];
        labelCodes[0] = 938;
        labelCodes[1] = 939;
        labelCodes[2] = 940;
        labelCodes[3] = 941;
        if(valueCount > 4)
        {
            labelCodes[4] = 942;
        }

        itemCodes = new short[2];
        itemCodes[0] = 926;
        itemCodes[1] = 931;

        this.controller = new MenuController(host);
    }

    @Override
    public void open() {
        // The slot count goes first and the entry count fourth, the same order OptionsScreen uses.
        controller.setup(valueCount, labels, labelCodes, itemCount, itemCodes);

        host.setText(758, host.texts[8]);

        host.showElement((short) 851);

        host.showElement((short) 915);

        host.startSequence((short) 923);

        host.setText(760, host.texts[3]);
        host.showElement((short) 866);

        host.setText(761, host.texts[430]);
        host.showElement((short) 867);

        // Element 855 is shown only when the settings entry was left out, though close hides it in
        // every case.
        if (Platform.hideSettings) {
            host.showElement((short) 855);
        }

    }

    @Override
    public void close() {
        host.setText(758, "");
        host.stopSequence((short) 923);
        host.hideElement((short) 851);
        host.hideElement((short) 915);
        host.setText(760, " ");
        host.setText(761, " ");
        host.hideElement((short) 855);
        Platform.onScreenClosed();
    }

    @Override

    public void handleKey(int keyCode) {
        int selected = 0;

        switch (keyCode) {
            case 16384:
            case 536870912:
                controller.moveUp();
                break;
            case 131072:
            case 8388608:
            case 67108864:
                // select() returns an index into actions. E.g. in story mode, index 0 maps to 18
                // and sets bonusMode, and index 1 maps to 14 and clears it; other actions leave
                // bonusMode unchanged.
                switch (actions[selected = controller.select()]) {
                    case 14:
                        host.state.bonusMode = false;
                        break;
                    case 18:
                        host.state.bonusMode = true;
                        break;
                }
                // Context 1 makes the close transition start 917 instead of 1059.
                host.state.context = 1;
                host.startSequence(actions[selected]);
                break;
            case 1048576:
            case 1073741824:
                controller.moveDown();
                break;
            case 16777216:
                // This key starts sequence 50 whatever entry the cursor is on.
                host.startSequence((short) 50);
                break;
        }
    }

    @Override
    public void playOpenTransition() {
        if (host.state.context == 0) {
            host.startSequence((short) 1060);
        } else if (host.state.context == 1) {
            host.startSequence((short) 921);
        }
    }

    @Override
    public void playCloseTransition() {
        // When the next screen is 38, context is forced to 0 and written back, so 1059 plays and
        // later screens also see context 0.
        int context = host.state.context;
        if (host.state.nextScreen == 38) {
            context = 0;
            host.state.context = context;
        }
        if (context == 0) {
            host.startSequence((short) 1059);
        } else if (context == 1) {
            host.startSequence((short) 917);
        }
    }
}
