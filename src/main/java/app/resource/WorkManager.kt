/*
 * Keeps three shared services, a speech player, a toast view factory and a recorder, and builds
 * the host fragment for each sentence task. The services must be set before any getter or property
 * read, because reading an unset one throws. obsaRio and readSentence first load the task data
 * into a ViewModel scoped to the activity, so it outlives configuration changes. They then return
 * a host fragment for the caller to show.
 */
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

    private var audioPlayerRef: SpeechPlayer? = null
    private var dialogFactoryRef: ToastViewFactory? = null
    private var recorderRef: Recorder? = null
    /**
     * Each property reads through the throwing getter below. The setter is renamed because its
     * default JVM name, setAudioPlayer and so on, would clash with the explicit setter function of
     * that name.
     */
    var audioPlayer: SpeechPlayer get() = getAudioPlayer(); @JvmName("audioPlayer") set(value) = setAudioPlayer(value)
    var dialogFactory: ToastViewFactory get() = getDialogFactory(); @JvmName("dialogFactory") set(value) = setDialogFactory(value)
    var recorder: Recorder get() = getRecorder(); @JvmName("recorder") set(value) = setRecorder(value)
    /**
     * For example, options.recording true gives WorkContainerFragment with MAKE_SENTENCE and true;
     * false gives ContainerFragment.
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
     * Throws if setAudioPlayer was never called; there is no default player.
     */
    internal fun getAudioPlayer(): SpeechPlayer {
        return audioPlayerRef ?: throw IllegalStateException("未配置WorkAudioPlayer")
    }

    internal fun getDialogFactory(): ToastViewFactory {
        return dialogFactoryRef ?: throw IllegalArgumentException("未配置IDialogFactory")
    }

    internal fun getRecorder(): Recorder {
        return recorderRef ?: throw IllegalStateException("未配置WorkRecorder")
    }

    fun setAudioPlayer(audioPlayer: SpeechPlayer) {
        this.audioPlayerRef = audioPlayer
    }

    fun setDialogFactory(factory: ToastViewFactory) {
        this.dialogFactoryRef = factory
    }

    fun setRecorder(recorder: Recorder) {
        this.recorderRef = recorder
    }
}
