package com.belrotor.videokitnew.view;

/**
 * Draws the video frame as it is.
 */
public class NoEffect implements ShaderInterface {

    @Override
    public String getShader() {
        return "#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + "varying vec2 vTextureCoord;\n"
                + "uniform samplerExternalOES sTexture;\n"
                + "void main() {\n"
                + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                + "}\n";
    }
}
