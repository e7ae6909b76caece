// Stand-in for AndroidAudioRecorder's AudioChannel: just the constant this app's callers use.
package cafe.adriel.androidaudiorecorder.model;

public enum AudioChannel {
    STEREO
}
