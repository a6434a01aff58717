/*
 * Runs under Robolectric through two paths that no app screen drives: the crash log written for an
 * uncaught exception, and OpenPlayer's video callbacks into ValvoliaRender together with its codec
 * support check. Private renderer and player fields are read by reflection, so renaming them
 * breaks these tests.
 */
package com.valvolia.smart.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import com.valvolia.opensdk.media.OpenPlayer;
import com.valvolia.opensdk.views.opengl.ValvoliaGLSurfaceView;
import com.valvolia.opensdk.views.opengl.ValvoliaRender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The crash log, and the SDK's video path, which no screen of the app calls. */
@RunWith(RobolectricTestRunner.class)
public class SdkPathsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void anUncaughtExceptionIsWrittenToTheCrashLog() throws Exception {
        // The thread sets no handler, so the test relies on the process-wide default handler to
        // write the log.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom in the recorder");
        });
        thread.start();
        // The handler runs on the dying thread before it ends, so after join the log is complete.
        thread.join();
        File[] logs = context.getFilesDir().listFiles((dir, name) -> name.startsWith("crash_") && name.endsWith(".log"));
        // Exactly one crash_*.log must exist in this test's files directory.
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("IllegalStateException: boom in the recorder"));
        assertTrue(log, log.contains("thread: " + thread.getName()));
    }

    @Test
    public void yuvFramesReachTheRendererAndCodecSupportFollowsTheDecoders() {
        ValvoliaGLSurfaceView view = new ValvoliaGLSurfaceView(context);
        OpenPlayer player = new OpenPlayer();
        player.setValvoliaGLSurfaceView(view);
        ValvoliaRender render = view.getWlRender();
        // Starting at 2 lets the check below show that onCallRenderYUV switches the renderer back
        // to 1.
        render.setRenderType(2);
        // A 4 by 2 frame: 8 Y bytes and (4/2) × (2/2) = 2 bytes each of U and V.
        byte[] y = {1, 2, 3, 4, 5, 6, 7, 8};
        byte[] u = {9, 10};
        byte[] v = {11, 12};
        player.onCallRenderYUV(4, 2, y, u, v);
        assertEquals(1, (int) ReflectionHelpers.getField(render, "renderType"));
        assertEquals(4, (int) ReflectionHelpers.getField(render, "width_yuv"));
        ByteBuffer plane = ReflectionHelpers.getField(render, "y");
        byte[] got = new byte[y.length];
        // duplicate has its own position, so reading does not move the renderer's buffer.
        plane.duplicate().get(got);
        assertArrayEquals(y, got);

        // A recreated GL surface (the app back from the background) replaces the destroyed one for the decoder.
        ValvoliaRender.OnSurfaceCreateListener created = ReflectionHelpers.getField(render, "onSurfaceCreateListener");
        // setValvoliaGLSurfaceView installed this listener on the renderer; calling it twice
        // mirrors two surface creations in a row.
        created.onSurfaceCreate(new Surface(new SurfaceTexture(1)));
        Surface recreated = new Surface(new SurfaceTexture(2));
        created.onSurfaceCreate(recreated);
        // The player must hold the latest Surface, not the first.
        assertSame(recreated, ReflectionHelpers.getField(player, "surface"));

        // One H.264 decoder on the device: "h264" maps to its MIME type, a name with no MIME type and
        // a MIME type with no decoder are not supported.
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 480);
        // Registers a single decoder whose capabilities report the AVC format, with empty profile
        // and colour lists.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.decoder")
                .setCapabilities(CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).setColorFormats(new int[0]).build())
                .build());
        assertTrue(player.onCallIsSupportMediaCodec("h264"));
        assertFalse(player.onCallIsSupportMediaCodec("theora"));
        assertFalse(player.onCallIsSupportMediaCodec("vp9"));
    }
}
