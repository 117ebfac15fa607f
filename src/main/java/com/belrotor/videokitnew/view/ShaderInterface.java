package com.belrotor.videokitnew.view;

/**
 * An effect for VideoSurfaceView: the fragment shader that draws each video frame. The shader
 * samples the external OES texture sTexture at vTextureCoord.
 */
public interface ShaderInterface {

    String getShader();
}
