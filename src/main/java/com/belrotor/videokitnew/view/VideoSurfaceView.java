/*
 * Shows a MediaPlayer's video on an OpenGL ES 2 surface, drawn through the fragment shader of a
 * ShaderInterface effect. The first call to init installs the inner renderer in render-when-dirty
 * mode, so a frame is drawn only on requestRender. On the GL thread, onSurfaceCreated makes an
 * external OES texture, wraps it in a SurfaceTexture, hands that to the player as its Surface, and
 * prepares and starts the player. Each decoded frame calls onFrameAvailable, which raises a flag
 * and requests a render. onDrawFrame then latches the frame, rebuilds the program if the effect
 * changed, and draws a full-screen quad. Because prepare is called there, the player needs its
 * data source by then. A failed prepare is logged and tried again on the next surface creation.
 */
package com.belrotor.videokitnew.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Plays a MediaPlayer's frames through a SurfaceTexture and draws them with the fragment shader
 * of an effect (OpenGL ES 2).
 */
public class VideoSurfaceView extends GLSurfaceView {

    private static final String TAG = "VideoSurfaceView";

    /**
     * Passes each corner through unchanged and maps its u, v through the SurfaceTexture transform
     * uSTMatrix.
     */
    private static final String VERTEX_SHADER = "uniform mat4 uSTMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n"
            + "}\n";

    // A full-screen quad as a triangle strip: x, y, u, v for each corner.
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f,
    };

    private MediaPlayer mMediaPlayer;
    /**
     * Volatile because init writes this field on the UI thread while onDrawFrame reads it on the
     * GL thread.
     */
    private volatile ShaderInterface mEffect;
    private VideoRender mRenderer;

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Plays the player on this view with the effect. The first call sets up the renderer; a
     * later call only swaps the effect, which the next frame draws with.
     */
    public void init(MediaPlayer mediaPlayer, ShaderInterface effect) {
        mMediaPlayer = mediaPlayer;
        // Set before the renderer starts, because onDrawFrame calls getShader on it from the first
        // frame.
        mEffect = effect;
        if (mRenderer == null) {
            // GLSurfaceView needs the client version before setRenderer.
            setEGLContextClientVersion(2);
            mRenderer = new VideoRender();
            setRenderer(mRenderer);
            setRenderMode(RENDERMODE_WHEN_DIRTY);
        } else {
            // In when-dirty mode nothing redraws until the next decoded frame, so this request
            // makes a paused video show the new effect.
            requestRender();
        }
    }

    private class VideoRender implements Renderer, SurfaceTexture.OnFrameAvailableListener {

        /**
         * glVertexAttribPointer reads from a direct buffer in native byte order: 16 floats of 4
         * bytes each.
         */
        private final FloatBuffer mQuad = ByteBuffer.allocateDirect(QUAD.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD);
        /**
         * Holds zeros until the first frame is latched, and after that each latched frame's
         * texture transform.
         */
        private final float[] mSTMatrix = new float[16];
        /**
         * The effect whose shader mProgram was built from. Null forces a rebuild on the next
         * frame.
         */
        private ShaderInterface mProgramEffect;
        private int mProgram;
        private int mTextureID;
        private int aPositionHandle;
        private int aTextureHandle;
        private int uSTMatrixHandle;
        private SurfaceTexture mSurfaceTexture;
        private boolean mUpdateSurface;
        private boolean mPlayerPrepared;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // A new EGL context: the program and the texture are made anew.
            mProgramEffect = null;
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            mTextureID = textures[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureID);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

            // A SurfaceTexture from an earlier context is released before a new one is given to
            // the player.
            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
            }
            mSurfaceTexture = new SurfaceTexture(mTextureID);
            mSurfaceTexture.setOnFrameAvailableListener(this);
            Surface surface = new Surface(mSurfaceTexture);
            mMediaPlayer.setSurface(surface);
            surface.release();

            // The player is prepared once, when its first Surface exists.
            if (!mPlayerPrepared) {
                try {
                    mMediaPlayer.prepare();
                    mPlayerPrepared = true;
                    mMediaPlayer.start();
                } catch (IOException | IllegalStateException e) {
                    Log.e(TAG, "media player prepare failed", e);
                }
            }
            // Clears a frame flag the previous SurfaceTexture may have raised. The lock pairs with
            // onFrameAvailable, which can run on another thread.
            synchronized (this) {
                mUpdateSurface = false;
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // The quad spans -1..1, so the video fills the whole view and is stretched to its
            // aspect ratio.
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // updateTexImage must run on the GL thread with the context current. That is why the
            // flag is only acted on here.
            synchronized (this) {
                if (mUpdateSurface) {
                    mSurfaceTexture.updateTexImage();
                    mSurfaceTexture.getTransformMatrix(mSTMatrix);
                    mUpdateSurface = false;
                }
            }
            ShaderInterface effect = mEffect;
            // Effects are compared by reference: another instance rebuilds the program even with
            // the same shader. On the first frame mProgram is 0, and OpenGL ignores deleting
            // program 0.
            if (effect != mProgramEffect) {
                GLES20.glDeleteProgram(mProgram);
                mProgram = createProgram(effect.getShader());
                aPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
                aTextureHandle = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
                uSTMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uSTMatrix");
                mProgramEffect = effect;
            }

            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glUseProgram(mProgram);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureID);

            mQuad.position(0);
            // The stride is 16 bytes, one vertex of four floats. Positions start at float 0 and
            // texture coordinates at float 2.
            GLES20.glVertexAttribPointer(aPositionHandle, 2, GLES20.GL_FLOAT, false, 16, mQuad);
            GLES20.glEnableVertexAttribArray(aPositionHandle);
            mQuad.position(2);
            GLES20.glVertexAttribPointer(aTextureHandle, 2, GLES20.GL_FLOAT, false, 16, mQuad);
            GLES20.glEnableVertexAttribArray(aTextureHandle);
            GLES20.glUniformMatrix4fv(uSTMatrixHandle, 1, false, mSTMatrix, 0);
            // Four vertices as a triangle strip make two triangles that cover the viewport.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            synchronized (this) {
                mUpdateSurface = true;
            }
            requestRender();
        }

        /**
         * A link failure is only logged, and the program handle is returned either way.
         */
        private int createProgram(String fragmentSource) {
            int program = GLES20.glCreateProgram();
            int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
            int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);
            // The program keeps its shaders until the program itself is deleted.
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            int[] linked = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
            if (linked[0] != GLES20.GL_TRUE) {
                Log.e(TAG, "program link failed: " + GLES20.glGetProgramInfoLog(program));
            }
            return program;
        }

        private int loadShader(int type, String source) {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                Log.e(TAG, "shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
            }
            return shader;
        }
    }
}
