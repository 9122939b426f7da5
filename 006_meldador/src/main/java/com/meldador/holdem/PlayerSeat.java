/*
 * Drives one of six table seats. The constructor maps the seat number to a fixed set of widget and
 * event IDs, and every later method reaches the screen only through them. A seat is prepared per
 * player with startRound, which resets chips, hole cards and flags. It then takes hole cards
 * through addCard, but only while active. finishBet turns the current betStep into a bet plate
 * image and status text through getBetPlate, then fires the seat's events. refresh repaints the
 * name, chip count, icon and card visibility from the shared fields chipCount, holeCards, active
 * and betStep.
 */
package com.meldador.holdem;

import com.meldador.engine.GameActivity;
import com.meldador.game.round.RoundController;

/*
* There are six possible player seats (0 to 5).
*/
public final class PlayerSeat extends GameView {

	public HoldemTable owner;
	/**
	 * Values 0 to 5 select IDs in each switch; any other value leaves every ID at 0 and fires no
	 * seat event.
	 */
	public byte seat;
	public int iconIndex;
	public String title;
	
	public byte type;
	public boolean active;
	public boolean waiting;	
	
	public byte phase;
	/**
	 * Set to 2 in the constructor. It bounds both the writes to holeCards and the loop that clears
	 * them, even though the array has five entries.
	 */
	public byte cardLimit;
	/**
	 * Counts the hole cards dealt this round, from 0 up to cardLimit. startRound sets it back to
	 * 0.
	 */
	public byte cardsDealt;	
	public byte[] holeCards = new byte[5];
	/**
	 * Read by refresh, where 1 forces the card flags on, and by getBetPlate, where 1 means fold, 3
	 * or 4 means check, 6 to 8 means raise, and any other value means no plate.
	 */
	public int betStep;
	public boolean folded;
	public Pot pot;
	public byte[] boardCards = new byte[5];


	public byte raiseLevel;
	public int chipCount;
	public int totalBet;
	public int lastBet;
	public int wins;
	
	public ActionPanel actionPanel;
	
	private short clearFlagA;
	/**
	 * Set once from Deck.randomInt(5) when the seat is built.
	 */
	public byte offsetX;
	public byte offsetY;
	private short titleWidget; // screen name
	public short seatXWidget; // chip count
	private short clearFlagB;
	private short iconWidget; // player icon
	public short dealWidget;
	private short raiseEvent;
	private short seatEvent;
	public short buttonWidget;
	public short plateWidget; // bet plate image
	public short statusWidget; // bet status
	public short potWidget;
	public short betWidget;
	public short cardWidgetA;
	public short cardWidgetB;
	private short cardColorA;
	private short cardImageA;
	private short cardSuitA;
	private short cardColorB;
	private short cardImageB;
	private short cardSuitB;
	public short nameWidget;
	public short chipWidgetA;
	public short chipWidgetB;
	private short chipSlot;

	public PlayerSeat(HoldemTable table, byte newSeat) {

		super(table.game);

		owner = table;
		activity = owner.game;
		seat = newSeat;

		// Neutral values first; the switch below then replaces the widget IDs for valid seats.
		iconIndex = 0;
		title = activity.strings[32];
		cardLimit = 2;
		active = false;
		waiting = false;
		chipCount = 0;
		totalBet = 0;
		raiseLevel = 0;
		betStep = 0;		

		pot = new Pot(activity);
		offsetX = (byte)Deck.randomInt(5);
		offsetY = (byte)Deck.randomInt(5);
		actionPanel = null;
		iconWidget = 0;
		titleWidget = 0;
		seatXWidget = 0;
		cardWidgetA = 0;
		cardWidgetB = 0;
		cardColorA = 0;
		cardImageA = 0;
		cardSuitA = 0;
		chipWidgetA = 0;
		chipWidgetB = 0;
		cardColorB = 0;
		cardImageB = 0;
		cardSuitB = 0;
		chipSlot = 0;
		buttonWidget = 0;
		seatEvent = 0;
		nameWidget = 0;
		plateWidget = 0;
		statusWidget = 0;
		raiseEvent = 0;
		dealWidget = 0;
		potWidget = 0;
		betWidget = 0;

		/*
		* Widget IDs for this seat
		*/

		switch(seat) {
		case 0:
			clearFlagA = 624;
			titleWidget = 397;
			seatXWidget = 396;
			clearFlagB = 625;
			iconWidget = 646;
			cardWidgetA = 626;
			// For seat 0 the B card and chip widgets reuse the A IDs, and dealWidget equals
			// raiseEvent, so both branches in finishBet fire the same event.
			cardWidgetB = cardWidgetA;
			cardColorA = 632;
			cardImageA = 643;
			cardSuitA = 631;
			chipWidgetA = 633;
			chipWidgetB = chipWidgetA;
			cardColorB = 639;
			cardImageB = 644;
			cardSuitB = 638;
			chipSlot = 180;
			buttonWidget = 185;
			seatEvent = 184;
			nameWidget = 649;
			plateWidget = 616;
			statusWidget = 642;
			raiseEvent = 620;
			dealWidget = raiseEvent;
			potWidget = 640;
			betWidget = 643;
			break;
		case 1:
			clearFlagA = 427;
			titleWidget = 399;
			seatXWidget = 398;
			clearFlagB = 428;
			iconWidget = 439;
			cardWidgetA = 429;
			cardWidgetB = 523;
			cardColorA = 527;
			cardImageA = 650;
			cardSuitA = 526;
			chipWidgetA = 434;
			chipWidgetB = 528;
			cardColorB = 532;
			cardImageB = 651;
			cardSuitB = 531;
			chipSlot = 426;
			buttonWidget = 423;
			seatEvent = 422;
			nameWidget = 442;
			plateWidget = 404;
			statusWidget = 640;
			raiseEvent = 408;
			dealWidget = 411;
			potWidget = 573;
			betWidget = 576;
			break;
		case 2:
			clearFlagA = 336;
			titleWidget = 401;
			seatXWidget = 400;
			clearFlagB = 337;
			iconWidget = 348;
			cardWidgetA = 338;
			cardWidgetB = 533;
			cardColorA = 537;
			cardImageA = 652;
			cardSuitA = 536;
			chipWidgetA = 343;
			chipWidgetB = 538;
			cardColorB = 542;
			cardImageB = 653;
			cardSuitB = 541;
			chipSlot = 335;
			buttonWidget = 332;
			seatEvent = 331;
			nameWidget = 351;
			plateWidget = 314;
			statusWidget = 638;
			raiseEvent = 318;
			dealWidget = 321;
			potWidget = 579;
			betWidget = 582;
			break;
		case 3:
			clearFlagA = 291;
			titleWidget = 403;
			seatXWidget = 402;
			clearFlagB = 292;
			iconWidget = 303;
			cardWidgetA = 293;
			cardWidgetB = 563;
			cardColorA = 567;
			cardImageA = 658;
			cardSuitA = 566;
			chipWidgetA = 298;
			chipWidgetB = 568;
			cardColorB = 572;
			cardImageB = 659;
			cardSuitB = 571;
			chipSlot = 290;
			buttonWidget = 287;
			seatEvent = 286;
			nameWidget = 306;
			plateWidget = 269;
			statusWidget = 637;
			raiseEvent = 273;
			dealWidget = 276;
			potWidget = 585;
			betWidget = 588;
			break;
		case 4:
			clearFlagA = 381;
			titleWidget = 405;
			seatXWidget = 404;
			clearFlagB = 382;
			iconWidget = 393;
			cardWidgetA = 383;
			cardWidgetB = 543;
			cardColorA = 547;
			cardImageA = 654;
			cardSuitA = 546;
			chipWidgetA = 388;
			chipWidgetB = 548;
			cardColorB = 552;
			cardImageB = 655;
			cardSuitB = 551;
			chipSlot = 380;
			buttonWidget = 377;
			seatEvent = 376;
			nameWidget = 396;
			plateWidget = 359;
			statusWidget = 639;
			raiseEvent = 363;
			dealWidget = 366;
			potWidget = 591;
			betWidget = 594;
			break;
		case 5:
			clearFlagA = 473;
			titleWidget = 407;
			seatXWidget = 406;
			clearFlagB = 472;
			iconWidget = 484;
			cardWidgetA = 474;
			cardWidgetB = 553;
			cardColorA = 557;
			cardImageA = 656;
			cardSuitA = 556;
			chipWidgetA = 479;
			chipWidgetB = 558;
			cardColorB = 562;
			cardImageB = 657;
			cardSuitB = 561;
			chipSlot = 471;
			buttonWidget = 468;
			seatEvent = 467;
			nameWidget = 487;
			plateWidget = 450;
			statusWidget = 641;
			raiseEvent = 454;
			dealWidget = 457;
			potWidget = 597;
			betWidget = 600;
			break;
		} // switch(seat)
		// Every seat fires its own button event as soon as it is built.
		showSeatButton();
	}
	
	/*
	* showSeatButton
	*
	* Fire the seat's own button event
	*/
	
	public final void showSeatButton() {

		// Each seat 0 to 5 has one fixed event; other seat values fire nothing.
		switch(seat) {
		case 0:
			activity.fireEventById((short)614);
			break;
		case 1:
			activity.fireEventById((short)400);
			break;
		case 2:
			activity.fireEventById((short)310);
			break;
		case 3:
			activity.fireEventById((short)265);
			break;
		case 4:
			activity.fireEventById((short)355);
			break;
		case 5:
			activity.fireEventById((short)446);
			break;
		} // switch(seat)
		
	}

	/*
	* startRound
	*
	* Set up the seat for a player with new info
	*/

	public final void startRound(String playerTitle, byte playerType, int stake, int iconID) {

		title = playerTitle;
		type = playerType;
		// Type 2 gets a fresh ActionPanel on every startRound; other types keep whatever panel
		// they had, which is null after construction.
		if (type == 2) {
			actionPanel = new ActionPanel(this);
		} // if (type == 2)
		
		chipCount = stake;
		totalBet = 0;
		cardsDealt = 0;
		// Only the first cardLimit entries are marked empty with -1.
		for (byte i = 0; i < cardLimit; i++) {
			holeCards[i] = -1;
		} // for (byte i = 0; i < cardLimit; i++)
		// With active false, addCard ignores cards until active is set true.
		waiting = true;
		active = false;
		betStep = 0;
		
		/*
		* hide all cards and play marks
		*/
		
		activity.clearFlag(clearFlagA);
		activity.clearFlag(clearFlagB);

		/*
		* hide icon
		*/
		
		activity.clearFlag(iconWidget);
		// An iconID of -1 asks for a default. Seat 0 takes chosenIcon unless it equals 9999, in
		// which case it takes defaultIcon; other seats get Deck.randomInt(12).
		if (iconID == -1) {
			// Default: the chosen icon (or fallback) for seat 0, a random one for other seats
			if (seat == 0) {
				if (activity.world.chosenIcon != 9999) {
					iconIndex = activity.world.chosenIcon;
				} // if (activity.world.chosenIcon != 9999)
				else {
					iconIndex = activity.world.defaultIcon;
				} // if (activity.world.chosenIcon != 9999)
			} // if (seat == 0)
			else {
				iconIndex = Deck.randomInt(12);
			} // if (seat == 0)
		} // if (iconID == -1)
		else {
			iconIndex = iconID;
		} // if (iconID == -1)
		// Passing true sets all four card and chip flags while still painting the name, chips and
		// icon.
		refresh(true);

		/*
		* clear bet status
		*/
		
		activity.setString(statusWidget, new String(""));
		
		// Event 67 fires once at the end of each startRound.
		activity.fireEventById((short)67);

	} // startRound

	/*
	* refresh
	*
	* Paint the player's info on the table
	*/

	public final void refresh(boolean flip) {

		// While the world state is 9 and the round controller's menu is open, nothing is painted.
		// The cast expects the screen controller to be a RoundController in that state.
		if (activity.world.state == 9
			&& ((RoundController)activity.world.screen.controller).menuOpen) {
			return;
		} // if (activity.world.state == 9
		// The flags are set when flip is true, when the seat is inactive, or when betStep is 1.
		// Otherwise a flag is cleared only for each hole card whose ID lies in 0 to 51.
		if (flip || !active || betStep == 1) {
			activity.setFlag(cardWidgetA);
			activity.setFlag(chipWidgetA);
			activity.setFlag(cardWidgetB);
			activity.setFlag(chipWidgetB);
		}
		else {
			// Empty slots hold -1 from startRound, so no card is shown for them.
			if (holeCards[0] > -1 && holeCards[0] < 52) {
				activity.clearFlag(cardWidgetA);
			} // if (holeCards[0] < 52)
			if (holeCards[1] > -1 && holeCards[1] < 52) {
				activity.clearFlag(chipWidgetA);
			} // if (holeCards[1] < 52)
		} // if (flip)
		activity.setString(titleWidget, title);
		activity.setString(seatXWidget, activity.formatNumber(chipCount));
		int id = iconIndex;
		// Seat 0 always takes its icon from the world on each refresh, so its iconIndex is not
		// used here.
		if (seat == 0) {
			if (activity.world.chosenIcon != 9999) {
				id = activity.world.chosenIcon;
			} // if (activity.world.chosenIcon != 9999)
			else {
				id = activity.world.defaultIcon;
			} // if (activity.world.chosenIcon != 9999)
		} // if (seat == 0)
		activity.setImageByName(iconWidget, getIconName(id));

	} // refresh

	/*
	* swapChipPlates
	*
	* Swap the stack and bet plates
	*/

	public final void swapChipPlates() {

		// For seats 1 to 5, the entry at the chipSlot object's index + 3 is overwritten with the
		// entry at index + 1. chipSlot is 0 only when the seat is outside 0 to 5, and then nothing
		// happens.
		if (chipSlot > 0 && seat != 0) {

			/*
			* Copy the object's entry at +1 over the one at +3
			*/
			
			activity.objects[(activity.getObjectIndex(chipSlot)) + 3]
				= activity.objects[(activity.getObjectIndex(chipSlot)) + 1];
			return;
			
		} // if (chipSlot > 0)
		// Seat 0 uses objects 194 and 195 instead of chipSlot. finishBet calls this method only
		// for seats other than 0.
		if (chipSlot > 0 && seat == 0) {
			
			/*
			* Swap for seat 0
			*/
			
			activity.objects[(activity.getObjectIndex(194)) + 1]
				= activity.objects[(activity.getObjectIndex(194)) + 3];
			activity.objects[(activity.getObjectIndex(195)) + 3]
				= activity.objects[(activity.getObjectIndex(195)) + 1];

		} // if (chipSlot > 0)

	} // swapChipPlates
	
	/*
	* addChips
	*
	* Add (or remove, if negative) chips to the player
	*/

	public final void addChips(int stack) {
		// A negative argument lowers the stack; no bound is applied before the new count is shown.
		chipCount += stack;
		activity.setString(seatXWidget, activity.formatNumber(chipCount));
	} // addChips

	/*
	* addCard
	*
	* Deal a hole card to the player and show it
	*/

	public final void addCard(int cardIndex, boolean performEvent) {

		// Cards are ignored when the seat is inactive or already holds cardLimit cards.
		if (cardsDealt < cardLimit && active) {
			// The card is stored at the count before the increment, so after the first card
			// cardsDealt is 1.
			holeCards[cardsDealt++] = (byte)cardIndex;
			// For example, cardIndex 27 gives value 1 and suit 2, which is drawn as a heart in
			// red.
			byte cardVal = (byte)(cardIndex % 13);
			byte cardSuit = (byte)(cardIndex / 13);
			int eventID = 0;
			int eventID2 = 0;
			if (cardsDealt == 1) {

				/*
				* Show the first card
				*/

				activity.setString(cardImageA, Deck.cardImage(cardVal, activity));
				if (cardSuit == 0 || cardSuit == 1) {
					activity.setTextColor(0, 0, 0, activity.getObjectIndex(cardColorA));
				}
				else {
					activity.setTextColor(255, 0, 0, activity.getObjectIndex(cardColorA));
				} // if (cardSuit == 0...
				switch (cardSuit) {
					case 0:
						activity.setImageByName(cardSuitA, "spade");
						break;
					case 1:
						activity.setImageByName(cardSuitA, "club");
						break;
					case 2:
						activity.setImageByName(cardSuitA, "heart");
						break;
					case 3:
						activity.setImageByName(cardSuitA, "diamond");
						break;
				} // switch (cardSuit)

			} // if (cardsDealt == 1)
			else if(cardsDealt >= 2) {
				activity.setString(cardImageB, Deck.cardImage(cardVal, activity));
				if (cardSuit == 0 || cardSuit == 1) {
					activity.setTextColor(0, 0, 0, activity.getObjectIndex(cardColorB));
				}
				else {
					activity.setTextColor(255, 0, 0, activity.getObjectIndex(cardColorB));
				} // if (cardSuit == 0...
				switch (cardSuit) {
					case 0:
						activity.setImageByName(cardSuitB, "spade");
						break;
					case 1:
						activity.setImageByName(cardSuitB, "club");
						break;
					case 2:
						activity.setImageByName(cardSuitB, "heart");
						break;
					case 3:
						activity.setImageByName(cardSuitB, "diamond");
						break;
				} // switch (cardSuit)
			} // if (cardsDealt >= 2)
			// Each seat has one pair of events for the first card and another pair for any later
			// card.
			switch (seat) {
				case 0:
					eventID = (cardsDealt == 1 ? 629 : 636);
					eventID2 = (cardsDealt == 1 ? 630 : 637);
					break;
				case 1:
					eventID = (cardsDealt == 1 ? 432 : 437);
					eventID2 = (cardsDealt == 1 ? 433 : 438);
					break;
				case 2:
					eventID = (cardsDealt == 1 ? 341 : 346);
					eventID2 = (cardsDealt == 1 ? 342 : 347);
					break;
				case 3:
					eventID = (cardsDealt == 1 ? 296 : 301);
					eventID2 = (cardsDealt == 1 ? 297 : 302);
					break;
				case 4:
					eventID = (cardsDealt == 1 ? 386 : 391);
					eventID2 = (cardsDealt == 1 ? 387 : 392);
					break;
				case 5:
					eventID = (cardsDealt == 1 ? 477 : 482);
					eventID2 = (cardsDealt == 1 ? 478 : 483);
					break;
			} // switch (seat)
			if (active) {
				// When performEvent is false, no events fire; cardWidgetA and chipWidgetA are
				// cleared directly instead.
				if (performEvent) {
					activity.fireEventById((short)eventID);
					activity.fireEventById((short)eventID2);
				} // if (performEvent
				else {
					activity.clearFlag(cardWidgetA);
					activity.clearFlag(chipWidgetA);
				} // if (performEvent
			} // if (active)
		} // if (cardsDealt < cardLimit && active)

	} // addCard

	/*
	* finishBet
	*
	* Set the plate type of the bet
	*/

	public final void finishBet(int lastBet) {
		// A null plate, meaning betStep is not 1, 3, 4, 6, 7 or 8, leaves the screen unchanged.
		String betPlate = getBetPlate(lastBet);
		if (betPlate != null) {
			GameActivity.getInstance().setImageByName(plateWidget, betPlate);
			// Seats 1 to 5 also copy their plate objects through swapChipPlates before the events
			// fire.
			if (seat != 0) {
				swapChipPlates();
			}
			activity.fireEventById(seatEvent);
			// The deal event fires when the table has started or its phase is 2 or less; otherwise
			// the raise event fires.
			if (owner.started || owner.phase <= 2) {
				activity.fireEventById(dealWidget);
			}
			else {
				activity.fireEventById(raiseEvent);
			} // if (owner.started
		} // if (betPlate != null)

	} // finishBet

	/*
	* getBetPlate
	*
	* Decide what the plate type of the bet will be based on
	* status and bet amount
	*/

	public final String getBetPlate(int lastBet) {

		String betPlate = null;

		// Each case writes the status text, and seat 0 also fires its own event: 64 for fold, 61
		// for check and 68 for raise.
		switch (betStep) {
				case 1:
					betPlate = "fold_bet_plate";
					activity.setString(statusWidget, activity.strings[12]);
					if (seat == 0) {
						activity.fireEventById((short)64);
					}
					break;
				case 3:
				case 4:

					betPlate = "check_bet_plate";
					if (seat == 0) {
						activity.fireEventById((short)61);
					}
					// A check with lastBet of 0 or less shows strings[10]; a positive amount shows
					// the formatted number.
					if (lastBet <= 0) {
						activity.setString(statusWidget, activity.strings[10]);
						break;
					} // if (lastBet <= 0)
					activity.setString(statusWidget, activity.formatNumber(lastBet));
					break;
				case 6:
				case 7:
				case 8:
					betPlate = "raise_bet_plate";
					if (seat == 0) {
						activity.fireEventById((short)68);
					}
					activity.setString(statusWidget, activity.formatNumber(lastBet));
					break;
		} // switch (betStep)

		return betPlate;

	} // getBetPlate

	/*
	* getIconName
	*
	* Return the image name of a player's icon
	*/

	public static String getIconName(int id) {

		String iconName = null;
		// IDs 0 to 12 each have an image, and any other ID falls back to diamond_icon, the same as
		// 0.
		switch (id) {
			case 0:
				iconName = "diamond_icon";
				break;
			case 1:
				iconName = "club_icon";
				break;
			case 2:
				iconName = "heart_icon";
				break;
			case 3:
				iconName = "spade_icon";
				break;
			case 4:
				iconName = "biohazard_icon";
				break;
			case 5:
				iconName = "nuclear_icon";
				break;
			case 6:
				iconName = "seven_icon";
				break;
			case 7:
				iconName = "pig_icon";
				break;
			case 8:
				iconName = "lightning_icon";
				break;
			case 9:
				iconName = "eightball_icon";
				break;
			case 10:
				iconName = "chip_icon";
				break;
			case 11:
				iconName = "clover_icon";
				break;
			case 12:
				iconName = "phil_player_icon";
				break;
			default:
				iconName = "diamond_icon";
				break;
		} // switch (id)
		return iconName;

	} // getIconName
	
}
