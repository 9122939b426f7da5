/*
 * Drives one seat at the poker table: its bet plate, bet total, avatar icon, two card slots and
 * action text, all drawn through shared GameCanvas element ids. The constructor picks a fixed set
 * of element ids from variant 0 to 5, and every later call draws into that set. start() opens a
 * round and addCard() deals into the two slots, but only while waiting is true. fold() sets state
 * 1, which refreshCards() and getBetPlateName() read to hide the cards and show the fold plate.
 * submitBet() turns the current state into a bet plate image, text and animations.
 */
package com.meldador.poker.table;

import com.meldador.engine.GameCanvas;
import com.meldador.game.state.TableController;

public final class PlayerSeat extends TableComponent {

	//Support/Utility objects
	public TableState table;
	public BetTracker bettor;
	
	public String betPlateLabel;
	/**
	 * Card ids dealt to this seat; -1 marks an empty slot, and only the first maxCards entries are
	 * used.
	 */
	public byte []holeCards;
	public byte []dealtCards;
	public byte dealer;
	/**
	 * Action state read by getBetPlateName: 1 is set by fold(); 3 and 4 give the check plate and 6
	 * to 8 the raise plate.
	 */
	public int state;
	/**
	 * Running bet total shown in potLabelId; start() seeds it and addBet() adds to it.
	 */
	public int betAmount;
	public int rawBet;
	public int pot;
	public int stack;
	public SidePot sidePot;
	public byte mode;
	
	public int seatPosition;
	public byte variant;
	public int lastBet;
	public boolean done;
	public boolean inRound;
	/**
	 * Gate for addCard; refreshCards shows card backs only while it is true and the seat has not
	 * folded.
	 */
	public boolean waiting;
	public byte lastAction;
	public byte cardsDealt;
	/**
	 * Limit for cardsDealt; set to 2 here, and start() clears only this many dealtCards entries.
	 */
	public byte maxCards;
	public byte startOffset;
	public boolean active;
	public boolean hidden;
	public boolean ready;
	public byte altOffset;
	
	//Screen element ids
	public short frameId;
	public short timerId;
	private short avatarId;
	public short potLabelId;
	public short dealerId;
	public short betBoxId;
	private short chipBoxId;
	public short cardBackId;
	public short cardBack2Id;
	private short card1FaceId;
	private short card1LabelId;
	public short card2BackId;
	public short card2Back2Id;
	private short chipBox2Id;
	private short card2FaceId;
	private short card2LabelId;
	private short actionSoundId;
	private short clearId;
	private short clearId2;
	public short foldId;
	public short textId;
	public short soundId;
	public short winnerId;
	public short loserId;

	
	/**
	 * Fills in the element ids for the seat chosen by variant; a variant outside 0 to 5 leaves
	 * every id at 0. The ids are set before playTurnSound runs.
	 */
	public PlayerSeat(TableState parent, byte variant) {
		super(parent.canvas);
		this.table=parent;
		this.canvas=this.table.canvas;
		this.holeCards=new byte[5];
		this.dealtCards=new byte[5];
		this.variant=variant;
		this.seatPosition=0;
		this.done=false;
		this.betPlateLabel=this.canvas.texts[32];
		this.lastBet=-1;
		this.active=false;
		this.maxCards=2;
		this.waiting=false;
		this.inRound=false;
		this.hidden=false;
		this.betAmount=0;
		this.rawBet=0;
		this.dealer=0;
		this.state=0;
		
		this.bettor=new BetTracker(this.canvas);
		
		this.startOffset=(byte)CardDeck.randomInt(5);
		this.altOffset=(byte)CardDeck.randomInt(5);
		
		this.sidePot=null;
		
		this.betBoxId=0;
		this.avatarId=0;
		this.potLabelId=0;
		this.cardBackId=0;
		this.cardBack2Id=0;
		this.chipBoxId=0;
		this.card1FaceId=0;
		this.card1LabelId=0;
		this.card2BackId=0;
		this.card2Back2Id=0;
		this.chipBox2Id=0;
		this.card2FaceId=0;
		this.card2LabelId=0;
		this.actionSoundId=0;
		this.clearId=0;
		this.clearId2=0;
		this.foldId=0;
		this.winnerId=0;
		this.textId=0;
		this.loserId=0;
		this.dealerId=0;
		this.soundId=0;
		
		switch(this.variant)
		{
		case 0://player 1
			this.frameId=479;
			this.avatarId=397;
			this.potLabelId=396;
			this.timerId=480;
			this.betBoxId=495;
			this.cardBackId=481;
			this.cardBack2Id=481;
			this.chipBoxId=487;
			this.card1FaceId=643;
			this.card1LabelId=486;
			this.card2BackId=488;
			this.card2Back2Id=488;
			this.chipBox2Id=494;
			this.card2FaceId=644;
			this.card2LabelId=493;
			this.actionSoundId=173;
			this.clearId=178;
			this.clearId2=177;
			this.dealerId=498;
			this.foldId=471;
			this.textId=642;
			this.soundId=475;
			this.winnerId=587;
			this.loserId=590;
		break;
		case 1://player 2
			this.frameId=406;
			this.avatarId=399;
			this.potLabelId=398;
			this.timerId=407;
			this.betBoxId=418;
			this.cardBackId=408;
			this.cardBack2Id=537;
			this.chipBoxId=541;
			this.card1FaceId=650;
			this.card1LabelId=540;
			this.card2BackId=413;
			this.card2Back2Id=542;
			this.chipBox2Id=546;
			this.card2FaceId=651;
			this.card2LabelId=545;
			this.actionSoundId=405;
			this.clearId=402;
			this.clearId2=401;
			this.dealerId=421;
			this.foldId=386;
			this.textId=640;
			this.soundId=390;
			this.winnerId=593;
			this.loserId=596;
		break;
		case 2://player 3
			this.frameId=321;
			this.avatarId=401;
			this.potLabelId=400;
			this.timerId=322;
			this.betBoxId=333;
			this.cardBackId=323;
			this.cardBack2Id=547;
			this.chipBoxId=551;
			this.card1FaceId=652;
			this.card1LabelId=550;
			this.card2BackId=328;
			this.card2Back2Id=552;
			this.chipBox2Id=556;
			this.card2FaceId=653;
			this.card2LabelId=555;
			this.actionSoundId=320;
			this.clearId=317;
			this.clearId2=316;
			this.dealerId=336;
			this.foldId=302;
			this.textId=638;
			this.soundId=306;
			this.winnerId=599;
			this.loserId=602;
		break;
		case 3://player 4
			this.frameId=279;
			this.avatarId=403;
			this.potLabelId=402;
			this.timerId=280;
			this.betBoxId=291;
			this.cardBackId=281;
			this.cardBack2Id=577;
			this.chipBoxId=581;
			this.card1FaceId=658;
			this.card1LabelId=580;
			this.card2BackId=286;
			this.card2Back2Id=582;
			this.chipBox2Id=586;
			this.card2FaceId=659;
			this.card2LabelId=585;
			this.actionSoundId=278;
			this.clearId=275;
			this.clearId2=274;
			this.dealerId=294;
			this.foldId=260;
			this.textId=637;
			this.soundId=264;
			this.winnerId=605;
			this.loserId=608;
		break;
		case 4://player 5
			this.frameId=363;
			this.avatarId=405;
			this.potLabelId=404;
			this.timerId=364;
			this.betBoxId=375;
			this.cardBackId=365;
			this.cardBack2Id=557;
			this.chipBoxId=561;
			this.card1FaceId=654;
			this.card1LabelId=560;
			this.card2BackId=370;
			this.card2Back2Id=562;
			this.chipBox2Id=566;
			this.card2FaceId=655;
			this.card2LabelId=565;
			this.actionSoundId=362;
			this.clearId=359;
			this.clearId2=358;
			this.dealerId=378;
			this.foldId=344;
			this.textId=639;
			this.soundId=348;
			this.winnerId=611;
			this.loserId=614;
		break;
		case 5://player 6
			this.frameId=449;
			this.avatarId=407;
			this.potLabelId=406;
			this.timerId=448;
			this.betBoxId=460;
			this.cardBackId=450;
			this.cardBack2Id=567;
			this.chipBoxId=571;
			this.card1FaceId=656;
			this.card1LabelId=570;
			this.card2BackId=455;
			this.card2Back2Id=572;
			this.chipBox2Id=576;
			this.card2FaceId=657;
			this.card2LabelId=575;
			this.actionSoundId=447;
			this.clearId=444;
			this.clearId2=443;
			this.dealerId=463;
			this.foldId=429;
			this.textId=641;
			this.soundId=433;
			this.winnerId=617;
			this.loserId=620;
		break;
		}

		this.playTurnSound();
	}
	
	/**
	 * Plays one animation chosen by variant; any other variant plays nothing.
	 */
	public final void playTurnSound()
	{
		switch(this.variant)
		{
		case 0://player 1
			this.canvas.playAnimation((short)469);
		break;
		case 1://player 2
			this.canvas.playAnimation((short)382);
		break;
		case 2://player 3
			this.canvas.playAnimation((short)298);
		break;
		case 3://player 4
			this.canvas.playAnimation((short)256);
		break;
		case 4://player 5
			this.canvas.playAnimation((short)340);
		break;
		case 5://player 6
			this.canvas.playAnimation((short)425);
		break;
		}
	}
	
	/**
	 * Resets per-round fields and shows the frame, timer and icon box. A seatPosition of -1 picks
	 * one automatically: seat 0 uses the selected icon, or the default when selectedIcon holds the
	 * 9999 marker, and other seats use CardDeck.randomInt(12).
	 */
	public final void start(String label, byte mode, int bet, int seatPosition) {

		this.betPlateLabel=label;
		this.mode=mode;
		
		// Only mode 2 creates a SidePot; any other mode keeps the previous sidePot reference.
		if(this.mode==2)
		{
			this.sidePot=new SidePot(this);
		}
		
		this.betAmount=bet;
		this.rawBet=0;
		this.cardsDealt=0;
		
		for(byte i=0;i<this.maxCards;i++)
		{
			this.dealtCards[i]=-1;
		}
		
		this.inRound=true;
		this.waiting=false;
		this.state=0;
		//Begin action
		this.canvas.showElement(this.frameId);
		this.canvas.showElement(this.timerId);
		this.canvas.showElement(this.betBoxId);
		
		//Choose a seat position when none was given
		if(seatPosition==-1)
		{
			if(this.variant==0)
			{
				if(this.canvas.game.selectedIcon!=9999)
				{
					this.seatPosition=this.canvas.game.selectedIcon;
				}
				else
				{
					this.seatPosition=this.canvas.game.defaultIcon;
				}
			}
			else
			{
				this.seatPosition=CardDeck.randomInt(12);
			}
		}
		else
		{
			this.seatPosition=seatPosition;
		}
				
		// Passing true hides all four card-back elements, so a new round starts with no visible
		// cards.
		this.refreshCards(true);
		
		this.canvas.setText(textId,new String(""));
		
		this.canvas.playAnimation((short)67);

	}
	
	/**
	 * Does nothing while game state 9 has its table menu open. Card backs are hidden for flash, a
	 * seat that is not waiting, or a folded seat (state 1). Otherwise each back is shown only when
	 * its dealt id is a real card, from 0 to 51. Then the label, bet total and icon are redrawn.
	 */
	public final void refreshCards(boolean flash)
	{
		if(this.canvas.game.state==9&&((TableController)this.canvas.game.screen.controller).menuOpen)
		{
			return;	
		}
		
		if(flash||!this.waiting||this.state==1)
		{
			this.canvas.hideElement(this.cardBackId);
			this.canvas.hideElement(this.card2BackId);
			this.canvas.hideElement(this.cardBack2Id);
			this.canvas.hideElement(this.card2Back2Id);
		}
		else
		{
			if(this.dealtCards[0]>-1&&this.dealtCards[0]<52)
			{
				this.canvas.showElement(this.cardBackId);
			}
			if(this.dealtCards[1]>-1&&this.dealtCards[1]<52)
			{
				this.canvas.showElement(this.card2BackId);
			}
		}
		
		this.canvas.setText(this.avatarId,this.betPlateLabel);
		this.canvas.setText(this.potLabelId,this.canvas.formatAmount(betAmount));
		
		int pos=0;
		// Seat 0 always shows the game's chosen icon and ignores seatPosition.
		if(this.variant==0)
		{
			if(this.canvas.game.selectedIcon!=9999)
			{
				pos=this.canvas.game.selectedIcon;
			}
			else
			{
				pos=this.canvas.game.defaultIcon;
			}
		}
		else
		{
			pos=this.seatPosition;
		}
		
		this.canvas.setImage(this.betBoxId,PlayerSeat.getIconName(pos));
	}
	
	public final void endTurn()
	{
		swapSlotImages();
		this.canvas.playAnimation(this.clearId);
	}
	
	/**
	 * Copies a word inside the canvas elementData block: for seats 1 to 5 from offset +1 to +3 of
	 * actionSoundId, and for seat 0 between fixed elements 187 and 188 in opposite directions. It
	 * does nothing when actionSoundId is 0, as for an unknown variant.
	 */
	private void swapSlotImages()
	{
		if(this.actionSoundId>0&&this.variant!=0)
		{
			this.canvas.elementData[canvas.getElementIndex(this.actionSoundId)+3]=this.canvas.elementData[canvas.getElementIndex(this.actionSoundId)+1];		
		}
		else if(this.actionSoundId>0&&this.variant==0)
		{
			this.canvas.elementData[canvas.getElementIndex(187)+1]=this.canvas.elementData[canvas.getElementIndex(187)+3];
			this.canvas.elementData[canvas.getElementIndex(188)+3]=this.canvas.elementData[canvas.getElementIndex(188)+1];
		}
	}
	
	/**
	 * Adds to the running total and redraws it; no bound or sign check is made.
	 */
	public final void addBet(int bet)
	{
		this.betAmount+=bet;
		
		this.canvas.setText(this.potLabelId,this.canvas.formatAmount(betAmount));	
	}
	
	/**
	 * State 1 makes later refreshCards calls hide the cards and getBetPlateName return the fold
	 * plate. cardsDealt is kept when the game's keepCards flag is set.
	 */
	public final void fold()
	{
		this.state=1;
		this.waiting=false;
		this.lastAction=-1;
		this.dealtCards[0]=-1;
		this.dealtCards[1]=-1;
		
		if(!this.canvas.game.keepCards)
		{
			this.cardsDealt=0;
		}
		
		this.canvas.hideElement(this.cardBackId);
		this.canvas.hideElement(this.card2BackId);
		this.canvas.hideElement(this.cardBack2Id);
		this.canvas.hideElement(this.card2Back2Id);
	}
	
	/**
	 * Ignored once maxCards are dealt or when the seat is not waiting. The id splits like
	 * CardHand's: idx 40 gives value 1 and suit 3, so a red "diamond" image is used.
	 */
	public final void addCard(int idx,boolean cheat)
	{
		if(this.cardsDealt>=this.maxCards||!this.waiting)
		{
			return;
		}

		this.dealtCards[this.cardsDealt++]=(byte)idx;
		
		byte val=(byte)(idx%13);
		byte suit=(byte)(idx/13);
		
		// The first card draws into the card1 elements, and any later card into the card2
		// elements.
		if(this.cardsDealt==1)
		{
			this.canvas.setText(card1FaceId,CardDeck.valueLabel(val,this.canvas));
			
			if(suit==0||suit==1)
			{
				this.canvas.setColor(0,0,0,canvas.getElementIndex(chipBoxId));
			}
			else
			{
				this.canvas.setColor(255,0,0,canvas.getElementIndex(chipBoxId));
			}
			
			//Card sign shape: spade/diamond/club/heart
			switch(suit)
			{
			case 0:
				this.canvas.setImage(this.card1LabelId,"spade");
				break;
			case 1:
				this.canvas.setImage(this.card1LabelId,"club");
				break;
			case 2:
				this.canvas.setImage(this.card1LabelId,"heart");
				break;
			case 3:
				this.canvas.setImage(this.card1LabelId,"diamond");
				break;
			}	
		}
		else if(this.cardsDealt>=2)
		{
			this.canvas.setText(card2FaceId,CardDeck.valueLabel(val,this.canvas));
			
			if(suit==0||suit==1)
			{
				this.canvas.setColor(0,0,0,canvas.getElementIndex(chipBox2Id));
			}
			else
			{
				this.canvas.setColor(255,0,0,canvas.getElementIndex(chipBox2Id));
			}
			
			//Card sign shape: spade/diamond/club/heart
			switch(suit)
			{
			case 0:
				this.canvas.setImage(this.card2LabelId,"spade");
				break;
			case 1:
				this.canvas.setImage(this.card2LabelId,"club");
				break;
			case 2:
				this.canvas.setImage(this.card2LabelId,"heart");
				break;
			case 3:
				this.canvas.setImage(this.card2LabelId,"diamond");
				break;
			}	
		}
		
		// Each seat has two animation ids for its first card and another two for later cards.
		int slot1=0,slot2=0;
		switch(this.variant)
		{
		case 0://player 1
			slot1=this.cardsDealt==1?484:491;
			slot2=this.cardsDealt==1?485:492;
		break;
		case 1://player 2
			slot1=this.cardsDealt==1?411:416;
			slot2=this.cardsDealt==1?412:417;
		break;
		case 2://player 3
			slot1=this.cardsDealt==1?326:331;
			slot2=this.cardsDealt==1?327:332;
		break;
		case 3://player 4
			slot1=this.cardsDealt==1?284:289;
			slot2=this.cardsDealt==1?285:290;
		break;
		case 4://player 5
			slot1=this.cardsDealt==1?368:373;
			slot2=this.cardsDealt==1?369:374;
		break;
		case 5://player 6
			slot1=this.cardsDealt==1?453:458;
			slot2=this.cardsDealt==1?454:459;
		break;
		}
		
		if(!this.waiting)
		{
			return;
		}
		
		// With cheat set, the two animations play; otherwise both card backs are shown, even after
		// only one card.
		if(cheat)
		{
			this.canvas.playAnimation((short)slot1);
			this.canvas.playAnimation((short)slot2);
		}
		else
		{
			this.canvas.showElement(this.cardBackId);
			this.canvas.showElement(this.card2BackId);
	
		}
	}
	
	/**
	 * Does nothing when getBetPlateName returns null, that is for any state except 1, 3, 4 and 6
	 * to 8. Seat 0 skips swapSlotImages here.
	 */
	public final void submitBet(int bet)
	{
		String betPlate=getBetPlateName(bet);
	
		if(betPlate!=null)
		{
			GameCanvas.getInstance().setImage(this.foldId,betPlate);
			
			if(this.variant!=0)
			{
				swapSlotImages();
			}
			
			this.canvas.playAnimation(this.clearId2);
			this.canvas.playAnimation(this.soundId);
		}
	}
	
	/**
	 * Also writes the action text, and for seat 0 plays an animation. For example state 3 with bet
	 * 50 falls through to the shared tail and shows formatAmount(50) under the check plate, while
	 * bet 0 shows texts[10]. The default case returns null and leaves the text unchanged.
	 */
	public final String getBetPlateName(int bet)
	{
		String betPlate=null;
		
		switch(this.state)
		{
			case 1://folded
				betPlate="fold_bet_plate";
				this.canvas.setText(this.textId,this.canvas.texts[12]);
				if(this.variant==0)this.canvas.playAnimation((short)64);
				return betPlate;
			case 3:
			case 4:
				betPlate="check_bet_plate";
				if(this.variant==0)this.canvas.playAnimation((short)61);
				if(bet>0)
				{
					break;
				}
				else
				{
					this.canvas.setText(this.textId,this.canvas.texts[10]);
					return betPlate;
				}			
			case 6:
			case 7:
			case 8:
				betPlate="raise_bet_plate";
				if(this.variant==0)this.canvas.playAnimation((short)68);
				break;
			default:
				return betPlate;
		}
		
		this.canvas.setText(this.textId,this.canvas.formatAmount(bet));
		
		return betPlate;
	}
	
	/**
	 * Maps 0 to 12 to icon image names; any other value, including -1, gets the same icon as 0.
	 */
	public final static String getIconName(int pos)
	{
		String iconName=null;

		switch(pos)
		{
		case 0:
			iconName="diamond_icon";
		break;
		case 1:
			iconName="club_icon";
		break;
		case 2:
			iconName="heart_icon";
		break;
		case 3:
			iconName="spade_icon";
		break;
		case 4:
			iconName="biohazard_icon";
		break;
		case 5:
			iconName="nuclear_icon";
		break;
		case 6:
			iconName="seven_icon";
		break;
		case 7:
			iconName="pig_icon";
		break;
		case 8:
			iconName="lightning_icon";
		break;
		case 9:
			iconName="eightball_icon";
		break;	
		case 10:
			iconName="chip_icon";
		break;
		case 11:	
			iconName="clover_icon";
		break;
		case 12:
			iconName="phil_player_icon";
		break;
		default:
			iconName="diamond_icon";
		break;
		}
		
		return iconName;
	}
}
