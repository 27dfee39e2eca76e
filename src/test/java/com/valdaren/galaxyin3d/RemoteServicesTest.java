/*
 * Tests the two remote services against an in-process JDK HttpServer bound to a free local port.
 * It covers fetching, caching and re-fetching a sky survey image for a selected object, the error
 * text when nothing answers, and the newer-version check. The server counts image requests in
 * dssRequests and serves whatever currentVersion holds, so each test sets that state before acting
 * and reads it back afterwards. The download URL is fixed once for the class, while dssURL and
 * Utility.appDir are set per test and restored in tearDown.
 */
package com.valdaren.galaxyin3d;

import static com.valdaren.galaxyin3d.AppFixture.*;
import static org.junit.Assert.*;

import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class RemoteServicesTest {

    /**
     * Computed when the class loads, because the static block below already needs it for the
     * download URL.
     */
    private static final int PORT = freePort();

    static {
        // Set in a static block so it is in place before any test in the class starts the
        // application.
        System.setProperty("downloadURL", "http://127.0.0.1:" + PORT + "/M13/downloads/");
    }

    private HttpServer server;
    /**
     * Incremented by each image request the server handles; the caching test compares it with 1
     * and 2 to tell cache reads from downloads.
     */
    private final AtomicInteger dssRequests = new AtomicInteger();
    /**
     * Volatile because the test thread writes it and the server's handler thread reads it.
     */
    private volatile String currentVersion;

    /**
     * Binds to port 0 so the system picks an unused port, then closes that socket and returns the
     * number for HttpServer to bind again.
     */
    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Both handlers answer 200 with a body length known in advance; the image is a blank 120 x 90
     * GIF, so those dimensions identify a downloaded image in the assertions.
     */
    private void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/cgi-bin/dss_search", exchange -> {
            dssRequests.incrementAndGet();
            ByteArrayOutputStream gif = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "gif", gif);
            exchange.sendResponseHeaders(200, gif.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(gif.toByteArray());
            }
        });
        server.createContext("/M13/downloads/CurrentVersion.txt", exchange -> {
            // currentVersion must be set before a version check reaches this handler; an empty
            // string gives a zero-length body.
            byte[] body = currentVersion.getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        if (server != null)
            server.stop(0);
        System.clearProperty("dssURL");
        // Undoes the redirect to target/dss-app made by the caching test, so later tests use the
        // app folder again.
        Utility.appDir = new File("app").getAbsolutePath() + File.separator;
        closeAll();
    }

    private static DeepSkyObject selected(MainFrame frame) {
        return frame.getLeftGalaxyView().getSelectedDSO();
    }

    /**
     * Derives the shown image height from the text pane's preferred height minus a fixed 16; the
     * assertions compare it with 90 for the served GIF and 40 for the planted cache file.
     */
    private static int shownImageHeight(DSSViewer viewer) {
        return all(viewer.getContentPane(), JTextPane.class).get(0).getPreferredSize().height - 16;
    }

    @Test
    public void dssImageIsFetchedCachedAndReadFromTheCacheUnlessAltIsHeld() throws Exception {
        startServer();
        System.setProperty("dssURL", "http://127.0.0.1:" + PORT + "/cgi-bin/dss_search");
        MainFrame frame = start();
        File appDir = new File("target/dss-app");
        // The folder is emptied so no imageCache/M13.gif from an earlier run exists, which forces
        // the first show to download.
        Utility.deleteFileOrDirectory(appDir);
        appDir.mkdirs();
        Utility.appDir = appDir.getAbsolutePath() + File.separator;
        File cached = new File(appDir, "imageCache/M13.gif");
        onEdt(() -> frame.getObjectTable().setRowSelectionInterval(rowOf(frame, "M13"), rowOf(frame, "M13")));

        // A one-element array lets the lambdas run through onEdt hand each new viewer back to the
        // test.
        DSSViewer[] viewer = new DSSViewer[1];
        onEdt(() -> (viewer[0] = new DSSViewer(frame)).showObjectInViewer(selected(frame), true));
        assertEquals(1, dssRequests.get());
        assertEquals(MediaTracker.COMPLETE, viewer[0].getStatus());
        assertEquals(90, shownImageHeight(viewer[0]));
        assertEquals(120, ImageIO.read(cached).getWidth());

        // Overwrites the cached file with a 50 x 40 image. ImageIO picks the reader from the
        // content, so the PNG still reads under a .gif name, and a shown height of 40 then proves
        // the viewer read the cache and not the server.
        ImageIO.write(new BufferedImage(50, 40, BufferedImage.TYPE_INT_RGB), "png", cached);
        onEdt(() -> (viewer[0] = new DSSViewer(frame)).showObjectInViewer(selected(frame), true));
        assertEquals(40, shownImageHeight(viewer[0]));   // read from the cache
        assertEquals(1, dssRequests.get());

        // Passing false skips the cache: the server is asked a second time, and its 120-pixel-wide
        // GIF replaces the planted file.
        onEdt(() -> (viewer[0] = new DSSViewer(frame)).showObjectInViewer(selected(frame), false));   // Alt held
        assertEquals(90, shownImageHeight(viewer[0]));
        assertEquals(2, dssRequests.get());
        assertEquals(120, ImageIO.read(cached).getWidth());
    }

    @Test
    public void dssViewerSaysWhenTheImageCannotBeLoaded() throws Exception {
        System.setProperty("dssURL", "http://127.0.0.1:" + PORT + "/cgi-bin/dss_search");   // nothing listens
        MainFrame frame = start();
        onEdt(() -> frame.getObjectTable().setRowSelectionInterval(rowOf(frame, "M57"), rowOf(frame, "M57")));
        DSSViewer[] viewer = new DSSViewer[1];
        onEdt(() -> {
            viewer[0] = new DSSViewer(frame);
            viewer[0].showObjectInViewer(selected(frame), false);
        });
        // The failure reaches the test as text in the viewer's pane; the viewer does not throw.
        String text = all(viewer[0].getContentPane(), JTextPane.class).get(0).getText();
        assertTrue(text, text.startsWith("Error loading image."));
    }

    /**
     * Starts a check and finds its dialog by the title expected for the answer: "New Version" when
     * a newer version is offered and No is clicked, "Check For Newer Version" otherwise. The
     * message may be an array whose first element holds the text. The helper clicks the button and
     * returns that text.
     */
    private static String answerVersionCheck(String button) throws Exception {
        // Queued with later, not onEdt, so the test thread stays free to find and answer the
        // dialog the check opens.
        later(() -> VersionChecker.checkForNewerVersions(false));
        JDialog dialog = dialog(button.equals("No") ? "New Version" : "Check For Newer Version");
        JOptionPane pane = all(dialog.getContentPane(), JOptionPane.class).get(0);
        Object message = pane.getMessage();
        String text = message instanceof Object[] ? String.valueOf(((Object[]) message)[0]) : String.valueOf(message);
        onEdt(() -> button(dialog.getContentPane(), button).doClick(0));
        return text;
    }

    @Test
    public void versionCheckOffersANewerVersionOrSaysThisIsTheLatest() throws Exception {
        startServer();
        // Each value ends with a newline, as a version file would. Versions 2.4 and 3 are offered
        // as newer, and 2.3 is reported as the latest.
        currentVersion = "2.4\n";
        assertTrue(answerVersionCheck("No").contains("[ version 2.4 ]"));
        currentVersion = "3\n";
        assertTrue(answerVersionCheck("No").contains("[ version 3 ]"));
        currentVersion = "2.3\n";
        assertTrue(answerVersionCheck("OK").contains("is the latest available"));
        currentVersion = "";   // an empty version file
        assertTrue(answerVersionCheck("OK").startsWith("Unable to establish a connection"));
        // Stopping the server makes the last check fail to connect; setting the field to null
        // keeps tearDown from stopping it a second time.
        server.stop(0);
        server = null;
        assertTrue(answerVersionCheck("OK").startsWith("Unable to establish a connection"));
    }
}
