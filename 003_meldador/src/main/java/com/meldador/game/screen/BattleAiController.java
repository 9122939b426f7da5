package com.meldador.game.screen;

import com.meldador.config.GameConfig;
import com.meldador.achievements.AchievementBase;
import com.meldador.achievements.Deck;
import com.meldador.achievements.PlayerSeat;

final class BattleAiController {
    private final PokerTable battle;

    BattleAiController(PokerTable battle) {
        this.battle = battle;
    }

    public final void runTurn() {
        if (battle.table.handCount > 3 && GameConfig.trialEnabled && !battle.forceHide) {
            battle.forceHide = true;
            PokerTable.getGame(battle).stopGame();
            PokerTable.getGame(battle).dispatchEventId((short) 52);
            return;
        }
        if (battle.forceHide) {
            return;
        }
        if (battle.realMoney) {
            return;
        }
        if (battle.handActive) {
            GameConfig.resetTimer();
            return;
        }
        if (!battle.table.seats[0].occupied && battle.table.phase >= 0) {
            battle.table.phase = 17;
        }
        if (battle.gameType != 2 && !PokerTable.getGame(battle).gameState.touchHandler.fixedPlayers) {
            AchievementBase achievementBase = new AchievementBase(PokerTable.getGame(battle));
            for (char index = '\u0001'; index < '\u0006'; index++) {
                PlayerSeat seat;
                if ((seat = battle.table.seats[index]).occupied && !seat.reserved
                    && battle.table.phase > 4 && battle.table.currentSeat != index) {
                    // Occasionally let a rich bot leave the table
                    if (Deck.random(20000) == 0 && seat.chips > achievementBase.stakes[battle.seatIndex] << 1) {
                        seat.occupied = false;
                        seat.reserved = false;
                        seat.chips = 0;
                        seat.position = -1;
                        PokerTable.getGame(battle).dispatchEventId((short) 67);
                        PokerTable.getGame(battle).setFlagBit(seat.avatarObject);
                        PokerTable.getGame(battle).setFlagBit(seat.labelObject);
                    }
                } else if ((battle.table.phase > 2 || battle.table.activePlayerCount() < 3)
                    && (Deck.random(200) == 0 && !seat.occupied && !seat.reserved
                        || battle.table.activePlayerCount() < 3)) {
                    int buyIn = achievementBase.stakes[battle.seatIndex];
                    battle.seatPlayer((byte) index, buyIn);
                }
            }
        } else if (battle.gameType == 0 && PokerTable.getGame(battle).gameState.touchHandler.fixedPlayers
            && battle.table.seats[0].chips > 0 && battle.table.phase == 1
            && battle.table.activePlayerCount() == 1) {
            battle.table.phase = 18;
            battle.table.delay = 150;
        }
        if (battle.table.phase == 1) {
            battle.autoPlay = false;
            if (battle.table.currentSeat != 0) {
                PokerTable.getGame(battle).setText(634, PokerTable.getGame(battle).texts[627]);
                PokerTable.getGame(battle).clearFlagBit((short) 603);
            }
        }
        if (battle.table.isTurnPending()) {
            if (battle.table.delay > 0) {
                return;
            }
            if (battle.table.turnStarted) {
                byte turnSeat;
                if ((turnSeat = battle.table.currentSeat) == battle.mySeat) {
                    battle.privateTable = true;
                    battle.autoPlay = false;
                    battle.showingDialog = false;
                    battle.awaitingResult = false;
                    battle.actionCount = 0;
                    PokerTable.getGame(battle).setText(423, PokerTable.getGame(battle).texts[9] + " " + PokerTable.getGame(battle).formatNumber(battle.table.amountToCall));
                    PokerTable.getGame(battle).dispatchEventId((short) 120);
                    if (battle.table.amountToCall == 0) {
                        PokerTable.getGame(battle).setText(803, PokerTable.getGame(battle).texts[10]);
                        PokerTable.getGame(battle).setText(802, PokerTable.getGame(battle).texts[799]);
                    } else if (battle.table.amountToCall > 0) {
                        PokerTable.getGame(battle).setText(803, PokerTable.getGame(battle).texts[9]);
                        PokerTable.getGame(battle).setText(802, PokerTable.getGame(battle).texts[11]);
                    }
                    PokerTable.getGame(battle).setText(634, " ");
                }
                if (battle.table.seats[turnSeat].controllerType == 2) {
                    // Random thinking delay for a computer-controlled seat
                    battle.bankroll = 19;
                    int extraDelay = Deck.random(171);
                    battle.bankroll += extraDelay;
                    if (battle.autoPlay && !PokerTable.getGame(battle).gameState.touchHandler.online) {
                        battle.bankroll = 3;
                    }
                    battle.tournament = true;
                }
                if (turnSeat == 0 || !battle.autoPlay && !battle.realMoney) {
                    if (turnSeat != 0) {
                        battle.table.seats[turnSeat].startTurn();
                        if (!battle.autoPlay) {
                            PokerTable.getGame(battle).setText(634, PokerTable.getGame(battle).texts[627]);
                            PokerTable.getGame(battle).clearFlagBit((short) 603);
                            return;
                        }
                    } else if (turnSeat == 0) {
                        PokerTable.getGame(battle).dispatchEventId((short) 172);
                    }
                }
                return;
            }
        } else {
            if (battle.table.handCount > 3 && GameConfig.trialEnabled) {
                return;
            }
            if (battle.table.delay > 0) {
                return;
            }
            byte turnSeat;
            if ((turnSeat = battle.table.currentSeat) == -1) {
                battle.privateTable = false;
                battle.tournament = false;
                if (battle.autoPlay) {
                    return;
                }
            } else {
                byte controllerType = battle.table.seats[turnSeat].controllerType;
                if (battle.autoPlay && battle.bankroll > 10) {
                    if (battle.table.turnStarted) {
                        battle.privateTable = false;
                        battle.bankroll = 10;
                    }
                    return;
                }
                if (controllerType != 2 && !battle.privateTable) {
                    battle.tournament = false;
                    return;
                }
                if (battle.tournament && battle.bankroll-- <= 0) {
                    battle.privateTable = false;
                    battle.tournament = false;
                    battle.table.startDecision(turnSeat);
                    boolean placed = false;
                    // Up to three attempts to find a bet the table accepts
                    for (char attempt = '\0'; attempt < '\u0003'; attempt++) {
                        PlayerSeat seat = battle.table.seats[turnSeat];
                        int amount;
                        if ((amount = seat.owner.style.level == 0 ? seat.strategy.lowBet() : seat.strategy.highBet()) > 0) {
                            int raise;
                            if ((raise = amount - battle.table.seats[turnSeat].currentBet) != battle.table.seats[turnSeat].chips
                                && raise > battle.table.minRaise) {
                                raise -= raise % battle.table.minRaise;
                            }
                            amount = raise + battle.table.seats[turnSeat].currentBet;
                        }
                        if (battle.table.applyBet(amount)) {
                            battle.table.seats[turnSeat].applyAction(amount);
                            placed = true;
                            break;
                        }
                    }
                    if (!placed) {
                        battle.table.applyBet(-1);
                        battle.table.seats[turnSeat].applyAction(-1);
                    }
                    return;
                }
            }
        }
    }
}
