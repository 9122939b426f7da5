/*
 * Tracks the up-to-five shared table cards and draws each one into its own fixed display slot
 * through the engine. A card code splits into suit (code / 13) and rank (code % 13). addCard fills
 * the slots strictly in order and picks the slot's engine object ids from the running count. reset
 * empties the slots and hides their objects, and must run before a new set of cards is added.
 */
package com.meldador.achievements;

import com.meldador.engine.GameEngine;

public final class CommunityCards extends BaseWidget
{
    /**
     * Card codes in the order they were added; -1 marks an empty slot.
     */
    public byte cards[];

    public short cardImages[];

    /**
     * Number of cards added since the last reset, from 0 to 5; it is also the index of the next
     * free slot in cards.
     */
    public int cardCount;

    public CommunityCards(GameEngine gameEngine)
    {
        super(gameEngine);
        // Both arrays must exist before reset runs below, because reset writes cards and reads
        // cardImages.
        cards = new byte[5];
        cardImages = new short[5];
        engine = gameEngine;
        cardImages[0] = 522;
        cardImages[1] = 528;
        cardImages[2] = 534;
        cardImages[3] = 540;
        cardImages[4] = 546;
        reset();
    }

    public final void reset()
    {
        for(char index = 0; index < 5; index++)
        {
            cards[index] = -1;
        }
        for(char index = 0; index < 5; index++)
        {
            engine.hideObject(cardImages[index]);
        }
        // These are the five frame objects that addCard shows on its non-animated path, so a reset
        // hides every frame it may have shown.
        engine.hideObject((short)517);
        engine.hideObject((short)523);
        engine.hideObject((short)529);
        engine.hideObject((short)535);
        engine.hideObject((short)541);
        cardCount = 0;
        // The label becomes engine string 14 followed by "0".
        engine.setEventString(631, (new StringBuffer()).append(engine.strings[14]).append(new String("0")).toString());
        engine.showObject((short)147);
    }

    /**
     * Returns false and changes nothing once five cards are held. Otherwise it stores the card,
     * writes the slot's rank text, sets its text colour and suit image, and then either plays the
     * slot's two events or shows its frame.
     */
    public final boolean addCard(byte card, boolean animate)
    {
        if(cardCount >= 5)
            return false;
        // The post-increment stores the card at the old count, and the switch below sees the new,
        // 1-based slot number. For example, the third card goes to cards[2], cardCount becomes 3,
        // and case 3 picks frame 529.
        cards[cardCount++] = card;
        byte suitSource = card;
        int suit = card / 13;
        byte rankSource = card;
        // Example: code 41 gives suit 41 / 13 = 3 (diamond, red text) and rank 41 % 13 = 2.
        int rank = card % 13;
        // Object ids of the slot the card goes into
        int frameId = 517;
        int colorTargetId = 521;
        int rankTextId = 645;
        int suitImageId = 520;
        int firstEventId = 518;
        int secondEventId = 519;
        // The count here is always 1 to 5, so default only shares case 1's values.
        switch(cardCount)
        {
            case 1:
            default:
                frameId = 517;
                colorTargetId = 521;
                rankTextId = 645;
                suitImageId = 520;
                firstEventId = 518;
                secondEventId = 519;
                break;

            case 2:
                frameId = 523;
                colorTargetId = 527;
                rankTextId = 646;
                suitImageId = 526;
                firstEventId = 524;
                secondEventId = 525;
                break;

            case 3:
                frameId = 529;
                colorTargetId = 533;
                rankTextId = 647;
                suitImageId = 532;
                firstEventId = 530;
                secondEventId = 531;
                break;

            case 4:
                frameId = 535;
                colorTargetId = 539;
                rankTextId = 648;
                suitImageId = 538;
                firstEventId = 536;
                secondEventId = 537;
                break;

            case 5:
                frameId = 541;
                colorTargetId = 545;
                rankTextId = 649;
                suitImageId = 544;
                firstEventId = 542;
                secondEventId = 543;
                break;
        }
        engine.setEventString(rankTextId, CardUtils.rankName(rank, engine));
        // Suits 0 and 1 (spade, club) get black text and suits 2 and 3 get red. The colour is
        // applied to the slot's colour target object.
        if(suit == 0 || suit == 1)
            engine.setTextColor(0, 0, 0, engine.getObjectByIndex(colorTargetId));
        else
            engine.setTextColor(255, 0, 0, engine.getObjectByIndex(colorTargetId));
        // A suit outside 0 to 3 leaves the slot's suit image unchanged.
        switch(suit)
        {
            case 0:
                engine.setImageByName((short)suitImageId, "spade");
                break;

            case 1:
                engine.setImageByName((short)suitImageId, "club");
                break;

            case 2:
                engine.setImageByName((short)suitImageId, "heart");
                break;

            case 3:
                engine.setImageByName((short)suitImageId, "diamond");
                break;
        }
        if(animate)
        {
            engine.handleEvent((short)firstEventId);
            engine.handleEvent((short)secondEventId);
        } else
        {
            engine.showObject((short)frameId);
        }
        return true;
    }

    /**
     * Index 5 and above returns -1, the same value reset puts in empty slots.
     */
    public final byte cardAt(int i)
    {
        if(i >= 5)
            return -1;
        else
            return cards[i];
    }
}
