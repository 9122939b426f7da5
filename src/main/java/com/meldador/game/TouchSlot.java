/*
 * Plain holder for three short values: an object id, an event id and a state.
 */
package com.meldador.game;

public final class TouchSlot {
	public short objectId;
	public short eventId;
	public short state;
}
