package com.valvolia.libraryjiayzsdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.valvolia.opensdk.bean.FileBean;
import com.valvolia.opensdk.listner.ValvoliaRecorderStatusListener;
import com.valvolia.opensdk.utils.RecordSetting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/** Phone calls: what AudioService's call-state actions do to the recorder and the player. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceCallStateTest {
    // OpenPlayer.PLAY_STOP, PLAY_PAUSE, PLAYING
    private static final int STOPPED = 1, PAUSED = 2, PLAYING = 3;
    private final Context context = RuntimeEnvironment.getApplication();
    private final AtomicInteger chunks = new AtomicInteger();
    private final AtomicInteger stops = new AtomicInteger();
    private AudioService service;

    @After
    public void tearDown() {
        if (service != null) service.onDestroy();
    }

    private void send(String action) {
        service.onStartCommand(new Intent(action), 0, 2);
    }

    /** True when the recorder delivers captured chunks. */
    private boolean capturing() throws InterruptedException {
        int before = chunks.get();
        Thread.sleep(300);
        return chunks.get() > before;
    }

    @Test
    public void ringingAndOffhookStopTheRecorderAndPauseOrStopPlaybackIdleRestartsTheRecorder() throws Exception {
        RecordSetting setting = new RecordSetting();
        setting.setSampleRateInHz(8000);
        setting.setFormat(16);
        setting.setChannelConfig(10001);
        setting.setFileType(1002);
        // 10 s of silence to play
        File song = new File(context.getFilesDir(), "song.wav");
        byte[] wav = new byte[44 + 160000];
        ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes()).putInt(wav.length - 8)
                .put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000)
                .putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(160000);
        Files.write(song.toPath(), wav);

        service = Robolectric.buildService(AudioService.class, new Intent(AudioService.ACTION_REC_INIT))
                .create().startCommand(0, 1).get();
        AudioService.MyBinder binder = (AudioService.MyBinder) service.onBind(new Intent());
        binder.setValvoliaRecorderStatusListener(new ValvoliaRecorderStatusListener() {
            public void onRecordOutData(byte[] data, int size) { chunks.incrementAndGet(); }
            public void onRecordStop() { stops.incrementAndGet(); }
            public void onRecordError(int code, String msg) { }
            public void onRecordTimeShow(long timeMills) { }
            public void onRecordResult(FileBean fileBean) { }
            public void onRecordStartSave() { }
            public void onRecordPauseSave() { }
            public void onRecordStart() { }
            public void onRecordPause() { }
            public void onTimeSpace(long timeMills) { }
            public void onRecordValumeDB(int valum, int left, int right, int maxValum) { }
        });
        assertTrue(capturing());

        // playing pauses the recorder, as the control tab's play does
        binder.startPlay(song.getPath());
        for (int i = 0; i < 100 && binder.getPlayStates() != PLAYING; i++) {
            binder.start();
            Thread.sleep(50);
        }
        assertEquals(PLAYING, binder.getPlayStates());

        send(AudioService.CALL_STATE_RINGING);
        assertEquals(PAUSED, binder.getPlayStates());
        assertEquals(1, stops.get());
        send(AudioService.CALL_STATE_IDLE);
        assertTrue(capturing());

        binder.resumePlay();
        assertEquals(PLAYING, binder.getPlayStates());
        send(AudioService.CALL_STATE_OFFHOOK);
        assertEquals(STOPPED, binder.getPlayStates());
        assertEquals(2, stops.get());
        send(AudioService.CALL_STATE_IDLE);
        assertTrue(capturing());
    }
}
