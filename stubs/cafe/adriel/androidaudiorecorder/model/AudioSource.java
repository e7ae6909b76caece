// Stand-in for AndroidAudioRecorder's AudioSource: just the constant this app's callers use.
package cafe.adriel.androidaudiorecorder.model;

public enum AudioSource {
    MIC
}
