// Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player, not served here; the real one is
// FFmpeg-based native code). This one plays through the platform android.media.MediaPlayer. Its events come on
// the looper of the thread that made the player (the main looper if that thread has none).
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.Surface;

import java.io.IOException;

public final class IjkMediaPlayer extends AbstractMediaPlayer {
    private final MediaPlayer mediaPlayer = new MediaPlayer();

    public IjkMediaPlayer() {
        mediaPlayer.setOnPreparedListener(mp -> notifyOnPrepared());
        mediaPlayer.setOnCompletionListener(mp -> notifyOnCompletion());
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> notifyOnBufferingUpdate(percent));
        mediaPlayer.setOnSeekCompleteListener(mp -> notifyOnSeekComplete());
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> notifyOnVideoSizeChanged(width, height, 1, 1));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> notifyOnError(what, extra));
        mediaPlayer.setOnInfoListener((mp, what, extra) -> notifyOnInfo(what, extra));
    }

    @Override
    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        mediaPlayer.setDataSource(path);
    }

    @Override
    public void prepareAsync() {
        mediaPlayer.prepareAsync();
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long msec) {
        mediaPlayer.seekTo((int) msec);
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public void release() {
        resetListeners();
        mediaPlayer.release();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setAudioStreamType(int streamtype) {
        mediaPlayer.setAudioStreamType(streamtype);
    }

    /** Playback speed, 1.0 normal; the other playback parameters stay as they are. */
    public void setSpeed(float speed) {
        mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
    }
}
