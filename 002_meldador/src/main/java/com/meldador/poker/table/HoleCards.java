/*
 * Holds up to five cards placed one after another and draws each one into its own group of display
 * slots. reset empties the card array, clears every slot group and sets the count to zero.
 * placeCard then appends a card and fills the next group with rank text, suit colour and suit
 * image, and cardAt reads the stored values back. A card is encoded as suit times 13 plus rank,
 * and -1 marks an empty position.
 */
package com.meldador.poker.table;

import com.meldador.engine.GameContext;

public final class HoleCards extends ItemLabels
{
	public HoleCards(GameContext context_)
	{
		super(context_);
		byte index_ = 0;
		context = context_;
		// Both arrays have five entries; cardPositions holds the slot cleared for each position,
		// spaced six apart from 253 to 277.
		cards = new byte[5];
		cardPositions = new short[5];
		cardPositions[index_++] = 253;
		cardPositions[index_++] = 259;
		cardPositions[index_++] = 265;
		cardPositions[index_++] = 271;
		cardPositions[index_++] = 277;
		reset();
	}

	public final void reset()
	{
		byte count_ = 0;
		// -1 is the empty marker that cardAt returns for positions not yet filled.
		for(char c = '\0'; c < '\005'; c++)
			cards[c] = -1;

		for(char c = '\0'; c < '\005'; c++)
			context.clear(cardPositions[c]);

		// These five ids are the hideSlot values placeCard can pick, so a card placed hidden is
		// cleared again here.
		context.clear((short)248);
		context.clear((short)254);
		context.clear((short)260);
		context.clear((short)266);
		context.clear((short)272);
		cardCount = count_;
		context.setText(631, (new StringBuffer()).append(context.menuState[14]).append(new String("0")).toString());
		context.hide((short)129);
	}

	/**
	 * Returns false and changes nothing once five cards are held. cardCount is raised before the
	 * switch, so the switch picks the group for the card just stored: the third card selects 261,
	 * 262, 264, 647, 263 and 260. For card 27, suit is 2 and rank 1, so that group gets red colour
	 * and the heart image.
	 */
	public final boolean placeCard(byte card_, boolean showCard_)
	{
		if(cardCount >= 5)
			return false;
		int showSlot_ = 249;
		int showSlot2_ = 250;
		int colorSlot_ = 252;
		int rankLabel_ = 645;
		int suitImage_ = 251;
		int hideSlot_ = 248;
		int suit_ = card_ / 13;
		int hue_ = card_ % 13;
		cards[cardCount++] = card_;
		switch (cardCount)
			{
				case 1:
					showSlot_ = 249;
					showSlot2_ = 250;
					colorSlot_ = 252;
					rankLabel_ = 645;
					suitImage_ = 251;
					hideSlot_ = 248;
					break;
				case 2:
					showSlot_ = 255;
					showSlot2_ = 256;
					colorSlot_ = 258;
					rankLabel_ = 646;
					suitImage_ = 257;
					hideSlot_ = 254;
					break;
				case 3:
					showSlot_ = 261;
					showSlot2_ = 262;
					colorSlot_ = 264;
					rankLabel_ = 647;
					suitImage_ = 263;
					hideSlot_ = 260;
					break;
				case 4:
					showSlot_ = 267;
					showSlot2_ = 268;
					colorSlot_ = 270;
					rankLabel_ = 648;
					suitImage_ = 269;
					hideSlot_ = 266;
					break;
				case 5:
					showSlot_ = 273;
					showSlot2_ = 274;
					colorSlot_ = 276;
					rankLabel_ = 649;
					suitImage_ = 275;
					hideSlot_ = 272;
					break;
			}
		context.setText(rankLabel_, CardImages.imageFor(hue_, context));
		// spades and clubs are drawn black, the other suits red
		switch (suit_)
			{
				case 2:
				case 3:
				default:
					context.setColor(255, 0, 0, context.slotIndex(colorSlot_));
					break;
				case 0:
				case 1:
					context.setColor(0, 0, 0, context.slotIndex(colorSlot_));
					break;
			}
		switch (suit_)
			{
				case 0:
					context.setImage((short)suitImage_, "spade");
					break;
				case 1:
					context.setImage((short)suitImage_, "club");
					break;
				case 2:
					context.setImage((short)suitImage_, "heart");
					break;
				case 3:
					context.setImage((short)suitImage_, "diamond");
					break;
			}
		// When the card is not shown, only the group's hide slot is hidden; the card is still
		// stored and counted.
		if(showCard_)
		{
			context.show((short)showSlot_);
			context.show((short)showSlot2_);
		} else
		{
			context.hide((short)hideSlot_);
		}
		return true;
	}

	public final byte cardAt(int index_)
	{
		// Only indexes of five or more are caught; a negative index throws from the array access.
		if(index_ >= 5)
			return -1;
		else
			return cards[index_];
	}

	public byte cards[];
	public short cardPositions[];
	public int cardCount;
}
