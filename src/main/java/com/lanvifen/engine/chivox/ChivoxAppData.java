/*
 * Holds the user id placed in the app section of each evaluation request.
 */
package com.lanvifen.engine.chivox;

public class ChivoxAppData {
    public String userId;

    public ChivoxAppData(String userId) {
        this.userId = userId;
    }
}
