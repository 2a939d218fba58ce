/*
 * Plays asset audio through a single lazily created MediaPlayer shared by the whole app.
 * playBackgroundMusic either builds a new player for a new path or restarts the loaded one;
 * onFinish queues a follow-up track behind a one-shot sound through the completion listener; stop,
 * rewind and end all act on that same player. mediaPlayer and currentPath together record what is
 * loaded, and end resets both so the next play starts fresh. Every player call is wrapped so that
 * a failure is logged instead of thrown.
 */
package chance.program.liumin.bigchance.widget;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

// one MediaPlayer for the music and the sound effects, playing files from assets
public class BackgroundMusic {
    /**
     * Created on the first getInstance call; every later call returns the same object.
     */
    private static BackgroundMusic backgroundMusic;
    private Context context;
    private MediaPlayer mediaPlayer;
    private String currentPath;

    private BackgroundMusic(Context context) {
        this.context = context;
    }

    public static synchronized BackgroundMusic getInstance(Context context) {
        if (backgroundMusic == null) {
            // Keeps the application context so the singleton holds no activity; the Context passed
            // on later calls is ignored.
            backgroundMusic = new BackgroundMusic(context.getApplicationContext());
        }
        return backgroundMusic;
    }

    public void playBackgroundMusic(String path, boolean isLoop) {
        try {
            // A new player is built on first use or when the path differs; asking for the loaded
            // path again restarts the same player from the beginning.
            if (mediaPlayer == null || !path.equals(currentPath)) {
                // The old player is released first so two players never play at once.
                end();
                mediaPlayer = new MediaPlayer();
                AssetFileDescriptor fd = context.getAssets().openFd(path);
                mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
                mediaPlayer.prepare();
                // currentPath is set only after prepare succeeds, so a failed load leaves it null
                // and the next call rebuilds the player.
                currentPath = path;
            } else {
                // a stopped player must be prepared again before it starts
                mediaPlayer.stop();
                mediaPlayer.prepare();
            }
            // Clears any listener left by onFinish, so a queued track does not start when this one
            // ends.
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setLooping(isLoop);
            mediaPlayer.start();
        } catch (Exception e) {
            Log.e("BackgroundMusic", "play " + path, e);
        }
    }

    // plays path once the current one-shot track has finished
    public void onFinish(final String path, final boolean isLoop) {
        // With nothing playing, or a looping track that never completes, the next track starts at
        // once instead of waiting.
        if (mediaPlayer == null || !mediaPlayer.isPlaying() || mediaPlayer.isLooping()) {
            playBackgroundMusic(path, isLoop);
            return;
        }
        // This replaces any earlier listener, so only the latest queued track plays;
        // playBackgroundMusic clears it again when that track starts.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playBackgroundMusic(path, isLoop);
            }
        });
    }

    public void stopBackgroundMusic() {
        try {
            if (mediaPlayer != null) {
                // The listener is removed first so a track queued by onFinish does not play later.
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            Log.e("BackgroundMusic", "stop", e);
        }
    }

    public boolean isBackgroundMusicPlaying() {
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    public void rewindBackgroundMusic() {
        try {
            if (mediaPlayer != null) {
                // Restarts the loaded track from its start, keeping its looping setting and
                // listener.
                mediaPlayer.stop();
                mediaPlayer.prepare();
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
            }
        } catch (Exception e) {
            Log.e("BackgroundMusic", "rewind", e);
        }
    }

    public void end() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        } catch (Exception e) {
            Log.e("BackgroundMusic", "end", e);
        }
        // Cleared even when release failed, so the next play always builds a new player.
        mediaPlayer = null;
        currentPath = null;
    }
}
