/*
 * Tracks up to five card ids and draws each one into its own group of screen elements on the
 * shared GameCanvas. Each card id is split into a suit (id/13) and a value (id%13), which choose
 * the suit image, the black or red colour and the value label. reset() must run before the first
 * addCard, and the constructor calls it. addCard fills the groups in order, first card into the
 * first group, and getCard reads the ids back by position.
 */
package com.meldador.poker.table;

import com.meldador.engine.GameCanvas;

public final class CardHand extends TableComponent
{
	// Max possible cards: 5
	public byte []cardIds;
	
	/**
	 * Canvas element ids for the five positions, which reset() hides; they step by 6.
	 */
	public short []slotIds;
	
	/**
	 * Number of cards held; also the next free index in cardIds, from 0 to 5.
	 */
	public int cardCount;

	public CardHand(GameCanvas p)
	{
		super(p);
		this.canvas=p;
		
		//setup slot ids
		this.cardIds=new byte[5];
		this.slotIds=new short[5];

		this.slotIds[0]=509;
		this.slotIds[1]=515;
		this.slotIds[2]=521;
		this.slotIds[3]=527;
		this.slotIds[4]=533;

		reset();
	}
	
	/**
	 * Clears every id to -1, hides the per-position elements and the first element of each card
	 * group (504 to 528 in steps of 6), and sets text 631 to texts[14] followed by "0".
	 */
	public final void reset()
	{
		for(char i=0;i<5;i++)
		{
			cardIds[i]=-1;
		}
		
		for(char i=0;i<5;i++)
		{
			canvas.hideElement(slotIds[i]);
		}

		canvas.hideElement((short)504);
		canvas.hideElement((short)510);
		canvas.hideElement((short)516);
		canvas.hideElement((short)522);
		canvas.hideElement((short)528);
		
		cardCount=0;
		
		this.canvas.setText(631,canvas.texts[14]+(new String("0")));
		this.canvas.showElement((short)134);
	}
	
	/**
	 * Returns false once five cards are held, leaving the display unchanged. For example id 27
	 * gives suit 2 and value 1, so the group is coloured red and gets the "heart" image.
	 */
	public final boolean addCard(byte cardId,boolean cheat)
	{
		if(cardCount>=5) //Limit to max of 5 cards in a hand
		{
			return false;
		}
		
		// Post-increment, so the switch below sees the new count: the first card selects case 1.
		cardIds[cardCount++]=cardId;
		
		int suit=cardId/13;
		int val=cardId%13;
		
		// The defaults equal case 1; the switch picks the element group for the position just
		// filled, each id stepping by 6 per position.
		int slotOfs=504,bgOfs=508,signOfs=645,visibleOfs=507,slot1=505,slot2=506;
		switch(cardCount)
		{
			case 1:
				slotOfs=504;
				bgOfs=508;
				signOfs=645;
				visibleOfs=507;
				slot1=505;
				slot2=506;
			break;
			case 2:
				slotOfs=510;
				bgOfs=514;
				signOfs=646;
				visibleOfs=513;
				slot1=511;
				slot2=512;
			break;
			case 3:
				slotOfs=516;
				bgOfs=520;
				signOfs=647;
				visibleOfs=519;
				slot1=517;
				slot2=518;
			break;
			case 4:
				slotOfs=522;
				bgOfs=526;
				signOfs=648;
				visibleOfs=525;
				slot1=523;
				slot2=524;
			break;
			case 5:
				slotOfs=528;
				bgOfs=532;
				signOfs=649;
				visibleOfs=531;
				slot1=529;
				slot2=530;
			break;
		}
	
		//Card value label
		canvas.setText(signOfs,CardDeck.valueLabel(val,this.canvas));
		
		//Card sign color: black/red
		if(suit==0||suit==1)
		{
			canvas.setColor(0,0,0,canvas.getElementIndex(bgOfs));
		}
		else
		{
			canvas.setColor(255,0,0,canvas.getElementIndex(bgOfs));
		}

		// Card sign shape: spade/diamond/club/heart
		switch(suit)
		{
		case 0:
			canvas.setImage((short)visibleOfs,"spade");
			break;
		case 1:
			canvas.setImage((short)visibleOfs,"club");
			break;
		case 2:
			canvas.setImage((short)visibleOfs,"heart");
			break;
		case 3:
			canvas.setImage((short)visibleOfs,"diamond");
			break;
		}
		
		// When cheat is set, two animations play for the group; otherwise the group's first
		// element is simply shown.
		if(cheat)
		{
			canvas.playAnimation((short)slot1);
			canvas.playAnimation((short)slot2);
		}
		else
		{
			canvas.showElement((short)slotOfs);
	
		}
		
		return true;
	}
	
	/**
	 * Indexes 5 and above return -1, the same value reset() stores for an empty position.
	 */
	public final byte getCard(int index)
	{
		if(index>=5)//Max cards
		{
			return (byte)-1;
		}
		
		return cardIds[index];
	}
}
