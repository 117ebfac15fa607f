package com.belrotor.videokitnew.view;

/**
 * An effect for VideoSurfaceView: the fragment shader that draws each video frame. The shader
 * samples the external OES texture sTexture at vTextureCoord.
 */
public interface ShaderInterface {

    /** What every effect's fragment shader starts with: the external texture and its coordinate. */
    String HEADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform samplerExternalOES sTexture;\n";

    String getShader();
}
