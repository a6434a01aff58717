package com.valvolia.stubs;

import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Stand-in for the phone's user: the start. Plays the script named by the system property
 * valvolia.script against the app (through AppHost), its storage in valvolia.run.dir (default
 * target/run), and prints what the front window shows after each command. Run by ./run; its name
 * keeps it out of `mvn test`.
 *
 * One command a line, # starts a comment:
 *   click ID[#N]           press the view (its click listener runs)
 *   longclick ID[#N]       long-press it
 *   type ID[#N] [TEXT]     replace the text of that field (or of the first field inside it)
 *   tap ID[#N] X Y         touch down and up at X, Y (pixels in the view)
 *   drag ID[#N] X1 Y1 X2 Y2  touch down, move in steps, up
 *   pinch ID[#N] SPAN1 SPAN2  two fingers on its centre, their distance going from SPAN1 to SPAN2 pixels
 *   back                   the back key
 *   wait MS                real time passes, the app running
 *   shot FILE.png          screenshot of the front window (into the run folder when relative)
 *   headset on|off         plug in or pull out a wired headset
 *   call ringing|offhook|idle  a phone call's state
 *   notification click|swipe  tap or swipe away the app's notification (its intent is sent)
 *   relaunch               leave the app (activities and services end, data stays) and tap its icon again
 *   deny                   the next permission request is denied (all are allowed otherwise)
 *   show                   only print the front window
 *   server FILE            serve FILE (beside the script when relative) as the vendor's version.xml
 * A WebView is printed as the page it loaded: webview: URL.
 * ID is a view's id name (android:NAME for the system's); #N picks the N-th shown one, from 1,
 * e.g. the N-th row of a list. An unknown command or id is reported and the script goes on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartRunner {
    private final PrintStream mOut = System.out;
    private AppHost mHost;
    private File mScript;
    private File mRunDir;
    private UpdateServer mServer;

    @Test
    public void run() throws IOException {
        String script = System.getProperty("valvolia.script");
        if (script == null) {
            mOut.println("StartRunner: no script (-Dvalvolia.script=FILE)");
            return;
        }
        mScript = new File(script).getAbsoluteFile();
        mRunDir = new File(System.getProperty("valvolia.run.dir", "target/run")).getAbsoluteFile();
        List<String> lines = Files.readAllLines(mScript.toPath(), StandardCharsets.UTF_8);
        mOut.println("== start: " + mScript + ", storage " + mRunDir
                + ", microphone " + System.getProperty("valvolia.mic", "(silent)"));
        mHost = new AppHost(mRunDir, mOut);
        try {
            mHost.launch();
            mOut.print(mHost.describe());
            for (String raw : lines) {
                String line = raw.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                mOut.println("> " + line);
                try {
                    command(line);
                } catch (Exception e) {
                    mOut.println("! " + e);
                }
                mOut.print(mHost.describe());
            }
        } finally {
            mHost.close();
            if (mServer != null) mServer.stop();
            mOut.println("== end; files under " + mRunDir + ":");
            list(mRunDir, "  ");
        }
    }

    private void command(String line) throws IOException {
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "click":
            case "longclick": {
                View v = view(w, 2);
                if (v == null) return;
                if (w[0].equals("click")) mHost.click(v); else mHost.longClick(v);
                return;
            }
            case "type": {
                View v = view(w, 2);
                if (v == null) return;
                TextView field = AppHost.textField(v);
                if (field == null) {
                    mOut.println("! " + w[1] + " takes no text");
                    return;
                }
                String[] parts = line.split("\\s+", 3);
                mHost.type(field, parts.length > 2 ? parts[2] : "");
                return;
            }
            case "tap": {
                View v = view(w, 4);
                if (v != null) mHost.tap(v, Float.parseFloat(w[2]), Float.parseFloat(w[3]));
                return;
            }
            case "drag": {
                View v = view(w, 6);
                if (v != null) {
                    mHost.drag(v, Float.parseFloat(w[2]), Float.parseFloat(w[3]),
                            Float.parseFloat(w[4]), Float.parseFloat(w[5]));
                }
                return;
            }
            case "pinch": {
                View v = view(w, 4);
                if (v != null) mHost.pinch(v, Float.parseFloat(w[2]), Float.parseFloat(w[3]));
                return;
            }
            case "back":
                mHost.back();
                return;
            case "wait":
                if (args(w, 2)) mHost.idle(Long.parseLong(w[1]));
                return;
            case "shot":
                if (!args(w, 2)) return;
                File png = new File(w[1]).isAbsolute() ? new File(w[1]) : new File(mRunDir, w[1]);
                mHost.shot(png);
                mOut.println("  (screenshot " + png + ")");
                return;
            case "headset":
                if (args(w, 2) && (w[1].equals("on") || w[1].equals("off"))) {
                    mHost.headset(w[1].equals("on"));
                } else {
                    mOut.println("! headset on|off");
                }
                return;
            case "call": {
                int state = !args(w, 2) ? -1 : w[1].equals("ringing") ? TelephonyManager.CALL_STATE_RINGING
                        : w[1].equals("offhook") ? TelephonyManager.CALL_STATE_OFFHOOK
                        : w[1].equals("idle") ? TelephonyManager.CALL_STATE_IDLE : -1;
                if (state < 0) {
                    mOut.println("! call ringing|offhook|idle");
                } else {
                    mHost.call(state);
                }
                return;
            }
            case "notification":
                if (args(w, 2) && (w[1].equals("click") || w[1].equals("swipe"))) {
                    mHost.notification(w[1].equals("click"));
                } else {
                    mOut.println("! notification click|swipe");
                }
                return;
            case "relaunch":
                mHost.relaunch();
                return;
            case "deny":
                mHost.denyNext();
                mOut.println("  (the next permission request will be denied)");
                return;
            case "show":
                mHost.pump();
                return;
            case "server": {
                if (!args(w, 2)) return;
                File xml = new File(w[1]).isAbsolute() ? new File(w[1]) : new File(mScript.getParentFile(), w[1]);
                if (mServer != null) mServer.stop();
                mServer = new UpdateServer();
                String url = mServer.start(xml);
                System.setProperty("valvolia.update.url", url);
                mOut.println("  (update server " + url + " serves " + xml + ")");
                return;
            }
            default:
                mOut.println("! unknown command: " + w[0]);
        }
    }

    /** Checks the argument count; reports a short line. */
    private boolean args(String[] w, int n) {
        if (w.length < n) {
            mOut.println("! " + w[0] + ": missing arguments");
            return false;
        }
        return true;
    }

    /** The view named by w[1] (ID or ID#N), or null after reporting why not. */
    private View view(String[] w, int n) {
        if (!args(w, n)) return null;
        String name = w[1];
        int index = 1;
        int hash = name.indexOf('#');
        if (hash > 0) {
            index = Integer.parseInt(name.substring(hash + 1));
            name = name.substring(0, hash);
        }
        if (!mHost.knowsId(name)) {
            mOut.println("! unknown id: " + name);
            return null;
        }
        View v = mHost.find(name, index);
        if (v == null) {
            mOut.println("! " + w[1] + " is not shown in the front window");
        }
        return v;
    }

    private void list(File dir, String indent) {
        File[] files = dir.listFiles();
        if (files == null) return;
        java.util.Arrays.sort(files);
        for (File f : files) {
            mOut.println(indent + f.getName() + (f.isDirectory() ? "/" : "  " + f.length() + " bytes"));
            if (f.isDirectory()) list(f, indent + "  ");
        }
    }
}
