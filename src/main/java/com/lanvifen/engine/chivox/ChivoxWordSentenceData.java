/*
 * Builds the request for a word or sentence assessment. The user id goes to the base class, and a
 * nested request holds the caller's core type and reference text beside fixed values.
 */
package com.lanvifen.engine.chivox;

public class ChivoxWordSentenceData extends ChivoxDataBase {

    public ChivoxWordSentenceData(String userId, String coreType, String refText, boolean isContinuousSpeechSwitch) {
        super(userId);
        request = new SimpleReq(coreType, refText, isContinuousSpeechSwitch);
    }

    public SimpleReq request;

    private class SimpleReq {
        public String coreType;
        public int rubust;
        public String refText;
        public int attachAudioUrl;
        public int rank;
        public int use_contispeech;

        public SimpleReq(String coreType, String refText, boolean isContinuousSpeechSwitch) {
            this.coreType = coreType;
            this.rubust = 0;
            this.refText = refText;
            this.attachAudioUrl = 1;
            this.rank = 100;
            this.use_contispeech = 1;
            // A true switch sets use_contispeech to 0, and false keeps it at 1.
            if(isContinuousSpeechSwitch){
                this.use_contispeech = 0;
            }
        }
    }

}
