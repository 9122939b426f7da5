package com.meldador.linking;

import com.meldador.engine.GameEngine;
import com.meldador.engine.core.EngineBase;

public final class LinkRelocator extends LinkBase {
    public final char init(char start, GameEngine engine) {
        short[] links = engine.shortData;
        links[start + 1] = EngineBase.toShort((char)(start + 3));
        char nextIndex = (char)(EngineBase.toChar(links[start + 2]) + 1);
        // Walk the chunks until one of type 9 or the end of the chain
        for (char cursor = (char)(start + 3); cursor != '\u0000' && links[cursor] != 9; cursor = engine.nextEventChunk(cursor)) {
        }
        return nextIndex;
    }

    public final char handle(char start, char event, GameEngine engine) {
        short[] links = engine.shortData;
        char nextIndex = (char)(EngineBase.toChar(links[start + 2]) + 1);
        char owner     = start;
        char headSlot  = (char)(start + 1);
        char current   = EngineBase.toChar(links[start + 1]);
        char lastNode  = current;
        while (current != '\u0000') {
            if (links[current] == 9) {
                if (!engine.needsRedraw) break;
                links[owner + 1] = EngineBase.toShort((char)(owner + 3));
                char freeSlot = engine.freeLink;
                links[freeSlot + 6]++;
                return freeSlot;
            }
            if ((current = engine.dispatchEvent(current, event)) != '\u0000') {
                lastNode = current;
            }
        }
        if (engine.lastOpcode) {
            links[headSlot] = EngineBase.toShort(lastNode);
        }
        return nextIndex;
    }
}
