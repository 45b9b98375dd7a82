/*
 * Marks a sentence-stress span; Type is preset and the position is built from the start and
 * length.
 */
package com.lanvifen.engine.altemex;

public class AltemexStressMarker {
    public String Type = "SentenceStress";
    public AltemexPosition Position;

    public AltemexStressMarker(int start, int length) {
        Position = new AltemexPosition(start, length);
    }
}
