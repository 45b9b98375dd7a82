package com.lanvifen.ekwplugins.jsbridge;

import java.util.Map;

/**
 * Takes the LAN server address and the params to add, so that page resources are fetched from the LAN server.
 */
public interface LanProcessor {
    void setLanInfo(String lanIp, Map<String, String> resParams);
}
