package com.meldador.game.screen;

import com.meldador.config.GameConfig;
import com.meldador.config.GameScreen;
import com.meldador.game.GameController;
import com.meldador.achievements.AchievementBase;
import com.meldador.achievements.Achievements;
import com.meldador.achievements.CardSlots;
import com.meldador.achievements.Deck;
import com.meldador.achievements.HoldemTable;
import com.meldador.achievements.PlayerSeat;
import com.meldador.achievements.TableConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class TourneyManager extends BaseScreen {
    private GameScreen game;
    private String[]   seatNames      = new String[30]; // player name array
    private int[]      seatChips      = new int[30]; // chip count array
    private byte[]     seatStyles     = new byte[30]; // per-player style byte
    private byte[][]   seatIndex      = new byte[10][6]; // seat mapping grid
    private short      saveVersion; // round counter
    private int        phase; // screen phase
    public byte[] seatSlots      = new byte[6]; // standings ranking array
    public byte   spareCount; // unassigned rank counter (initial count = 5)
    private byte       dealCount; // vacancy iteration counter (initial = 0)
    public TableSession session; // linked Poker table screen
    private byte       enterStage  = 0;
    private byte       enterAction = 0;

    public TourneyManager(GameScreen gs) {
        this.game = gs;
        game.clearEffects();
        screenId = 13;
        phase = 0;
        saveVersion = 0;
        spareCount = 5;
        seatSlots = new byte[6];
        for (byte i = 0; i < 6; i++) seatSlots[i] = -1;
        dealCount = 0;

        boolean realMoney = game.gameState.touchHandler.realMoney;
        TableConfig poc = new TableConfig(gs);
        poc.realMoney = realMoney;
        poc.allowRebuy = false;
        poc.gameType = 2;
        poc.buyIn = (byte) game.gameState.mapView.level;
        poc.bankroll = game.gameState.touchHandler.bankroll;
        game.gameState.setTouchHandler(poc);
        session = new TableSession(gs);
        game.dispatchEventId((short) 107);

        for (byte i = 0; i < 30; i++) {
            if (i == 0) seatNames[i] = game.gameState.playerName;
            else
                seatNames[i] = "NoName";
            seatChips[i] = game.gameState.mapView.entryFee;
            seatStyles[i] = 0;
        }
        for (byte i = 0; i < 10; i++) {
            for (byte j = 0; j < 6; j++)
                seatIndex[i][j] = 0;
        }

        if (game.gameState.bestScoreA != 9999) seatStyles[0] = (byte) game.gameState.bestScoreA;
        else
            seatStyles[0] = (byte) game.gameState.bestScoreB;
        for (byte i = 0; i < 30; i++) {
            if (i != 0) {
                // draw random names until one is not taken yet
                boolean extra = false;
                String str = "NoName";
                while (!extra) {
                    extra = true;
                    str = session.randomName();
                    for (byte j = 0; j < 30; j++) {
                        if (seatNames[j].compareTo(str) == 0) {
                            extra = false;
                            break;
                        }
                    }
                }
                seatNames[i] = str;
            }
            else
                seatNames[i] = game.gameState.playerName;
            int num = Deck.randomInt(12);
            if (i != 0) seatStyles[i] = (byte) num;
        }
        assignSeatIndices();
    }

    public final void enter() {
        session.enter();
        switch (game.gameState.mapView.tableIndex) {
        case 0:
            game.dispatchEventId((short) 81);
            break;
        case 1:
            game.dispatchEventId((short) 82);
            break;
        case 2:
            game.dispatchEventId((short) 83);
            break;
        case 3:
            game.dispatchEventId((short) 84);
            break;
        case 4:
            game.dispatchEventId((short) 85);
            break;
        case 5:
            game.dispatchEventId((short) 86);
            break;
        case 6:
            game.dispatchEventId((short) 87);
            break;
        case 7:
            game.dispatchEventId((short) 88);
            break;
        case 8:
            game.dispatchEventId((short) 89);
            break;
        case 9:
            game.dispatchEventId((short) 90);
            break;
        default:
            game.dispatchEventId((short) 81);
            break;
        }
    }

    public final void exit() {
        if (session != null) if (phase != 1 && phase != 7) {
            saveGame();
            session.exit();
            session = null;
        }
        game.dispatchEventId((short) 107);
        game.dispatchEventId((short) 109);
        game.setFlagBit((short) 662);
        game.dispatchEventId((short) 692);
        game.clearEffects();
        GameScreen.releaseSounds();
    }

    // copies the table stacks back, refills busted seats from the back of the field, then sorts by chips
    private void sortSeats() {
        if (session != null) {
            for (byte i = 0; i < 6; i++)
                seatChips[seatIndex[0][i]] = session.table.seats[i].stack;
        }
        for (byte i = 0; i < 6; i++) {
            if (seatChips[i] == 0) {
                byte from = (byte) (29 - dealCount);
                if (seatChips[from] == 0) {
                    i--;
                    dealCount++;
                }
                else {
                    String str = seatNames[i];
                    int num = seatChips[i];
                    byte ch = seatStyles[i];
                    seatNames[i] = seatNames[from];
                    seatChips[i] = seatChips[from];
                    seatStyles[i] = seatStyles[from];
                    seatNames[from] = str;
                    seatChips[from] = num;
                    seatStyles[from] = ch;
                    dealCount++;
                }
            }
        }
        for (byte i = 1; i < 30; i++)
            for (byte j = 1; j < 29; j++) {
                if (seatChips[j] < seatChips[j + 1]) {
                    String str = seatNames[j];
                    int num = seatChips[j];
                    byte ch = seatStyles[j];
                    seatNames[j] = seatNames[j + 1];
                    seatChips[j] = seatChips[j + 1];
                    seatStyles[j] = seatStyles[j + 1];
                    seatNames[j + 1] = str;
                    seatChips[j + 1] = num;
                    seatStyles[j + 1] = ch;
                }
            }
    }

    private void assignSeatIndices() {
        seatIndex[0][0] = 0;
        byte next = 1;
        byte limit = getEntryLimit();
        for (byte i = 0; i < limit; i++)
            for (byte j = 0; j < 6; j++) {
                if (i == 0 && j == 0) {
                    continue;
                }
                seatIndex[i][j] = next;
                next++;
            }
    }

    public static String slotKey(int si) {
        if (si < 0) return " ";
        String next = "tone";
        switch (si) {
        case 0:
            next = "tdone";
            break;
        case 1:
            next = "tdtwo";
            break;
        case 2:
            next = "tdthree";
            break;
        case 3:
            next = "tdfour";
            break;
        case 4:
            next = "tdfive";
            break;
        case 5:
            next = "tdsix";
            break;
        case 6:
            next = "tdseven";
            break;
        case 7:
            next = "tdeight";
            break;
        case 8:
            next = "tdnine";
            break;
        case 9:
            next = "tdten";
            break;
        default:
            next = "tone";
            break;
        }
        return next;
    }

    private static boolean saveExists(String filename) {
        boolean exists = false;
        DataInputStream dis = null;
        if (!GameConfig.trialEnabled) {
            if ((dis = GameScreen.loadRecordStream(filename)) != null) {
                try {
                    dis.close();
                }
                catch (Exception ex) {
                }
                exists = true;
            }
            else
                exists = false;
        }
        else
            exists = false;
        return exists;
    }

    private void deleteSave() {
        String str = slotKey(game.gameState.mapView.tableIndex);
        game.gameState.counterS &= ~(1 << game.gameState.mapView.tableIndex);
        game.gameState.saveUserInfo();
        GameScreen.deleteRecord(str);
        GameScreen.deleteRecord(str + "_game");
        GameScreen.deleteRecord(str + "_players");
    }

    private void saveGame() {
        Achievements ach = new Achievements(game);
        short tableIndex = game.gameState.mapView.tableIndex;
        boolean tournament = false;
        int tableBit = 1 << tableIndex;
        if ((tableBit & 0x324) != 0) tournament = true;
        if (tournament && (session.table.countSeatsWithChips() != 1 || session.table.seats[0].stack != 0) && !ach.isProgressSet(tableIndex) || phase != 8 && phase != 4) {
            if (phase == 7) {
                deleteSave();
                return;
            }
            else if (tournament && (phase == 8 || phase == 4) && (session.table.countSeatsWithChips() > 1 || session.table.seats[0].stack == 0)) {
                deleteSave();
                return;
            }
            if (session != null) if (session.handActive) session.resetTable();
            game.gameState.counterS |= 1 << tableIndex;
            game.gameState.saveUserInfo();
            String str = slotKey(tableIndex);
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(2048);
                DataOutputStream dos = new DataOutputStream(byteArrayOutputStream);
                dos.writeShort(saveVersion);
                dos.writeBoolean(game.gameState.touchHandler.tournament);
                if (game.gameState.touchHandler.tournament && phase == 6) dos.writeInt(6);
                else
                    dos.writeInt(phase);
                for (byte i = 1; i < 30; i++)
                    dos.writeUTF(seatNames[i]);
                for (byte i = 0; i < 30; i++)
                    dos.writeInt(seatChips[i]);
                for (byte i = 0; i < 30; i++)
                    dos.writeByte(seatStyles[i]);
                for (byte i = 0; i < 10; i++)
                    for (byte j = 0; j < 6; j++)
                        dos.writeByte(seatIndex[i][j]);
                dos.writeByte(spareCount);
                for (byte i = 0; i < 6; i++)
                    dos.writeByte(seatSlots[i]);
                boolean bool = session != null;
                dos.writeBoolean(bool);
                GameScreen.saveRecord(byteArrayOutputStream, str);
                dos.close();

                if (session != null && bool) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);
                    DataOutputStream dos2 = new DataOutputStream(baos);
                    dos2.writeBoolean(session.autoPlay);
                    dos2.writeByte(session.gameType);
                    dos2.writeByte(session.seatIndex);
                    dos2.writeByte(session.buttonSeat);
                    // write session.mySeat
                    dos2.writeByte(session.mySeat);
                    // write session.buyIn
                    dos2.writeInt(session.buyIn);
                    // write session.playerName
                    dos2.writeUTF(session.playerName);
                    // write session.soundOn
                    dos2.writeBoolean(session.soundOn);
                    // write session.tableLocked
                    dos2.writeBoolean(session.tableLocked);
                    // write session.table data
                    HoldemTable ht = session.table;
                    dos2.writeInt(ht.mode);
                    dos2.writeByte(ht.phase);
                    dos2.writeInt(ht.delay);
                    dos2.writeInt(ht.handCount);
                    dos2.writeBoolean(ht.dealingDone);
                    dos2.writeInt(ht.pauseFrames);
                    dos2.writeInt(ht.blindLevel);
                    dos2.writeInt(ht.idleLimit);
                    dos2.writeInt(ht.periodicInterval);
                    dos2.writeByte(ht.dealer);
                    if (ht.smallBlindSeat < 0) dos2.writeByte(7);
                    else
                        dos2.writeByte(ht.smallBlindSeat);
                    if (ht.bigBlindSeat < 0) dos2.writeByte(7);
                    else
                        dos2.writeByte(ht.bigBlindSeat);
                    dos2.writeInt(ht.bettingCap);
                    dos2.writeInt(ht.smallBet);
                    dos2.writeInt(ht.largeBet);
                    dos2.writeInt(ht.pot);
                    for (byte i = 0; i < 6; i++)
                        dos2.writeInt(ht.handRanks[i]);
                    if (ht.firstBettor < 0) dos2.writeByte(7);
                    else
                        dos2.writeByte(ht.firstBettor);
                    dos2.writeInt(ht.actionCount);
                    dos2.writeInt(ht.betCount);
                    dos2.writeInt(ht.roundIndex);
                    for (byte i = 0; i < 5; i++)
                        dos2.writeInt(ht.potLevelBets[i]);
                    for (byte i = 0; i < 5; i++)
                        dos2.writeInt(ht.chips[i]);
                    for (byte i = 0; i < 5; i++)
                        for (byte j = 0; j < 6; j++)
                            dos2.writeByte(ht.potEligible[i][j]);
                    if (ht.potLevel < 0) dos2.writeByte(0);
                    else
                        dos2.writeByte(ht.potLevel);
                    if (ht.currentBet < 0) dos2.writeInt(0);
                    else
                        dos2.writeInt(ht.currentBet);
                    if (ht.roundStart < 0) dos2.writeInt(0);
                    else
                        dos2.writeInt(ht.roundStart);
                    if (ht.actor < 0) dos2.writeByte(7);
                    else
                        dos2.writeByte(ht.actor);
                    if (ht.lastRaiser < 0) dos2.writeByte(7);
                    else
                        dos2.writeByte(ht.lastRaiser);
                    if (ht.lastActed < 0) dos2.writeByte(7);
                    else
                        dos2.writeByte(ht.lastActed);
                    dos2.writeBoolean(ht.lastToAct);
                    dos2.writeBoolean(ht.pendingShowdown);
                    for (byte i = 0; i < 6; i++)
                        dos2.writeBoolean(ht.eliminated[i]);
                    dos2.writeBoolean(ht.bettingOpen);
                    GameScreen.saveRecord(baos, str + "_game");
                    dos2.close();

                    ByteArrayOutputStream baos2 = new ByteArrayOutputStream(2048);
                    DataOutputStream dos3 = new DataOutputStream(baos2);
                    for (byte i = 0; i < 6; i++) {
                        PlayerSeat ps = session.table.seats[i];
                        dos3.writeUTF(ps.betLabel);
                        dos3.writeInt(ps.stack);
                        dos3.writeByte((byte) ps.currentBet);
                        dos3.writeBoolean(ps.inHand);
                        dos3.writeBoolean(ps.isHuman);
                        if (ps.iconId < 0) dos3.writeInt(1);
                        else
                            dos3.writeInt(ps.iconId);
                        dos3.writeInt(ps.totalBet);
                        dos3.writeInt(ps.cardCount);
                        dos3.writeBoolean(ps.folded);
                        dos3.writeInt(ps.totalWon);
                        int num = 0;
                        for (byte j = 0; j < ps.cardCount; j++) {
                            num = ps.holeCards[j];
                            if (num == -1) num = 53;
                            dos3.writeInt(num);
                        }
                        for (byte j = 0; j < 5; j++) {
                            if (ps.sideCards[j] == -1) dos3.writeInt(53);
                            else
                                dos3.writeInt(ps.sideCards[j]);
                        }
                        if (ps.betState.rank == -1) dos3.writeInt(10);
                        else
                            dos3.writeInt(ps.betState.rank);
                        for (byte j = 0; j < 5; j++) {
                            if (ps.betState.kickers[j] == -1) dos3.writeInt(53);
                            else
                                dos3.writeInt(ps.betState.kickers[j]);
                        }
                    }
                    CardSlots cards = session.table.board;
                    dos3.writeInt(cards.cardCount);
                    for (byte i = 0; i < cards.cardCount; i++) {
                        dos3.writeInt(cards.cards[i]);
                    }
                    Deck deck = session.table.deck;
                    dos3.writeInt(deck.top);
                    for (byte i = 0; i < 52; i++)
                        dos3.writeInt(deck.order[i]);
                    GameScreen.saveRecord(baos2, str + "_players");
                    dos3.close();
                }
            }
            catch (Exception exception) {
                System.out.println("error saving tourney game data");
                exception.printStackTrace();
            }
            return;
        }
        deleteSave();
    }

    /*
     * Reads the phase value of the saved state
     */
    private int readSavedPhase() {
        String info = slotKey(game.gameState.mapView.tableIndex);
        int s_phase = 0;
        DataInputStream dis = GameScreen.loadRecordStream(info);
        if (dis == null || GameConfig.trialEnabled) {
            s_phase = 0;
        }
        else {
            try {
                dis.readShort();
                dis.readBoolean();
                s_phase = dis.readInt();
                dis.close();
            }
            catch (Exception ex) {
                s_phase = 0;
                System.out.println("error reading the saved tourney state");
                ex.printStackTrace();
            }
        }
        return s_phase;
    }

    private void loadGame() {
        try {
            String str = slotKey(game.gameState.mapView.tableIndex);
            byte[] byteArray = GameScreen.loadRecordBytes(str);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(byteArray));

            if (!GameConfig.trialEnabled) {
                saveVersion = dis.readShort();
                game.gameState.touchHandler.tournament = dis.readBoolean();
                phase = dis.readInt();
                seatNames[0] = game.gameState.playerName;
                for (byte i = 1; i < 30; i++)
                    seatNames[i] = dis.readUTF();
                for (byte i = 0; i < 30; i++)
                    seatChips[i] = dis.readInt();
                for (byte i = 0; i < 30; i++)
                    seatStyles[i] = dis.readByte();
                for (byte i = 0; i < 10; i++)
                    for (byte j = 0; j < 6; j++)
                        seatIndex[i][j] = dis.readByte();
                spareCount = dis.readByte();
                for (byte i = 0; i < 6; i++)
                    seatSlots[i] = dis.readByte();
                boolean bool = dis.readBoolean();
                dis.close();
                if (bool) {
                    byteArray = GameScreen.loadRecordBytes(str + "_game");
                    dis = new DataInputStream(new ByteArrayInputStream(byteArray));
                    if (session != null) session = null;
                    session = new TableSession(game);
                    game.dispatchEventId((short) 107);
                    session.enter();
                    session.autoPlay = dis.readBoolean();
                    session.gameType = dis.readByte();
                    session.seatIndex = dis.readByte();
                    session.buttonSeat = dis.readByte();
                    session.mySeat = dis.readByte();
                    session.buyIn = dis.readInt();
                    session.playerName = dis.readUTF();
                    session.soundOn = dis.readBoolean();
                    session.tableLocked = dis.readBoolean();
                    HoldemTable ht = session.table;
                    ht.needsAction = true;
                    ht.pendingAnimation = true;
                    ht.awaitingInput = false;
                    ht.dealt = false;
                    ht.mode = dis.readInt();
                    ht.phase = dis.readByte();
                    ht.delay = dis.readInt();
                    ht.handCount = dis.readInt();
                    ht.dealingDone = dis.readBoolean();
                    ht.pauseFrames = dis.readInt();
                    ht.blindLevel = dis.readInt();
                    ht.idleLimit = dis.readInt();
                    ht.periodicInterval = dis.readInt();
                    ht.dealer = dis.readByte();
                    // seat bytes above 6 were saved for "no seat"
                    byte value = dis.readByte();
                    if (value > 6) value = -1;
                    ht.smallBlindSeat = value;
                    value = dis.readByte();
                    if (value > 6) value = -1;
                    ht.bigBlindSeat = value;
                    ht.bettingCap = dis.readInt();
                    ht.smallBet = dis.readInt();
                    ht.largeBet = dis.readInt();
                    ht.pot = dis.readInt();
                    game.setText(631, game.formatNumber(ht.pot));
                    for (byte i = 0; i < 6; i++)
                        ht.handRanks[i] = dis.readInt();
                    value = dis.readByte();
                    if (value > 6) value = -1;
                    ht.firstBettor = value;
                    ht.actionCount = dis.readInt();
                    ht.betCount = dis.readInt();
                    ht.roundIndex = dis.readInt();
                    for (byte i = 0; i < 5; i++)
                        ht.potLevelBets[i] = dis.readInt();
                    for (byte i = 0; i < 5; i++)
                        ht.chips[i] = dis.readInt();
                    for (byte i = 0; i < 5; i++)
                        for (byte j = 0; j < 6; j++)
                            ht.potEligible[i][j] = dis.readByte();
                    ht.potLevel = dis.readByte();
                    ht.currentBet = dis.readInt();
                    ht.roundStart = dis.readInt();
                    value = dis.readByte();
                    if (value > 6) value = -1;
                    ht.actor = value;
                    value = dis.readByte();
                    if (value > 6) value = -1;
                    ht.lastRaiser = value;
                    value = dis.readByte();
                    if (value > 6) value = -1;
                    ht.lastActed = value;
                    ht.lastToAct = dis.readBoolean();
                    ht.pendingShowdown = dis.readBoolean();
                    for (byte i = 0; i < 6; i++)
                        ht.eliminated[i] = dis.readBoolean();
                    ht.bettingOpen = dis.readBoolean();
                    dis.close();
                    ht.initView();
                    boolean bool2 = false;
                    if (ht.phase == 2) bool2 = true;
                    int card1 = -1, card2 = -1;
                    int[] cs = new int[5];
                    for (byte i = 0; i < 5; i++)
                        cs[i] = 0;

                    int rank = 0;
                    int[] kickers = new int[5];
                    for (byte i = 0; i < 5; i++)
                        cs[i] = 0;
                    byte[] byteArray2 = GameScreen.loadRecordBytes(str + "_players");
                    DataInputStream dis2 = new DataInputStream(new ByteArrayInputStream(byteArray2));
                    for (byte i = 0; i < 6; i++) {
                        card1 = -1;
                        card2 = -1;
                        // seat variables
                        String seatName = dis2.readUTF();
                        int chipCount = dis2.readInt();
                        byte type = dis2.readByte();
                        boolean inHand = dis2.readBoolean();
                        boolean isHuman = dis2.readBoolean();
                        int iconIdx = dis2.readInt();
                        if (iconIdx == 1) iconIdx = -1;
                        int totalBet = dis2.readInt();
                        int cardCount = dis2.readInt();
                        boolean folded = dis2.readBoolean();
                        int totalWon = dis2.readInt();
                        for (byte j = 0; j < cardCount; j++) {
                            if (j == 0) card1 = dis2.readInt();
                            else
                                card2 = dis2.readInt();
                        }
                        for (byte j = 0; j < 5; j++) {
                            cs[j] = dis2.readInt();
                            if (cs[j] > 52) cs[j] = -1;
                        }
                        rank = dis2.readInt();
                        if (rank == 10) rank = -1;
                        for (byte j = 0; j < 5; j++) {
                            kickers[j] = dis2.readInt();
                            if (kickers[j] > 52) kickers[j] = -1;
                        }
                        if (!inHand && !isHuman) {
                            session.table.seats[i].betLabel = seatName;
                        }
                        else {
                            if (session.table.seats[i] != null) session.table.seats[i] = null;
                            PlayerSeat ps = new PlayerSeat(session.table, i);
                            byte seatType = 0;
                            if (i == 0) seatType = 0;
                            else
                                seatType = 2;
                            ps.startTurn(seatName, seatType, chipCount, type);
                            ps.cardCount = 0;
                            ps.inHand = inHand;
                            ps.isHuman = isHuman;
                            ps.iconId = iconIdx;
                            ps.totalBet = totalBet;
                            ps.betPlateName(iconIdx);
                            ps.folded = folded;
                            ps.totalWon = totalWon;
                            ps.lastAction = -1;
                            if (card1 > -1 && card1 < 52) ps.dealCard(card1, bool2);
                            else
                                ps.holeCards[0] = -1;
                            if (card2 > -1 && card2 < 52) ps.dealCard(card2, bool2);
                            else
                                ps.holeCards[1] = -1;
                            for (byte j = 0; j < 5; j++)
                                ps.sideCards[j] = (byte) cs[j];
                            ps.betState.rank = rank;
                            for (byte j = 0; j < 5; j++)
                                ps.betState.kickers[j] = kickers[j];
                            if (isHuman) ps.refreshCards(false);
                            else
                                ps.refreshCards(true);
                            session.table.seats[i] = ps;
                        }
                    }
                    int numCards = dis2.readInt();
                    CardSlots group = session.table.board;
                    group.cardCount = 0;
                    for (byte i = 0; i < numCards; i++) {
                        int cardVal = dis2.readInt();
                        if (cardVal > -1 && cardVal < 52) group.addCard((byte) cardVal, bool2);
                        else
                            group.cards[i] = -1;
                    }
                    Deck deck = session.table.deck;
                    deck.top = dis2.readInt();
                    for (byte i = 0; i < 52; i++)
                        deck.order[i] = dis2.readInt();
                    session.table.showMarkers();
                    switch (ht.phase) {
                    case 12:
                        ht.delay = 150;
                        ht.delay--;
                        ht.awardPots();
                        ht.revealCards();
                        break;
                    case 15:
                        ht.delay = 150;
                        ht.payoutWinners();
                        break;
                    }
                    dis2.close();
                }
                switch (phase) {
                case 5:
                    showRoundResult();
                    break;
                case 6:
                    game.setIcon((short) 301, "phil_player_icon");
                    game.gameState.touchHandler.tournament = true;
                    break;
                case 8:
                    showResults();
                    break;
                }
            }
            else
                game.dispatchEventId((short) 13);
        }
        catch (Exception exception) {
            System.out.println("error reading from tourney save file");
        }
    }

    private byte getBlindLimit() {
        int bl = 0;
        switch (saveVersion) {
        case 0:
            bl = game.gameState.mapView.blindLimitA;
            break;
        case 1:
            bl = game.gameState.mapView.blindLimitB;
            break;
        case 2:
            bl = game.gameState.mapView.blindLimitC;
            break;
        case 3:
            bl = game.gameState.mapView.blindLimitD;
            break;
        case 4:
            bl = game.gameState.mapView.blindLimitE;
            break;
        default:
            bl = 1;
        }
        return (byte) bl;
    }

    public final byte getEntryLimit() {
        int el = 0;
        switch (saveVersion) {
        case 0:
            el = game.gameState.mapView.entryLimitA;
            break;
        case 1:
            el = game.gameState.mapView.entryLimitB;
            break;
        case 2:
            el = game.gameState.mapView.entryLimitC;
            break;
        case 3:
            el = game.gameState.mapView.entryLimitD;
            break;
        case 4:
            el = game.gameState.mapView.entryLimitE;
            break;
        default:
            el = 0;
        }
        return (byte) el;
    }

    public final void attach(GameScreen gs) {
        String str = null;
        switch (enterStage) {
        case 1:
            enterStage = 2;
            break;
        case 2:
            enterStage = 0;
            if (enterAction == 2) {
                int num = game.gameState.coins;
                int num2 = game.gameState.mapView.entryFee;
                AchievementBase base = new AchievementBase(game);
                if (num >= num2) {
                    game.gameState.coins -= game.gameState.mapView.entryFee;
                    game.gameState.saveUserInfo();
                    deleteSave();
                    game.setText(675, game.strings[3]);
                    game.setFlagBit((short) 679);
                    game.dispatchEventId((short) 692);
                    game.dispatchEventId((short) 108);
                    saveVersion = 0;
                    byte seatType = 0;
                    for (byte i = 0; i < 6; i++) {
                        if (i == 0) seatType = 0;
                        else
                            seatType = 2;
                        session.table.seats[i].startTurn(seatNames[seatIndex[0][i]], seatType, seatChips[seatIndex[0][i]], seatStyles[seatIndex[0][i]]);
                    }
                    phase = 2;
                }
                else if (num2 <= base.thresholds[0]) {
                    game.gameState.subState = 0;
                    game.dispatchEventId((short) 16);
                }
                else {
                    game.gameState.subState = 0;
                    game.dispatchEventId((short) 13);
                }
            }
            else {
                game.setText(675, game.strings[3]);
                game.setText(676, " ");
                game.setFlagBit((short) 679);
                game.dispatchEventId((short) 692);
                loadGame();
                game.dispatchEventId((short) 108);
                deleteSave();
            }
            game.showCursor();
            break;
        default:
            break;
        }
        byte tPhase = -1;
        Achievements ach = null;
        short tableIndex = game.gameState.mapView.tableIndex;
        if (session != null) if (session.table != null) tPhase = session.table.phase;
        switch (phase) {
        case 0: {
            if (!game.gameState.mapView.locked && saveExists(slotKey(game.gameState.mapView.tableIndex))) {
                game.dispatchEventId((short) 106);
                int num = game.gameState.coins;
                int num2 = game.gameState.mapView.entryFee;
                int spSave = readSavedPhase();
                AchievementBase base = new AchievementBase(game);
                if (spSave != 6 && spSave != 8 && spSave != 7) {
                    if (num < num2 && num2 > base.thresholds[0]) {
                        if (num < num2 && num2 > base.thresholds[0]) {
                            game.setText(679, game.strings[433]);
                            game.setText(676, game.strings[19]);
                        }
                    }
                    else {
                        game.setText(679, game.strings[191]);
                        game.setText(676, game.strings[193]);
                    }
                }
                else if (spSave != 8 && spSave != 7) {
                    if (num < num2 && num2 > base.thresholds[0]) {
                        game.setText(679, game.strings[619]);
                        game.setText(676, game.strings[19]);
                    }
                    else {
                        game.setText(679, game.strings[618]);
                        game.setText(676, game.strings[193]);
                    }
                }
                else if (spSave >= 8) {
                    ach = new Achievements(game);
                    boolean bool = false;
                    int tableBit = 1 << tableIndex;
                    if ((tableBit & 0x324) != 0) bool = true;
                    if (bool && !ach.isProgressSet(tableIndex) && spSave != 7 && spSave != 8) {
                        if (num < num2 && num2 > base.thresholds[0]) {
                            game.setText(679, game.strings[619]);
                            game.setText(676, game.strings[19]);
                        }
                        else {
                            game.setText(679, game.strings[618]);
                            game.setText(676, game.strings[193]);
                        }
                    }
                    else if (num < num2 && num2 > base.thresholds[0]) {
                        if (num < num2 && num2 > base.thresholds[0]) {
                            game.setText(679, game.strings[433]);
                            game.setText(676, game.strings[19]);
                        }
                    }
                    else {
                        game.setText(679, game.strings[191]);
                        game.setText(676, game.strings[193]);
                    }
                }
                game.clearFlagBit((short) 678);
                game.setText(675, game.strings[192]);
                game.clearFlagBit((short) 679);
                game.dispatchEventId((short) 691);
                phase = 1;
                return;
            }
            saveVersion = 0;
            byte seatType = 0;
            for (char seat = '\u0000'; seat < '\u0006'; seat++) {
                if (seat == 0) seatType = 0;
                else
                    seatType = 2;
                session.table.seats[seat].startTurn(seatNames[seatIndex[0][seat]], seatType, seatChips[seatIndex[0][seat]], seatStyles[seatIndex[0][seat]]);
            }
            phase = 2;
            deleteSave();
            return;
        }
        case 1:
            break;
        case 2:
        case 6:
            if (session != null) {
                if (tPhase != 16) {
                    session.attach(game);
                    return;
                }
                int activeCount = session.table.countSeatsWithChips();
                int stack = session.table.seats[0].stack;
                if (stack <= 0 && phase == 2) {
                    if (getEntryLimit() == 1) {
                        int num = 0;
                        switch (activeCount) {
                        case 1:
                            num = game.gameState.mapView.rewardA;
                            break;
                        case 2:
                            num = game.gameState.mapView.rewardB;
                            break;
                        case 3:
                            num = game.gameState.mapView.rewardC;
                            break;
                        case 4:
                            num = game.gameState.mapView.rewardD;
                            break;
                        }
                        game.gameState.coins += num;
                        game.gameState.saveUserInfo();
                    }
                    showResults();
                    phase = 8;
                    return;
                }
                if (phase != 6 && !game.gameState.touchHandler.tournament || activeCount != 1) {
                    if (phase != 6 && !game.gameState.touchHandler.tournament && (activeCount <= getBlindLimit() || activeCount == 1) && (activeCount <= 1 || activeCount <= getBlindLimit())) {
                        if (activeCount == 1 && getEntryLimit() == 1) {
                            if (session.table.seats[0].stack > 0) {
                                game.gameState.coins += game.gameState.mapView.winReward;
                                game.gameState.wonFlags |= 1 << game.gameState.mapView.tableIndex;
                                game.gameState.saveUserInfo();
                            }
                            if (game.effects[0] != null) game.effects[0] = null;
                            short tableName = 149;
                            switch (game.gameState.mapView.tableIndex) {
                            case 0:
                                tableName = 149;
                                break;
                            case 1:
                                tableName = 150;
                                break;
                            case 2:
                                tableName = 151;
                                break;
                            case 3:
                                tableName = 152;
                                break;
                            case 4:
                                tableName = 153;
                                break;
                            case 5:
                                tableName = 154;
                                break;
                            case 6:
                                tableName = 155;
                                break;
                            case 7:
                                tableName = 156;
                                break;
                            case 8:
                                tableName = 157;
                                break;
                            case 9:
                                tableName = 158;
                                break;
                            }
                            game.setText(675, game.strings[3]);
                            game.clearFlagBit((short) 678);
                            game.setText(676, " ");
                            game.setText(679, game.strings[tableName]);
                            game.dispatchEventId((short) 691);
                            ach = new Achievements(game);
                            boolean bool = false;
                            int tableBit = 1 << tableIndex;
                            if ((tableBit & 0x324) != 0) bool = true;
                            if (bool && session.table.countSeatsWithChips() == 1 && session.table.seats[0].stack > 0 && !ach.isProgressSet(tableIndex)) saveGame();
                            else
                                deleteSave();
                            phase = 4;
                            return;
                        }
                        if (activeCount <= getBlindLimit() && getEntryLimit() >= 1) {
                            dealCount = 0;
                            saveVersion++;
                            int num = 0, num2 = 0;
                            if (getEntryLimit() != 0) {
                                sortSeats();
                                num = game.gameState.mapView.entryFee;
                                num *= saveVersion;
                                num2 = num * (6 - session.table.countSeatsWithChips());
                                // share the busted players' chips among the refilled seats
                                for (byte i = 1; i < 6; i++) {
                                    if (seatChips[i] == num) {
                                        if (dealCount > 1) {
                                            int share = Deck.randomInt(num2);
                                            seatChips[i] += share;
                                            num2 -= share;
                                            dealCount--;
                                        }
                                        else
                                            seatChips[i] += num2;
                                    }
                                }
                                spareCount = 5;
                                for (byte i = 0; i < 6; i++)
                                    seatSlots[i] = -1;
                            }
                            assignSeatIndices();
                            if (session != null) {
                                session.exit();
                                session = null;
                            }
                            session = new TableSession(game);
                            game.dispatchEventId((short) 107);
                            session.enter();
                            session.handActive = true;
                            seatNames[0] = game.gameState.playerName;
                            byte seatType = 0;
                            for (byte i = 0; i < 6; i++) {
                                if (i == 0) seatType = 0;
                                else
                                    seatType = 2;
                                session.table.seats[i].startTurn(seatNames[seatIndex[0][i]], seatType, seatChips[seatIndex[0][i]], seatStyles[seatIndex[0][i]]);
                            }
                            session.handActive = true;
                            if (game.effects[0] != null) game.effects[0] = null;
                            String message = game.strings[189];
                            short index = 0;
                            int random2 = Deck.randomInt(25);
                            switch (random2) {
                            case 1:
                                index = 195;
                                break;
                            case 2:
                                index = 196;
                                break;
                            case 3:
                                index = 197;
                                break;
                            case 4:
                                index = 198;
                                break;
                            case 5:
                                index = 199;
                                break;
                            case 6:
                                index = 200;
                                break;
                            case 7:
                                index = 201;
                                break;
                            case 8:
                                index = 202;
                                break;
                            case 9:
                                index = 203;
                                break;
                            case 10:
                                index = 204;
                                break;
                            case 11:
                                index = 205;
                                break;
                            case 12:
                                index = 206;
                                break;
                            case 13:
                                index = 207;
                                break;
                            case 14:
                                index = 208;
                                break;
                            case 15:
                                index = 209;
                                break;
                            case 16:
                                index = 210;
                                break;
                            case 17:
                                index = 211;
                                break;
                            case 18:
                                index = 212;
                                break;
                            case 19:
                                index = 213;
                                break;
                            case 20:
                                index = 214;
                                break;
                            case 21:
                                index = 215;
                                break;
                            case 22:
                                index = 216;
                                break;
                            case 23:
                                index = 217;
                                break;
                            case 24:
                                index = 218;
                                break;
                            default:
                                index = 194;
                            }
                            game.setText(675, game.strings[3]);
                            game.setText(676, " ");
                            str = message + "  " + game.strings[index];
                            game.setText(679, str);
                            game.dispatchEventId((short) 691);
                            game.dispatchEventId((short) 106);
                            saveGame();
                            phase = 3;
                            return;
                        }
                        session.table.phase = 1;
                        return;
                    }
                    session.table.phase = 1;
                    break;
                }
                // final table decided
                if (session.table.seats[0].stack > 0) {
                    byte playerSlot = (byte) game.gameState.mapView.tableIndex;
                    ach = new Achievements(game);
                    ach.updateProgress(playerSlot);
                    ach.save();
                    short tableName = 0;
                    int num = 0;
                    switch (playerSlot) {
                    case 0:
                        tableName = 161;
                        num = game.getAttribute((short) 644, (byte) 4);
                        break;
                    case 1:
                        tableName = 164;
                        num = game.getAttribute((short) 646, (byte) 4);
                        break;
                    case 2:
                        tableName = 167;
                        num = game.getAttribute((short) 648, (byte) 4);
                        break;
                    case 3:
                        tableName = 170;
                        num = game.getAttribute((short) 650, (byte) 4);
                        break;
                    case 4:
                        tableName = 173;
                        num = game.getAttribute((short) 652, (byte) 4);
                        break;
                    case 5:
                        tableName = 176;
                        num = game.getAttribute((short) 654, (byte) 4);
                        break;
                    case 6:
                        tableName = 179;
                        num = game.getAttribute((short) 656, (byte) 4);
                        break;
                    case 7:
                        tableName = 182;
                        num = game.getAttribute((short) 658, (byte) 4);
                        break;
                    case 8:
                        tableName = 185;
                        num = game.getAttribute((short) 660, (byte) 4);
                        break;
                    case 9:
                        tableName = 188;
                        break;
                    }
                    game.gameState.coins += 250 * num;
                    game.gameState.saveUserInfo();
                    game.setText(679, game.strings[tableName]);
                    game.dispatchEventId((short) 691);
                }
                else {
                    if (game.effects[0] != null) game.effects[0] = null;
                    short tableName = 0;
                    switch (game.gameState.mapView.tableIndex) {
                    case 0:
                        tableName = 160;
                        break;
                    case 1:
                        tableName = 163;
                        break;
                    case 2:
                        tableName = 166;
                        break;
                    case 3:
                        tableName = 169;
                        break;
                    case 4:
                        tableName = 172;
                        break;
                    case 5:
                        tableName = 175;
                        break;
                    case 6:
                        tableName = 178;
                        break;
                    case 7:
                        tableName = 181;
                        break;
                    case 8:
                        tableName = 184;
                        break;
                    case 9:
                        tableName = 187;
                        break;
                    }
                    game.setText(679, game.strings[tableName]);
                    game.dispatchEventId((short) 691);
                }
                game.setText(675, game.strings[3]);
                game.setText(676, " ");
                deleteSave();
                phase = 7;
                return;
            }
            break;
        default:
            break;
        }
    }

    public final void onScroll(int amount) {
        switch (phase) {
        case 2:
        case 6:
            if (session != null) session.onScroll(amount);
            break;
        default:
            break;
        }
    }

    public final void onDrag(int command, int value) {
        switch (command) {
        case 16:
            if (phase != 2 && (phase != 6 || session == null)) break;
            session.showMainMenu(false);
            return;
        case 17:
            saveGame();
            break;
        case 18:
            return;
        default:
            break;
        }
    }

    public final void onEvent(int keyCode) {
        GameController sta = game.gameState;
        short tableIndex = sta.mapView.tableIndex;
        switch (phase) {
        case 1:
            if (keyCode == 8388608 || keyCode == 67108864 || keyCode == 131072) {
                enterStage = 1;
                enterAction = 1;
                game.hideCursor();
            }
            else if (keyCode == 16777216) {
                enterStage = 1;
                enterAction = 2;
                game.hideCursor();
            }
            else if (keyCode == 33554432) {
                sta.subState = 0;
                game.dispatchEventId((short) 13);
            }
            break;
        case 2:
        case 6:
            if (session != null) session.onEvent(keyCode);
            break;
        case 3:
            if (keyCode == 8388608 || keyCode == 67108864 || keyCode == 131072) {
                game.dispatchEventId((short) 108);
                game.dispatchEventId((short) 692);
                if (game.effects[0] != null) game.effects[0] = null;
                if (session != null) session.handActive = false;
                phase = 2;
            }
            break;
        case 4:
            if (keyCode == 8388608 || keyCode == 67108864 || keyCode == 131072) {
                game.dispatchEventId((short) 692);
                if (game.effects[0] != null) game.effects[0] = null;
                phase = 8;
                showResults();
            }
            break;
        case 5:
            if (keyCode == 67108864 || keyCode == 8388608 || keyCode == 131072) {
                game.dispatchEventId((short) 692);
                if (game.effects[0] != null) game.effects[0] = null;
                boolean realMoney = sta.touchHandler.realMoney;
                TableConfig poc = new TableConfig(game);
                poc.realMoney = realMoney;
                poc.allowRebuy = false;
                poc.gameType = 2;
                poc.buyIn = (byte) sta.mapView.level;
                poc.bankroll = sta.touchHandler.bankroll;
                poc.tournament = true;
                sta.setTouchHandler(poc);
                if (session != null) session = null;
                session = new TableSession(game);
                game.dispatchEventId((short) 107);
                session.enter();
                seatNames[0] = sta.playerName;
                session.table.seats[0].startTurn(seatNames[0], (byte) 0, sta.mapView.entryFee, seatStyles[0]);
                session.table.seats[3].startTurn("Phil", (byte) 2, sta.mapView.entryFee, -1);
                game.setIcon((short) 301, "phil_player_icon");
                game.setFlagBit((short) 662);
                phase = 6;
            }
            break;
        case 7:
            if (keyCode == 8388608 || keyCode == 67108864 || keyCode == 131072) {
                deleteSave();
                game.dispatchEventId((short) 692);
                if (game.effects[0] != null) game.effects[0] = null;
                sta.subState = 0;
                game.dispatchEventId((short) 13);
            }
            break;
        case 8:
            if (keyCode == 8388608 || keyCode == 67108864 || keyCode == 131072) {
                Achievements ach = new Achievements(game);
                int tableBit = 1 << tableIndex;
                if ((tableBit & 0x324) != 0 && session.table.seats[0].stack > 0 && !ach.isProgressSet(tableIndex)) {
                    game.setFlagBit((short) 662);
                    showRoundResult();
                    phase = 5;
                }
                else {
                    sta.subState = 0;
                    game.dispatchEventId((short) 13);
                }
            }
            break;
        default:
            break;
        }
    }

    public final void onLeft() {
        switch (game.gameState.subState) {
        case 0:
            game.dispatchEventId((short) 1072);
            break;
        default:
            break;
        }
    }

    public final void onRight() {
        switch (game.gameState.subState) {
        case 0:
            game.dispatchEventId((short) 1071);
            break;
        default:
            break;
        }
    }

    private void showResults() {
        seatNames[0] = game.gameState.playerName;
        byte filled = 0;
        if (getEntryLimit() > 1) {
            sortSeats();
            for (byte i = 5; i >= 0; i--) {
                if (seatChips[i] == 0) seatSlots[i] = i;
                else {
                    seatSlots[i] = i;
                    spareCount--;
                }
            }
        }
        else if (session != null) {
            HoldemTable ht = session.table;
            byte[] slots = new byte[6];
            for (byte i = 5; i >= 0; i--) {
                if (seatSlots[i] != -1) slots[i] = seatSlots[i];
                else {
                    byte cnt = 0;
                    for (byte j = 0; j < 6; j++) {
                        if (ht.seats[j].stack > 0) {
                            if (cnt >= filled) {
                                slots[i] = j;
                                filled++;
                                break;
                            }
                            cnt++;
                        }
                    }
                }
            }
            byte tmp = 0;
            for (byte i = 0; i < 6; i++) {
                for (byte j = 0; j < 5; j++) {
                    if (ht.seats[slots[j + 1]].stack > ht.seats[slots[j]].stack) {
                        tmp = slots[j];
                        slots[j] = slots[j + 1];
                        slots[j + 1] = tmp;
                    }
                }
            }
            for (byte i = 0; i < 6; i++)
                seatSlots[i] = slots[i];
        }
        game.dispatchEventId((short) 106);
        if (game.effects[0] != null) game.effects[0] = null;
        game.setText(663, seatNames[seatSlots[0]]);
        game.setText(665, seatNames[seatSlots[1]]);
        game.setText(667, seatNames[seatSlots[2]]);
        game.setText(669, seatNames[seatSlots[3]]);
        game.setText(671, seatNames[seatSlots[4]]);
        game.setText(673, seatNames[seatSlots[5]]);
        game.setText(664, game.formatNumber(game.gameState.mapView.winReward));
        game.setText(666, game.formatNumber(game.gameState.mapView.rewardA));
        game.setText(668, game.formatNumber(game.gameState.mapView.rewardB));
        game.setText(670, game.formatNumber(game.gameState.mapView.rewardC));
        game.setText(672, game.formatNumber(game.gameState.mapView.rewardD));
        game.setText(674, game.formatNumber(0));
        short tableIndex = game.gameState.mapView.tableIndex;
        game.setText(804, game.strings[128 + tableIndex]);
        Achievements ach = new Achievements(game);
        boolean tournament = (1 << tableIndex & 0x324) != 0;
        if (tournament && session.table.countSeatsWithChips() == 1 && session.table.seats[0].stack > 0 && !ach.isProgressSet(tableIndex)) saveGame();
        else
            deleteSave();
        game.clearFlagBit((short) 662);
    }

    private void showRoundResult() {
        if (game.effects[0] != null) game.effects[0] = null;
        switch ((byte) game.gameState.mapView.tableIndex) {
        case 0:
            game.setText(679, game.strings[159]);
            break;
        case 1:
            game.setText(679, game.strings[162]);
            break;
        case 2:
            game.setText(679, game.strings[165]);
            break;
        case 3:
            game.setText(679, game.strings[168]);
            break;
        case 4:
            game.setText(679, game.strings[171]);
            break;
        case 5:
            game.setText(679, game.strings[174]);
            break;
        case 6:
            game.setText(679, game.strings[177]);
            break;
        case 7:
            game.setText(679, game.strings[180]);
            break;
        case 8:
            game.setText(679, game.strings[183]);
            break;
        case 9:
            game.setText(679, game.strings[186]);
            break;
        }
        game.setText(675, game.strings[3]);
        game.setText(676, " ");
        game.dispatchEventId((short) 691);
        saveGame();
    }
}
