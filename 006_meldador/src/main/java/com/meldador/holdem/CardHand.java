/*
 * Keeps up to five table cards as byte IDs in the order they arrive and draws each one on screen.
 * Each card's text, colour and suit image go to the widget group that matches its position.
 * cardCount is the shared counter: addCard uses it to pick the storage index and the widget group,
 * and reset sets it back to zero. The constructor calls reset, so a new hand starts empty with
 * every slot flag set. After that, addCard fills positions one to five in order until reset is
 * called again.
 */
package com.meldador.holdem;

import com.meldador.engine.GameActivity;

/*
* Up to five cards shown on the table
*/

public final class CardHand extends GameView {

	/**
	 * Five widget IDs whose flags reset sets. They are fixed in the constructor and never changed
	 * here.
	 */
	public short[] cardSlots;
	public byte[] cardIds;
	/**
	 * Number of cards added, from 0 to 5. It is both the next free index in cardIds and, after the
	 * increment in addCard, the 1-based position used to choose widgets.
	 */
	public int cardCount;
	
	public CardHand(GameActivity activity) {
		super(activity);
		this.activity = activity;
		
		// Both arrays hold five entries, which matches the limit of five that addCard enforces.
		cardIds = new byte[5];
		cardSlots = new short[5];
		
		cardSlots[0] = 495;
		cardSlots[1] = 501;
		cardSlots[2] = 507;
		cardSlots[3] = 513;
		cardSlots[4] = 519;
		// Called last so the slot IDs above are set before reset flags them.
		reset();
	}
	
	/*
	* reset
	*
	* Reset to initial state
	*/
	
	public final void reset() {
		// -1 marks an empty position, so getCard returns -1 for any position not yet filled.
		for (char i = 0; i < 5; i++) {
			cardIds[i] = -1;
		}
		for (char i = 0; i < 5; i++) {
			activity.setFlag(cardSlots[i]);
		}
		// These five IDs are the cardFlag values for positions 1 to 5 in addCard, so setting them
		// here restores the flags that addCard clears when a card is not shown.
		activity.setFlag((short)490);
		activity.setFlag((short)496);
		activity.setFlag((short)502);
		activity.setFlag((short)508);
		activity.setFlag((short)514);
		cardCount = 0;
		// Writes strings[14] followed by the count, which is always 0 at this point.
		activity.setString(631, new StringBuffer().append(activity.strings[14]).append(new String(""+cardCount)).toString());
		activity.clearFlag((short)143);
	}

	/*
	* addCard
	*
	* Add a card to the table
	*/

	public final boolean addCard(byte cardID, boolean show) {
		// Once five cards are stored, further calls return false and change nothing.
		if (cardCount >= 5)
			return false;
		// The post-increment stores the card at the old count and leaves the 1-based position for
		// the switch below: the first card goes to cardIds[0] and selects case 1.
		cardIds[cardCount++] = cardID;
		// For example, cardID 40 gives suit 3 and value 1, which draws the diamond image in red
		// text.
		int suit = (int)((int)cardID / 13);
		int val = (int)((int)cardID % 13);
		int cardFlag = 0;
		int radioPrompt = 0;
		int prompt = 0;
		int suitPrompt = 0;
		int suitX = 0;
		int cardValX = 0;
		switch (cardCount) {
			case 1:
				cardFlag = 490;
				radioPrompt = 494;
				prompt = 645;
				suitPrompt = 493;
				suitX = 491;
				cardValX = 492;
				break;
			case 2:
				cardFlag = 496;
				radioPrompt = 500;
				prompt = 646;
				suitPrompt = 499;
				suitX = 497;
				cardValX = 498;
				break;
			case 3:
				cardFlag = 502;
				radioPrompt = 506;
				prompt = 647;
				suitPrompt = 505;
				suitX = 503;
				cardValX = 504;
				break;
			case 4:
				cardFlag = 508;
				radioPrompt = 512;
				prompt = 648;
				suitPrompt = 511;
				suitX = 509;
				cardValX = 510;
				break;
			case 5:
				cardFlag = 514;
				radioPrompt = 518;
				prompt = 649;
				suitPrompt = 517;
				suitX = 515;
				cardValX = 516;
				break;
		} // switch (cardCount)

		activity.setString(prompt, Deck.cardImage(val, activity));
		// Suits 0 and 1 are drawn in black and suits 2 and 3 in red.
		if (suit == 0 || suit == 1) {
			activity.setTextColor(0, 0, 0, activity.getObjectIndex(radioPrompt));
		}
		else {
			activity.setTextColor(255, 0, 0, activity.getObjectIndex(radioPrompt));
		} // if (suit == 0 || suit == 1)
		switch (suit) {
			case 0:
				activity.setImageByName((short)suitPrompt, "spade");
				break;
			case 1:
				activity.setImageByName((short)suitPrompt, "club");
				break;
			case 2:
				activity.setImageByName((short)suitPrompt, "heart");
				break;
			case 3:
				activity.setImageByName((short)suitPrompt, "diamond");
				break;
		} // switch (suit)
		// When show is true, the two reveal events fire; otherwise only this position's flag is
		// cleared.
		if (show) {
			activity.fireEventById((short)suitX);
			activity.fireEventById((short)cardValX);
		}
		else {
			activity.clearFlag((short)cardFlag);
		} // if (show)
		return true;
	}

	/*
	* getCard
	*
	* Return the cardID of a card in a slot (position in hand)
	*/

	public final byte getCard(int slot) {
		// A slot of 5 or more returns -1 instead of indexing past the array.
		if (slot >= 5)
			return -1;
		else
			return cardIds[slot];
	}
	
}
