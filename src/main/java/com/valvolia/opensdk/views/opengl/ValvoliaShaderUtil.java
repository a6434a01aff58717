/*
 * Builds an OpenGL ES 2.0 program from shader source text. readRawTxt loads text from a raw
 * resource, loadShader compiles one shader, and createProgram compiles a vertex and fragment pair
 * and links them. The GL helpers return 0 on failure instead of throwing, so callers must test for
 * 0. Their GL calls need a GL context current on the calling thread, such as the renderer thread
 * of a GLSurfaceView.
 */
package com.valvolia.opensdk.views.opengl;

import android.content.Context;
import android.opengl.GLES20;

import com.valvolia.opensdk.utils.LogAAR;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ValvoliaShaderUtil {


    /**
     * Reads the resource line by line and adds a newline after each line, since readLine strips
     * it. On a read error it prints the stack trace and returns whatever text was read before the
     * error.
     */
    public static String readRawTxt(Context context, int rawId) {
        InputStream inputStream = context.getResources().openRawResource(rawId);
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuffer sb = new StringBuffer();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }


    /**
     * Returns a compiled shader handle of the given type, or 0 when creation or compilation fails.
     * A shader that fails to compile is deleted before 0 is returned.
     */
    public static int loadShader(int type, String shaderCode) {
        /**
         * 类型有与片元着色器和顶点着色器*/
        //create a vertex shader type or a fragment shader type
        int shader = GLES20.glCreateShader(type);

        // add the source code to the shader and compile it
        if (shader != 0) {

            GLES20.glShaderSource(shader, shaderCode);
            GLES20.glCompileShader(shader);
            //get the compilation status
            /**检测状态*/
            int[] compiled = new int[1];

            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);

            //if the compilation failed, delete the shader
            if (compiled[0] != GLES20.GL_TRUE) {
               LogAAR.d("shader compile error");
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;

    }

    /** 创建一个渲染程序并返回程序ID,该程序与opengl绑定*/
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }

        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // If the fragment shader fails, the vertex shader compiled just before is deleted so its
        // handle is not left behind.
        if (fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }

        int program = GLES20.glCreateProgram();
        /**在OpenGLES环境中 ，使用程序对象来管理顶点着色器与片段着色器*/
        if (program != 0) {
            /**向程序中加入顶点着色器*/
            GLES20.glAttachShader(program, vertexShader);
            /**向程序中加入片元着色器*/
            GLES20.glAttachShader(program, fragmentShader);
            /**链接着色器*/
            GLES20.glLinkProgram(program);

            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            // A failed link deletes the program and returns 0, the same failure value as a failed
            // shader.
            if (linkStatus[0] != GLES20.GL_TRUE) {
                LogAAR.d("link program error");
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        return program;
    }
}
