package com.taldalia.game.bean;

/**
 * One emulator probe: result 0 means the probe could not decide, 1 means emulator, 2 means read
 * with no emulator sign; value is what was read.
 */
public class EmulatorCheckResult {
    public int result;
    public String value;

    public EmulatorCheckResult(int result, String value) {
        this.result = result;
        this.value = value;
    }
}
