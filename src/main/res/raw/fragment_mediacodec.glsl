#extension GL_OES_EGL_image_external : require
// External texture of the SurfaceTexture MediaCodec decodes to
precision mediump float;
varying vec2 v_texPosition;
uniform samplerExternalOES sTexture;

void main() {
    gl_FragColor = texture2D(sTexture, v_texPosition);
}
