// Stand-in for AndroidAudioRecorder's AudioSampleRate: just the constant this app's callers use.
package cafe.adriel.androidaudiorecorder.model;

public enum AudioSampleRate {
    HZ_48000
}
