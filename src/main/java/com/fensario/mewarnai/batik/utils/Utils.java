/*
 * Holds the audio commands and BackgroundMusic, which owns one looping MediaPlayer loaded from an
 * asset. The constructor prepares the player synchronously and throws if the asset cannot be
 * opened. audioPlayBack then maps each command to a player call.
 */
package com.fensario.mewarnai.batik.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

public class Utils {

    public enum AUDIO {
        PLAY, PAUSE, STOP
    }

    /**
     * Plays an asset file in a loop.
     */
    public static class BackgroundMusic {
        public final MediaPlayer mediaPlayer = new MediaPlayer();

        public BackgroundMusic(Context context, String file) {
            try (AssetFileDescriptor afd = context.getAssets().openFd(file)) {
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                        afd.getLength());
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Starts playing from position, in milliseconds.
         */
        public void playBackgroundMusic(int position) {
            mediaPlayer.seekTo(position);
            mediaPlayer.start();
        }

        public void audioPlayBack(AUDIO audio) {
            switch (audio) {
                case PLAY:
                    // PLAY and PAUSE check the state first so they can be repeated safely. STOP
                    // does not check, and a stopped MediaPlayer has to be prepared again before it
                    // can start.
                    if (!mediaPlayer.isPlaying())
                        mediaPlayer.start();
                    break;
                case PAUSE:
                    if (mediaPlayer.isPlaying())
                        mediaPlayer.pause();
                    break;
                case STOP:
                    mediaPlayer.stop();
                    break;
            }
        }
    }
}
