// Full-screen quad; texture coords go through u_Matrix (identity for YUV, the SurfaceTexture matrix for OES)
attribute vec4 av_Position;
attribute vec2 af_Position;
uniform mat4 u_Matrix;
varying vec2 v_texPosition;

void main() {
    v_texPosition = (u_Matrix * vec4(af_Position, 0.0, 1.0)).xy;
    gl_Position = av_Position;
}
