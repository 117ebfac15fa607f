// Stand-in for the mobile-ffmpeg wrapper, which no registry here serves. It hands each command to
// the ffmpeg program installed on this machine.
package com.arthenica.mobileffmpeg;

public class LogMessage {

    private final String text;

    public LogMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
