/*
 * load creates an external GL texture, wraps it in a SurfaceTexture and a Surface, and hands that
 * Surface to a MediaPlayer that prepares in the background. Two callbacks feed the GL side through
 * flags: onPrepared records the video size and sets prepared, and onFrameAvailable sets
 * frameAvailable. play, pause and resume reach the player only once it is prepared, and a play
 * request made earlier is remembered. update consumes frameAvailable, builds the frame buffer,
 * shader and quad on first need, and draws the external texture into the frame buffer. release
 * frees the player at once and posts the deletion of the GL objects.
 */
package com.taltavik.riextensions.utilities.video;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.taltavik.riextensions.ExtensionManager;

import java.io.FileNotFoundException;

/**
 * Plays a video file into a libGDX texture: Android's MediaPlayer decodes onto a SurfaceTexture
 * (an external OES texture), and update() copies each new frame into a frame buffer whose texture
 * getTexture() hands out (videoWidth x videoHeight, upside down like every frame buffer texture,
 * so callers draw it flipped). Create, update and release it on the GL thread.
 */
public class VideoPlayer implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * Target under which externalTexture is bound, both in load and in update.
     */
    public static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;

    /**
     * Positions pass through unchanged as clip coordinates. Texture coordinates go through
     * u_texMatrix, which holds the SurfaceTexture's per-frame transform, so the decoder's crop and
     * orientation are applied here.
     */
    public static final String VERTEX_SHADER = "attribute vec4 a_position;\n"
            + "attribute vec2 a_texCoord0;\n"
            + "uniform mat4 u_texMatrix;\n"
            + "varying vec2 v_texCoords;\n"
            + "void main() {\n"
            + "    v_texCoords = (u_texMatrix * vec4(a_texCoord0, 0.0, 1.0)).xy;\n"
            + "    gl_Position = a_position;\n"
            + "}\n";
    /**
     * The extension directive has to precede the other statements, and the sampler has to be
     * samplerExternalOES to read the texture that the SurfaceTexture fills.
     */
    public static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES u_texture;\n"
            + "varying vec2 v_texCoords;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(u_texture, v_texCoords);\n"
            + "}\n";

    public MediaPlayer player;
    public SurfaceTexture surfaceTexture;
    public Surface surface;
    public int externalTexture;
    public FrameBuffer frameBuffer;
    public ShaderProgram shader;
    public Mesh quad;
    /**
     * Raw 4x4 matrix from getTransformMatrix, refilled on each update and copied into texMatrix
     * for the uniform.
     */
    public final float[] transform = new float[16];
    public final Matrix4 texMatrix = new Matrix4();

    /**
     * frameAvailable and prepared are written by listener callbacks that can run off the GL
     * thread. volatile lets update, play and isPlaying see the new value.
     */
    public volatile boolean frameAvailable;
    public volatile boolean prepared;
    /**
     * Becomes true once update has copied at least one frame; release clears it.
     */
    public boolean hasFrame;
    /**
     * looping and volume are cached so that load can apply them to a player created later.
     */
    public boolean looping;
    /**
     * Stays set after play, so a play call made while preparation is still running is carried out
     * in onPrepared.
     */
    public boolean playRequested;
    /**
     * Records that pause stopped a running video, so resume restarts only what pause itself
     * stopped.
     */
    public boolean pausedWhilePlaying;
    public float volume = 1f;
    /**
     * videoWidth and videoHeight stay 0 until onPrepared runs, which keeps update from drawing.
     * releasePlayer does not reset them.
     */
    public int videoWidth;
    public int videoHeight;

    /** Opens the file (an asset for internal handles, a file otherwise) and starts preparing it. */
    public void load(FileHandle file) throws FileNotFoundException {
        // The existence check comes first, so a missing file leaves any current player untouched.
        if (!file.exists()) throw new FileNotFoundException(file.path());
        if (player != null) releasePlayer();

        // Needs the current GL context, so load must run on the GL thread.
        externalTexture = Gdx.gl.glGenTexture();
        Gdx.gl.glBindTexture(GL_TEXTURE_EXTERNAL_OES, externalTexture);
        Gdx.gl.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL20.GL_TEXTURE_MIN_FILTER, GL20.GL_LINEAR);
        Gdx.gl.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL20.GL_TEXTURE_MAG_FILTER, GL20.GL_LINEAR);
        Gdx.gl.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL20.GL_TEXTURE_WRAP_S, GL20.GL_CLAMP_TO_EDGE);
        Gdx.gl.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL20.GL_TEXTURE_WRAP_T, GL20.GL_CLAMP_TO_EDGE);
        Gdx.gl.glBindTexture(GL_TEXTURE_EXTERNAL_OES, 0);

        surfaceTexture = new SurfaceTexture(externalTexture);
        // Each decoded frame calls onFrameAvailable, which only raises a flag.
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);

        player = new MediaPlayer();
        try {
            // Internal handles are packaged assets and are opened through an AssetFileDescriptor.
            // Its start offset and length select the asset's bytes within the package file.
            if (file.type() == Files.FileType.Internal) {
                AssetFileDescriptor descriptor = ((Context) ExtensionManager.activity).getAssets().openFd(file.path());
                player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();
            } else {
                player.setDataSource(file.file().getAbsolutePath());
            }
        } catch (Exception e) {
            // A source that cannot be set frees the player and surfaces before rethrowing, so
            // player is null afterwards and play only records the request.
            releasePlayer();
            throw new FileNotFoundException(file.path() + ": " + e);
        }
        // The surface, looping and volume are set before prepareAsync, which returns at once; the
        // video size is known only once onPrepared runs.
        player.setSurface(surface);
        player.setLooping(looping);
        player.setVolume(volume, volume);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                prepared = true;
                // Starts the video here only if play was called while preparation was running.
                if (playRequested) mp.start();
            }
        });
        player.prepareAsync();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        // Only raises the flag; updateTexImage runs later in update on the GL thread.
        frameAvailable = true;
    }

    public void play() {
        playRequested = true;
        // Calling play on a video that is already playing does nothing.
        if (player != null && prepared && !player.isPlaying()) player.start();
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            pausedWhilePlaying = true;
        }
    }

    public void resume() {
        // The flag is cleared whether or not the player restarts, so pause, resume, resume starts
        // the video only once.
        if (player != null && prepared && pausedWhilePlaying) player.start();
        pausedWhilePlaying = false;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) player.setLooping(looping);
    }

    /** volume in percent: 0 mutes, 100 is full. */
    public void setVolume(int volume) {
        // Clamps to 0..100 before scaling: 150 gives 1.0, 40 gives 0.4 and -5 gives 0.0. The value
        // is kept so a later load can apply it.
        this.volume = Math.max(0, Math.min(100, volume)) / 100f;
        if (player != null) player.setVolume(this.volume, this.volume);
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /** The last frame, or null until the first one is decoded. */
    public Texture getTexture() {
        // Always returns the current frame buffer's texture. That texture is disposed when the
        // video size changes or on release, so callers should fetch it again rather than keep it.
        return hasFrame ? frameBuffer.getColorBufferTexture() : null;
    }

    /** Copies a newly decoded frame into the frame buffer; call once a frame on the GL thread. */
    public void update() {
        // frameAvailable is left set on this early return, so a frame that arrives before the size
        // is known is copied by a later call.
        if (surfaceTexture == null || !frameAvailable || videoWidth <= 0 || videoHeight <= 0) return;
        // Cleared before updateTexImage, so a frame that arrives during the copy sets the flag
        // again and is picked up on the next call.
        frameAvailable = false;
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(transform);

        // Rebuilt whenever the video size differs, for example after loading a file with other
        // dimensions; the previous texture is disposed along with it.
        if (frameBuffer == null || frameBuffer.getWidth() != videoWidth || frameBuffer.getHeight() != videoHeight) {
            if (frameBuffer != null) frameBuffer.dispose();
            frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, videoWidth, videoHeight, false);
        }
        if (shader == null) {
            shader = new ShaderProgram(VERTEX_SHADER, FRAGMENT_SHADER);
            // On a compile failure the log is reported and this frame is dropped, because
            // frameAvailable is already cleared; the next frame tries compiling again.
            if (!shader.isCompiled()) {
                Gdx.app.error("VideoPlayer", shader.getLog());
                shader.dispose();
                shader = null;
                return;
            }
            // Four vertices of x, y, u, v: the corners (-1,-1) to (1,1) cover the whole frame
            // buffer with texture coordinates 0 to 1, and they are drawn as the triangles 0-1-2
            // and 2-3-0.
            quad = new Mesh(true, 4, 6,
                    new VertexAttribute(VertexAttributes.Usage.Position, 2, ShaderProgram.POSITION_ATTRIBUTE),
                    new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, ShaderProgram.TEXCOORD_ATTRIBUTE + "0"));
            quad.setVertices(new float[]{-1, -1, 0, 0, 1, -1, 1, 0, 1, 1, 1, 1, -1, 1, 0, 1});
            quad.setIndices(new short[]{0, 1, 2, 2, 3, 0});
        }

        texMatrix.set(transform);
        frameBuffer.begin();
        // With blending off, the frame's pixels, alpha included, replace the frame buffer's
        // contents. Blending is switched on again after end(), whatever its state was before.
        Gdx.gl.glDisable(GL20.GL_BLEND);
        shader.bind();
        shader.setUniformMatrix("u_texMatrix", texMatrix);
        // Unit 0 holds the external texture, which matches the sampler value 0 given to u_texture
        // below.
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
        Gdx.gl.glBindTexture(GL_TEXTURE_EXTERNAL_OES, externalTexture);
        shader.setUniformi("u_texture", 0);
        quad.render(shader, GL20.GL_TRIANGLES);
        Gdx.gl.glBindTexture(GL_TEXTURE_EXTERNAL_OES, 0);
        frameBuffer.end();
        Gdx.gl.glEnable(GL20.GL_BLEND);
        hasFrame = true;
    }

    public void releasePlayer() {
        if (player != null) {
            try {
                // stop throws IllegalStateException when the player is in a state it cannot stop
                // from, such as before preparation; release runs either way.
                player.stop();
            } catch (IllegalStateException ignored) {
                // not prepared yet
            }
            player.release();
            player = null;
        }
        // Frees only the player, its Surface and its SurfaceTexture. The frame buffer, shader,
        // quad and texture handle stay for release to delete.
        if (surface != null) surface.release();
        surface = null;
        if (surfaceTexture != null) surfaceTexture.release();
        surfaceTexture = null;
        prepared = false;
    }

    /**
     * Stops the video and frees the player and its GL objects; onEnd (may be null) runs on the GL
     * thread once all is freed.
     */
    public void release(final Runnable onEnd) {
        // The player is freed right away on the calling thread. The GL deletions are posted
        // because they need the GL thread.
        releasePlayer();
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Each handle is zeroed and each field nulled after it is freed, so a second
                // release finds nothing left to free.
                if (externalTexture != 0) Gdx.gl.glDeleteTexture(externalTexture);
                externalTexture = 0;
                if (frameBuffer != null) frameBuffer.dispose();
                frameBuffer = null;
                if (shader != null) shader.dispose();
                shader = null;
                if (quad != null) quad.dispose();
                quad = null;
                hasFrame = false;
                if (onEnd != null) onEnd.run();
            }
        });
    }
}
