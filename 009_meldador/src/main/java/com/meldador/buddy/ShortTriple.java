package com.meldador.buddy;

public final class ShortTriple {
	public short first;
	public short second;
	public short third;
}
