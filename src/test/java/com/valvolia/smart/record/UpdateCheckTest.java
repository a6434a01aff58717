package com.valvolia.smart.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.valvolia.libraryjiayzsdk.db.AppConfig;
import com.valvolia.smart.record.activitys.AboutActivity;
import com.valvolia.stubs.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** About and its update check, against the update-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * JUnit builds a new test object for each test method, so every test starts with its own
     * server.
     */
    private final UpdateServer server = new UpdateServer();

    @Before
    public void english() {
        // Language 1 is stored before every test; the texts asserted below are the ones shown
        // under that setting.
        new AppConfig().setLanguage(1);
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so a later test in the same JVM cannot pick up the address of a server that is
        // no longer running.
        System.clearProperty("valvolia.update.url");
    }

    private void serve(String version) throws Exception {
        // The document carries only a VersionID and an AppDsc, which is enough for the version
        // comparison.
        File xml = File.createTempFile("version", ".xml");
        Files.write(xml.toPath(), ("<Version><VersionID>" + version + "</VersionID><AppDsc>Faster</AppDsc></Version>")
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty("valvolia.update.url", server.start(xml));
    }

    /**
     * Polls up to 100 times, 50 ms apart, which is about 5 s. Each round runs the main looper so
     * posted results land. On timeout it returns quietly, and the caller's assertion then reports
     * the actual text.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String aboutVersion() throws InterruptedException {
        // A new activity on each call, so the check runs again against whatever is being served
        // now.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView version = about.findViewById(R.id.tv_app_version);
        // The label gets its parenthesised suffix only once the check has settled, whichever way
        // it went.
        await(() -> version.getText().toString().contains("("));
        return version.getText().toString();
    }

    @Test
    public void aboutMarksANewVersionOnlyWhenTheServerHasOne() throws Exception {
        serve("2.0.0.8");
        assertEquals("V 2.0.0.7 (new version)", aboutVersion());
        server.stop();
        serve("2.0.0.7");
        assertEquals("V 2.0.0.7 (2019)", aboutVersion());
        server.stop();
        // Fewer parts than the local version, and newer.
        serve("2.1");
        assertEquals("V 2.0.0.7 (new version)", aboutVersion());
        server.stop();
        // With no server running the check fails, and the label falls back to the same year suffix
        // as when it is up to date.
        assertEquals("V 2.0.0.7 (2019)", aboutVersion());
    }

    @Test
    public void tappingTheVersionOffersTheUpdateOrSaysItIsTheNewest() throws Exception {
        serve("2.0.0.8");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.tv_app_version).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("New version 2.0.0.8", shadowOf(dialog).getTitle().toString());
        // The positive button leads to a browser intent. Idling lets the click's posted work run
        // before the started intent is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());

        server.stop();
        // Serving the local version itself makes a tap answer with a toast instead of a dialog.
        serve("2.0.0.7");
        AboutActivity again = Robolectric.buildActivity(AboutActivity.class).setup().get();
        again.findViewById(R.id.tv_app_version).performClick();
        await(() -> "It is the newest version".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("It is the newest version", ShadowToast.getTextOfLatestToast());
    }
}
