// Stand-in for the phone's Nokia sound class, which no package registry serves: the speaker is a
// device, so this keeps the tune and whether it plays, and plays nothing.
package com.nokia.mid.sound;

public class Sound {
    private byte[] tune;
    private boolean playing;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        tune = data;
        playing = false;
    }

    public void play(int loop) {
        playing = tune != null;
    }

    public void stop() {
        playing = false;
    }

    public void release() {
        tune = null;
        playing = false;
    }
}
