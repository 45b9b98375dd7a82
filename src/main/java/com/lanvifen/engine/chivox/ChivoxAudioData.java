/*
 * Describes the recorded audio for an evaluation request: its format name, channel count, bytes
 * per sample and sample rate, all filled in by ChivoxDataBase.
 */
package com.lanvifen.engine.chivox;

public class ChivoxAudioData {
    public String audioType;
    public int channel;
    public int sampleBytes;
    public int sampleRate;
    public ChivoxAudioData(String audioType, int channel, int sampleBytes, int sampleRate) {
        this.audioType = audioType;
        this.channel = channel;
        this.sampleBytes = sampleBytes;
        this.sampleRate = sampleRate;
    }
}
