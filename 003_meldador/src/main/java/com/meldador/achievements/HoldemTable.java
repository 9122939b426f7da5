package com.meldador.achievements;

import com.meldador.config.GameConfig;
import com.meldador.config.GameScreen;
import com.meldador.game.screen.PokerTable;
import com.meldador.game.screen.TourneyManager;

public final class HoldemTable extends AchievementBase
{
	public GameScreen gs;

	/** the mode of the game: 0 - trainer, 2 - tourney */
	public int          mode;

	/** current phase of the game */
	public byte		    phase;									// 0 - pick big blind  1 - start hand  2 - deal hole cards  3 - trainer odds pre flop  4 - betting pre flop
																// 5 - deal flop  6 - trainer odds flop  7 - betting flop  8 - deal turn  9 - betting turn  10 - deal river  11 - betting river
																// 12 - showdown  13 - hand done  14 - prepare payout  15 - pay winners  16..19 - end of hand / tourney
	public int         	delay;									// number of iterations being delayed before next iteration

	public PlayerSeat	seats[] = new PlayerSeat[6];			// player seats

	/** current value of pot */
	public int		    pot;

	/** chips collected for each side pot level */
	public int          potLevelBets[] = new int[6];
	public byte			potLevel;

	/** highest bet of the current round */
	public int		    currentBet;

	/** bet level that was matched before the last raise */
	public int			roundStart;

	/** current player to act */
	public byte		    actor;

	/** seat that closes the betting round */
	public byte			lastRaiser;

	/** last player to act */
	public byte			lastActed;

	/** true when the betting round is complete */
	public boolean		lastToAct;

	/** true when no more betting is possible in this hand */
	public boolean		pendingShowdown;

	/** true once the winners of the pots have been determined */
	private boolean		potsDistributed;

	/** whether the trainer odds have been computed for the current round */
	public boolean		oddsComputed;

	/** minimum amount of a raise */
	public int			minRaise;

	/** the current blind amounts */
	public int          smallBet, largeBet;

	/** players winning each side pot */
	public byte         potEligible[][] = new byte[5][6];

	/** number of winners of each side pot */
	public int          potWinnerCount[] = new int[6];

	public boolean		eliminated[] = new boolean[6];

	/** number of hands played with same stakes */
	public int 			handCount;

	public Deck 		deck;

	public boolean		awaitingInput;
	public boolean		dealingDone;
	public boolean 		dealt;

	public int 			pauseFrames;

	/** the current blind level in the table */
	public int 			blindLevel;

	public int 			idleLimit;
	/** number of hands that must pass before blinds are increased */
	public int 			periodicInterval;

	/** index of the best card combination of each seat */
	public int			bestCombo[] = new int[6];

	public byte			dealer;

	/** the community cards */
	public CardSlots	board;

	public byte      	smallBlindSeat;
	public byte		    bigBlindSeat;

	public int          firstBettor;							// first player to raise in current betting round
	/** betting actions performed so far in current round */
	public int			actionCount;
	public int			betCount;

	public int			roundIndex;

	public boolean		needsAction;
	public boolean		unlockCheckReady;
	public boolean		bettingOpen;

	private StatTracker tracker;

	private Achievements view;

	public int			handsPlayed;

	public HoldemTable( GameScreen g )
	{
		super(g);
		gs = g;
		mode = gs.gameState.settings.gameMode;
		blindLevel = gs.gameState.settings.blindLevel;
		smallBet = SMALL_BLINDS[blindLevel];
		largeBet = BIG_BLINDS[blindLevel];
		pot = 0;
		currentBet = 0;
		roundStart = 0;
		actor = -1;
		smallBlindSeat = -1;
		bigBlindSeat = -1;
		for (byte i = 0; i < 6; i++)
			seats[i] = new PlayerSeat(this, i);

		initView();
		deck = new Deck(gs);
		board = new CardSlots(gs);

		needsAction = false;

		tracker = null;
		view = new Achievements(gs);

		if (!gs.gameState.settings.simulation)
			tracker = new StatTracker(1);
	}

	public final void initView()
	{
		gs.dispatchEventId((short) 110);
	}

	// resets the table in between games
	public final void resetHand()
	{
		handCount = 0;
		phase = 0;
		delay = 0;
		lastToAct = false;
		pendingShowdown = false;
		actor = -1;
		lastRaiser = -1;
		lastActed = -1;
		pendingShowdown = false;
		oddsComputed = false;

		if (gs.gameState.isClient && gs.gameState.chatEnabled)
		{
			gs.setText(634, gs.strings[627]);
			gs.clearFlagBit((short) 603);
			gs.setImage((short) 600, "chat_old");
			gs.clearFlagBit((short) 600);
		}

		periodicInterval = 15;
		idleLimit = 20;
		pot = 0;
		bettingOpen = false;
		gs.setText(631, gs.formatNumber(0));
		roundIndex = 0;

		for (char i = 0; i < 6; i++)
			eliminated[i] = false;

		awaitingInput = false;
		dealingDone = false;
		dealer = 0;
		smallBlindSeat = 1;
		bigBlindSeat = 2;
		potLevel = 0;

		// clear cash from current hand
		for (char i = 0; i < 5; i++)
		{
			potLevelBets[i] = 0;
			potWinnerCount[i] = 0;
		}
		needsAction = true;
	}

	/**
	 * runs player actions and game changes.
	 * returns true to be supplied with more iterations
	 */
	public final boolean step()
	{
		if (delay >= 0 && phase <= 11)
		{
			--delay;
			return true;
		}
		if (awaitingInput)
			return false;
		byte oldPhase = phase;
		int humanChips = seats[0].chips;
		switch (phase)
		{
			case 0:
				bigBlindSeat = (byte) Deck.random(6);
				phase = 1;
				break;
			case 1:
				if (!startHand())
					return false;
				break;
			case 2: // dealing hole cards
			{
				boolean dealtCard = false;
				if (needsAction)
				{
					PlayerSeat player = seats[actor];
					// check whether all players received their cards
					boolean done = true;
					for (char i = 0; i < 6; i++)
					{
						if (seats[i].seated && seats[i].cardsDealt < seats[i].cardCount)
						{
							done = false;
							break;
						}
					}
					if (done)
					{
						actor = nextSeatWithChips(bigBlindSeat);
						previousSeatWithChips(actor);
						if (mode == 0 && !gs.gameState.settings.simulation && gs.gameState.trainerHints)
						{
							awaitingInput = false;
							phase = 3;
						}
						else
						{
							phase = 4;
							if (!pendingShowdown)
								awaitingInput = true;
							else
							{
								collectBets();
								phase = 5;
							}
							computeActionFlags();
						}
					}
					else
					{
						player.dealCard(deck.draw(), true);
						actor = nextSeat(actor);
						needsAction = false;
						dealtCard = true;
					}
				}

				if (!dealtCard)
				{
					if (tracker != null && !gs.gameState.settings.simulation && phase != 2)
						tracker.recordEvent(0);
					if (oldPhase == 2 && phase >= 4)
						delay = 40;
					return true;
				}
				break;
			}

			case 3: // trainer assist preflop
			case 6: // trainer assist flop
				if (!needsAction)
					return true;
				if (mode == 0 && !gs.gameState.isClient && gs.gameState.trainerHints && seats[0].inHand)
				{
					if (!oddsComputed && seats[0].inHand)
					{
						awaitingInput = false;
						oddsComputed = true;
						int stage = phase == 3 ? 0 : 1;
						byte cards[] = { -1, -1, -1, -1, -1 };
						cards[0] = seats[0].holeCards[0];
						cards[1] = seats[0].holeCards[1];
						cards[2] = board.cards[0];
						cards[3] = board.cards[1];
						cards[4] = board.cards[2];
						if (phase == 3)
							gs.setText(684, gs.strings[223]);
						else
							gs.setText(684, gs.strings[224]);
						HandOdds odds = new HandOdds(gs);

						// royal flush: count the cards of ten or higher in each suit
						byte royalCards[] = new byte[4];
						long suitOdds[] = new long[4];
						for (byte s = 0; s < 4; s++)
						{
							royalCards[s] = 0;
							suitOdds[s] = 0L;
						}
						long oddsSum = 0L;
						long oddsProduct = 100000L;
						byte suitsPossible = 0;
						boolean royalMade = false;
						for (byte i = 0; i < 5; i++)
						{
							if (cards[i] != -1 && cards[i] <= 52)
							{
								byte rank = (byte) (cards[i] % 13);
								byte suit = (byte) (cards[i] / 13);
								if (rank >= 8)
									royalCards[suit]++;
								if (royalCards[suit] == 5)
								{
									royalMade = true;
									break;
								}
							}
						}
						int royalOdds;
						if (royalMade)
							royalOdds = 100000;
						else
						{
							for (byte s = 0; s < 4; s++)
							{
								byte missing = (byte) (5 - royalCards[s]);
								if (stage == 1 && missing > 2)
									suitOdds[s] = 0L;
								else
								{
									suitOdds[s] = odds.royalOdds(missing, stage);
									if (suitOdds[s] > 0L && suitOdds[s] < 100000L)
									{
										suitsPossible++;
										oddsSum += suitOdds[s];
										oddsProduct = oddsProduct * suitOdds[s] / 100000L;
									}
								}
							}
							royalOdds = suitsPossible == 0 ? 0 : (int) odds.combineOdds(oddsSum, oddsProduct, suitOdds, suitsPossible);
						}
						gs.setText(685, HandOdds.percentText(royalOdds));
						System.out.println("------Getting Straight Flush Odds------");
						int straightFlush = odds.straightOdds(cards, stage, true);
						System.out.println(new StringBuffer().append("straight flush: ").append(straightFlush).toString());
						gs.setText(686, HandOdds.percentText(straightFlush));
						int fourOfAKind = odds.fourOfAKindOdds(cards, stage);
						gs.setText(687, HandOdds.percentText(fourOfAKind));
						int fullHouse = odds.fullHouseOdds(cards, stage);
						gs.setText(688, HandOdds.percentText(fullHouse));
						int flush = odds.flushOdds(cards, stage);
						gs.setText(689, HandOdds.percentText(flush));
						System.out.println("------Getting Straight Odds------");
						int straight = odds.straightOdds(cards, stage, false);
						System.out.println(new StringBuffer().append("straight: ").append(straight).toString());
						gs.setText(690, HandOdds.percentText(straight));
						int threeOfAKind = odds.threeOfAKindOdds(cards, stage);
						gs.setText(691, HandOdds.percentText(threeOfAKind));
						int twoPair = odds.twoPairOdds(cards, stage);
						gs.setText(692, HandOdds.percentText(twoPair));
						int onePair = odds.onePairOdds(cards, stage);
						gs.setText(693, HandOdds.percentText(onePair));
						gs.setText(634, gs.strings[3]);
						gs.clearFlagBit((short) 603);
						byte holeCards[] = { -1, -1 };
						holeCards[0] = seats[0].holeCards[0];
						holeCards[1] = seats[0].holeCards[1];
						if (phase == 3)
						{
							short advice = HandOdds.recommend(cards);
							System.out.println(new StringBuffer().append("Recommendation: ").append(gs.strings[advice]).toString());
							gs.setText(694, gs.strings[advice]);
							gs.clearFlagBit((short) 723);
						}
						else
							gs.setFlagBit((short) 723);
						gs.clearFlagBit((short) 708);
					}
				}
				else
				{
					oddsComputed = false;
					gs.setFlagBit((short) 603);
					gs.setFlagBit((short) 708);
					awaitingInput = true;
					phase++;
				}
				awaitingInput = false;
				return true;

			case 4: // betting preflop
			case 7: // betting flop
			case 9: // betting turn
			case 11: // betting river
			{
				boolean roundOver;
				if (actor == -1)
				{
					if (countActive(true) > 1)
						pendingShowdown = true;
					needsAction = true;
					roundOver = true;
				}
				else	// examine the player's betting action to determine when the round is done
				{
					PlayerSeat player = seats[actor];
					int seatBet = player.roundBet;
					int seatCash = player.chips;

					if (!player.inHand || seatBet >= currentBet || seatCash <= 0)
					{
						if (!checkRoundState(false))
						{
							needsAction = true;
							roundOver = true;
						}
						else if (lastToAct && seatBet == currentBet)
						{
							if (phase == 12)
								pendingShowdown = true;
							needsAction = true;
							roundOver = true;
						}
						else
							roundOver = false;
					}
					else
						roundOver = false;
				}

				if (roundOver)
				{
					evaluateAllHands();
					view.onRoundEnd(this);

					for (char i = 0; i < 6; i++)
						seats[i].action = 0;
					collectBets();

					if (countActive(true) == 1)
					{
						if (tracker != null && !gs.gameState.settings.simulation && seats[0].inHand)
						{
							switch (phase)
							{
							case 4:
								tracker.recordEvent(8);
								break;
							case 7:
								tracker.recordEvent(9);
								break;
							case 9:
								tracker.recordEvent(10);
								break;
							case 11:
								tracker.recordEvent(11);
								break;
							default:
								break;
							}
						}
						awardPots();
						phase = 13;
						break;
					}

					if (phase == 11)
					{
						phase = 12;
						delay = 150;
						awaitingInput = false;
						needsAction = true;
					}
					else
						phase++;
					if (phase == 5)
						needsAction = true;
					break;
				}
				awaitingInput = true;
				break;
			}

			case 5: // dealing flop
			case 8: // dealing turn
			case 10: // dealing river
			{
				if (phase >= 5)
					clearSeatStakes();

				if (!checkRoundState(false))
					needsAction = true;

				boolean advanced;
				dealRound:
				{
					if (!needsAction)
						advanced = false;
					else
					{
						lastActed = -1;

						switch (phase)
						{
						case 5:
							if (board.count < 3)
							{
								byte card = deck.draw();
								board.addCard(card, true);
								needsAction = false;
								advanced = false;
								break dealRound;
							}
							delay = 40;
							break;
						case 8:
						case 10:
						{
							byte card = deck.draw();
							board.addCard(card, true);
							needsAction = false;
							break;
						}
						default:
							advanced = true;
							break dealRound;
						}

						actionCount = 0;
						betCount = 0;
						firstBettor = -1;
						actor = nextSeatWithChips(dealer);
						previousSeatWithChips(actor);
						lastToAct = false;
						currentBet = 0;
						roundStart = 0;
						minRaise = largeBet;
						if (!pendingShowdown)
						{
							awaitingInput = true;
							if (mode == 0 && !gs.gameState.settings.simulation && gs.gameState.trainerHints)
							{
								if (phase == 5 && seats[0].inHand)
								{
									awaitingInput = false;
									phase = 6;
								}
								else
									phase++;
							}
							else
								phase++;
							if (phase <= 11 && phase != 3 && phase != 6)
								delay = 40;
							computeActionFlags();
							advanced = true;
						}
						else
						{
							switch (phase)
							{
							case 5:
								phase = 8;
								advanced = false;
								break;
							case 8:
								phase = 10;
								advanced = false;
								break;
							case 10:
								phase = 12;
								delay = 150;
								if (!checkRoundState(false) && mode == 2)
								{
									delay += 100;
									needsAction = true;
								}
								advanced = false;
								break;
							default:
								computeActionFlags();
								advanced = true;
								break;
							}
						}
					}
				}

				if (!advanced)
				{
					evaluateAllHands();
					if (!checkRoundState(false))
					{
						switch (phase)
						{
						case 7:
							phase = 8;
							collectBets();
							break;
						case 9:
							phase = 10;
							collectBets();
							break;
						case 11:
							collectBets();
							if (countActive(true) <= 1)
							{
								awardPots();
								phase = 13;
								break;
							}
							phase = 12;
							delay = 150;
							break;
						default:
							break;
						}
						needsAction = true;
						awaitingInput = false;
					}
					return true;
				}
				break;
			}

			case 12:
				if (delay == 150)
				{
					gs.setText(634, gs.strings[627]);
					gs.clearFlagBit((short) 603);
					if (needsAction)
					{
						awardPots();
						revealCards();
						if (seats[0].winner)
						{
							gs.dispatchEventId((short) 70);
						}
						--delay;
						if (tracker != null && !gs.gameState.settings.simulation && seats[0].inHand)
						{
							tracker.recordEvent(7);
							if (seats[0].winnings > 0)
								tracker.recordEvent(12);
						}
						break;
					}
					needsAction = true;
					break;
				}

				if (delay > 0)
				{
					--delay;
					break;
				}
				if (delay <= 0)
				{
					pendingShowdown = true;
					phase = 13;
				}
				break;

			case 13:
				gs.setText(634, gs.strings[627]);
				gs.clearFlagBit((short) 603);
				awardPots();
				phase = 14;
				awaitingInput = false;
				dealingDone = false;
				break;

			case 14:
				gs.setText(634, gs.strings[627]);
				gs.clearFlagBit((short) 603);
				phase = 15;
				delay = 150;
				break;

			case 15: // paying out winners
			{
				gs.setText(634, gs.strings[627]);
				gs.clearFlagBit((short) 603);
				boolean payoutDone = true;
				for (char i = 0; i < 6; i++)
				{
					if (seats[i].inHand && seats[i].winner && seats[i].winnings > 0)
					{
						payoutDone = false;
						break;
					}
				}

				if (delay > 150)
				{
					--delay;
					break;
				}

				if (delay == 150)
				{
					board.reset();

					for (char i = 0; i < 6; i++)
					{
						PlayerSeat player = seats[i];
						if (player.seated)
						{
							gs.setFlagBit(player.card1BackId);
							gs.setFlagBit(player.card1FaceId);
							gs.setFlagBit(player.card1ShadeId);
							gs.setFlagBit(player.card2BackId);
							gs.setFlagBit(player.card2FaceId);
							gs.setFlagBit(player.card2ShadeId);
						}
					}

					gs.clearFlagBit((short) 122);
					if (seats[0].winner)
					{
						switch ((byte) Deck.random(4))
						{
						case 0:
							gs.dispatchEventId((short) 57);
							break;
						case 1:
							gs.dispatchEventId((short) 58);
							break;
						case 2:
							gs.dispatchEventId((short) 59);
							break;
						case 3:
							gs.dispatchEventId((short) 60);
							break;
						default:
							gs.dispatchEventId((short) 57);
							break;
						}
					}

					payoutWinners();
					--delay;
					break;
				}

				if (delay <= 0 && payoutDone)
				{
					if (delay <= 0)
					{
						// remove seats with no cash
						removeBrokeSeats();

						// in a tournament, see if the human player won
						if (mode == 2)
						{
							TourneyManager tourney = (TourneyManager) gs.gameState.activeScreen.content;
							short tourneyIndex = gs.gameState.tourney.index;

							if (!gs.gameState.settings.continuousPlay)
							{
								if (countSeatsWithChips() == 1 && seats[0].chips > 0 && tourney.playersLeft() == 1)
								{
									if (tourneyIndex >= 0 && tourneyIndex < 10)
									{
										view.queueFlag(view.tourneyAwards[tourneyIndex]);
										view.screen.gameState.unlockedTourneys |= 1 << tourneyIndex;
										view.screen.gameState.save();
									}

									// the last tourney of the series was won
									if (tourneyIndex == view.screen.tableData[view.screen.lookup(641) + 2] - 1)
										view.queueFlag(1024);
								}
							}
							else if (gs.gameState.settings.continuousPlay && countSeatsWithChips() == 1 && seats[0].chips > 0)
							{
								view.updateProgress(tourneyIndex);
							}
						}

						if (!gs.gameState.settings.simulation)
						{
							phase = 19;
							delay = 200;
						}

						gs.setFlagBit((short) 122);
					}
					break;
				}

				payoutWinners();
				--delay;
				break;
			}

			case 16:
				if (delay > 0)
				{
					--delay;
					break;
				}
				if (mode != 2)
					gs.dispatchEventId((short) 12);
				break;

			case 17:
				gs.clearFlagBit((short) 140);
				if (mode != 2 && delay == 100)
				{
					gs.dispatchEventId((short) 143);
					--delay;
					break;
				}
				if (delay >= 0)
				{
					--delay;
					break;
				}
				if (delay <= 0 && mode == 2)
				{
					phase = 16;
				}
				break;

			case 18:
				if (delay == 150)
				{
					gs.dispatchEventId((short) 149);
					--delay;
					break;
				}
				if (delay == 0)
				{
					if (mode == 0 && gs.gameState.settings.continuousPlay)
					{
						--delay;
						gs.dispatchEventId((short) 12);
						break;
					}
					phase = 19;
					delay = 200;
					unlockCheckReady = true;
					break;
				}
				if (delay > 0)
					--delay;
				break;

			case 19:
				gs.setText(634, gs.strings[627]);
				gs.clearFlagBit((short) 603);
				if (unlockCheckReady && view.hasPending())
				{
					delay = 200;
					view.unlockPending();
					unlockCheckReady = false;
					break;
				}
				if (unlockCheckReady && !view.hasPending())
				{
					if (mode != 2 && humanChips > 0)
					{
						phase = 1;
						delay = 0;
					}
					else if (mode == 2 && humanChips > 0)
					{
						phase = 16;
						delay = 0;
					}
					else
					{
						phase = 17;
						delay = 100;
						needsAction = true;
						unlockCheckReady = true;
					}
					needsAction = true;
					unlockCheckReady = true;
					break;
				}
				if (!unlockCheckReady && delay >= 0)
				{
					--delay;
					break;
				}
				unlockCheckReady = true;
				if (view.hasPending())
				{
					delay = 200;
					view.unlockPending();
					unlockCheckReady = false;
					break;
				}
				if (mode == 2 && humanChips > 0)
				{
					phase = 16;
					unlockCheckReady = true;
					break;
				}
				if (mode != 2 && humanChips > 0)
				{
					phase = 1;
					break;
				}
				if (humanChips <= 0)
				{
					phase = 17;
					delay = 100;
				}
				break;

			default:
				return false;
		}

		computeActionFlags();

		return true;
	}

	private void clearSeatStakes()
	{
		for (int i = 0; i < 6; i++)
		{
			PlayerSeat player = seats[i];
			player.roundBet = 0;
		}
	}

	/**
	 * returns the distance between this seat and the dealer
	 */
	public final int indexFromDealer( int seat, boolean lastAction )
	{
		byte seatNumber = dealer;
		byte steps = -1;
		do
		{
			seatNumber = nextSeatWithChips(seatNumber);
			steps++;
		} while (seatNumber != seat && steps <= 6);
		if (steps > 6)
			return -1;
		return steps;
	}

	// assigns the next dealer and blinds
	private void rotateBlinds()
	{
		byte active = countActive(false);
		if (active < 2)
			return;

		byte oldBB = bigBlindSeat;
		bigBlindSeat = nextSeatWithChips(bigBlindSeat);

		// heads-up: the small blind is also the dealer
		if (active == 2)
		{
			smallBlindSeat = nextSeatWithChips(bigBlindSeat);
			dealer = smallBlindSeat;
		}
		// the small blind is the seat before the big blind, unless the old big blind was eliminated
		if (!eliminated[oldBB])
		{
			byte seat = bigBlindSeat;
			byte previous;
			do
			{
				previous = seat;
			} while ((seat = nextSeatWithChips(seat)) != bigBlindSeat);
			smallBlindSeat = previous;
		}
		else
			smallBlindSeat = -1;

		// the dealer is the seat before the blinds
		byte seat = bigBlindSeat;
		byte previous;
		do
		{
			previous = seat;
		} while ((seat = nextSeatWithChips(seat)) != bigBlindSeat && seat != smallBlindSeat);
		dealer = previous;

		showMarkers();
	}

	// displays the markers at the dealer, BB and SB seats
	public final void showMarkers()
	{
		// hide all markers first
		for (char i = 0; i < 6; i++)
		{
			gs.setFlagBit(seats[i].markerId);
		}

		gs.setImage(seats[dealer].markerId, "dealer_marker");
		gs.clearFlagBit(seats[dealer].markerId);
		if (smallBlindSeat != -1 && seats[smallBlindSeat].inHand)
		{
			gs.setImage(seats[smallBlindSeat].markerId, "small_blind_icon");
			gs.clearFlagBit(seats[smallBlindSeat].markerId);
		}
		if (bigBlindSeat != -1 && seats[bigBlindSeat].inHand)
		{
			gs.setImage(seats[bigBlindSeat].markerId, "big_blind_icon");
			gs.clearFlagBit(seats[bigBlindSeat].markerId);
		}
	}

	private void setSeatState(int seat, int state)
	{
		seats[seat].action = state;
	}

	// sets up dealer, blinds and players and starts the hand
	public final boolean startHand()
	{
		// trial builds stop after three hands
		if (++handsPlayed > 3 && GameConfig.trialEnabled)
			return false;

		byte active = countActive(false);
		betCount = 0;
		actionCount = 0;
		firstBettor = -1;
		bettingOpen = false;
		potsDistributed = false;

		checkRoundState(true);

		gs.setFlagBit((short) 122);
		pot = 0;
		gs.setText(631, gs.formatNumber(0));
		gs.clearFlagBit((short) 116);
		if (gs.gameState.screenId == 9)
			((PokerTable) gs.gameState.activeScreen.content).autoPlay = false;
		else
			((TourneyManager) gs.gameState.activeScreen.content).game.autoPlay = false;

		if (active < 2)
			return false;

		for (byte i = 0; i < 6; i++)
		{
			if (isSeated(i))
			{
				PlayerSeat player = seats[i];
				player.inHand = true;
				player.mucked = false;
				player.acted = false;
				player.potLevel = 0;
				player.roundBet = 0;
				player.winner = false;
				player.winnings = 0;
				player.payoutStep = -1;
				for (byte p = 0; p < player.cardCount; p++)
					player.holeCards[p] = -1;
				for (byte p = 0; p < 5; p++)
					player.bestCards[p] = -1;

				player.screen.setFlagBit(player.markerId);
				player.screen.setFlagBit(player.card1BackId);
				player.screen.setFlagBit(player.card1FaceId);
				player.screen.setFlagBit(player.card2BackId);
				player.screen.setFlagBit(player.card2FaceId);

				player.cardsDealt = 0;
				player.allowedActions = 0;
				player.action = 0;
				for (byte p = 0; p < 5; p++)
					player.bestCards[p] = -1;
				player.screen.setFlagBit((short) 169);
				player.screen.setFlagBit((short) 202);

				player.screen.setFlagBit(player.card1ShadeId);
				player.screen.setFlagBit(player.card2ShadeId);
				if (player.handRank != null)
					player.handRank = null;
				player.handRank = new HandOdds(player.screen);
			}
			gs.setFlagBit(seats[i].betIconId);
			eliminated[i] = false;
			seats[i].winner = false;
			gs.setText((int) seats[i].actionTextId, new String(" "));
		}
		pendingShowdown = false;
		oddsComputed = false;
		unlockCheckReady = true;
		view.reset();

		lastToAct = false;
		currentBet = 0;
		roundStart = 0;
		lastActed = -1;
		potLevel = 0;

		// clear cash from current hand
		for (byte i = 0; i < 6; i++)
		{
			potLevelBets[i] = 0;
			potWinnerCount[i] = 0;
		}

		board.reset();

		gs.setFlagBit((short) 140);

		if (gs.gameState.isClient)
		{
			return true;
		}

		actor = nextSeat(dealer);
		rotateBlinds();

		deck.shuffle();

		if (!gs.gameState.settings.simulation)
		{
			// raise the blinds every few hands
			if (handCount > 1 && handCount % periodicInterval == 0)
			{
				if (!gs.gameState.settings.simulation)
				{
					smallBet = smallBet << 1;
					largeBet = largeBet << 1;
					gs.setText(754, gs.formatNumber(smallBet));
					gs.setText(755, gs.formatNumber(largeBet));
					gs.dispatchEventId((short) 825);
				}
			}

			handCount++;
		}

		int big = largeBet;
		int small = smallBet;

		minRaise = big;

		// player marked as small blind bets the small blind
		if (smallBlindSeat != -1)
		{
			minRaise = small;
			PlayerSeat player = seats[smallBlindSeat];
			int cash = player.chips;

			if (!gs.gameState.isClient)
			{
				if (cash < small)
				{
					applyBet(smallBlindSeat, cash);
					seats[smallBlindSeat].postBlind(cash);
					setSeatState(smallBlindSeat, 8);
				}
				else
				{
					applyBet(smallBlindSeat, small);
					seats[smallBlindSeat].postBlind(small);
					setSeatState(smallBlindSeat, 8);
				}
			}
		}
		minRaise = big - small;

		// player marked as big blind bets the big blind
		PlayerSeat player = seats[bigBlindSeat];
		int cash = player.chips;

		if (!gs.gameState.isClient)
		{
			if (cash < big)
			{
				applyBet(bigBlindSeat, cash);
				seats[bigBlindSeat].postBlind(cash);
				setSeatState(bigBlindSeat, 8);
			}
			else
			{
				applyBet(bigBlindSeat, big);
				seats[bigBlindSeat].postBlind(big);
				setSeatState(bigBlindSeat, 8);
			}
		}

		minRaise = big;

		String s = new StringBuffer().append(gs.formatNumber(small)).append(new String(" / ")).append(gs.formatNumber(big)).toString();
		gs.setText(423, s);
		gs.dispatchEventId((short) 120);
		phase = 2;

		GameScreen.releaseSounds();

		return true;
	}

	private boolean isSeated(int seat)
	{
		if (seat < 6 && seat >= 0)
		{
			if (seats[seat] != null && seats[seat].seated)
				return true;
			return false;
		}
		return false;
	}

	// gets the number of active players in the current hand
	public final byte countActive( boolean notFolded )
	{
		byte active = 0;
		for (byte i = 0; i < 6; i++)
			if (seats[i].seated && (!notFolded || seats[i].inHand))
				active++;
		return active;
	}

	/**
	 * returns the next seat in the current hand
	 */
	private byte nextSeat(byte seatNumber)
	{
		byte newSeat = seatNumber;
		boolean foundOne = false;
		do
		{
			if (++newSeat >= 6)
				newSeat = 0;
			if (isSeated(newSeat) && seats[newSeat].inHand)
				foundOne = true;
		} while (newSeat != seatNumber && !foundOne);
		if (newSeat == seatNumber && countActive(true) > 1)
			pendingShowdown = true;

		return newSeat;
	}

	public final byte nextSeatWithChips( byte fromSeat )
	{
		byte steps = 0;
		do
		{
			fromSeat = nextSeat(fromSeat);
			steps++;
		} while (seats[fromSeat].chips <= 0 && steps <= 6);

		if (steps >= 6)
			return -1;

		return fromSeat;
	}

	private void removeBrokeSeats()
	{
		for (byte i = 1; i < 6; i++)
		{
			if (isSeated(i) && seats[i].chips <= 0)
			{
				TourneyManager tourney;
				// record the finishing position in a tourney
				if (mode == 2 && (tourney = (TourneyManager) gs.gameState.activeScreen.content).nextPlace >= 0
						&& !gs.gameState.settings.continuousPlay)
					tourney.standings[tourney.nextPlace--] = i;
				eliminated[i] = true;
				seats[i].seated = false;
				seats[i].inHand = false;
				seats[i].winner = false;
				seats[i].roundBet = 0;
				seats[i].updateSeatView();
				gs.dispatchEventId((short) 67);
			}
		}
	}

	// finds the seat that closes the betting round
	private boolean previousSeatWithChips( byte fromSeat )
	{
		char c = 0;
		lastRaiser = fromSeat;

		do
		{
			if (--lastRaiser < 0)
				lastRaiser = 5;
			c++;
			PlayerSeat player = seats[lastRaiser];
			if (isSeated(lastRaiser) && player.inHand && player.chips > 0)
				break;
		} while (c < 6);

		if (c >= 6)
			return false;
		return true;
	}

	/**
	 * returns the number of seats containing money
	 */
	public final int countSeatsWithChips()
	{
		char count = 0;
		for (char i = 0; i < 6; i++)
			if (seats[i].chips > 0)
				count++;

		return count;
	}

	// returns true while more than one player in the hand has chips left,
	// otherwise flags that no more betting is possible
	private boolean checkRoundState(boolean startSeat)
	{
		pendingShowdown = false;
		byte lastWithChips = -1;
		byte playersActive = 0;

		for (byte h = 0; h < 6; h++)
		{
			if (isSeated(h) && seats[h].inHand)
			{
				playersActive++;
				if (seats[h].chips > 0)
				{
					if (lastWithChips != -1)
						return true;
					lastWithChips = h;
				}
			}
		}

		if (startSeat)
		{
			if (lastWithChips == bigBlindSeat)
				pendingShowdown = true;
			else if (lastWithChips == smallBlindSeat && currentBet <= 0)
				pendingShowdown = true;
		}
		else if (playersActive >= 2)
		{
			pendingShowdown = true;
		}
		return false;
	}

	/**
	 * @param seatNumber : player seat
	 * @return amount of bet player hasn't met
	 */
	public final int callAmount( int seatNumber )
	{
		if (!isSeated(seatNumber))
			return -1;
		PlayerSeat player = seats[seatNumber];
		int itemsDue = currentBet - player.roundBet;
		if (player.chips < itemsDue)
			itemsDue = player.chips;
		return itemsDue;
	}

	// the current player bets the amount chosen, a negative amount folds
	public final boolean placeBet( int amount )
	{
		if (tracker != null && !gs.gameState.settings.simulation && actor == 0)
		{
			if (amount == -1)
			{
				switch (phase)
				{
				case 4:
					tracker.recordEvent(3);
					break;
				case 7:
					tracker.recordEvent(4);
					break;
				case 9:
					tracker.recordEvent(5);
					break;
				case 11:
					tracker.recordEvent(6);
					break;
				default:
					break;
				}
			}
			else if (amount >= 0 && phase == 4)
				tracker.recordEvent(1);
		}

		if (applyBet(actor, amount))
		{
			lastActed = actor;
			if (actor == lastRaiser)
				lastToAct = true;
			if (actor == 0)
			{
				gs.setText(634, gs.strings[627]);
				gs.clearFlagBit((short) 603);
			}
			actor = nextSeatWithChips(actor);
			bettingOpen = false;
			awaitingInput = false;
			return true;
		}
		return false;
	}

	private boolean applyBet(int seat, int amount)
	{
		if (!isSeated(seat))
			return false;
		PlayerSeat player = seats[seat];
		int cash = player.chips;
		if (amount > cash)
			return false;
		int owed = player.roundBet;
		int delta = amount - (currentBet - owed);

		if (board.count == 0 && seat == bigBlindSeat || seat == dealer)
		{
			betCount++;
		}
		if (delta > 0)
		{
			if (firstBettor == -1)
				firstBettor = seat;
			actionCount++;
		}
		else if (delta == 0 || amount == cash)
			actionCount++;

		int state;
		// FOLD
		if (amount < 0)
		{
			player.inHand = false;
			state = 1;
			player.markFolded();
		}
		// ALL IN
		else if (amount == cash)
		{
			if (delta > 0)
			{ // final bet is a raise
				roundStart = currentBet;
				currentBet += delta;
			}
			else if (amount + owed > roundStart)
			{ // final bet is a call
				roundStart = amount + owed;
			}
			if (delta > minRaise)
			{
				minRaise = delta;
			}
			state = 7;
		}
		// CHECK / CALL
		else if (amount <= currentBet)
		{
			roundStart = currentBet;
			if (amount == 0)
				state = 3;
			else
				state = 4;
		}
		// BET / RAISE
		else
		{
			if (amount < minRaise)
				return false;
			if (amount == minRaise && currentBet != 0)
				state = 3;
			else
				state = 6;
			roundStart = currentBet;
			currentBet += delta;
			minRaise = delta;
		}

		setSeatState(seat, state);
		if (seat == 0)
			view.onAction(state, this);

		if (amount > 0)
		{
			player.addChips(-amount);
			player.roundBet += amount;
			pot += amount;
			gs.setText(631, gs.formatNumber(pot));
		}
		return true;
	}

	// finds the winners of every side pot and their winnings
	public final void awardPots()
	{
		if (potsDistributed)
			return;

		evaluateAllHands();

		int remaining = pot;

		for (byte i = 0; i < 6; i++)
			seats[i].winnings = 0;

		// find winners for each pot level from highest to lowest
		for (byte level = potLevel; level >= 0; level--)
		{
			byte numEligible = 0;
			if (potLevelBets[level] > 0)
			{
				for (byte i = 0; i < 6; i++)
				{
					if (isSeated(i) && seats[i].inHand && seats[i].potLevel >= level)
					{
						if (numEligible == 0)
						{
							potEligible[level][numEligible++] = i;
						}
						else
						{
							byte winner = pickWinner(i, potEligible[level][0], true);
							if (winner == i)
							{
								numEligible = 1;
								potEligible[level][0] = i;
							}
							else if (winner == -1)
							{
								// tied, add to eligible list
								potEligible[level][numEligible++] = i;
							}
						}
					}
				}
				potWinnerCount[level] = numEligible;
			}
			else if (level == 0)
			{
				// no bets at all: the big blind wins
				potEligible[0][0] = bigBlindSeat;
				numEligible = 1;
			}
			potWinnerCount[level] = numEligible;

			for (byte i = 0; i < numEligible; i++)
			{
				seats[potEligible[level][i]].winner = true;
				seats[potEligible[level][i]].winnings += potLevelBets[level] / potWinnerCount[level];
			}
		}

		// the remainder of the split goes to the first player in the hand after the dealer
		for (byte i = 0; i < 6; i++)
		{
			remaining -= seats[i].winnings;
		}
		if (remaining > 0)
		{
			int seat = dealer;
			boolean found = false;
			while (true)
			{
				if (++seat >= 6)
					seat = 0;
				if (seats[seat].inHand)
					found = true;
				if (found || seat == dealer)
				{
					seats[seat].winnings += remaining;
					break;
				}
			}
		}

		if (tracker != null && !gs.gameState.settings.simulation && seats[0].winnings > 0)
			tracker.recordEvent(2);
		view.checkBonuses(this);
		potsDistributed = true;
	}

	private void computeActionFlags()
	{
		for (char i = 0; i < 6; i++)
		{
			PlayerSeat player = seats[i];

			// true when the player to act is the only one left who can act
			boolean lastBetIsResponsible = false;
			byte next;
			if (player.seatId == player.table.actor
					&& ((next = player.table.nextSeatWithChips(player.seatId)) == -1 || next == player.seatId))
			{
				lastBetIsResponsible = true;
			}

			player.allowedActions = 0;
			if (player.chips == 0 || !player.inHand) // inactive player
				continue;

			int owed = player.table.currentBet - player.roundBet;

			if (owed == 0)
			{
				if (player.seatId != player.table.actor)
					player.allowedActions |= 2;

				player.allowedActions |= 3;

				if (player.chips <= player.table.minRaise)
				{
					player.allowedActions |= 7;
					continue;
				}
				if (player.roundBet <= 0)
				{
					player.allowedActions |= 5;
					continue;
				}
			}
			else
			{
				player.allowedActions |= 1;
				if (player.chips <= owed)
				{
					player.allowedActions |= 7;
					continue;
				}

				player.allowedActions |= 4;
				if (lastBetIsResponsible)
					continue;

				if (player.chips <= owed + player.table.minRaise)
				{
					player.allowedActions |= 7;
					continue;
				}
			}
			player.allowedActions |= 6;
		}
	}

	// moves the bets of the round into the pot levels, building side pots for all-in players
	private void collectBets()
	{
		int bets[] = new int[6];

		// return chips bet above the matched level
		for (char i = 0; i < 6; i++)
		{
			if (isSeated(i))
			{
				PlayerSeat player = seats[i];
				int bet = player.roundBet;
				bets[i] = bet;

				if (bet > roundStart)
				{
					int restore = bet - roundStart;
					player.addChips(restore);
					bets[i] -= restore;
					pot -= restore;
					gs.setText(631, gs.formatNumber(pot));
				}
			}
		}

		int allInLevel;
		do
		{
			allInLevel = -1;

			// smallest bet of an all-in player
			for (char i = 0; i < 6; i++)
			{
				PlayerSeat player;
				if ((player = seats[i]).seated)
				{
					int cash = player.chips;
					int bet = bets[i];

					if (cash == 0 && bet > 0 && (allInLevel == -1 || bet < allInLevel))
					{
						allInLevel = bet;
					}
				}
			}

			for (char i = 0; i < 6; i++)
			{
				if (isSeated(i))
				{
					PlayerSeat player = seats[i];
					int cash = player.chips;
					int bet = bets[i];
					if (bet > 0)
					{
						if (allInLevel != -1)
						{
							if (bet >= allInLevel)
							{
								bets[i] -= allInLevel;
								potLevelBets[potLevel] += allInLevel;
							}
							else
							{
								bets[i] -= bet;
								potLevelBets[potLevel] += bet;
							}

							if ((bet > allInLevel || cash > 0) && player.inHand && player.potLevel + 1 < 5)
							{
								player.potLevel++;
							}
						}
						else
						{
							potLevelBets[potLevel] += bet;
							bets[i] = 0;
						}
					}
				}
			}

			if (allInLevel != -1 && potLevel + 1 < 5)
			{
				potLevel++;
			}

		} while (allInLevel != -1);
		actionCount = 0;
		bettingOpen = true;
	}

	// marks the cards that make up the winning hands
	public final void revealCards()
	{
		gs.clearFlagBit((short) 476);

		for (byte i = 0; i < 5; i++)
		{
			gs.setFlagBit(board.slots[i]);
			gs.setImage(board.slots[i], "comm_card_not_used_screen");
			gs.clearFlagBit(board.slots[i]);
		}

		for (byte i = 0; i < 6; i++)
		{
			PlayerSeat player = seats[i];
			if (player.inHand)
			{
				if (player.holeCards[0] > -1)
				{
					gs.setFlagBit(player.card1BackId);
					gs.clearFlagBit(player.card1FaceId);
					gs.setImage(player.card1ShadeId, "player_card_not_used_screen");
					gs.clearFlagBit(player.card1ShadeId);
				}
				else
				{
					gs.setFlagBit(player.card1ShadeId);
				}
				if (player.holeCards[1] > -1)
				{
					gs.setFlagBit(player.card2BackId);
					gs.clearFlagBit(player.card2FaceId);
					gs.setImage(player.card2ShadeId, "player_card_not_used_screen");
					gs.clearFlagBit(player.card2ShadeId);
				}
				else
				{
					gs.setFlagBit(player.card2ShadeId);
				}
			}
		}

		for (byte i = 0; i < 6; i++)
		{
			PlayerSeat player;
			if ((player = seats[i]).inHand && player.winner && player.winnings > 0)
			{
				byte bestCards[] = { -1, -1, -1, -1, -1 };
				for (byte card = 0; card < 5; card++)
				{
					bestCards[card] = player.bestCards[card];
				}

				for (byte card = 0; card < 5; card++)
				{
					if (player.holeCards[0] == bestCards[card])
						gs.setImage(player.card1ShadeId, "player_card_used_screen");
					if (player.holeCards[1] == bestCards[card])
						gs.setImage(player.card2ShadeId, "player_card_used_screen");

					for (byte boardSel = 0; boardSel < 5; boardSel++)
						if (board.cards[boardSel] == bestCards[card]
								&& board.cards[boardSel] != player.holeCards[0]
								&& board.cards[boardSel] != player.holeCards[1])
							gs.setImage(board.slots[boardSel], "comm_card_used_screen");
				}
			}
		}
	}

	public final void payoutWinners()
	{
		if (phase != 15)
		{
			gs.setFlagBit((short) 122);
			return;
		}
		char activeWinners = 0;
		for (byte i = 0; i < 6; i++)
			if (seats[i].inHand && seats[i].winner)
				activeWinners++;

		int framesPerWinner = 150;
		if (activeWinners > 0)
			framesPerWinner = 150 / activeWinners;

		// winner whose hand is shown right now
		int shownWinner = (150 - delay) / framesPerWinner;
		byte winnerNumber = 0;

		for (byte winner = 0; winner < 6; winner++)
		{
			PlayerSeat winnerHand = seats[winner];
			if (winnerHand.inHand && winnerHand.winner)
			{
				if (winnerNumber == shownWinner)
				{
					gs.setImage((short) 135, PlayerSeat.iconName(winnerHand.avatarId));

					String name = winnerHand.playerName;
					String title;
					if (activeWinners > 1)
						title = new StringBuffer().append(name).append(gs.strings[47]).toString();
					else
						title = new StringBuffer().append(name).append(gs.strings[46]).toString();
					gs.setText(632, title);

					String holeDesc;
					if (countActive(true) == 1)
					{
						holeDesc = gs.strings[48];
					}
					else
					{
						switch (winnerHand.handRank.category)
						{
						case 0:
						{
							byte rank = (byte) (winnerHand.bestCards[0] % 13);
							holeDesc = new StringBuffer().append(RANK_NAMES[rank]).append(gs.strings[51]).toString();
							break;
						}
						case 1:
							holeDesc = new StringBuffer().append(gs.strings[52]).append(" ").append(RANK_NAMES[winnerHand.handRank.ranks[0]]).append(gs.strings[50]).toString();
							break;
						case 2:
							holeDesc = new StringBuffer().append(gs.strings[53]).append(" ").append(RANK_NAMES[winnerHand.handRank.ranks[0]]).append(gs.strings[50])
									.append(" ").append(gs.strings[49]).append(" ").append(RANK_NAMES[winnerHand.handRank.ranks[2]]).append(gs.strings[50]).toString();
							break;
						case 3:
							holeDesc = new StringBuffer().append(gs.strings[54]).append(" ").append(RANK_NAMES[winnerHand.handRank.ranks[0]]).append(gs.strings[50]).toString();
							break;
						case 4:
							holeDesc = gs.strings[55];
							break;
						case 5:
							holeDesc = gs.strings[56];
							break;
						case 6:
							holeDesc = new StringBuffer().append(gs.strings[57]).append(" ").append(RANK_NAMES[winnerHand.handRank.ranks[0]]).append(gs.strings[50])
									.append(" ").append(gs.strings[49]).append(" ").append(RANK_NAMES[winnerHand.handRank.ranks[3]]).append(gs.strings[50]).toString();
							break;
						case 7:
							holeDesc = new StringBuffer().append(gs.strings[58]).append(" ").append(RANK_NAMES[winnerHand.handRank.ranks[0]]).append(gs.strings[50]).toString();
							break;
						case 8:
							holeDesc = gs.strings[59];
							break;
						case 9:
							holeDesc = gs.strings[60];
							break;
						default:
							holeDesc = gs.strings[61];
							break;
						}
					}
					gs.setText(633, holeDesc);
				}
				winnerNumber++;
			}
		}

		if (!gs.gameState.isClient)
		{
			// hand out the winnings a step at a time
			int amountWon = 0;
			for (byte i = 0; i < 6; i++)
			{
				PlayerSeat w;
				if ((w = seats[i]).inHand && w.winner && w.winnings > 0)
				{
					if (w.payoutStep < 0)
					{
						w.payoutStep = w.winnings / 150 + 1;
						if (w.payoutStep < 1)
							w.payoutStep = 1;
					}
					int share = w.payoutStep > w.winnings ? w.winnings : w.payoutStep;
					if (delay <= 0)
						share = w.winnings;
					if (!gs.gameState.settings.winningsToPlayer)
						w.addChips(share);
					else
						seats[0].addChips(share);
					gs.setText((int) w.chipsTextId, gs.formatNumber(w.chips));
					w.winnings -= share;
					amountWon += share;
				}
			}
			int remaining = pot - amountWon;
			if (amountWon <= 0 || remaining <= 0)
				remaining = 0;
			pot = remaining;
			gs.setText(631, gs.formatNumber(remaining));
		}
	}

	/**
	 * Compares the hands of two seats.
	 * Returns the seat with the better hand, or -1 for a tie.
	 */
	public final byte pickWinner( byte player1, byte player2, boolean evaluate )
	{
		if (evaluate)
		{
			evaluateSeatHand(player1);
			evaluateSeatHand(player2);
		}

		HandOdds p1 = seats[player1].handRank;
		HandOdds p2 = seats[player2].handRank;

		int result;
		if ((result = p1.compareWith(p2)) == 1)
			return player1;
		if (result == -1)
			return player2;

		if (p1.category != 4 && p2.category != 4)
		{
			for (int card = 0; card < 5; card++)
			{
				if (p1.ranks[card] > p2.ranks[card])
					return player1;
				if (p2.ranks[card] > p1.ranks[card])
					return player2;
			}
		}
		else
		{
			// an ace-high straight beats the wheel
			if (p1.isWheel() && !p2.isWheel() && p1.ranks[0] == 12 && p2.ranks[0] >= 0)
				return player2;
			if (!p1.isWheel() && p2.isWheel() && p2.ranks[0] == 12 && p1.ranks[0] >= 0)
				return player1;

			if (p1.ranks[0] < p2.ranks[0])
				return player2;
			if (p1.ranks[0] > p2.ranks[0])
				return player1;
		}
		return -1;
	}

	private void evaluateAllHands()
	{
		for (char h = 0; h < 6; h++)
			evaluateSeatHand(h);
	}

	// **** HAND EVALUATION ALGORITHM *******************************************************

	// finds the best five card hand of a seat among all combinations of hole and community cards
	public final void evaluateSeatHand( int player )
	{
		if (!seats[player].inHand)
			return;
		PlayerSeat o = seats[player];

		char top = 0;

		HandOdds hand = new HandOdds(gs);
		byte cards[] = { -1, -1, -1, -1, -1 };

		for (char combo = 0; combo < 21; combo++)
		{
			for (char i = 0; i < 5; i++)
				cards[i] = -1;
			char cc = 0;

			if ((COMBO_MASKS[combo] & 0x40) != 0 && o.holeCards[0] != -1)
			{
				cc = 1;
				cards[0] = o.holeCards[0];
			}
			if ((COMBO_MASKS[combo] & 0x20) != 0 && o.holeCards[1] != -1)
				cards[cc++] = o.holeCards[1];
			if ((COMBO_MASKS[combo] & 0x10) != 0 && board.getCard(0) != -1)
				cards[cc++] = board.getCard(0);
			if ((COMBO_MASKS[combo] & 8) != 0 && board.getCard(1) != -1)
				cards[cc++] = board.getCard(1);
			if ((COMBO_MASKS[combo] & 4) != 0 && board.getCard(2) != -1)
				cards[cc++] = board.getCard(2);
			if ((COMBO_MASKS[combo] & 2) != 0 && board.getCard(3) != -1)
				cards[cc++] = board.getCard(3);
			if ((COMBO_MASKS[combo] & 1) != 0 && board.getCard(4) != -1)
				cards[cc++] = board.getCard(4);

			if (cc != 5)
				continue;

			// bubble sort by rank, highest first
			for (byte i = 0; i < 5; i++)
				for (byte j = 0; j < 4; j++)
					if (cards[j] % 13 < cards[j + 1] % 13)
					{
						byte swap = cards[j];
						cards[j] = cards[j + 1];
						cards[j + 1] = swap;
					}

			byte ranks[] = { 0, 0, 0, 0, 0 };
			for (byte i = 0; i < 5; i++)
				ranks[i] = (byte) (cards[i] % 13);

			// count the cards of each rank
			byte rankCounts[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
			for (byte i = 0; i < 5; i++)
				rankCounts[ranks[i]]++;

			boolean flush = true;
			boolean straight = true;

			// a flush if all cards are same suit
			byte suit = (byte) (cards[0] / 13);
			for (byte i = 1; i < 5; i++)
				if (cards[i] / 13 != suit)
				{
					flush = false;
					break;
				}

			// a straight if all ranks are sequential
			byte fTop = ranks[0];
			for (byte i = 0; i < 4; i++)
			{
				if (ranks[i + 1] != fTop - 1)
				{
					straight = false;
					break;
				}
				fTop--;
			}

			// the wheel: ace to five
			boolean wheel = false;
			if (ranks[0] == 12 && ranks[1] == 3 && ranks[2] == 2 && ranks[3] == 1 && ranks[4] == 0)
			{
				wheel = true;
				straight = true;
			}

			classify:
			{
				if (flush && straight)
				{
					hand.category = 8;
					if (ranks[0] == 12)
					{
						if (wheel)
						{
							// the ace counts low
							hand.ranks[0] = ranks[1];
							hand.ranks[1] = ranks[2];
							hand.ranks[2] = ranks[3];
							hand.ranks[3] = ranks[4];
							hand.ranks[4] = ranks[0];
							break classify;
						}
						hand.category = 9;
					}
					for (byte i = 0; i < 5; i++)
						hand.ranks[i] = ranks[i];
				}
				else
				{
					if (!flush && straight)
						hand.category = 4;

					// the two ranks with the most cards
					byte firstRank = -2, secondRank = -2;
					byte firstCount = 0, secondCount = 0;
					for (byte r = 12; r >= 0; r--)
					{
						byte count;
						if ((count = rankCounts[r]) > firstCount)
						{
							secondRank = firstRank;
							secondCount = firstCount;
							firstRank = r;
							firstCount = count;
						}
						else if (count > secondCount)
						{
							secondRank = r;
							secondCount = count;
						}
					}

					// order the ranks by group, then by kickers
					byte n = 0;
					byte ordered[] = { 0, 0, 0, 0, 0 };
					for (byte i = 0; i < firstCount; i++)
						ordered[n++] = firstRank;
					for (byte i = 0; i < secondCount; i++)
						ordered[n++] = secondRank;
					for (byte i = 0; i < 5; i++)
					{
						if (ranks[i] != firstRank && ranks[i] != secondRank)
							ordered[n++] = ranks[i];
					}

					for (byte i = 0; i < 5; i++)
					{
						hand.ranks[i] = ordered[i];
					}

					if (firstCount == 4)
						hand.category = 7;
					else if (firstCount == 3)
					{
						if (secondCount == 2)
							hand.category = 6;
						else if (flush)
							hand.category = 5;
						else
							hand.category = 3;
					}
					else if (flush)
						hand.category = 5;
					else if (straight)
						hand.category = 4;
					else if (firstCount == 2)
					{
						if (secondCount == 2)
							hand.category = 2;
						else
							hand.category = 1;
					}
					else
						hand.category = 0;
				}
			}

			if (o.handRank.compareWith(hand) < 1)
			{
				o.handRank.category = hand.category;
				for (char i = 0; i < 5; i++)
				{
					o.handRank.ranks[i] = hand.ranks[i];
					o.bestCards[i] = cards[i];
				}
				top = combo;
			}
		}

		bestCombo[player] = top;
	}
}
