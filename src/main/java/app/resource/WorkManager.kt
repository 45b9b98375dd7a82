package app.resource

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.popup.ToastViewFactory
import app.speech.SpeechPlayer
import app.recorder.Recorder
import work.model.ObsaRioEntity
import work.model.ReadSentenceEntity
import app.reading.ReadingHost
import app.reading.RecordingState
import app.work.container.ContainerFragment
import app.work.container.WorkContainerFragment
import app.obsario.ui.SpeechPracticePresenter
import app.work.sentence.landscape.ReadSentenceViewModel

/**
 * Work模块管理类
 */
object WorkManager {

    /**
     * A later setter call replaces the stored instance for every caller of this shared object.
     */
    private var audioPlayer: SpeechPlayer? = null
    private var dialogFactory: ToastViewFactory? = null
    private var recorder: Recorder? = null
    /**
     * Loads the data into a ViewModel scoped to act, so it lives as long as that activity.
     * options.recording decides which container fragment is returned.
     */
    fun obsaRio(act: FragmentActivity, data: ObsaRioEntity, options: RecordingState = RecordingState()): ReadingHost {
        ViewModelProvider(act).get(SpeechPracticePresenter::class.java).load(data, options)
        return if (options.recording) {
            WorkContainerFragment(SentenceType.MAKE_SENTENCE, options.recording)
        } else {
            ContainerFragment(SentenceType.MAKE_SENTENCE)
        }
    }

    fun readSentence(act: FragmentActivity, data: ReadSentenceEntity, options: RecordingState = RecordingState()): ReadingHost {
        ViewModelProvider(act).get(ReadSentenceViewModel::class.java).load(data, options)
        return if (options.recording) {
            WorkContainerFragment(SentenceType.READ_SENTENCE, options.recording)
        } else {
            ContainerFragment(SentenceType.READ_SENTENCE)
        }
    }

    /**
     * The player, dialog factory and recorder must each be set through their setters before first
     * use. Otherwise these getters throw.
     */
    internal fun getAudioPlayer(): SpeechPlayer {
        return audioPlayer ?: throw IllegalStateException("未配置WorkAudioPlayer")
    }

    internal fun getDialogFactory(): ToastViewFactory {
        // When unset this throws IllegalArgumentException, unlike the other two getters, which
        // throw IllegalStateException.
        return dialogFactory ?: throw IllegalArgumentException("未配置IDialogFactory")
    }

    internal fun getRecorder(): Recorder {
        return recorder ?: throw IllegalStateException("未配置WorkRecorder")
    }

    fun setAudioPlayer(audioPlayer: SpeechPlayer) {
        this.audioPlayer = audioPlayer
    }

    fun setDialogFactory(factory: ToastViewFactory) {
        this.dialogFactory = factory
    }

    fun setRecorder(recorder: Recorder) {
        this.recorder = recorder
    }
}
