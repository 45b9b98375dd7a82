package com.lanvifen.ekwplugins.data;

/**
 * Sent to the page as errorLog when an event it sent could not be handled: the event type, its JSON and why.
 */
public class IllegalEventEntity {
    public String type;
    public String wholeJson;
    public String errDescr;

    public IllegalEventEntity(String type, String wholeJson, String errDescr) {
        this.type = type;
        this.wholeJson = wholeJson;
        this.errDescr = errDescr;
    }
}
