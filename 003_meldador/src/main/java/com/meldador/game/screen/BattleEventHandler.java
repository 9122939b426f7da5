/*
 * Routes numbered table events to changes on the shared PokerTable: skip and exit flags, bet
 * entry, calling, folding, leaving the table and toggling whether betting is allowed. Before the
 * switch it reads the seat whose turn it is, a bet limit computed for mySeat, that seat's chips,
 * and whether the turn belongs to this player. Offline, a chosen action is applied at once through
 * table.applyBet and seat.applyAction; online, the local dialog state is reset and sendAction is
 * called instead. While no seat is acting (currentSeat negative) only event 20 is handled.
 */
package com.meldador.game.screen;

import com.meldador.config.GameScreen;
import com.meldador.achievements.PlayerSeat;

final class BattleEventHandler {
    private final PokerTable battle;

    BattleEventHandler(PokerTable battle) {
        this.battle = battle;
    }

    public final void handleEvent(int event) {
        boolean enabled = PokerTable.getGame(battle).gameState.touchHandler.online;
        // When currentSeat is negative, only event 20 gets past this test; seat then stays null,
        // betLimit and chips stay 0 and myTurn stays false.
        if (battle.table.currentSeat >= 0 || event == 20) {
            PlayerSeat seat = null;
            int betLimit = 0;
            int chips = 0;
            boolean myTurn = false;
            if (battle.table.currentSeat >= 0) {
                seat = battle.table.seats[battle.table.currentSeat];
                // The limit is taken for mySeat, while chips come from the seat currently acting.
                betLimit = battle.table.getBetLimit((int) battle.mySeat);
                chips = seat.chips;
                if (enabled) {
                    // Online, the turn counts as this player's when the acting seat's ownerSeat
                    // equals that seat's own index; offline it must simply be mySeat.
                    myTurn = battle.table.currentSeat == battle.table.seats[battle.table.currentSeat].ownerSeat;
                } else {
                    myTurn = battle.table.currentSeat == battle.mySeat;
                }
            }
            switch (event) {
                case 1:
                    battle.table.skipRequested = true;
                    return;
                case 2:
                    battle.bankroll = 0;
                    return;
                case 3:
                    if (!enabled) {
                        PokerTable.getGame(battle).dispatchEventId((short) 157);
                        return;
                    }
                    PokerTable.getGame(battle).dispatchEventId((short) 157);
                    battle.actionCount = 0;
                    if (battle.showingDialog) {
                        battle.clearSeatSlot();
                    }
                    battle.showingDialog = false;
                    battle.awaitingResult = false;
                    return;
                case 5: {
                    if (!myTurn) {
                        return;
                    }
                    // Opens bet entry: the field is prefilled with the smaller of limit and chips,
                    // never below 0. Example: betLimit 500, chips 300 gives 300; betLimit -20
                    // gives 0.
                    battle.actionCount = 4;
                    battle.awaitingResult = false;
                    int limit = betLimit > chips ? chips : betLimit;
                    int shown = limit > 0 ? limit : 0;
                    PokerTable.getGame(battle).setText(636, PokerTable.getGame(battle).formatNumber(shown));
                    return;
                }
                case 6: {
                    if (!myTurn) {
                        return;
                    }
                    // The all-in test runs before negatives are clamped, so chips 0 with betLimit
                    // 0 sets autoPlay, while a negative limit with chips left does not. Example:
                    // betLimit 800, chips 500 gives amount 500, which equals chips, so autoPlay is
                    // set.
                    int amount = betLimit > chips ? chips : betLimit;
                    if (amount == chips) {
                        battle.autoPlay = true;
                    }
                    if (amount < 0) {
                        amount = 0;
                    }
                    battle.actionCount = 0;
                    battle.showingDialog = false;
                    battle.awaitingResult = false;
                    battle.privateTable = false;
                    if (!enabled) {
                        battle.table.applyBet(amount);
                        seat.applyAction(amount);
                        return;
                    }
                    // Online the amount is not passed; only the action codes go to sendAction.
                    battle.sendAction(1, 3);
                    return;
                }
                case 7:
                    if (!myTurn) {
                        return;
                    }
                    battle.actionCount = 0;
                    battle.showingDialog = false;
                    battle.awaitingResult = false;
                    return;
                case 8:
                    if (!myTurn) {
                        return;
                    }
                    battle.table.seats[0].reserved = false;
                    battle.actionCount = 0;
                    battle.showingDialog = false;
                    battle.awaitingResult = false;
                    PokerTable.getGame(battle).dispatchEventId((short) 206);
                    PokerTable.getGame(battle).dispatchEventId((short) 173);
                    battle.autoPlay = true;
                    // Online, the seat is folded locally (cards set to -1, currentBet -1,
                    // pendingAction 1) before the action is sent; offline the fold is the value
                    // -1, the same value BattleAiController applies when no bet is accepted.
                    if (enabled) {
                        seat.actionState = 0;
                        seat.cards[0] = -1;
                        seat.cards[1] = -1;
                        seat.resetCards();
                        seat.setFolded(true);
                        seat.currentBet = -1;
                        seat.pendingAction = 1;
                        battle.sendAction(1, 1);
                        return;
                    }
                    battle.table.applyBet(-1);
                    seat.applyAction(-1);
                    return;
                case 9:
                    battle.actionCount = 0;
                    battle.showingDialog = false;
                    battle.awaitingResult = false;
                    return;
                case 11:
                    if (!myTurn) {
                        return;
                    }
                    // Prefills the entry field with all of the seat's chips.
                    battle.actionCount = 5;
                    battle.awaitingResult = false;
                    PokerTable.getGame(battle).setText(636, PokerTable.getGame(battle).formatNumber(chips));
                    return;
                case 12: {
                    if (!myTurn) {
                        return;
                    }
                    PokerTable.getGame(battle).dispatchEventId((short) 206);
                    PokerTable.getGame(battle).dispatchEventId((short) 173);
                    int amount;
                    // Reads back the number typed into field 636 (prefilled by events 5 or 11). A
                    // value at or above the chips is cut to the chips and marks autoPlay; example:
                    // chips 1200, typed 1500 gives 1200.
                    if ((amount = GameScreen.parseDigits(PokerTable.getGame(battle).texts[636])) >= chips) {
                        amount = chips;
                        battle.autoPlay = true;
                    }
                    battle.actionCount = 0;
                    battle.showingDialog = false;
                    battle.awaitingResult = false;
                    battle.privateTable = false;
                    if (!enabled) {
                        battle.table.applyBet(amount);
                        seat.applyAction(amount);
                        return;
                    }
                    PokerTable.getGame(battle).setText(634, " ");
                    // Online, the chosen amount is stored on the seat before the action code is
                    // sent, since sendAction gets no amount.
                    seat.currentBet = amount;
                    battle.sendAction(1, 6);
                    return;
                }
                case 20:
                    // Offline, outside game type 2 and practice mode, the chips of seat 0 are
                    // moved into coins and the seat is zeroed before saving, so the same chips are
                    // not counted again.
                    if (!enabled && battle.gameType != 2 && !PokerTable.getGame(battle).gameState.practiceMode) {
                        PokerTable.getGame(battle).gameState.coins += battle.table.seats[0].chips;
                        battle.table.seats[0].chips = 0;
                        PokerTable.getGame(battle).gameState.saveUserInfo();
                    }
                    if (battle.gameType != 2) {
                        PokerTable.getGame(battle).gameState.subState = 0;
                        if (enabled) {
                            PokerTable.getGame(battle).dispatchEventId((short) 18);
                            return;
                        }
                        PokerTable.getGame(battle).dispatchEventId((short) 14);
                    }
                    // For game type 2 no screen event is dispatched.
                    break;
                case 35:
                    battle.table.exitRequested = true;
                    return;
                case 37:
                    // Swaps the chat image and clears flag 600.
                    PokerTable.getGame(battle).setImage((short) 600, "chat_old");
                    PokerTable.getGame(battle).clearFlagBit((short) 600);
                    return;
                case 55:
                    battle.canBet = true;
                    return;
                case 56:
                    battle.canBet = false;
                    return;
                default:
                    break;
            }
        }
    }
}
