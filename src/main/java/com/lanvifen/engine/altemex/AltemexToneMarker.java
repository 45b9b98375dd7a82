/*
 * Pairs a span with an integer tone value; Type is preset to a string different from the stress
 * marker's.
 */
package com.lanvifen.engine.altemex;

public class AltemexToneMarker {
    public String Type = "Tone";
    public AltemexPosition Position;
    /**
     * Stored exactly as passed to the constructor, with no range check.
     */
    public int Value;

    public AltemexToneMarker(int start, int length, int value) {
        Position = new AltemexPosition(start, length);
        Value = value;
    }
}
