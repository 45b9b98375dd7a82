/*
 * Groups the parameters of one scoring request into app, audio and request sections, all set in
 * constructors and never exposed through accessors. Offline mode switches the provider type to
 * "native", turns off the audio URL and never sets the age group. The question type then chooses
 * phoneme output, the age group, or a qType code.
 */
package com.lanvifen.engine.skegn;

import com.lanvifen.engine.RecordEngineImp;
import com.lanvifen.engine.chivox.ChivoxRecorder;

public class SkegnSimpleReqData {
	private App app;
	private Audio audio;
	private Request request;
	private int soundIntensityEnable = 0;
	private String coreProvideType = "cloud";
	
	public SkegnSimpleReqData(String refText, float slack, String coreType, String userId, int questionType, boolean offline ) {
		app = new App(userId);
		audio = new Audio();
		request = new Request(refText, slack, coreType, questionType, offline);
		if(offline) coreProvideType = "native";
	}
	private class App {
		private String userId;
		
		public App(String uid) {
			// A null user id becomes "-1".
			userId= uid==null ? "-1" : uid;
		}
	}
	
	private class Audio {
		private String audioType = "wav";
		private int channel = ChivoxRecorder.CHANNELS;
		/**
		 * Two bytes per sample, i.e. 16-bit audio.
		 */
		private int sampleBytes = 2;
		private int sampleRate = ChivoxRecorder.FREQUENCY;
	}
	
	private class Request {
		private String coreType;
		private String refText;
		private int phoneme_output;
		private int attachAudioUrl;
		private float slack;
        private int qType;
		private String agegroup;
		
		public Request(String refText, float slack, String coreType, int questionType, boolean offline) {
			this.coreType = coreType;
			this.refText = refText;
			this.phoneme_output = 0;
			this.attachAudioUrl = 1;
			this.slack = slack;
			this.agegroup = null;
			if(offline) this.attachAudioUrl = 0;
			// Types not listed keep phoneme_output 0, qType 0 and a null agegroup.
			switch (questionType) {
				case RecordEngineImp.CHIVOX_WORD:
					this.phoneme_output = 1;
					break;
				case RecordEngineImp.CHIVOX_SENTENCE_CHILD:
					if(!offline) this.agegroup = "1";
					break;
				case RecordEngineImp.CHIVOX_WORD_CHILD:
					this.phoneme_output = 1;
					if(!offline) this.agegroup = "1";
					break;
				case RecordEngineImp.CHIVOX_ORAL_ANSWER:
					this.qType = 6;
					break;
				case RecordEngineImp.CHIVOX_ORAL_ANSWER_LONG:
					this.qType = 7;
					break;
				case RecordEngineImp.CHIVOX_ORAL_ANSWER_PIC:
					this.qType = 5;
					break;
			}
		}
	}
}
