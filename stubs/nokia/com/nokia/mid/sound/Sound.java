/*
 * Stand-in for the Nokia UI API's Sound, the phone's tone player, which no registry serves. It is
 * a device and is not rebuilt: it takes the tone and the gain and makes no sound.
 */
package com.nokia.mid.sound;

public class Sound {
    public static final int FORMAT_TONE = 1;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        if (type != FORMAT_TONE || data == null) {
            throw new IllegalArgumentException();
        }
    }

    public void setGain(int gain) {
    }

    public void play(int loop) {
    }

    public void stop() {
    }
}
