package com.lanvifen.ekwplugins.sysinfo;

/**
 * The bridge's name for JsonParser: parseData and ApiException.
 */
public class ResponseParser extends JsonParser {
}
