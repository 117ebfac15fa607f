package com.belrotor.videokitnew.view;

/**
 * Draws the video frame as it is.
 */
public class NoEffect implements ShaderInterface {

    @Override
    public String getShader() {
        return HEADER
                + "void main() {\n"
                + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                + "}\n";
    }
}
