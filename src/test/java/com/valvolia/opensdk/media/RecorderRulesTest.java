/*
 * Checks, under Robolectric, that a recording from a WAV-file microphone keeps the captured
 * samples exactly, that MP3 output decodes back to about the input's energy, and that
 * single-channel configs save and play the chosen channel. Each recording writes the microphone
 * samples to a WAV, points the valvolia.mic property at it, and sends AudioService the intents in
 * order: init, start play, start, a one-second wait, then stop. A ShadowAudioTrack listener
 * collects every playback track and the bytes written to it, so a test can compare what was
 * monitored with the input and check that each track was released. tearDown destroys the service
 * and removes the listener and the property.
 */
package com.valvolia.opensdk.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;

import com.valvolia.libraryjiayzsdk.services.AudioService;
import com.valvolia.opensdk.utils.RecordSetting;
import com.valvolia.opensdk.utils.ToolUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The recording rules the record jobs rest on, through AudioService, OpenRecorder and the microphone stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecorderRulesTest {
    /**
     * One rate for the microphone WAV, the record settings and readWav's header check.
     */
    private static final int RATE = 22050;
    private final Context context = RuntimeEnvironment.getApplication();
    private final RecordSetting setting = new RecordSetting();
    private AudioService service;
    /**
     * Gives each recording and its microphone WAV distinct file names; record increments it only
     * after useMic has used it.
     */
    private int count;
    /** What the recorder's monitoring wrote to its playback tracks, and those tracks. */
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    /**
     * The listener may run on playback threads, hence a concurrent set; ByteArrayOutputStream's
     * writes lock the stream itself.
     */
    private final Set<AudioTrack> tracks = ConcurrentHashMap.newKeySet();
    private final ShadowAudioTrack.OnAudioDataWrittenListener monitor = (track, data, format) -> {
        tracks.add(track);
        played.write(data, 0, data.length);
    };

    @After
    public void tearDown() {
        if (service != null) service.onDestroy();
        ShadowAudioTrack.removeAudioDataListener(monitor);
        System.clearProperty("valvolia.mic");
    }

    /** Left: a ramp (each value once per 1.5 s); right: a 441 Hz sine. */
    private static short[][] rampAndSine() {
        // RATE * 5 / 2 = 55125 samples, 2.5 s per channel, well over the one-second recording.
        short[][] mic = new short[2][RATE * 5 / 2];
        for (int i = 0; i < mic[0].length; i++) {
            // Climbs from -16384 to 16383, so each value comes back only every 32768 samples,
            // which lets a 64-sample window fix a single offset.
            mic[0][i] = (short) ((i % 32768) - 16384);
            // 441 Hz at 22050 Hz is exactly 50 samples per cycle, at amplitude 5000.
            mic[1][i] = (short) (5000 * Math.sin(2 * Math.PI * 441 * i / RATE));
        }
        return mic;
    }

    /** Makes the given samples the microphone. */
    private void useMic(short[][] mic) throws IOException {
        File micFile = new File(context.getCacheDir(), "mic" + count + ".wav");
        // A 44-byte header plus two bytes per sample per channel: stereo at 55125 samples gives 44
        // + 220500 = 220544 bytes.
        byte[] wav = new byte[44 + mic[0].length * mic.length * 2];
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        // PCM WAV header, little-endian: RIFF size is the total minus 8, format 1 at 16 bits, byte
        // rate RATE × channels × 2 (88200 for stereo), block align channels × 2, and data size the
        // total minus 44.
        b.put("RIFF".getBytes()).putInt(wav.length - 8).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) mic.length).putInt(RATE).putInt(RATE * mic.length * 2)
                .putShort((short) (mic.length * 2)).putShort((short) 16).put("data".getBytes()).putInt(wav.length - 44);
        for (int i = 0; i < mic[0].length; i++) {
            // Samples are interleaved frame by frame: each index writes every channel in turn.
            for (short[] channel : mic) b.putShort(channel[i]);
        }
        Files.write(micFile.toPath(), wav);
        // The recording tests rely on the recorder reading its input from the file this property
        // names; tearDown clears it.
        System.setProperty("valvolia.mic", micFile.getPath());
    }

    /** Records about 1 s from the given microphone WAV through AudioService's intents, as the control tab does, played while recording. */
    private File record(short[][] mic, int channelConfig, int fileType) throws Exception {
        useMic(mic);
        // Type 1004 gets .mp3 and any other type .wav.
        File out = new File(context.getFilesDir(), "rec" + count++ + (fileType == 1004 ? ".mp3" : ".wav"));
        setting.setSampleRateInHz(RATE);
        setting.setFormat(16);
        setting.setChannelConfig(channelConfig);
        setting.setFileType(fileType);
        setting.setFileName("Rec");
        setting.setFilePath(out.getPath());
        // One service per test, reused by its later recordings and destroyed in tearDown.
        if (service == null) service = Robolectric.buildService(AudioService.class).create().get();
        service.onStartCommand(new Intent(AudioService.ACTION_REC_INIT), 0, 1);
        service.onStartCommand(new Intent(AudioService.ACTION_REC_START_PLAY), 0, 2);
        service.onStartCommand(new Intent(AudioService.ACTION_REC_START), 0, 2);
        Thread.sleep(1000);
        service.onStartCommand(new Intent(AudioService.ACTION_REC_STOP), 0, 3);
        return out;
    }

    /** Checks the WAV header's sizes and format and returns the samples per channel. */
    private static short[][] readWav(File f, int channels) throws IOException {
        byte[] bytes = Files.readAllBytes(f.toPath());
        ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // The three chunk tags at offsets 0, 8 and 36 are checked as one string.
        assertEquals("RIFFWAVEfmt data", new String(bytes, 0, 4) + new String(bytes, 8, 8) + new String(bytes, 36, 4));
        assertEquals(bytes.length - 8, b.getInt(4));
        assertEquals(bytes.length - 44, b.getInt(40));
        assertEquals(channels, b.getShort(22));
        assertEquals(RATE, b.getInt(24));
        assertEquals(16, b.getShort(34));
        // Samples per channel = data bytes / 2 / channels; for example, 44100 data bytes in mono
        // give 22050, and more than RATE / 2 = 11025 is required.
        short[][] s = new short[channels][(bytes.length - 44) / 2 / channels];
        assertTrue("too short: " + s[0].length, s[0].length > RATE / 2);
        for (int i = 0; i < s[0].length; i++) {
            // The sample for frame i and channel c sits at byte 44 + (i × channels + c) × 2.
            for (int c = 0; c < channels; c++) s[c][i] = b.getShort(44 + (i * channels + c) * 2);
        }
        return s;
    }

    /** The saved channel is a stretch of the input channel (the mic plays from capture start). */
    private static void assertHolds(short[] saved, short[] in) {
        int k = 0;
        // Finds the first input offset k where the saved channel's first 64 samples match; a
        // mismatch jumps to the next k through the labelled continue.
        search:
        for (; k < in.length - 64; k++) {
            for (int j = 0; j < 64; j++) if (saved[j] != in[k + j]) continue search;
            break;
        }
        // If no offset matched, the loop ends with k equal to in.length - 64 and this fails.
        assertTrue("input stretch not found", k < in.length - 64);
        for (int j = 0; j < saved.length; j++) {
            // Every saved sample must equal the input from k on, and any saved sample beyond the
            // input's end must be 0.
            assertEquals("sample " + j, k + j < in.length ? in[k + j] : 0, saved[j]);
        }
    }

    @Test
    public void wavRecordingHasRightSizesAndFormatAndHoldsTheMicSamples() throws Exception {
        short[][] mic = rampAndSine();
        short[][] saved = readWav(record(mic, 10001, 1002), 2);
        assertHolds(saved[0], mic[0]);
        assertHolds(saved[1], mic[1]);
    }

    @Test
    public void mp3RecordingDecodesBackToSimilarEnergyAndEndsWithId3v1Tag() throws Exception {
        // Both sines have amplitude 8000, so each channel's RMS is 8000 / √2 ≈ 5657.
        short[][] mic = new short[2][RATE * 5 / 2];
        for (int i = 0; i < mic[0].length; i++) {
            mic[0][i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / RATE));
            mic[1][i] = (short) (8000 * Math.sin(2 * Math.PI * 660 * i / RATE));
        }
        File mp3 = record(mic, 10001, 1004);
        byte[] bytes = Files.readAllBytes(mp3.toPath());
        // An ID3v1 tag fills the file's last 128 bytes and begins with TAG.
        assertEquals("TAG", new String(bytes, bytes.length - 128, 3));

        File pcm = new File(context.getCacheDir(), "decoded.pcm");
        final CountDownLatch done = new CountDownLatch(1);
        OpenPlayer player = new OpenPlayer();
        // Decoded PCM goes to this path, and the test waits up to 20 s for the codec listener to
        // release the latch.
        player.setRecordTempPath(pcm.getPath());
        player.setValvoliaCodecListener(done::countDown);
        player.decodeFile(mp3.getPath());
        assertTrue(done.await(20, TimeUnit.SECONDS));
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(pcm.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int n = b.remaining() / 2;
        // More than RATE shorts in all, counted across every decoded channel.
        assertTrue("decoded too short: " + n, n > RATE);
        double sum = 0;
        while (b.remaining() >= 2) sum += Math.pow(b.getShort(), 2);
        // Decoded RMS over input RMS; lossy coding must keep it within 20%.
        double ratio = Math.sqrt(sum / n) / (8000 / Math.sqrt(2));
        assertTrue("rms ratio " + ratio, ratio > 0.8 && ratio < 1.2);
    }

    /** The shorts the recorder's monitoring played since the last call. */
    private short[] takePlayed() {
        ByteBuffer b;
        // Holding the stream's lock makes the copy and the reset one step against the listener's
        // writes, so no bytes fall between them.
        synchronized (played) {
            b = ByteBuffer.wrap(played.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
            played.reset();
        }
        short[] s = new short[b.remaining() / 2];
        b.asShortBuffer().get(s);
        return s;
    }

    @Test
    public void leftRightAndMonoConfigsRecordAndSaveOneChannel() throws Exception {
        ShadowAudioTrack.addAudioDataListener(monitor);
        short[][] mic = rampAndSine();
        // Identical channels, so whichever one a mono config saves, the check against mic[0]
        // holds.
        mic[1] = mic[0];
        assertHolds(readWav(record(mic, 10003, 1002), 1)[0], mic[0]);
        assertHolds(takePlayed(), mic[0]);
        assertHolds(readWav(record(mic, 10004, 1002), 1)[0], mic[0]);
        assertHolds(takePlayed(), mic[0]);

        // A stereo capture under the left-only or right-only config saves and plays that channel.
        short[][] stereo = rampAndSine();
        useMic(stereo);
        OpenRecorder recorder = new OpenRecorder();
        recorder.setRecordPlay(true);
        for (int c = 0; c < 2; c++) {
            File out = new File(context.getFilesDir(), "stereo" + c + ".wav");
            // c = 0 sets 10003 and expects stereo[0]; c = 1 sets 10004 and expects stereo[1]; the
            // recorder picks the config up although the setting is never passed to it.
            setting.setChannelConfig(10003 + c);
            recorder.initRecord("mic", RATE, 2, 16);
            // Drops whatever was monitored before this save, so the check below covers only this
            // session's playback.
            takePlayed();
            recorder.startRecordSave(out.getPath(), "Rec", RATE, 2, 16, 1002);
            Thread.sleep(1000);
            recorder.stopRecordSave();
            assertHolds(readWav(out, 1)[0], stereo[c]);
            assertHolds(takePlayed(), stereo[c]);
        }
        // Two service recordings and two direct sessions, each with its own track, account for the
        // four or more tracks checked below.
        recorder.stopRecord();
        // Every playback track was released, by stopRecord or by the next initRecord.
        assertTrue(tracks.size() >= 4);
        for (AudioTrack track : tracks) assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
    }

    @Test
    public void showToastShowsItsMessage() {
        ToolUtils.showToast("the format is not supported yet");
        assertEquals("the format is not supported yet", ShadowToast.getTextOfLatestToast());
    }
}
