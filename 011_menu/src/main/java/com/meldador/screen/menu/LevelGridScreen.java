/*
 * Shows a scrolling window over 23 slots from a SlotTable, writing visibleCount rows of element
 * text from the slot codes that start at pageOffset. open sizes and fills the per-row code arrays
 * from an element value, draws the rows with refreshSlots and works out scrollStep. handleKey
 * moves pageOffset with wraparound, moves a scroll marker by scrollStep between the two ends and
 * redraws. Transition sequences run only when the shared context is 0.
 */
package com.meldador.screen.menu;

import com.meldador.core.GameMain;
import com.meldador.screen.data.SlotTable;

public final class LevelGridScreen extends Screen {
    private SlotTable slots;
    /**
     * First slot shown in row 0. handleKey keeps it between 0 and 23 - visibleCount, so row i
     * reads slot pageOffset + i.
     */
    private int pageOffset;
    /**
     * Row count, read from element 1016 in open. Rows 0 to 2 are filled without checks, so it must
     * be at least 3, and it must stay below 23 or the scrollStep division throws
     * ArithmeticException.
     */
    private byte visibleCount;
    /**
     * Per-row element codes: openCodes take the status text, and labelCodes and lockCodes take the
     * two SlotTable texts for that row's slot.
     */
    private short[] openCodes;
    private short[] lockCodes;
    private short[] labelCodes;
    /**
     * Distance the scroll marker moves for each one-step change of pageOffset away from either
     * end; set in open.
     */
    private int scrollStep;
    private GameMain host;

    public LevelGridScreen(GameMain gameMain) {
        host = gameMain;
        kind = 21;
        slots = new SlotTable(host);
    }

    @Override
    public void open() {
        pageOffset = 0;
        visibleCount = (byte) host.getElementValue((short) 1016, (byte) 0);

        openCodes = new short[visibleCount];
        openCodes[0] = 1019;
        openCodes[1] = 1022;
        openCodes[2] = 1025;
        if (visibleCount > 3)
            openCodes[3] = 1028;
        if (visibleCount > 4)
            openCodes[4] = 1031;

        lockCodes = new short[visibleCount];
        lockCodes[0] = 783;
        lockCodes[1] = 785;
        lockCodes[2] = 787;
        if (visibleCount > 3)
            lockCodes[3] = 789;
        if (visibleCount > 4)
            lockCodes[4] = 791;

        labelCodes = new short[visibleCount];
        labelCodes[0] = 784;
        labelCodes[1] = 786;
        labelCodes[2] = 788;
        if (visibleCount > 3)
            labelCodes[3] = 790;
        if (visibleCount > 4)
            labelCodes[4] = 792;

        // Must follow the three array fills, because refreshSlots indexes all three by row.
        refreshSlots();

        host.setText(724, host.texts[316]);

        host.hideElement((short) 784);
        host.setText(727, host.texts[19]);

        host.showElement((short) 785);

        host.showElement((short) 779);
        host.showElement((short) 1015);

        // The two values of element 788 bound the marker's travel. Dividing by the number of
        // offsets past 0 gives the per-step move, e.g. a span of 90 with 5 rows gives 90 / 18 = 5,
        // and integer division drops any remainder.
        short scrollViewY0 = host.getElementValue((short) 788, (byte) 0);
        short scrollViewY1 = host.getElementValue((short) 788, (byte) 1);

        // 23 slots in total; step the scroll marker once per page offset
        scrollStep = (scrollViewY1 - scrollViewY0) / (23 - visibleCount);
        host.startSequence((short) 789);
    }

    @Override
    public void close() {
        // Hides 784 together with the three elements open showed, before the shared cleanUp.
        host.hideElement((short) 784);
        host.hideElement((short) 785);
        host.hideElement((short) 779);
        host.hideElement((short) 1015);

        GameMain.cleanUp();
    }

    /**
     * Redraws every visible row from the slot code at pageOffset + i. The status text depends on
     * whether the code shares any bit with slots.mask, and the other two texts come from
     * SlotTable's index functions applied to the same code. The highest index read is 22, so
     * slots.codes needs at least 23 entries.
     */
    private void refreshSlots() {
        int i;
        int t = 0;
        int selectedIdx = 0;

        for (i = 0; i < visibleCount; i++) {
            selectedIdx = slots.codes[i + pageOffset];
            // Any overlap with the mask picks the first text; t only carries this test to the
            // branch below.
            if ((selectedIdx & slots.mask) != 0) {
                t = 1;
            } else {
                t = 0;
            }

            if (t != 0) {
                host.showElement(openCodes[i]);
                host.setText(openCodes[i], "the_champ");
            } else {
                host.showElement(openCodes[i]);
                host.setText(openCodes[i], "Locked");
            }

            host.setText(labelCodes[i], host.texts[SlotTable.labelIndex(selectedIdx)]);

            host.setText(lockCodes[i], host.texts[SlotTable.altIndex(selectedIdx)]);
        }
    }

    /**
     * Each direction accepts two key codes. Offsets cycle through 0 to 23 - visibleCount, and at
     * either end sequence 789 or 790 starts instead of the marker moving by scrollStep.
     */
    @Override
    public void handleKey(int keyCode) {
        switch (keyCode) {
            case 16384:
            case 536870912:
                pageOffset++;
                // Example with 5 rows: the last offset is 18, so stepping from 17 to 18 starts
                // 790, and stepping past 18 wraps to 0 and starts 789, the same sequence open
                // starts.
                if (pageOffset + visibleCount > 23) {
                    pageOffset = 0;
                    host.startSequence((short) 789);
                } else if (pageOffset + visibleCount == 23) {
                    host.startSequence((short) 790);
                } else {
                    // The marker's value sits 3 past element 787's offset in elementData. Moving
                    // it by scrollStep keeps it in step with pageOffset between the two ends.
                    host.elementData[host.getElementOffset(787) + 3] += scrollStep;
                }
                // Rows are redrawn after every move, including a wrap.
                refreshSlots();
                break;
            case 1048576:
            case 1073741824:
                pageOffset--;
                // Stepping back from 0 wraps to the last offset and starts 790, mirroring the
                // forward wrap.
                if (pageOffset < 0) {
                    pageOffset = 23 - visibleCount;
                    host.startSequence((short) 790);
                } else if (pageOffset == 0) {
                    host.startSequence((short) 789);
                } else {
                    host.elementData[host.getElementOffset(787) + 3] -= scrollStep;
                }
                refreshSlots();
                break;
        }
    }

    @Override
    public void playOpenTransition() {
        // Only context 0 starts an entry sequence; any other context plays nothing.
        if (host.state.context == 0) {
            host.startSequence((short) 1060);
        }
    }

    @Override
    public void playCloseTransition() {
        if (host.state.context == 0) {
            host.startSequence((short) 1059);
        }
    }
}
