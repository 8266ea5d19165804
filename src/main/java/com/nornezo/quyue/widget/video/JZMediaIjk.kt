/*
 * Each prepare builds a fresh HandlerThread and a main-thread handler, then creates and configures
 * the IjkMediaPlayer on that thread. Commands from the Jzvd view (start, pause, seek, volume,
 * speed) are posted to the same thread, so they run in the order given and after the setup queued
 * before them. Player events are forwarded to jzvd through the main-thread handler. The
 * TextureView's texture is kept in SAVED_SURFACE. It both triggers preparing and lets a later view
 * reuse the same texture.
 */
package com.nornezo.quyue.widget.video

import android.graphics.SurfaceTexture
import android.media.AudioManager
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.Surface
import cn.jzvd.JZMediaInterface
import cn.jzvd.Jzvd
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer

/**
 * A Jzvd media engine on ijkplayer: players set up with JZMediaIjk::class.java play through an
 * IjkMediaPlayer. As in Jzvd's own JZMediaSystem, the player is driven on a "JZVD" thread and its
 * events go back to the Jzvd view on the main thread.
 */
class JZMediaIjk(jzvd: Jzvd) : JZMediaInterface(jzvd),
    IMediaPlayer.OnPreparedListener,
    IMediaPlayer.OnVideoSizeChangedListener,
    IMediaPlayer.OnCompletionListener,
    IMediaPlayer.OnErrorListener,
    IMediaPlayer.OnInfoListener,
    IMediaPlayer.OnBufferingUpdateListener,
    IMediaPlayer.OnSeekCompleteListener {

    /**
     * Null until the setup posted by prepare has run, and again after release. The ?. calls below
     * then do nothing.
     */
    private var ijkMediaPlayer: IjkMediaPlayer? = null

    override fun prepare() {
        // Frees any previous player first. On the very first call nothing exists yet, and release
        // returns at once.
        release()
        mMediaHandlerThread = HandlerThread("JZVD")
        mMediaHandlerThread.start()
        mMediaHandler = Handler(mMediaHandlerThread.looper)
        // Carries listener events back to the main thread, where the Jzvd view is updated.
        handler = Handler(Looper.getMainLooper())
        mMediaHandler.post {
            try {
                val player = IjkMediaPlayer()
                ijkMediaPlayer = player
                player.setOnPreparedListener(this)
                player.setOnVideoSizeChangedListener(this)
                player.setOnCompletionListener(this)
                player.setOnErrorListener(this)
                player.setOnInfoListener(this)
                player.setOnBufferingUpdateListener(this)
                player.setOnSeekCompleteListener(this)
                player.setAudioStreamType(AudioManager.STREAM_MUSIC)
                player.setScreenOnWhilePlaying(true)
                // Plays jzvd's current url. Any exception during setup is only printed, so
                // prepareAsync may never run and the view then gets no onPrepared.
                player.setDataSource(jzvd.jzDataSource.currentUrl.toString())
                player.prepareAsync()
                // Attaches the texture the TextureView has already provided, reading SAVED_SURFACE
                // when this block runs on the media thread.
                SAVED_SURFACE?.let { player.setSurface(Surface(it)) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun start() {
        // Posted, so a start issued right after prepare waits in the queue behind the setup that
        // creates the player.
        mMediaHandler?.post { ijkMediaPlayer?.start() }
    }

    override fun pause() {
        mMediaHandler?.post { ijkMediaPlayer?.pause() }
    }

    /**
     * Read directly rather than posted, so it reports false until the setup has run.
     */
    override fun isPlaying(): Boolean {
        return ijkMediaPlayer?.isPlaying ?: false
    }

    override fun seekTo(time: Long) {
        mMediaHandler?.post {
            try {
                // A seek in a state the player rejects throws IllegalStateException, which is
                // printed and ignored.
                ijkMediaPlayer?.seekTo(time)
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
    }

    override fun release() {
        // With no handler, thread or player there is nothing to free, and SAVED_SURFACE is kept.
        val handler = mMediaHandler ?: return
        val thread = mMediaHandlerThread ?: return
        val player = ijkMediaPlayer ?: return
        SAVED_SURFACE = null
        // The posted block holds its own reference to the player, so it frees that player even
        // though the field is cleared right after.
        handler.post {
            player.setSurface(null)
            player.release()
            thread.quit()
        }
        // Commands already queued read this field when they run, so after this line they find null
        // and do nothing.
        ijkMediaPlayer = null
    }

    override fun getCurrentPosition(): Long {
        return ijkMediaPlayer?.currentPosition ?: 0
    }

    override fun getDuration(): Long {
        return ijkMediaPlayer?.duration ?: 0
    }

    override fun setVolume(leftVolume: Float, rightVolume: Float) {
        mMediaHandler?.post { ijkMediaPlayer?.setVolume(leftVolume, rightVolume) }
    }

    override fun setSpeed(speed: Float) {
        mMediaHandler?.post { ijkMediaPlayer?.setSpeed(speed) }
    }

    override fun setSurface(surface: Surface?) {
        // Applied directly on the calling thread, unlike the posted commands.
        ijkMediaPlayer?.setSurface(surface)
    }

    override fun onPrepared(iMediaPlayer: IMediaPlayer?) {
        // Each player callback is re-posted through handler, so jzvd is always told on the main
        // thread.
        handler.post { jzvd.onPrepared() }
    }

    override fun onVideoSizeChanged(
        iMediaPlayer: IMediaPlayer?, width: Int, height: Int, sarNum: Int, sarDen: Int
    ) {
        handler.post { jzvd.onVideoSizeChanged(width, height) }
    }

    override fun onCompletion(iMediaPlayer: IMediaPlayer?) {
        handler.post { jzvd.onCompletion() }
    }

    override fun onError(iMediaPlayer: IMediaPlayer?, what: Int, extra: Int): Boolean {
        handler.post { jzvd.onError(what, extra) }
        return true
    }

    override fun onInfo(iMediaPlayer: IMediaPlayer?, what: Int, extra: Int): Boolean {
        handler.post { jzvd.onInfo(what, extra) }
        return false
    }

    override fun onBufferingUpdate(iMediaPlayer: IMediaPlayer?, percent: Int) {
        handler.post { jzvd.setBufferProgress(percent) }
    }

    override fun onSeekComplete(iMediaPlayer: IMediaPlayer?) {
        handler.post { jzvd.onSeekComplete() }
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // The first texture is saved and starts prepare. Once one is saved, a newly created
        // TextureView gets that same texture instead, and playback goes on without preparing
        // again.
        if (SAVED_SURFACE == null) {
            SAVED_SURFACE = surface
            prepare()
        } else {
            jzvd.textureView.setSurfaceTexture(SAVED_SURFACE)
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // Returning false tells the TextureView not to release the texture when it goes away, so
        // the saved texture can be given to the next view.
        return false
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }
}
