/*
 * Runs a JDK HTTP server on the loopback at a free port for each test. One route serves a
 * 5000-byte body of sevens as game.apk; another records an upload's content type and raw body and
 * answers saved. The tests call Bridge's upload, download and install methods against it and check
 * what reaches the server, the saved file, the progress and reply lines sent to the script, and
 * the intents started. JUnit runs this @Before after AppTestBase's, so the app is already
 * launched.
 */
package com.utils.helper;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Uploads to and downloads from a server on this machine's loopback. */
public class NetworkTest extends AppTestBase {
    /**
     * Every byte is 7, so a saved copy can be compared byte for byte.
     */
    private final byte[] apk = new byte[5000];
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile.
     */
    private volatile String uploaded = "";
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        Arrays.fill(apk, (byte) 7);
        // Port 0 lets the system choose a free port, and backlog 0 takes the default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/game.apk", exchange -> {
            // A fixed length of 5000 is sent before the body; the final progress line reports this
            // total.
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.createContext("/upload", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            // ISO-8859-1 maps each byte to one char, so binary parts cannot break decoding and
            // text such as PIXELS-123 shows as written.
            uploaded = exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + body.toString("ISO-8859-1");
            byte[] answer = "saved".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        // Uses the port the server actually bound.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void uploadPostsFileAndFieldsAndTheAnswerComesBackWithMark() throws Exception {
        File file = new File(activity.getCacheDir(), "avatar.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("PIXELS-123".getBytes(StandardCharsets.UTF_8));
        }
        Bridge.upLoadFile(base + "/upload", file.getPath(), "{\"uid\":\"42\"}", "m1");
        // The reply carries mark m1 and the server's answer saved, while the multipart body holds
        // both the uid field and the file content.
        assertEquals("Bridge.upLoadFileBack(\"m1\",\"saved\");", awaitScript("Bridge.upLoadFileBack(\"m1\""));
        assertTrue(uploaded.startsWith("multipart/form-data"));
        assertTrue(uploaded.contains("PIXELS-123"));
        assertTrue(uploaded.contains("name=\"uid\"") && uploaded.contains("42"));

        // A missing file ends in the error callback, so the reply for m2 is empty.
        Bridge.upLoadFile(base + "/upload", "/no/such/file", "{}", "m2");
        assertEquals("Bridge.upLoadFileBack(\"m2\",\"\");", awaitScript("Bridge.upLoadFileBack(\"m2\""));
    }

    @Test
    public void downloadSavesTheApkReportsProgressAndInstallsIt() throws Exception {
        // With storage permission granted, the download starts at once without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent install = download();
        // The file is saved in the app's external downloads directory under the name game.apk.
        File saved = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "game.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        // The last progress line gives bytes received, then total bytes, both 5000.
        assertEquals("Bridge.downloadProgress(\"5000\",\"5000\");", awaitScript("Bridge.downloadProgress(\"5000\""));
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at a content URI from the app's file provider, under its
        // downloads path.
        assertEquals(Uri.parse("content://com.selvitia.rummy.fileprovider/downloads/game.apk"), install.getData());

        // installApp for the same URL must open the saved file again.
        Bridge.installApp(base + "/game.apk");
        assertEquals(install.getData(), shadowOf(activity).getNextStartedActivity().getData());

        // Once the file is deleted, a new download writes it again and the install URI stays the
        // same.
        saved.delete();
        assertEquals(install.getData(), download().getData());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    /**
     * Starts a download and polls for up to about ten seconds, idling the main looper each round
     * so posted work runs, until an activity starts; returns null if none does.
     */
    private Intent download() throws InterruptedException {
        Bridge.downloadApp(base + "/game.apk");
        Intent install = null;
        for (int i = 0; i < 500 && install == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(20);
        }
        return install;
    }

    @Test
    public void deniedStorageOpensTheUrlAndAFailedDownloadShowsAToast() throws Exception {
        Bridge.downloadApp(base + "/game.apk");
        // Without storage permission, the download first asks for it with its own request code.
        assertEquals(DownLoadUtils.RC_WRITE_STORAGE_DOWNLOAD, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(4999, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        // After a denial, an intent for the download URL itself is started instead.
        assertEquals(Uri.parse(base + "/game.apk"), shadowOf(activity).getNextStartedActivity().getData());

        // With the server stopped, the next download fails.
        server.stop(0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bridge.downloadApp(base + "/game.apk");
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The failure must show as a toast with exactly this text.
        assertEquals("Network request failed!", ShadowToast.getTextOfLatestToast());
    }
}
