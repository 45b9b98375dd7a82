package com.lanvifen.wisdomclassstu.homework.parse;

/** The audio-cache name helpers are FileUtils2's (getShortFileName, isCachedFileExists). */
public class HwVoiceCache extends FileUtils2 {
}
