/*
 * Runs one six-seat hold'em table as a state machine that is stepped by repeated calls to
 * isBetting. Each call either counts down pauseTicks or moves stage on through blind posting in
 * nextRound, dealing, four betting rounds, showdown, payout and end-of-hand routing. While
 * actionRequired is set, isBetting returns false until placeBet, through applyBet, records the
 * acting seat's move and clears it. collectBets sweeps each round's bets into seatPots levels
 * split at all-in amounts, awardPots ranks hands with beginTurn and compare to assign every level,
 * and payoutWinners pays the winnings out over many calls.
 */
package com.meldador.achievements;

import com.meldador.casino.state.PokerTableController;
import com.meldador.casino.state.TourneyManager;
import com.meldador.engine.GameEngine;
import com.meldador.engine.GameUtils;

public final class HandState2 extends BaseWidget
{

	/** the mode of the game: 0 - trainer, 2 - tourney */
	public int          mode;

	/** current phase of the game */
	public byte		    stage;									// 0 - pick big blind  1 - start hand  2 - deal hole cards  3 - trainer odds pre flop  4 - betting pre flop
																// 5 - deal flop  6 - trainer odds flop  7 - betting flop  8 - deal turn  9 - betting turn  10 - deal river  11 - betting river
																// 12 - showdown  13 - hand done  14 - prepare payout  15 - pay winners  16..19 - end of hand / tourney
	public int         	pauseTicks;									// number of iterations being delayed before next iteration

	/**
	 * Seat 0 is the one whose moves feed the tracker and the achievement view, and whose stack
	 * isBetting reads as humanChips.
	 */
	public PlayerSeat	seats[] = new PlayerSeat[6];			// player seats

	/** current value of pot */
	public int		    highBet;

	/** chips collected for each side pot level */
	public int          seatPots[] = new int[6];
	/**
	 * Index of the seatPots level that currently takes bets; collectBets moves it up each time an
	 * all-in amount closes a level, but never past 4.
	 */
	public byte			actionCount;

	/** highest bet of the current round */
	public int		    resultAmount;

	/** bet level that was matched before the last raise */
	public int			roundStart;

	/** current player to act */
	public byte		    activeSeat;

	/** seat that closes the betting round */
	public byte			lastActor;

	/** last player to act */
	public byte			lastActed;

	/** true when the betting round is complete */
	public boolean		lastToAct;

	/** true when no more betting is possible in this hand */
	public boolean		isFirstHand;

	/** true once the winners of the pots have been determined */
	private boolean		potsDistributed;

	/** whether the trainer odds have been computed for the current round */
	public boolean		awaitingTap;

	/** minimum amount of a raise */
	public int			pot;

	/** the current blind amounts */
	public int          smallBlind, bigBlind;

	/** players winning each side pot */
	public byte         potEligible[][] = new byte[5][6];

	/** number of winners of each side pot */
	public int          potWinnerCount[] = new int[6];

	/**
	 * Set by removeBrokeSeats for seats that ran out of chips and cleared for every seat by
	 * nextRound; rotateBlinds reads it to skip the small blind when the old big blind was knocked
	 * out.
	 */
	public boolean		eliminated[] = new boolean[6];

	/** number of hands played with same stakes */
	public int 			levelHands;

	public CardUtils 	deck;

	/**
	 * While true, isBetting returns false without doing anything, so the table waits until
	 * placeBet clears it.
	 */
	public boolean		actionRequired;
	public boolean		reshuffle;
	public boolean 		pendingCancel;

	public int 			variant;

	/** the current blind level in the table */
	public int 			blindLevel;

	public int 			idleLimit;
	/** number of hands that must pass before blinds are increased */
	public int 			periodicInterval;

	/** index of the best card combination of each seat */
	public int			bestCombo[] = new int[6];

	/**
	 * Seat holding the button; rotateBlinds sets it, and each post-flop round starts at the next
	 * seat with chips after it.
	 */
	public byte			dealer;

	/** the community cards */
	public CommunityCards	board;

	/**
	 * Set to -1 when rotateBlinds decides no small blind is posted; nextRound and showMarkers then
	 * skip it.
	 */
	public byte      	smallBlindSeat;
	public byte		    bigBlindSeat;

	public int          firstBettor;							// first player to raise in current betting round
	/** betting actions performed so far in current round */
	public int			betActions;
	public int			betCount;

	public int			roundIndex;

	/**
	 * Dealing steps act only while this is true, and each card dealt clears it, so at most one
	 * card goes out each time it is set.
	 */
	public boolean		recording;
	/**
	 * In the end-of-hand stages, false means a claimed achievement is still being shown and
	 * pauseTicks is counting down before the next check.
	 */
	public boolean		unlockCheckReady;
	/**
	 * Set true by collectBets when a round's bets are swept, and cleared by each accepted bet and
	 * at the start of every hand.
	 */
	public boolean		allowRaise;

	/**
	 * Stays null for online tables, and every use below also checks that the table is offline.
	 */
	private StatInfo tracker;

	private Achievements view;

	/**
	 * Counts nextRound calls; with GameUtils.trialEnabled set, the fourth and later calls return
	 * false.
	 */
	public int			handCount;

	/**
	 * Seats must exist before reset() runs, and the blind amounts come from the primary and
	 * secondary tables at index blindLevel, taken from the rules.
	 */
	public HandState2( GameEngine g )
	{
		super(g);
		engine = g;
		mode = engine.world.rules.tableKind;
		blindLevel = engine.world.rules.weight;
		smallBlind = primary[blindLevel];
		bigBlind = secondary[blindLevel];
		highBet = 0;
		resultAmount = 0;
		roundStart = 0;
		activeSeat = -1;
		smallBlindSeat = -1;
		bigBlindSeat = -1;
		for (byte i = 0; i < 6; i++)
			seats[i] = new PlayerSeat(this, i);

		reset();
		deck = new CardUtils(engine);
		board = new CommunityCards(engine);

		recording = false;

		tracker = null;
		view = new Achievements(engine);

		// Only offline tables get a statistics tracker.
		if (!engine.world.rules.online)
			tracker = new StatInfo(1);
	}

	public final void reset()
	{
		// Only sends event 122 to the engine; no fields of this object are touched.
		engine.handleEvent((short) 122);
	}

	// resets the table in between games
	public final void hideAll()
	{
		// Restarts the hand counter that nextRound uses to decide when to double the blinds.
		levelHands = 0;
		stage = 0;
		pauseTicks = 0;
		lastToAct = false;
		isFirstHand = false;
		activeSeat = -1;
		lastActor = -1;
		lastActed = -1;
		isFirstHand = false;
		awaitingTap = false;

		if (engine.world.rules.online && engine.world.chatEnabled)
		{
			engine.setEventString(634, engine.strings[627]);
			engine.showObject((short) 177);
			engine.setImageByName((short) 514, "chat_old");
			engine.showObject((short) 514);
		}

		// With 15, nextRound doubles the blinds at the start of the 16th, 31st, 46th hand and so
		// on after this reset.
		periodicInterval = 15;
		idleLimit = 20;
		highBet = 0;
		allowRaise = false;
		engine.setEventString(631, engine.formatNumber(0));
		roundIndex = 0;

		for (char i = 0; i < 6; i++)
			eliminated[i] = false;

		actionRequired = false;
		reshuffle = false;
		// Default button and blind seats; stage 0 then picks a random big blind and nextRound
		// moves it on before the first hand.
		dealer = 0;
		smallBlindSeat = 1;
		bigBlindSeat = 2;
		actionCount = 0;

		// clear cash from current hand
		for (char i = 0; i < 5; i++)
		{
			seatPots[i] = 0;
			potWinnerCount[i] = 0;
		}
		// Lets the first dealing step act as soon as stage 2 is reached.
		recording = true;
	}

	/**
	 * runs player actions and game changes.
	 * returns true to be supplied with more iterations
	 */
	public final boolean isBetting()
	{
		// During stages 0 to 11 a call only counts pauseTicks down, so a value of 40 idles for 41
		// calls before stopping at -1; from stage 12 on, each stage handles its own countdown.
		if (pauseTicks >= 0 && stage <= 11)
		{
			--pauseTicks;
			return true;
		}
		// Waiting for a seat to act; placeBet clears this flag.
		if (actionRequired)
			return false;
		// Kept so the dealing case can tell that it has just left stage 2 and add a pause before
		// the betting round.
		byte oldPhase = stage;
		// Read before any payout in this call, so stage 19 routes on the stack as it was when the
		// call began.
		int humanChips = seats[0].stack;
		switch (stage)
		{
			case 0:
				// rotateBlinds in nextRound then moves the big blind on one seat with chips from
				// this random choice.
				bigBlindSeat = (byte) CardUtils.randomInt(6);
				stage = 1;
				break;
			case 1:
				// nextRound fails when fewer than two seats are seated or the trial limit is
				// reached; the table then stays in stage 1 and asks for no more calls.
				if (!nextRound())
					return false;
				break;
			case 2: // dealing hole cards
			{
				// Each pass deals one hole card to activeSeat and moves it on, until every seated
				// seat holds cardLimit cards.
				boolean dealtCard = false;
				if (recording)
				{
					PlayerSeat player = seats[activeSeat];
					// check whether all players received their cards
					boolean done = true;
					for (char i = 0; i < 6; i++)
					{
						if (seats[i].inactive && seats[i].cardsDealt < seats[i].cardLimit)
						{
							done = false;
							break;
						}
					}
					if (done)
					{
						// Preflop action starts at the first seat with chips after the big blind,
						// and previousSeatWithChips makes the seat before it lastActor, the seat
						// that closes the round.
						activeSeat = nextSeatWithChips(bigBlindSeat);
						previousSeatWithChips(activeSeat);
						// Offline trainer tables with autoPlay go to the preflop odds screen,
						// stage 3, before betting.
						if (mode == 0 && !engine.world.rules.online && engine.world.autoPlay)
						{
							actionRequired = false;
							stage = 3;
						}
						else
						{
							stage = 4;
							// isFirstHand set here means nobody can bet any more, so the preflop
							// round is skipped: bets are collected and the flop is dealt.
							if (!isFirstHand)
								actionRequired = true;
							else
							{
								collectBets();
								stage = 5;
							}
							refreshState();
						}
					}
					else
					{
						player.addCard(deck.drawCard(), true);
						activeSeat = nextSeat(activeSeat);
						recording = false;
						dealtCard = true;
					}
				}

				// Reached when no card went out in this call, either because recording is false or
				// because dealing just finished; the tracker note and the 40-tick pause therefore
				// happen once, on the call that leaves stage 2.
				if (!dealtCard)
				{
					if (tracker != null && !engine.world.rules.online && stage != 2)
						tracker.recordAction(0);
					if (oldPhase == 2 && stage >= 4)
						pauseTicks = 40;
					return true;
				}
				break;
			}

			case 3: // trainer assist preflop
			case 6: // trainer assist flop
				// Waits until the dealing of the previous step has finished.
				if (!recording)
					return true;
				// Only for offline trainer play with autoPlay while seat 0 is still in the hand;
				// otherwise the else branch hides the panels and steps on, so stage 3 becomes 4
				// and stage 6 becomes 7.
				if (mode == 0 && !engine.world.rules.online && engine.world.autoPlay && seats[0].active)
				{
					// awaitingTap makes the odds be computed once per stage; later calls in the
					// same stage do nothing until the stage changes.
					if (!awaitingTap && seats[0].active)
					{
						actionRequired = false;
						awaitingTap = true;
						int round = stage == 3 ? 0 : 1;
						// The player's two hole cards plus the first three board cards; -1 marks a
						// card that is not yet dealt.
						byte cards[] = { -1, -1, -1, -1, -1 };
						cards[0] = seats[0].playerCards[0];
						cards[1] = seats[0].playerCards[1];
						cards[2] = board.cards[0];
						cards[3] = board.cards[1];
						cards[4] = board.cards[2];
						if (stage == 3)
							engine.setEventString(684, engine.strings[223]);
						else
							engine.setEventString(684, engine.strings[224]);
						HandState odds = new HandState(engine);

						// royal flush: count the cards of ten or higher in each suit
						byte royalCards[] = new byte[4];
						long suitOdds[] = new long[4];
						for (byte s = 0; s < 4; s++)
						{
							royalCards[s] = 0;
							suitOdds[s] = 0L;
						}
						long oddsSum = 0L;
						// Odds are fixed point with 100000 meaning certain, which is why a made
						// royal flush scores exactly 100000.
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
								// On the flop only two cards remain to come, so a suit still
								// missing three or more royal cards cannot complete and scores
								// zero.
								if (round == 1 && missing > 2)
									suitOdds[s] = 0L;
								else
								{
									suitOdds[s] = odds.chainProbability(missing, round);
									// Only suits with odds strictly between zero and certain are
									// combined; the product is rescaled after each step, so 2000
									// and 3000 give 100000*2000/100000 = 2000, then
									// 2000*3000/100000 = 60.
									if (suitOdds[s] > 0L && suitOdds[s] < 100000L)
									{
										suitsPossible++;
										oddsSum += suitOdds[s];
										oddsProduct = oddsProduct * suitOdds[s] / 100000L;
									}
								}
							}
							// With no suit still possible the royal odds are zero and
							// combineOddsWide is not called.
							royalOdds = suitsPossible == 0 ? 0 : (int) odds.combineOddsWide(oddsSum, oddsProduct, suitOdds, suitsPossible);
						}
						engine.setEventString(685, HandState.formatPercent(royalOdds));
						System.out.println("------Getting Straight Flush Odds------");
						int straightFlush = odds.straightOdds(cards, round, true);
						System.out.println(new StringBuffer().append("straight flush: ").append(straightFlush).toString());
						engine.setEventString(686, HandState.formatPercent(straightFlush));
						int fourOfAKind = odds.quadsOdds(cards, round);
						engine.setEventString(687, HandState.formatPercent(fourOfAKind));
						int fullHouse = odds.fullHouseOdds(cards, round);
						engine.setEventString(688, HandState.formatPercent(fullHouse));
						int flush = odds.flushOdds(cards, round);
						engine.setEventString(689, HandState.formatPercent(flush));
						System.out.println("------Getting Straight Odds------");
						int straight = odds.straightOdds(cards, round, false);
						System.out.println(new StringBuffer().append("straight: ").append(straight).toString());
						engine.setEventString(690, HandState.formatPercent(straight));
						int threeOfAKind = odds.tripsOdds(cards, round);
						engine.setEventString(691, HandState.formatPercent(threeOfAKind));
						int twoPair = odds.twoPairOdds(cards, round);
						engine.setEventString(692, HandState.formatPercent(twoPair));
						int onePair = odds.onePairOdds(cards, round);
						engine.setEventString(693, HandState.formatPercent(onePair));
						engine.setEventString(634, engine.strings[3]);
						engine.showObject((short) 177);
						byte holeCards[] = { -1, -1 };
						holeCards[0] = seats[0].playerCards[0];
						holeCards[1] = seats[0].playerCards[1];
						// A starting-hand advice string, indexed by startingHandIndex, is shown
						// only preflop; on the flop its panel is hidden.
						if (stage == 3)
						{
							short advice = HandState.startingHandIndex(cards);
							System.out.println(new StringBuffer().append("Recommendation: ").append(engine.strings[advice]).toString());
							engine.setEventString(694, engine.strings[advice]);
							engine.showObject((short) 755);
						}
						else
							engine.hideObject((short) 755);
						engine.showObject((short) 740);
					}
				}
				else
				{
					awaitingTap = false;
					engine.hideObject((short) 177);
					engine.hideObject((short) 740);
					actionRequired = true;
					stage++;
				}
				// Every pass through the trainer stages returns with actionRequired cleared,
				// including the branch that set it just above.
				actionRequired = false;
				return true;

			case 4: // betting preflop
			case 7: // betting flop
			case 9: // betting turn
			case 11: // betting river
			{
				boolean roundOver;
				// activeSeat is -1 when nextSeatWithChips found no seat with chips; if more than
				// one seat is still in the hand, further betting is marked impossible and the
				// round ends.
				if (activeSeat == -1)
				{
					if (countActive(true) > 1)
						isFirstHand = true;
					recording = true;
					roundOver = true;
				}
				else	// examine the player's betting action to determine when the round is done
				{
					PlayerSeat player = seats[activeSeat];
					int seatBet = player.roundBet;
					int seatCash = player.stack;

					// The acting seat is settled once it has folded, matched the round's high bet
					// or has no chips left; otherwise the round waits for it at the end of this
					// case.
					if (!player.active || seatBet >= resultAmount || seatCash <= 0)
					{
						// checkRoundState returns false when at most one seat in the hand still
						// has chips, so there is nobody left to bet against and the round ends.
						if (!checkRoundState(false))
						{
							recording = true;
							roundOver = true;
						}
						else if (lastToAct && seatBet == resultAmount)
						{
							if (stage == 12)
								isFirstHand = true;
							recording = true;
							roundOver = true;
						}
						else
							roundOver = false;
					}
					else
						roundOver = false;
				}

				// Hands are evaluated before the sweep so the achievement view sees the current
				// ranks, and each seat's phase is reset for the next round.
				if (roundOver)
				{
					evaluateAllHands();
					view.checkRound(this);

					for (char i = 0; i < 6; i++)
						seats[i].phase = 0;
					collectBets();

					// Everyone else folded: the tracker notes the street for seat 0, the pots are
					// awarded at once and the showdown is skipped.
					if (countActive(true) == 1)
					{
						if (tracker != null && !engine.world.rules.online && seats[0].active)
						{
							switch (stage)
							{
							case 4:
								tracker.recordAction(8);
								break;
							case 7:
								tracker.recordAction(9);
								break;
							case 9:
								tracker.recordAction(10);
								break;
							case 11:
								tracker.recordAction(11);
								break;
							default:
								break;
							}
						}
						awardPots();
						stage = 13;
						break;
					}

					// After the river the showdown gets 150 ticks; otherwise stage++ moves 4 to 5,
					// 7 to 8 and 9 to 10, the next dealing stage.
					if (stage == 11)
					{
						stage = 12;
						pauseTicks = 150;
						actionRequired = false;
						recording = true;
					}
					else
						stage++;
					if (stage == 5)
						recording = true;
					break;
				}
				actionRequired = true;
				break;
			}

			case 5: // dealing flop
			case 8: // dealing turn
			case 10: // dealing river
			{
				// Clears per-round bets, which collectBets has already moved into seatPots, so the
				// new street starts from zero.
				if (stage >= 5)
					clearSeatStakes();

				// When at most one seat can still bet, dealing goes on without waiting for
				// recording.
				if (!checkRoundState(false))
					recording = true;

				boolean advanced;
				// advanced false makes the case return without calling refreshState.
				dealRound:
				{
					if (!recording)
						advanced = false;
					else
					{
						lastActed = -1;

						switch (stage)
						{
						case 5:
							// The flop goes out one card per recording pulse until three are on
							// the board; only then does the 40-tick pause and the betting setup
							// run.
							if (board.cardCount < 3)
							{
								byte card = deck.drawCard();
								board.addCard(card, true);
								recording = false;
								advanced = false;
								break dealRound;
							}
							pauseTicks = 40;
							break;
						case 8:
						case 10:
						{
							byte card = deck.drawCard();
							board.addCard(card, true);
							recording = false;
							break;
						}
						default:
							advanced = true;
							break dealRound;
						}

						// New street setup: action starts at the first seat with chips after the
						// dealer, the high bet and matched level go back to zero, and the minimum
						// raise goes back to the big blind.
						betActions = 0;
						betCount = 0;
						firstBettor = -1;
						activeSeat = nextSeatWithChips(dealer);
						previousSeatWithChips(activeSeat);
						lastToAct = false;
						resultAmount = 0;
						roundStart = 0;
						pot = bigBlind;
						// stage++ moves 5 to 6, 8 to 9 and 10 to 11; stage 6 then passes straight
						// on to 7 through the trainer case when its conditions do not hold.
						if (!isFirstHand)
						{
							actionRequired = true;
							if (mode == 0 && !engine.world.rules.online && engine.world.autoPlay)
							{
								if (stage == 5 && seats[0].active)
								{
									actionRequired = false;
									stage = 6;
								}
								else
									stage++;
							}
							else
								stage++;
							// A pause goes before each betting round but not before a trainer odds
							// screen.
							if (stage <= 11 && stage != 3 && stage != 6)
								pauseTicks = 40;
							refreshState();
							advanced = true;
						}
						else
						{
							// No more betting is possible, so the board runs out without betting
							// rounds: 5 goes to 8, 8 to 10, and 10 to the showdown, which a
							// tourney table holds for 100 more ticks.
							switch (stage)
							{
							case 5:
								stage = 8;
								advanced = false;
								break;
							case 8:
								stage = 10;
								advanced = false;
								break;
							case 10:
								stage = 12;
								pauseTicks = 150;
								if (!checkRoundState(false) && mode == 2)
								{
									pauseTicks += 100;
									recording = true;
								}
								advanced = false;
								break;
							default:
								refreshState();
								advanced = true;
								break;
							}
						}
					}
				}

				// When betting is no longer possible, recording and actionRequired are reset so
				// the next call goes on dealing without waiting for a seat.
				if (!advanced)
				{
					evaluateAllHands();
					if (!checkRoundState(false))
					{
						switch (stage)
						{
						case 7:
							stage = 8;
							collectBets();
							break;
						case 9:
							stage = 10;
							collectBets();
							break;
						case 11:
							collectBets();
							if (countActive(true) <= 1)
							{
								awardPots();
								stage = 13;
								break;
							}
							stage = 12;
							pauseTicks = 150;
							break;
						default:
							break;
						}
						recording = true;
						actionRequired = false;
					}
					return true;
				}
				break;
			}

			case 12:
				// The first call at exactly 150 ticks awards the pots and reveals the winning
				// cards, then steps off 150 so this runs once; if recording was false it only sets
				// it and tries again on the next call.
				if (pauseTicks == 150)
				{
					engine.setEventString(634, engine.strings[627]);
					engine.showObject((short) 177);
					if (recording)
					{
						awardPots();
						revealHands();
						// showdown is set by awardPots on every winner, so this fires when seat 0
						// won at least one level.
						if (seats[0].showdown)
						{
							engine.handleEvent((short) 82);
						}
						--pauseTicks;
						if (tracker != null && !engine.world.rules.online && seats[0].active)
						{
							tracker.recordAction(7);
							// After awardPots, actionsTaken holds each seat's winnings, so this
							// notes that seat 0 won chips.
							if (seats[0].actionsTaken > 0)
								tracker.recordAction(12);
						}
						break;
					}
					recording = true;
					break;
				}

				if (pauseTicks > 0)
				{
					--pauseTicks;
					break;
				}
				if (pauseTicks <= 0)
				{
					isFirstHand = true;
					stage = 13;
				}
				break;

			case 13:
				engine.setEventString(634, engine.strings[627]);
				engine.showObject((short) 177);
				// awardPots returns at once if it already ran this hand, so reaching here after a
				// showdown or a fold win does not award twice.
				awardPots();
				stage = 14;
				actionRequired = false;
				reshuffle = false;
				break;

			case 14:
				engine.setEventString(634, engine.strings[627]);
				engine.showObject((short) 177);
				stage = 15;
				pauseTicks = 150;
				break;

			case 15: // paying out winners
			{
				engine.setEventString(634, engine.strings[627]);
				engine.showObject((short) 177);
				// Payout is finished once no winner still in the hand holds unpaid winnings in
				// actionsTaken.
				boolean payoutDone = true;
				for (char i = 0; i < 6; i++)
				{
					if (seats[i].active && seats[i].showdown && seats[i].actionsTaken > 0)
					{
						payoutDone = false;
						break;
					}
				}

				if (pauseTicks > 150)
				{
					--pauseTicks;
					break;
				}

				// At exactly 150 ticks the board is cleared, the cards of seated seats are hidden,
				// one of four random events plays if seat 0 won, and the first payout step is
				// made.
				if (pauseTicks == 150)
				{
					board.reset();

					for (char i = 0; i < 6; i++)
					{
						PlayerSeat player = seats[i];
						if (player.inactive)
						{
							engine.hideObject(player.cardOneId);
							engine.hideObject(player.cardOneBackId);
							engine.hideObject(player.seatHideA);
							engine.hideObject(player.cardTwoId);
							engine.hideObject(player.cardTwoBackId);
							engine.hideObject(player.seatHideB);
						}
					}

					engine.showObject((short) 153);
					if (seats[0].showdown)
					{
						switch ((byte) CardUtils.randomInt(4))
						{
						case 0:
							engine.handleEvent((short) 69);
							break;
						case 1:
							engine.handleEvent((short) 70);
							break;
						case 2:
							engine.handleEvent((short) 71);
							break;
						case 3:
							engine.handleEvent((short) 72);
							break;
						default:
							engine.handleEvent((short) 69);
							break;
						}
					}

					payoutWinners();
					--pauseTicks;
					break;
				}

				// Each call below 150 pays one more step; at zero payoutWinners pays out the rest,
				// so payoutDone becomes true on the next call and the hand is closed.
				if (pauseTicks <= 0 && payoutDone)
				{
					if (pauseTicks <= 0)
					{
						// remove seats with no cash
						removeBrokeSeats();

						// in a tournament, see if the human player won
						if (mode == 2)
						{
							TourneyManager tourney = (TourneyManager) engine.world.menuHolder.controller;
							short tourneyIndex = engine.world.loader.tableIndex;

							if (!engine.world.rules.philMode)
							{
								// The tourney is won when seat 0 is the only seat with chips at
								// this table and the tourney reports one seat left.
								if (countActive() == 1 && seats[0].stack > 0 && tourney.getSeatCount() == 1)
								{
									// Tourney indices 0 to 9 each unlock their own award and set
									// bit 1 << index in wonTables, so index 3 sets bit 8, before
									// the world is saved.
									if (tourneyIndex >= 0 && tourneyIndex < 10)
									{
										view.unlock(view.bitValues[tourneyIndex]);
										view.game.world.wonTables |= 1 << tourneyIndex;
										view.game.world.save();
									}

									// the last tourney of the series was won
									if (tourneyIndex == view.game.shortData[view.game.getObjectByIndex(672) + 2] - 1)
										view.unlock(1024);
								}
							}
							else if (engine.world.rules.philMode && countActive() == 1 && seats[0].stack > 0)
							{
								view.recordStep(tourneyIndex);
							}
						}

						// Online tables stay in stage 15 here; offline ones go on to the award
						// checks in stage 19.
						if (!engine.world.rules.online)
						{
							stage = 19;
							pauseTicks = 200;
						}

						engine.hideObject((short) 153);
					}
					break;
				}

				payoutWinners();
				--pauseTicks;
				break;
			}

			case 16:
				if (pauseTicks > 0)
				{
					--pauseTicks;
					break;
				}
				// After the countdown, tourney tables stay in stage 16 and other tables send event
				// 12 on each call.
				if (mode != 2)
					engine.handleEvent((short) 12);
				break;

			case 17:
				engine.showObject((short) 170);
				// Non-tourney tables send event 173 once, at exactly 100 ticks; the countdown then
				// runs to -1 before a tourney table returns to stage 16.
				if (mode != 2 && pauseTicks == 100)
				{
					engine.handleEvent((short) 173);
					--pauseTicks;
					break;
				}
				if (pauseTicks >= 0)
				{
					--pauseTicks;
					break;
				}
				if (pauseTicks <= 0 && mode == 2)
				{
					stage = 16;
				}
				break;

			case 18:
				if (pauseTicks == 150)
				{
					engine.handleEvent((short) 179);
					--pauseTicks;
					break;
				}
				// At zero, trainer tables with philMode send event 12 and step the count to -1 so
				// this does not repeat; others go to stage 19 with a 200-tick wait.
				if (pauseTicks == 0)
				{
					if (mode == 0 && engine.world.rules.philMode)
					{
						--pauseTicks;
						engine.handleEvent((short) 12);
						break;
					}
					stage = 19;
					pauseTicks = 200;
					unlockCheckReady = true;
					break;
				}
				if (pauseTicks > 0)
					--pauseTicks;
				break;

			case 19:
				engine.setEventString(634, engine.strings[627]);
				engine.showObject((short) 177);
				// Pending achievements are claimed one at a time, each followed by a 200-tick wait
				// with unlockCheckReady false.
				if (unlockCheckReady && view.hasPending())
				{
					pauseTicks = 200;
					view.claimPending();
					unlockCheckReady = false;
					break;
				}
				if (unlockCheckReady && !view.hasPending())
				{
					// With nothing pending, routing uses the stack read at the start of the call:
					// the next hand for cash tables, stage 16 for tourneys, and stage 17 when seat
					// 0 is out of chips.
					if (mode != 2 && humanChips > 0)
					{
						stage = 1;
						pauseTicks = 0;
					}
					else if (mode == 2 && humanChips > 0)
					{
						stage = 16;
						pauseTicks = 0;
					}
					else
					{
						stage = 17;
						pauseTicks = 100;
						recording = true;
						unlockCheckReady = true;
					}
					recording = true;
					unlockCheckReady = true;
					break;
				}
				// Counts down the wait after a claimed achievement; once pauseTicks falls below
				// zero the code below checks again for pending ones.
				if (!unlockCheckReady && pauseTicks >= 0)
				{
					--pauseTicks;
					break;
				}
				unlockCheckReady = true;
				if (view.hasPending())
				{
					pauseTicks = 200;
					view.claimPending();
					unlockCheckReady = false;
					break;
				}
				if (mode == 2 && humanChips > 0)
				{
					stage = 16;
					unlockCheckReady = true;
					break;
				}
				if (mode != 2 && humanChips > 0)
				{
					stage = 1;
					break;
				}
				if (humanChips <= 0)
				{
					stage = 17;
					pauseTicks = 100;
				}
				break;

			default:
				// Stages above 19 end the iterations.
				return false;
		}

		// Cases that break rather than return recompute every seat's turnIndex from the state they
		// just left.
		refreshState();

		return true;
	}

	private void clearSeatStakes()
	{
		// Only the per-round bet is cleared; chips already moved to seatPots stay there.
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
		// Counts steps from the dealer through nextSeatWithChips until seat is reached, so the
		// first seat with chips after the dealer is 0; with dealer 0 and seats 1 and 2 holding
		// chips, seat 2 gives 1. After more than six steps the result is -1.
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
		// With fewer than two seated seats the button and blinds stay where they are.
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
			showMarkers();
			return;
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
			// Each seat shows its marker through its dealtCardsId object, so all six are hidden
			// before the new ones are drawn.
			engine.hideObject(seats[i].dealtCardsId);
		}

		engine.setImageByName(seats[dealer].dealtCardsId, "dealer_marker");
		engine.showObject(seats[dealer].dealtCardsId);
		// The small and big blind icons are set after the dealer's, so heads-up, where dealer and
		// small blind share a seat, the small blind icon replaces the dealer marker.
		if (smallBlindSeat != -1 && seats[smallBlindSeat].active)
		{
			engine.setImageByName(seats[smallBlindSeat].dealtCardsId, "small_blind_icon");
			engine.showObject(seats[smallBlindSeat].dealtCardsId);
		}
		if (bigBlindSeat != -1 && seats[bigBlindSeat].active)
		{
			engine.setImageByName(seats[bigBlindSeat].dealtCardsId, "big_blind_icon");
			engine.showObject(seats[bigBlindSeat].dealtCardsId);
		}
	}

	private void setSeatState(int seat, int state)
	{
		// applyBet and nextRound use 1 for a fold, 3 and 4 for check or call, 6 for a bet or
		// raise, 7 for all-in and 8 for a posted blind.
		seats[seat].phase = state;
	}

	// sets up dealer, blinds and players and starts the hand
	public final boolean nextRound()
	{
		// trial builds stop after three hands
		if (++handCount > 3 && GameUtils.trialEnabled)
			return false;

		// Counts seated seats whether or not they folded last hand, so seats that busted out
		// earlier are already excluded.
		byte active = countActive(false);
		betCount = 0;
		betActions = 0;
		firstBettor = -1;
		allowRaise = false;
		potsDistributed = false;

		// This check uses the state of the previous hand; isFirstHand is set false again further
		// down before the new hand starts.
		checkRoundState(true);

		engine.hideObject((short) 153);
		highBet = 0;
		engine.setEventString(631, engine.formatNumber(0));
		engine.showObject((short) 147);
		// When currentState is 9 the controller is cast to PokerTableController, otherwise to
		// TourneyManager; casting the wrong one throws ClassCastException.
		if (engine.world.currentState == 9)
			((PokerTableController) engine.world.menuHolder.controller).dealing = false;
		else
			((TourneyManager) engine.world.menuHolder.controller).currentRound.dealing = false;

		// With fewer than two seated seats no hand starts, and stage stays at 1.
		if (active < 2)
			return false;

		// Seated seats get their per-hand state, cards and card images reset; the bet label,
		// eliminated flag and showdown flag are cleared on all six seats.
		for (byte i = 0; i < 6; i++)
		{
			if (isSeated(i))
			{
				PlayerSeat player = seats[i];
				player.active = true;
				player.waiting = false;
				player.busted = false;
				player.raiseLevel = 0;
				player.roundBet = 0;
				player.showdown = false;
				player.actionsTaken = 0;
				player.lastAction = -1;
				for (byte p = 0; p < player.cardLimit; p++)
					player.playerCards[p] = -1;
				for (byte p = 0; p < 5; p++)
					player.revealed[p] = -1;

				player.engine.hideObject(player.dealtCardsId);
				player.engine.hideObject(player.cardOneId);
				player.engine.hideObject(player.cardOneBackId);
				player.engine.hideObject(player.cardTwoId);
				player.engine.hideObject(player.cardTwoBackId);

				player.cardsDealt = 0;
				player.turnIndex = 0;
				player.phase = 0;
				for (byte p = 0; p < 5; p++)
					player.revealed[p] = -1;
				player.engine.hideObject((short) 202);
				player.engine.hideObject((short) 235);

				player.engine.hideObject(player.seatHideA);
				player.engine.hideObject(player.seatHideB);
				if (player.hand != null)
					player.hand = null;
				// A fresh HandState per hand gives beginTurn an empty best hand to compare
				// against.
				player.hand = new HandState(player.engine);
			}
			engine.hideObject(seats[i].betLabelId);
			eliminated[i] = false;
			seats[i].showdown = false;
			engine.setEventString(seats[i].betTextId, new String(" "));
		}
		isFirstHand = false;
		awaitingTap = false;
		unlockCheckReady = true;
		view.reset();

		lastToAct = false;
		resultAmount = 0;
		roundStart = 0;
		lastActed = -1;
		actionCount = 0;

		// clear cash from current hand
		for (byte i = 0; i < 6; i++)
		{
			seatPots[i] = 0;
			potWinnerCount[i] = 0;
		}

		board.reset();

		engine.hideObject((short) 170);

		// Online tables stop here: no blinds are posted, the deck is not shuffled, the blinds do
		// not move and stage is not changed by this method.
		if (engine.world.rules.online)
		{
			return true;
		}

		// Dealing in stage 2 starts from this seat, taken from the dealer before rotateBlinds
		// moves the button.
		activeSeat = nextSeat(dealer);
		rotateBlinds();

		deck.shuffle();

		if (!engine.world.rules.online)
		{
			// raise the blinds every few hands
			if (levelHands > 1 && levelHands % periodicInterval == 0)
			{
				if (!engine.world.rules.online)
				{
					smallBlind = smallBlind << 1;
					bigBlind = bigBlind << 1;
					engine.setEventString(754, engine.formatNumber(smallBlind));
					engine.setEventString(755, engine.formatNumber(bigBlind));
					engine.handleEvent((short) 857);
				}
			}

			levelHands++;
		}

		int big = bigBlind;
		int small = smallBlind;

		// pot is the minimum raise that applyBet checks, so it is set for each blind to let the
		// post through: with 10/20, the small blind posts 10 against pot 10, the big blind raises
		// by 20 - 10 against pot 10, and pot then goes back to 20.
		pot = big;

		// player marked as small blind bets the small blind
		if (smallBlindSeat != -1)
		{
			pot = small;
			PlayerSeat player = seats[smallBlindSeat];
			int cash = player.stack;

			if (!engine.world.rules.online)
			{
				// A stack smaller than the blind goes all in through applyBet's all-in branch.
				if (cash < small)
				{
					applyBet(smallBlindSeat, cash);
					seats[smallBlindSeat].commitBet(cash);
					setSeatState(smallBlindSeat, 8);
				}
				else
				{
					applyBet(smallBlindSeat, small);
					seats[smallBlindSeat].commitBet(small);
					setSeatState(smallBlindSeat, 8);
				}
			}
		}
		pot = big - small;

		// player marked as big blind bets the big blind
		PlayerSeat player = seats[bigBlindSeat];
		int cash = player.stack;

		if (!engine.world.rules.online)
		{
			if (cash < big)
			{
				applyBet(bigBlindSeat, cash);
				seats[bigBlindSeat].commitBet(cash);
				setSeatState(bigBlindSeat, 8);
			}
			else
			{
				applyBet(bigBlindSeat, big);
				seats[bigBlindSeat].commitBet(big);
				setSeatState(bigBlindSeat, 8);
			}
		}

		pot = big;

		String s = new StringBuffer().append(engine.formatNumber(small)).append(new String(" / ")).append(engine.formatNumber(big)).toString();
		engine.setEventString(423, s);
		engine.handleEvent((short) 151);
		// The next call starts dealing hole cards.
		stage = 2;

		GameEngine.stopSound();

		return true;
	}

	private boolean isSeated(int seat)
	{
		if (seat < 6 && seat >= 0)
		{
			// A seat counts as seated when it exists and its inactive flag is true;
			// removeBrokeSeats clears that flag for seats without chips.
			if (seats[seat] != null && seats[seat].inactive)
				return true;
			return false;
		}
		return false;
	}

	// gets the number of active players in the current hand
	public final byte countActive( boolean notFolded )
	{
		// With notFolded true only seats still in the hand count; with false every seated seat
		// counts.
		byte active = 0;
		for (byte i = 0; i < 6; i++)
			if (seats[i].inactive && (!notFolded || seats[i].active))
				active++;
		return active;
	}

	/**
	 * returns the next seat in the current hand
	 */
	private byte nextSeat(byte seatNumber)
	{
		// Walks forward from the given seat, wrapping from 5 to 0, to the first seated seat still
		// in the hand; if the walk comes back to the start seat, that seat is returned and
		// isFirstHand is set when more than one seat is still in the hand.
		byte newSeat = seatNumber;
		boolean foundOne = false;
		do
		{
			if (++newSeat >= 6)
				newSeat = 0;
			if (isSeated(newSeat) && seats[newSeat].active)
				foundOne = true;
		} while (newSeat != seatNumber && !foundOne);
		if (newSeat == seatNumber && countActive(true) > 1)
			isFirstHand = true;

		return newSeat;
	}

	public final byte nextSeatWithChips( byte fromSeat )
	{
		// Skips seats in the hand whose stack is empty; with seat 1 empty and seat 3 holding
		// chips, a walk from 0 visits 1 and then returns 3. Six or more steps give -1.
		byte steps = 0;
		do
		{
			fromSeat = nextSeat(fromSeat);
			steps++;
		} while (seats[fromSeat].stack <= 0 && steps <= 6);

		if (steps >= 6)
			return -1;

		return fromSeat;
	}

	private void removeBrokeSeats()
	{
		// Starts at seat 1, so seat 0 is never removed here; its empty stack is handled by the
		// routing in stage 19.
		for (byte i = 1; i < 6; i++)
		{
			if (isSeated(i) && seats[i].stack <= 0)
			{
				TourneyManager tourney;
				// record the finishing position in a tourney
				if (mode == 2 && (tourney = (TourneyManager) engine.world.menuHolder.controller).dealerIndex >= 0
						&& !engine.world.rules.philMode)
					tourney.finishOrder[tourney.dealerIndex--] = i;
				eliminated[i] = true;
				seats[i].inactive = false;
				seats[i].active = false;
				seats[i].showdown = false;
				seats[i].roundBet = 0;
				seats[i].showTurn();
				engine.handleEvent((short) 79);
			}
		}
	}

	// finds the seat that closes the betting round
	private boolean previousSeatWithChips( byte fromSeat )
	{
		// Walks backward from fromSeat, wrapping from 0 to 5, and leaves lastActor at the first
		// seated seat in the hand with chips; after six steps without one it returns false with
		// lastActor on the last seat checked.
		char c = 0;
		lastActor = fromSeat;

		do
		{
			if (--lastActor < 0)
				lastActor = 5;
			c++;
			PlayerSeat player = seats[lastActor];
			if (isSeated(lastActor) && player.active && player.stack > 0)
				break;
		} while (c < 6);

		if (c >= 6)
			return false;
		return true;
	}

	/**
	 * returns the number of seats containing money
	 */
	public final int countActive()
	{
		// Counts every seat with chips, seated or not and folded or not.
		char count = 0;
		for (char i = 0; i < 6; i++)
			if (seats[i].stack > 0)
				count++;

		return count;
	}

	// returns true while more than one player in the hand has chips left,
	// otherwise flags that no more betting is possible
	private boolean checkRoundState(boolean startSeat)
	{
		// Returns true as soon as a second seat in the hand with chips is found; otherwise it
		// returns false and may set isFirstHand. With startSeat true that happens when the lone
		// seat with chips is the big blind, or the small blind while nothing has been bet; with
		// false it happens whenever two or more seats are in the hand, so for example two all-in
		// seats and one with chips make the board run out.
		isFirstHand = false;
		byte lastWithChips = -1;
		byte playersActive = 0;

		for (byte h = 0; h < 6; h++)
		{
			if (isSeated(h) && seats[h].active)
			{
				playersActive++;
				if (seats[h].stack > 0)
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
				isFirstHand = true;
			else if (lastWithChips == smallBlindSeat && resultAmount <= 0)
				isFirstHand = true;
		}
		else if (playersActive >= 2)
		{
			isFirstHand = true;
		}
		return false;
	}

	/**
	 * @param seatNumber : player seat
	 * @return amount of bet player hasn't met
	 */
	public final int amountToCall( int seatNumber )
	{
		if (!isSeated(seatNumber))
			return -1;
		PlayerSeat player = seats[seatNumber];
		// Capped at the stack, so with a high bet of 100, 40 already bet and 30 left, the seat
		// owes 30; unseated seats give -1.
		int itemsDue = resultAmount - player.roundBet;
		if (player.stack < itemsDue)
			itemsDue = player.stack;
		return itemsDue;
	}

	// the current player bets the amount chosen, a negative amount folds
	public final boolean placeBet( int amount )
	{
		if (tracker != null && !engine.world.rules.online && activeSeat == 0)
		{
			// Only an amount of exactly -1 is noted as a fold per street; any non-negative amount
			// preflop is noted once as entering the pot.
			if (amount == -1)
			{
				switch (stage)
				{
				case 4:
					tracker.recordAction(3);
					break;
				case 7:
					tracker.recordAction(4);
					break;
				case 9:
					tracker.recordAction(5);
					break;
				case 11:
					tracker.recordAction(6);
					break;
				default:
					break;
				}
			}
			else if (amount >= 0 && stage == 4)
				tracker.recordAction(1);
		}

		// On success the seat that closes the round marks the round as able to end, action moves
		// to the next seat with chips and isBetting may go on; a rejected bet leaves the same seat
		// to act.
		if (applyBet(activeSeat, amount))
		{
			lastActed = activeSeat;
			if (activeSeat == lastActor)
				lastToAct = true;
			if (activeSeat == 0)
			{
				engine.setEventString(634, engine.strings[627]);
				engine.showObject((short) 177);
			}
			activeSeat = nextSeatWithChips(activeSeat);
			allowRaise = false;
			actionRequired = false;
			return true;
		}
		return false;
	}

	private boolean applyBet(int seat, int amount)
	{
		if (!isSeated(seat))
			return false;
		PlayerSeat player = seats[seat];
		int cash = player.stack;
		if (amount > cash)
			return false;
		int owed = player.roundBet;
		// delta is what the amount adds beyond a call: with a high bet of 50, 20 already in and 60
		// bet, delta is 60 - 30 = 30, a raise of 30.
		int delta = amount - (resultAmount - owed);

		if (board.cardCount == 0 && seat == bigBlindSeat || seat == dealer)
		{
			betCount++;
		}
		// Raises and calls, and all-in moves that are neither, count as betting actions; the first
		// raiser of the round is kept in firstBettor.
		if (delta > 0)
		{
			if (firstBettor == -1)
				firstBettor = seat;
			betActions++;
		}
		else if (delta == 0 || amount == cash)
			betActions++;

		int state;
		// FOLD
		if (amount < 0)
		{
			player.active = false;
			state = 1;
			player.fold();
		}
		// ALL IN
		else if (amount == cash)
		{
			// An all-in raise lifts the high bet and keeps the old level as matched; an all-in
			// call that falls short only raises the matched level to what this seat has in, which
			// is the level collectBets later returns excess chips above.
			if (delta > 0)
			{ // final bet is a raise
				roundStart = resultAmount;
				resultAmount += delta;
			}
			else if (amount + owed > roundStart)
			{ // final bet is a call
				roundStart = amount + owed;
			}
			if (delta > pot)
			{
				pot = delta;
			}
			state = 7;
		}
		// CHECK / CALL
		else if (delta <= 0)
		{
			// A check or call sets the matched level to the current high bet, so collectBets
			// returns nothing to the raiser.
			roundStart = resultAmount;
			if (amount == 0)
				state = 3;
			else
				state = 4;
		}
		// BET / RAISE
		else
		{
			// The bet amount, not delta, is checked against the minimum raise; a smaller bet is
			// rejected with nothing changed.
			if (amount < pot)
				return false;
			if (amount == pot && resultAmount != 0)
				state = 3;
			else
				state = 6;
			// The raise size becomes the new minimum raise for the rest of the round.
			roundStart = resultAmount;
			resultAmount += delta;
			pot = delta;
		}

		setSeatState(seat, state);
		if (seat == 0)
			view.onTurn(state, this);

		// Chips leave the stack and go into both the seat's round bet and highBet, the running
		// total shown as the pot.
		if (amount > 0)
		{
			player.addChips(-amount);
			player.roundBet += amount;
			highBet += amount;
			engine.setEventString(631, engine.formatNumber(highBet));
		}
		return true;
	}

	// finds the winners of every side pot and their winnings
	public final void awardPots()
	{
		// Runs once per hand; nextRound clears the flag.
		if (potsDistributed)
			return;

		evaluateAllHands();

		// remaining starts at every chip in the middle and ends as what the integer split of each
		// level left over.
		int remaining = highBet;

		// From here actionsTaken holds each seat's winnings, which payoutWinners and revealHands
		// read.
		for (byte i = 0; i < 6; i++)
			seats[i].actionsTaken = 0;

		// find winners for each pot level from highest to lowest
		for (byte level = actionCount; level >= 0; level--)
		{
			byte numEligible = 0;
			// Levels are filled from actionCount down to 0; seats whose raiseLevel is below a
			// level's index put in too little to win it.
			if (seatPots[level] > 0)
			{
				for (byte i = 0; i < 6; i++)
				{
					if (isSeated(i) && seats[i].active && seats[i].raiseLevel >= level)
					{
						if (numEligible == 0)
						{
							potEligible[level][numEligible++] = i;
						}
						else
						{
							// A better hand replaces the list with that one seat, a tie is added
							// to it and a worse hand is left out.
							byte winner = compare(i, potEligible[level][0], true);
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
				// The big blind is marked a winner, but seatPots[0] is zero so its share is zero.
				numEligible = 1;
			}
			potWinnerCount[level] = numEligible;

			for (byte i = 0; i < numEligible; i++)
			{
				seats[potEligible[level][i]].showdown = true;
				// Integer division drops any odd chip: 101 split two ways pays 50 each and leaves
				// 1 for the remainder step below. Levels with no chips have zero winners, so no
				// division by zero happens.
				seats[potEligible[level][i]].actionsTaken += seatPots[level] / potWinnerCount[level];
			}
		}

		// the remainder of the split goes to the first player in the hand after the dealer
		for (byte i = 0; i < 6; i++)
		{
			remaining -= seats[i].actionsTaken;
		}
		// The odd chips go to the first winner still in the hand after the dealer, so with the
		// dealer at 0 and winners at 2 and 4, seat 2 gets them; if the walk returns to the dealer
		// without a winner, the dealer gets them.
		if (remaining > 0)
		{
			int seat = dealer;
			boolean found = false;
			while (true)
			{
				if (++seat >= 6)
					seat = 0;
				if (seats[seat].active && seats[seat].showdown)
					found = true;
				if (found || seat == dealer)
				{
					seats[seat].actionsTaken += remaining;
					break;
				}
			}
		}

		if (tracker != null && !engine.world.rules.online && seats[0].actionsTaken > 0)
			tracker.recordAction(2);
		view.checkAwards(this);
		potsDistributed = true;
	}

	public final void refreshState()
	{
		for (char i = 0; i < 6; i++)
		{
			PlayerSeat player = seats[i];

			// true when the player to act is the only one left who can act
			boolean lastBetIsResponsible = false;
			byte next;
			if (player.seatType == player.table.activeSeat
					&& ((next = player.table.nextSeatWithChips(player.seatType)) == -1 || next == player.seatType))
			{
				lastBetIsResponsible = true;
			}

			// Rebuilt from zero on every call; seats that folded or have no chips keep 0.
			player.turnIndex = 0;
			if (player.stack == 0 || !player.active) // inactive player
				continue;

			int owed = player.table.resultAmount - player.roundBet;

			// Traced through the flags below, a seat that owes nothing always ends with 7; a seat
			// that owes chips ends with 7 unless it can cover them while being the acting seat
			// with no other seat to move to, which gives 5.
			if (owed == 0)
			{
				if (player.seatType != player.table.activeSeat)
					player.turnIndex |= 2;

				player.turnIndex |= 3;

				if (player.stack <= player.table.pot)
				{
					player.turnIndex |= 7;
					continue;
				}
				if (player.roundBet <= 0)
				{
					player.turnIndex |= 5;
					continue;
				}
			}
			else
			{
				player.turnIndex |= 1;
				if (player.stack <= owed)
				{
					player.turnIndex |= 7;
					continue;
				}

				player.turnIndex |= 4;
				if (lastBetIsResponsible)
					continue;

				if (player.stack <= owed + player.table.pot)
				{
					player.turnIndex |= 7;
					continue;
				}
			}
			player.turnIndex |= 6;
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
					highBet -= restore;
					engine.setEventString(631, engine.formatNumber(highBet));
				}
			}
		}

		int allInLevel;
		do
		{
			// Each pass finds the smallest remaining bet of an all-in seat; every seat puts up to
			// that much into the current level, and the loop repeats until no all-in bet is left.
			allInLevel = -1;

			// smallest bet of an all-in player
			for (char i = 0; i < 6; i++)
			{
				PlayerSeat player;
				if ((player = seats[i]).inactive)
				{
					int cash = player.stack;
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
					int cash = player.stack;
					int bet = bets[i];
					if (bet > 0)
					{
						if (allInLevel != -1)
						{
							if (bet >= allInLevel)
							{
								bets[i] -= allInLevel;
								seatPots[actionCount] += allInLevel;
							}
							else
							{
								bets[i] -= bet;
								seatPots[actionCount] += bet;
							}

							// Seats that bet more than this level or still have chips, and are
							// still in the hand, move up a raiseLevel so they can win the next
							// level; the count stops at 4.
							if ((bet > allInLevel || cash > 0) && player.active && player.raiseLevel + 1 < 5)
							{
								player.raiseLevel++;
							}
						}
						else
						{
							seatPots[actionCount] += bet;
							bets[i] = 0;
						}
					}
				}
			}

			// Example: an all-in 50 against two seats of 100 puts 150 into level 0 and moves to
			// level 1; the next pass finds no all-in bet and puts the remaining 100 there, which
			// only the two seats that raised their raiseLevel can win.
			if (allInLevel != -1 && actionCount + 1 < 5)
			{
				actionCount++;
			}

		} while (allInLevel != -1);
		// Resets the round's betting count and allows raises again for the next round.
		betActions = 0;
		allowRaise = true;
	}

	// marks the cards that make up the winning hands
	public final void revealHands()
	{
		engine.showObject((short) 547);

		// Every board card is first marked as unused, and the hole cards of seats still in the
		// hand get the unused overlay.
		for (byte i = 0; i < 5; i++)
		{
			engine.hideObject(board.cardImages[i]);
			engine.setImageByName(board.cardImages[i], "comm_card_not_used_screen");
			engine.showObject(board.cardImages[i]);
		}

		for (byte i = 0; i < 6; i++)
		{
			PlayerSeat player = seats[i];
			if (player.active)
			{
				if (player.playerCards[0] > -1)
				{
					engine.hideObject(player.cardOneId);
					engine.showObject(player.cardOneBackId);
					engine.setImageByName(player.seatHideA, "player_card_not_used_screen");
					engine.showObject(player.seatHideA);
				}
				else
				{
					engine.hideObject(player.seatHideA);
				}
				if (player.playerCards[1] > -1)
				{
					engine.hideObject(player.cardTwoId);
					engine.showObject(player.cardTwoBackId);
					engine.setImageByName(player.seatHideB, "player_card_not_used_screen");
					engine.showObject(player.seatHideB);
				}
				else
				{
					engine.hideObject(player.seatHideB);
				}
			}
		}

		// Only seats that won chips have their best five cards, stored in revealed by beginTurn,
		// marked as used; a board card equal to one of the seat's hole cards is not marked on the
		// board.
		for (byte i = 0; i < 6; i++)
		{
			PlayerSeat player;
			if ((player = seats[i]).active && player.showdown && player.actionsTaken > 0)
			{
				byte bestCards[] = { -1, -1, -1, -1, -1 };
				for (byte card = 0; card < 5; card++)
				{
					bestCards[card] = player.revealed[card];
				}

				for (byte card = 0; card < 5; card++)
				{
					if (player.playerCards[0] == bestCards[card])
						engine.setImageByName(player.seatHideA, "player_card_used_screen");
					if (player.playerCards[1] == bestCards[card])
						engine.setImageByName(player.seatHideB, "player_card_used_screen");

					for (byte boardSel = 0; boardSel < 5; boardSel++)
						if (board.cards[boardSel] == bestCards[card]
								&& board.cards[boardSel] != player.playerCards[0]
								&& board.cards[boardSel] != player.playerCards[1])
							engine.setImageByName(board.cardImages[boardSel], "comm_card_used_screen");
				}
			}
		}
	}

	public final void payoutWinners()
	{
		// Payout runs only in stage 15; otherwise the pot panel is hidden.
		if (stage != 15)
		{
			engine.hideObject((short) 153);
			return;
		}
		char activeWinners = 0;
		for (byte i = 0; i < 6; i++)
			if (seats[i].active && seats[i].showdown)
				activeWinners++;

		// The 150 ticks are shared among the winners, so with two winners each caption shows for
		// 75 ticks: at 100 ticks (150 - 100) / 75 = 0 picks the first, at 60 ticks it picks the
		// second, and below zero no caption changes.
		int framesPerWinner = 150;
		if (activeWinners > 0)
			framesPerWinner = 150 / activeWinners;

		// winner whose hand is shown right now
		int shownWinner = (150 - pauseTicks) / framesPerWinner;
		byte winnerNumber = 0;

		for (byte winner = 0; winner < 6; winner++)
		{
			PlayerSeat winnerHand = seats[winner];
			if (winnerHand.active && winnerHand.showdown)
			{
				if (winnerNumber == shownWinner)
				{
					engine.setImageByName((short) 166, PlayerSeat.iconName(winnerHand.iconIndex));

					String name = winnerHand.playerName;
					String title;
					if (activeWinners > 1)
						title = new StringBuffer().append(name).append(engine.strings[47]).toString();
					else
						title = new StringBuffer().append(name).append(engine.strings[46]).toString();
					engine.setEventString(632, title);

					String holeDesc;
					// When everyone else folded no hand is described.
					if (countActive(true) == 1)
					{
						holeDesc = engine.strings[48];
					}
					else
					{
						// The caption comes from rankValue and the group ranks in kickers, named
						// through labels: a two-pair hand names kickers[0] and kickers[2], the two
						// pair ranks, and a full house names kickers[0] and kickers[3], the three
						// and the two.
						switch (winnerHand.hand.rankValue)
						{
						case 0:
						{
							byte rank = (byte) (winnerHand.revealed[0] % 13);
							holeDesc = new StringBuffer().append(labels[rank]).append(engine.strings[51]).toString();
							break;
						}
						case 1:
							holeDesc = new StringBuffer().append(engine.strings[52]).append(" ").append(labels[winnerHand.hand.kickers[0]]).append(engine.strings[50]).toString();
							break;
						case 2:
							holeDesc = new StringBuffer().append(engine.strings[53]).append(" ").append(labels[winnerHand.hand.kickers[0]]).append(engine.strings[50])
									.append(" ").append(engine.strings[49]).append(" ").append(labels[winnerHand.hand.kickers[2]]).append(engine.strings[50]).toString();
							break;
						case 3:
							holeDesc = new StringBuffer().append(engine.strings[54]).append(" ").append(labels[winnerHand.hand.kickers[0]]).append(engine.strings[50]).toString();
							break;
						case 4:
							holeDesc = engine.strings[55];
							break;
						case 5:
							holeDesc = engine.strings[56];
							break;
						case 6:
							holeDesc = new StringBuffer().append(engine.strings[57]).append(" ").append(labels[winnerHand.hand.kickers[0]]).append(engine.strings[50])
									.append(" ").append(engine.strings[49]).append(" ").append(labels[winnerHand.hand.kickers[3]]).append(engine.strings[50]).toString();
							break;
						case 7:
							holeDesc = new StringBuffer().append(engine.strings[58]).append(" ").append(labels[winnerHand.hand.kickers[0]]).append(engine.strings[50]).toString();
							break;
						case 8:
							holeDesc = engine.strings[59];
							break;
						case 9:
							holeDesc = engine.strings[60];
							break;
						default:
							holeDesc = engine.strings[61];
							break;
						}
					}
					engine.setEventString(633, holeDesc);
				}
				winnerNumber++;
			}
		}

		if (!engine.world.rules.online)
		{
			// hand out the winnings a step at a time
			int amountWon = 0;
			for (byte i = 0; i < 6; i++)
			{
				PlayerSeat w;
				if ((w = seats[i]).active && w.showdown && w.actionsTaken > 0)
				{
					// The step size is set once per winner as winnings / 150 + 1, so 3000 pays 21
					// per call; once pauseTicks reaches zero the rest is paid in one go.
					if (w.lastAction < 0)
					{
						w.lastAction = w.actionsTaken / 150 + 1;
						if (w.lastAction < 1)
							w.lastAction = 1;
					}
					int share = w.lastAction > w.actionsTaken ? w.actionsTaken : w.lastAction;
					if (pauseTicks <= 0)
						share = w.actionsTaken;
					if (!engine.world.rules.online)
						w.addChips(share);
					else
						seats[0].addChips(share);
					engine.setEventString(w.stackLabelId, engine.formatNumber(w.stack));
					w.actionsTaken -= share;
					amountWon += share;
				}
			}
			// The pot display shrinks by what was paid this call and never goes below zero.
			int remaining = highBet - amountWon;
			if (amountWon <= 0 || remaining <= 0)
				remaining = 0;
			highBet = remaining;
			engine.setEventString(631, engine.formatNumber(remaining));
		}
	}

	/**
	 * Compares the hands of two seats.
	 * Returns the seat with the better hand, or -1 for a tie.
	 */
	public final byte compare( byte player1, byte player2, boolean evaluate )
	{
		if (evaluate)
		{
			// With evaluate set, both hands are rebuilt from the current board before comparing.
			beginTurn(player1);
			beginTurn(player2);
		}

		HandState p1 = seats[player1].hand;
		HandState p2 = seats[player2].hand;

		int result;
		if ((result = p1.compareWith(p2)) == 1)
			return player1;
		if (result == -1)
			return player2;

		// When the ranks tie and neither hand is a straight, the five kickers decide, highest
		// first.
		if (p1.rankValue != 4 && p2.rankValue != 4)
		{
			for (int card = 0; card < 5; card++)
			{
				if (p1.kickers[card] > p2.kickers[card])
					return player1;
				if (p2.kickers[card] > p1.kickers[card])
					return player2;
			}
		}
		else
		{
			// an ace-high straight beats the wheel
			if (p1.isWheel() && !p2.isWheel() && p1.kickers[0] == 12 && p2.kickers[0] >= 0)
				return player2;
			if (!p1.isWheel() && p2.isWheel() && p2.kickers[0] == 12 && p1.kickers[0] >= 0)
				return player1;

			if (p1.kickers[0] < p2.kickers[0])
				return player2;
			if (p1.kickers[0] > p2.kickers[0])
				return player1;
		}
		return -1;
	}

	private void evaluateAllHands()
	{
		// Every seat is passed in, but beginTurn skips folded seats.
		for (char h = 0; h < 6; h++)
			beginTurn(h);
	}

	// **** HAND EVALUATION ALGORITHM *******************************************************

	// finds the best five card hand of a seat among all combinations of hole and community cards
	public final void beginTurn( int player )
	{
		// Folded seats keep the best hand found before they folded.
		if (!seats[player].active)
			return;
		PlayerSeat o = seats[player];

		char top = 0;

		HandState hand = new HandState(engine);
		byte cards[] = { -1, -1, -1, -1, -1 };

		// Tries the 21 ways of picking five of the seven cards; each codes entry is read as a bit
		// mask, with 0x40 and 0x20 for the hole cards and 0x10 down to 1 for board cards 0 to 4,
		// and picks that include an undealt card are skipped.
		for (char combo = 0; combo < 21; combo++)
		{
			for (char i = 0; i < 5; i++)
				cards[i] = -1;
			char cc = 0;

			if ((codes[combo] & 0x40) != 0 && o.playerCards[0] != -1)
			{
				cc = 1;
				cards[0] = o.playerCards[0];
			}
			if ((codes[combo] & 0x20) != 0 && o.playerCards[1] != -1)
				cards[cc++] = o.playerCards[1];
			if ((codes[combo] & 0x10) != 0 && board.cardAt(0) != -1)
				cards[cc++] = board.cardAt(0);
			if ((codes[combo] & 8) != 0 && board.cardAt(1) != -1)
				cards[cc++] = board.cardAt(1);
			if ((codes[combo] & 4) != 0 && board.cardAt(2) != -1)
				cards[cc++] = board.cardAt(2);
			if ((codes[combo] & 2) != 0 && board.cardAt(3) != -1)
				cards[cc++] = board.cardAt(3);
			if ((codes[combo] & 1) != 0 && board.cardAt(4) != -1)
				cards[cc++] = board.cardAt(4);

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
				// Straight flushes are rank 8 and ace-high ones rank 9; a wheel straight flush
				// stays at 8 with its ace moved last, so its kickers read 3, 2, 1, 0, 12.
				if (flush && straight)
				{
					hand.rankValue = 8;
					if (ranks[0] == 12)
					{
						if (wheel)
						{
							// the ace counts low
							hand.kickers[0] = ranks[1];
							hand.kickers[1] = ranks[2];
							hand.kickers[2] = ranks[3];
							hand.kickers[3] = ranks[4];
							hand.kickers[4] = ranks[0];
							break classify;
						}
						hand.rankValue = 9;
					}
					for (byte i = 0; i < 5; i++)
						hand.kickers[i] = ranks[i];
				}
				else
				{
					if (!flush && straight)
						hand.rankValue = 4;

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
					// Kickers list the largest group, then the second, then the remaining ranks in
					// falling order: 9, 9, 5, 5, K becomes 9, 9, 5, 5, 12.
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
						hand.kickers[i] = ordered[i];
					}

					if (firstCount == 4)
						hand.rankValue = 7;
					else if (firstCount == 3)
					{
						if (secondCount == 2)
							hand.rankValue = 6;
						else if (flush)
							hand.rankValue = 5;
						else
							hand.rankValue = 3;
					}
					else if (flush)
						hand.rankValue = 5;
					else if (straight)
						hand.rankValue = 4;
					else if (firstCount == 2)
					{
						if (secondCount == 2)
							hand.rankValue = 2;
						else
							hand.rankValue = 1;
					}
					else
						hand.rankValue = 0;
				}
			}

			// A pick at least as good as the best so far replaces it, so on a tie the later pick
			// wins; revealed keeps the actual five card codes for revealHands, and bestCombo keeps
			// which pick it was.
			if (o.hand.compareWith(hand) < 1)
			{
				o.hand.rankValue = hand.rankValue;
				for (char i = 0; i < 5; i++)
				{
					o.hand.kickers[i] = hand.kickers[i];
					o.revealed[i] = cards[i];
				}
				top = combo;
			}
		}

		bestCombo[player] = top;
	}
}
