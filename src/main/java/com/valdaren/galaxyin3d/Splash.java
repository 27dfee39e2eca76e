/*
 * Shows a borderless startup window with an image and a version label, then hands control to the
 * main application class by reflection. main checks the Java version, sets macOS-specific system
 * properties, builds and shows the window, and queues launchMain on the Swing event thread. The
 * single window is kept in the static splashWin, which the static helpers act on: paintImmediately
 * and hideSplash do nothing when it is null, while showLite needs it to be set.
 */
package com.valdaren.galaxyin3d;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class Splash extends JWindow implements GBLUser {
    /**
     * Shared between the constructor and showLite, which swaps in a different image.
     */
    private static Image splashImage;

    private static Splash splashWin;
    private JLabel imageLabel;

    public Splash() {
        Container contents = getContentPane();
        contents.setBackground(Color.BLACK);

        JComponent rootPane = getRootPane();
        rootPane.setBorder(BorderFactory.createLineBorder(Color.GRAY));

        // The image is fully loaded here before pack runs, so the window is sized to the image.
        splashImage = loadImageFromJar("AboutImage.png", this);
        imageLabel = new JLabel(new ImageIcon(splashImage));

        JLabel versionL = new JLabel("version 2.3");
        versionL.setFont( versionL.getFont().deriveFont(10f) );
        versionL.setForeground( new Color(0x9999CC) );

        GBLayout gbl = new GBLayout(contents);

        gbl.set(imageLabel, 0,0, 1,1, 1,1, B,NN, 0,0, 0,0);
        gbl.set(versionL,   0,1, 1,1, 0,0, B,SW,  0,5, 5,20);

        // pack must run before centerOnScreen, which reads the packed size through getBounds.
        pack();
        centerOnScreen();
    }


    /**
     * Centers horizontally and places the window one third of the way down the free space; for a
     * 1920x1080 screen and a 600x400 window the location is (660, 226).
     */
    public void centerOnScreen() {
        Rectangle windowRect = getBounds();
        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
        Rectangle centerRect = new Rectangle(0, 0, size.width, size.height);
        setLocation(centerRect.x + (centerRect.width - windowRect.width) / 2,
                centerRect.y + (centerRect.height - windowRect.height) / 3);
    }


    /**
     * Runs on the Swing event thread, after the events already queued there.
     */
    private void launchMain(final String args[]) {
        Runnable r = new Runnable() {
            public void run() {
                try {
                    // Forces an immediate repaint of the image area (up to 1000 by 1000 pixels),
                    // so the splash is drawn before the main class starts its work on the same
                    // thread.
                    imageLabel.paintImmediately(0,0, 1000,1000);

                    Object[] arguments = new Object[] {args};

                    Class[] parameterTypes = new Class[] {args.getClass()};

                    // Loading the class by name means it is first loaded here, when the runnable
                    // runs.
                    Class mainClass = Class.forName("com.valdaren.galaxyin3d.MainFrame");

                    Method mainMethod = mainClass.getMethod("mainMethod", parameterTypes);

                    // A null receiver works only because mainMethod must be static; exceptions
                    // thrown inside it arrive wrapped in InvocationTargetException and are only
                    // printed.
                    mainMethod.invoke(null, arguments);
                }
                catch (ClassNotFoundException e){
                    e.printStackTrace();
                }
                catch (NoSuchMethodException e){
                    e.printStackTrace();
                }
                catch (IllegalAccessException e){
                    e.printStackTrace();
                }
                catch (InvocationTargetException e){
                    e.printStackTrace();
                }
            }
        };
        SwingUtilities.invokeLater(r);
    }


    /**
     * Clearing splashWin makes repeated calls, and later paintImmediately calls, do nothing.
     */
    public static void hideSplash() {
        if (splashWin != null) {
            splashWin.setVisible(false);
            splashWin.dispose();
            splashWin = null;
        }
    }


    public static Image loadImageFromJar(String name, Component comp) {
        Image image = null;
        // A name without a leading slash is resolved relative to the package of comp's class.
        URL url = comp.getClass().getResource(name);
        if (url == null){
            System.out.println( "Couldn't find \"" + name + "\"." );
        }
        else {
            image = Toolkit.getDefaultToolkit().createImage(url);
            if (image == null)
                System.out.println("Error loading image: " + name);
            else {
                if (comp != null) {
                    MediaTracker mt = new MediaTracker(comp);
                    try {
                        mt.addImage(image, 0);
                        // createImage loads asynchronously; the tracker blocks until loading ends,
                        // and an interrupt just ends the wait with the image as it is.
                        mt.waitForID(0);
                    }
                    catch (InterruptedException e) {
                    }
                }
            }
        }
        // Null when the resource is missing or the image could not be created.
        return image;
    }


    public static void main(String args[]) {
        String versionStr = System.getProperty("java.version");
        System.out.println( "java.version = " + versionStr );

        // These macOS-specific properties are set before the first window is created below.
        System.setProperty("com.apple.mrj.application.apple.menu.about.name", "Where Is M13?");
        System.setProperty("apple.awt.antialiasing", "on");
        System.setProperty("apple.awt.showGrowBox", "true");
        System.setProperty("apple.laf.useScreenMenuBar", "true");
        System.setProperty("apple.awt.graphics.UseQuartz", "true");

        // Version strings such as "9" or "11" are shorter than three characters
        String versionPrefix = versionStr.length() > 3 ? versionStr.substring(0,3) : versionStr;
        // Compares the first three characters as strings, so "1.3" fails while "1.8" and "17"
        // pass.
        if ( versionPrefix.compareTo("1.4") < 0) {
            JOptionPane.showMessageDialog(null,
                    "You must upgrade to Java 1.4 or higher   \n" +
                            " in order to run this application.",
                    "Java Version Too Old",
                    JOptionPane.ERROR_MESSAGE);

            String url = "http://java.com/download/index.jsp";

            BrowserControl.displayURL(url);
            // Exits with status -1 once the user has been pointed to the download page.
            System.exit(-1);
        }

        splashWin = new Splash();
        splashWin.setVisible(true);
        splashWin.launchMain(args);
    }


    public static void paintImmediately() {
        if (splashWin != null)
            splashWin.imageLabel.paintImmediately(0,0, 1000,1000);
    }


    public static void showLite() {
        // splashWin must be set, because it serves both as the component for the resource lookup
        // and as the window whose label gets the new icon.
        splashImage = loadImageFromJar("AboutImageLite.png", splashWin);
        splashWin.imageLabel.setIcon( new ImageIcon(splashImage) );

        Splash.paintImmediately();
    }
}
