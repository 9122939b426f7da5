/*
 * Keeps up to five dealt cards and mirrors them on the shared GameScreen. reset empties every slot
 * and sets the flag bits of all slot objects. addCard fills the next slot, derives suit and rank
 * from the card index, and sets that slot's image, color and suit text. getCard reads a slot back.
 */
package com.meldador.achievements;

import com.meldador.config.GameScreen;

public final class CardSlots extends AchievementBase {
    /**
     * Card indices in the order they were added; -1 marks an empty slot.
     */
    public byte[] cards;
    public short[] cardOffsets;
    public int cardCount;
    
    public CardSlots(GameScreen s) {
	super(s);
	cards = new byte[5];
	cardOffsets = new short[5];
	screen = s;
	cardOffsets[0] = 240;
	cardOffsets[1] = 246;
	cardOffsets[2] = 252;
	cardOffsets[3] = 258;
	cardOffsets[4] = 264;
	reset();
    }

    public final void reset() {
	for (char i = 0; i < 5; i++) {
	    cards[i] = -1;
	}
	for (char i = 0; i < 5; i++) {
	    screen.setFlagBit(cardOffsets[i]);
	}
	screen.setFlagBit((short)235);
	screen.setFlagBit((short)241);
	screen.setFlagBit((short)247);
	screen.setFlagBit((short)253);
	screen.setFlagBit((short)259);		
	cardCount = 0;
	screen.setText(631, (new StringBuffer()).append(screen.strings[14])
		            .append(new String("0")).toString());
	screen.clearFlagBit((short)116);
    }

    public final boolean addCard(byte cardIndex, boolean fromTop) {
	int hideId = 0, suitId = 0, cardId = 0, boxId = 0, backId = 0, frontId = 0;
	if (cardCount >= 5) {
		return false;
	}	
	// The post-increment makes cardCount 1 for the first card, so the switch below sees 1 to 5 and
	// picks that slot's ids.
	cards[cardCount++] = cardIndex;
	// For example, index 27 gives suit 2 and rank 1, which means a red box and the text heart.
	int suit = cardIndex / 13;
	int rank = cardIndex % 13;
	switch (cardCount)      {
	case 1:
	hideId = 235;
	boxId = 239;
	cardId = 645;
	suitId = 238;
	backId = 236;
	frontId = 237;
	break;
	case 2:
	hideId = 241;
	boxId = 245;
	cardId = 646;
	suitId = 244;
	backId = 242;
	frontId = 243;
	break;
	case 3:
	hideId = 247;
	boxId = 251;
	cardId = 647;
	suitId = 250;
	backId = 248;
	frontId = 249;
	break;
	case 4:
	hideId = 253;
	boxId = 257;
	cardId = 648;
	suitId = 256;
	backId = 254;
	frontId = 255;
	break;
	case 5:
	hideId = 259;
	boxId = 263;
	cardId = 649;
	suitId = 262;
	backId = 260;
	frontId = 261;
	break;
	}
	screen.setImage(cardId, Deck.cardImage(rank, screen));
	if (suit == 0 || suit == 1) {
	    screen.setColor(0, 0, 0, screen.getObjectIndex(boxId));
	} else {
	    screen.setColor(255, 0, 0, screen.getObjectIndex(boxId));
	}
	switch (suit) {
	case 0: // '\0'
	    screen.setText((short)suitId, "spade");
	break;
	case 1: // '\001'
	    screen.setText((short)suitId, "club");
	break;
	case 2: // '\002'
	    screen.setText((short)suitId, "heart");
	break;
	case 3: // '\003'
	    screen.setText((short)suitId, "diamond");
	break;
	}
	// A card fromTop runs the slot's two events; otherwise only the slot's flag bit is cleared.
	if (fromTop) {
	    screen.dispatchEventId((short)backId);
	    screen.dispatchEventId((short)frontId);
	} else {
	    screen.clearFlagBit((short)hideId);
	}
	return true;      
    }
    
    public final byte getCard(int idx) {
	// Slots at or past cardCount still hold -1 from reset.
	if (idx >= 5) {
	    return -1;
	} else {
	    return cards[idx];
	}
    }
}
