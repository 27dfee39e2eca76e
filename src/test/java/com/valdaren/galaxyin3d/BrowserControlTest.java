/*
 * Checks that BrowserControl.displayURL passes file, http and mailto URLs to the program that
 * BROWSER names. The test turns that program into a shell script that appends its first argument
 * to a log, then reads the log back and compares the URLs it holds.
 */
package com.valdaren.galaxyin3d;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** BROWSER (set by the build) names target/test-browser, a script this test writes. */
public class BrowserControlTest {

    @Test
    public void fileHttpAndMailtoUrlsReachTheBrowser() throws Exception {
        File log = new File("target/test-browser.log").getAbsoluteFile();
        File browser = new File(System.getenv("BROWSER"));
        // Each call of the script adds one line to the log, so three calls should give three
        // lines.
        Files.write(browser.toPath(), ("#!/bin/sh\necho \"$1\" >> " + log + "\n").getBytes());
        browser.setExecutable(true);
        // Deleting any old log keeps lines from an earlier run out of the count.
        log.delete();

        String manual = new File("app/User_Manual/index.html").getAbsolutePath();
        BrowserControl.displayURL("file:" + manual);
        BrowserControl.displayURL("http://www.vendor.example/M13/index.html");
        BrowserControl.displayURL("mailto:support@vendor.example?subject=Where%20Is%20M13");

        List<String> expected = Arrays.asList(manual, "http://www.vendor.example/M13/index.html",
                "mailto:support@vendor.example?subject=Where%20Is%20M13");
        List<String> opened = null;
        // Polls up to 200 times, 50 ms apart, which is about ten seconds, until three lines have
        // arrived.
        for (int i = 0; i < 200; i++) {
            opened = log.exists() ? Files.readAllLines(log.toPath()) : null;
            if (opened != null && opened.size() >= 3)
                break;
            Thread.sleep(50);
        }
        opened.replaceAll(url -> url.replaceFirst("^file://", ""));   // xdg-open hands on the file's URL, or its path where mailcap runs
        assertEquals(new java.util.TreeSet<>(expected), new java.util.TreeSet<>(opened));   // each opens on its own thread
    }
}
