package com.valvolia.smart.record.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import com.valvolia.smart.record.activitys.GuideActivity;
import com.valvolia.smart.record.activitys.MainActivity;
import com.valvolia.stubs.AppHost;
import com.valvolia.stubs.ShadowOpenRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Job tests: the app driven through AppHost (as the start does) over a temporary storage folder. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class JobTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected AppHost host;
    /** The phone's external storage. */
    protected File storage;

    @Before
    public void setUpHost() throws IOException {
        storage = tmp.newFolder("storage");
        host = new AppHost(storage, System.out);
    }

    @After
    public void closeHost() {
        System.clearProperty(ShadowOpenRecorder.MIC_PROPERTY);
        host.close();
    }

    /** The microphone: a 16-bit mono 48 kHz WAV of a 440 Hz tone, seconds long. */
    protected File mic(int seconds) throws IOException {
        int rate = 48000;
        int data = rate * 2 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data);
        for (int i = 0; i < rate * seconds; i++) {
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        File f = tmp.newFile("mic.wav");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b.array());
        }
        System.setProperty(ShadowOpenRecorder.MIC_PROPERTY, f.getPath());
        return f;
    }

    /** First run: launch, allow, wait out the splash, pass the guide; the control tab is in front. */
    protected MainActivity launchToMain() {
        host.launch();
        waitFor("the guide", 5000, () -> host.activity() instanceof GuideActivity && find("tv_guide_start") != null);
        click("tv_guide_start");
        waitFor("the control tab", 3000, () -> host.activity() instanceof MainActivity && find("iv_bt_start") != null);
        return (MainActivity) host.activity();
    }

    /** Waits (real time, the app running) until cond holds; fails after ms. */
    protected void waitFor(String what, long ms, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out waiting for " + what + "\n" + host.describe(), System.currentTimeMillis() < end);
            host.idle(20);
        }
    }

    protected void idle(long ms) {
        host.idle(ms);
    }

    /** The first shown view with that id name in the front window, or null. */
    protected View find(String id) {
        return host.find(id, 1);
    }

    protected View view(String id) {
        View v = find(id);
        assertNotNull(id + " is not shown\n" + host.describe(), v);
        return v;
    }

    protected void click(String id) {
        host.click(view(id));
    }

    protected void longClick(String id) {
        host.longClick(view(id));
    }

    /** The running instance of an app service, or null. */
    protected <T extends Service> T service(Class<T> cls) {
        Map<String, ServiceController<?>> services = ReflectionHelpers.getField(host, "mServices");
        ServiceController<?> sc = services.get(cls.getName());
        return sc == null ? null : cls.cast(sc.get());
    }

    protected Activity front() {
        return host.activity();
    }

    /** Text of the latest toast, or null. */
    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
