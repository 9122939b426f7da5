package com.meldador.linking;

import com.meldador.engine.GameEngine;
import com.meldador.engine.script.EngineBase;

public final class LinkRelocator extends LinkBase {
    public final char advanceLink(char start, GameEngine engine) {
        short[] links = engine.links;
        links[start + 1] = EngineBase.encodeLink((char)(start + 3));
        char nextIndex = (char)(EngineBase.decodeLink(links[start + 2]) + 1);
        // Walk the chunks until one of type 9 or the end of the chain
        for (char cursor = (char)(start + 3); cursor != '\u0000' && links[cursor] != 9; cursor = engine.nextEventChunk(cursor)) {
        }
        return nextIndex;
    }

    public final char compactLinks(char start, char event, GameEngine engine) {
        short[] links = engine.links;
        char nextIndex = (char)(EngineBase.decodeLink(links[start + 2]) + 1);
        char owner     = start;
        char headSlot  = (char)(start + 1);
        char current   = EngineBase.decodeLink(links[start + 1]);
        char lastNode  = current;
        while (current != '\u0000') {
            if (links[current] == 9) {
                if (!engine.needsRedraw) break;
                links[owner + 1] = EngineBase.encodeLink((char)(owner + 3));
                char freeSlot = engine.freeLink;
                links[freeSlot + 6]++;
                return freeSlot;
            }
            if ((current = engine.dispatchEvent(current, event)) != '\u0000') {
                lastNode = current;
            }
        }
        if (engine.compacting) {
            links[headSlot] = EngineBase.encodeLink(lastNode);
        }
        return nextIndex;
    }
}
