package com.belrotor.videokitnew.view;

/**
 * Multiplies the colour of each video frame by a factor: 1.0 leaves it unchanged, 0.0 gives
 * black and 2.0 doubles it.
 */
public class BrightnessEffect implements ShaderInterface {

    private float factor;

    public BrightnessEffect(float factor) {
        this.factor = factor;
    }

    @Override
    public String getShader() {
        // Float.toString always writes a decimal point or an exponent, so the factor is a valid
        // GLSL float constant.
        return HEADER
                + "void main() {\n"
                + "  vec4 color = texture2D(sTexture, vTextureCoord);\n"
                + "  gl_FragColor = vec4(color.rgb * " + Float.toString(factor) + ", color.a);\n"
                + "}\n";
    }
}
