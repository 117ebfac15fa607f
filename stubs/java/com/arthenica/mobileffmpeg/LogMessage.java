// Stand-in for the mobile-ffmpeg wrapper, which no registry here serves. It hands each command to
// the ffmpeg program installed on this machine.
package com.arthenica.mobileffmpeg;

public class LogMessage {

    private final long executionId;
    private final String text;

    public LogMessage(long executionId, String text) {
        this.executionId = executionId;
        this.text = text;
    }

    public long getExecutionId() {
        return executionId;
    }

    public String getText() {
        return text;
    }
}
