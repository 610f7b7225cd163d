package com.evtatec.help;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.evtatec.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import helpdesk.HelpServer;

/**
 * Starts the stub help server once on a free port, points DataAPI at it before DataAPI is first
 * read, and launches the app's start against it.
 */
final class TestServer {

    static final String BASE = start();

    private static String start() {
        try (ServerSocket socket = new ServerSocket(0)) {
            String port = String.valueOf(socket.getLocalPort());
            socket.close();
            HelpServer.main(new String[]{port});
            String base = "http://localhost:" + port + "/";
            System.setProperty("evtatec.server", base);
            return base;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** HelpActivity started as the launcher starts it, once its first replies have arrived. */
    static HelpActivity launch() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        waitForReplies();
        return activity;
    }

    /** Idles the main looper, where Volley answers, until no progress dialog shows (at most 10 s). */
    static void waitForReplies() {
        for (int i = 0; i < 200 && progressShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean progressShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.txtPleaseWait) != null) {
                return true;
            }
        }
        return false;
    }

    /** Posts a form body straight to the stub server, as the support desk would. */
    static String post(String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
