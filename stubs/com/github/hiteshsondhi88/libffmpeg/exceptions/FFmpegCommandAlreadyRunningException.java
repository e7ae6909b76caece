// Stand-in for the ffmpeg wrapper's FFmpegCommandAlreadyRunningException: thrown by execute while a
// command runs; written from this app's callers.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
