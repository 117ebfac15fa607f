// Stand-in for the mobile-ffmpeg wrapper, which no registry here serves. It hands each command to
// the ffmpeg program installed on this machine.
package com.arthenica.mobileffmpeg;

public interface LogCallback {

    void apply(LogMessage message);
}
