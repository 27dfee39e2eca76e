/*
 * Static helpers shared across the program: platform detection, file copying, deletion and
 * listing, image and cursor loading, property parsing with defaults, window placement, and
 * recursive walks over Swing component trees. initialize fills in the platform flags, versionStr
 * and appDir, and it must run before loadImage, which builds relative paths from appDir. The walks
 * over files and components recurse depth-first into each child. Most failures are printed to
 * standard output or as stack traces and turned into null, false or a default value rather than
 * exceptions.
 */
package com.valdaren.galaxyin3d;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

public class Utility {

    /**
     * Set by initialize; at most one of the three flags becomes true, and all of them stay false
     * on other systems.
     */
    public static boolean isMac;
    public static boolean isMacOSX;
    public static boolean isWindows;

    public static String versionStr;
    /**
     * Base directory for relative image paths, taken from the appDir system property or else from
     * the working directory plus a separator.
     */
    public static String appDir;

    public static String dirStr = "directory";
    public static String dirStrCap = "Directory";

    /**
     * Appends each matching file as a path separator followed by its absolute path, so the result
     * starts with a separator, for example ":/lib/a.jar:/lib/b.jar" on Unix. The name test also
     * applies to directories, so a directory whose name ends in the extension is listed after its
     * contents.
     */
    public static void addFilesToStringBuffer(StringBuffer buffer, File f, String extension, boolean recurse) {
        String[] files = f.list();
        for (int i = 0; i < files.length; i++) {
            String filename = files[i];

            if (recurse) {
                File f2 = new File(f, filename);
                // Subdirectories are searched depth-first before the name check below.
                if (f2.isDirectory())
                    addFilesToStringBuffer(buffer, f2, extension, recurse);
            }

            if (filename.endsWith(extension)) {
                buffer.append(File.pathSeparator);
                buffer.append(f.getAbsolutePath());
                buffer.append(File.separator);
                buffer.append(filename);
            }
        }
    }


    /**
     * Adds the listener to comp and to every descendant present now; components added later get
     * nothing.
     */
    public static void attachKeyListenerRecursively(Component comp, KeyListener listener) {
        comp.addKeyListener(listener);
        if (comp instanceof Container) {
            Component[] comps = ((Container)comp).getComponents();
            for (int i=0; i<comps.length; i++)
                attachKeyListenerRecursively(comps[i], listener);
        }
    }


    public static void beep() {
        Toolkit.getDefaultToolkit().beep();
    }


    /**
     * Centers over parent, or over the whole screen when parent is null; vertically the window
     * sits one third of the way down the free space.
     */
    public static void centerWindow(Window window, Window parent) {
        Rectangle windowRect = window.getBounds();
        Rectangle centerRect;
        if (parent != null)
            centerRect = parent.getBounds();
        else {
            Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
            centerRect = new Rectangle(0, 0, size.width, size.height);
        }
        window.setLocation(centerRect.x + (centerRect.width - windowRect.width) / 2,
                centerRect.y + (centerRect.height - windowRect.height) / 3);
    }


    public static void changeFontSizeTo(Component comp, int newFontSize) {
        comp.setFont(comp.getFont().deriveFont((float) newFontSize));
    } // end changeFontSizeTo


    /**
     * Copies byte by byte through buffered streams, then copies the modification time.
     */
    public static void copyFile(String srcPath, String dstPath) throws FileNotFoundException, IOException {
        File inputFile = new File(srcPath);
        File outputFile = new File(dstPath);

        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(inputFile));
             BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile))) {
            int c;

            while ((c = in.read()) != -1) {
                out.write(c);
            }
        }

        // Runs after both streams are closed, because the final flush on close writes to the file
        // and would otherwise reset the time.
        outputFile.setLastModified( inputFile.lastModified() );
    }


    /**
     * Copies file into destDirectory and recreates directory trees below it; it returns false if
     * any copy failed but still copies the rest.
     */
    public static boolean copyFileOrDirectory(File file, String destDirectory){
        try {
            if (file.isDirectory()){
                File dstFile = new File(destDirectory + File.separator + file.getName() );
                dstFile.mkdirs();
                String[] files = file.list();
                boolean copied = true;
                for (int i = 0; i < files.length; i++) {
                    String filename = files[i];

                    File f2 = new File(file, filename);
                    // The &= keeps false once any child fails, without skipping the remaining
                    // children.
                    copied &= copyFileOrDirectory(f2, dstFile.getAbsolutePath() );
                }
                return copied;
            }

            copyFile(file.getAbsolutePath(), destDirectory + File.separator + file.getName() );
            return true;
        }
        catch (FileNotFoundException e1){
            System.out.println( e1 );
        }
        catch (IOException e2){
            System.out.println( e2 );
        }
        return false;
    } // end copyFileOrDirectory


    /**
     * Asks for focus 300 ms from now on the event thread; the listener stops its own timer,
     * because a Swing Timer repeats by default.
     */
    public static void delayedRequestFocusOn( final JTextComponent comp ){
        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                comp.requestFocusInWindow();
                ((Timer) evt.getSource()).stop();
            }
        };
        new Timer(300, al).start();
    } // end delayedRequestFocusOn


    /**
     * Asks for focus once the events already queued have been handled.
     */
    public static void invokeLaterRequestFocusOn( final JComponent comp ){
        Runnable r = new Runnable() {
            public void run() {
                comp.requestFocusInWindow();
            }
        };
        SwingUtilities.invokeLater(r);
    } // end invokeLaterRequestFocusOn


    /**
     * Deletes children depth-first and stops at the first failure, which can leave part of the
     * tree deleted; a plain file goes straight to delete.
     */
    public static boolean deleteFileOrDirectory(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteFileOrDirectory(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it
        return dir.delete();
    }


    /**
     * Disables every descendant of container, but not container itself.
     */
    public static void disableAll(Container container) {
        Component[] comps = container.getComponents();
        for (int i=0; i<comps.length; i++) {
            Component c = comps[i];
            c.setEnabled(false);
            if (c instanceof Container)
                disableAll((Container)c);
        }
    }

    /**
     * Moves the window, and shrinks it if needed, so it lies inside the usable area of the screen
     * that holds its top-left corner.
     */
    public static void ensureOnScreen(Window window) {
        Rectangle screenRect = null;
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Rectangle windowBounds = window.getBounds();
        Point topLeft = window.getLocation();
        GraphicsDevice[] devices = ge.getScreenDevices();
        for (int i = 0; i < devices.length; i++) {
            GraphicsDevice gd = devices[i];
            GraphicsConfiguration gc = gd.getDefaultConfiguration();
            // The insets remove areas such as menu bars and taskbars from each screen's bounds.
            Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
            Rectangle rect = gc.getBounds();
            rect.x += insets.left;
            rect.y += insets.top;
            rect.width -= insets.left + insets.right;
            rect.height -= insets.top + insets.bottom;
            if (rect.contains(topLeft)) {
                screenRect = rect;
                break;
            }
        }
        // When the corner lies on no screen, the maximum window bounds of the default screen are
        // used.
        if (screenRect == null)
            screenRect = ge.getMaximumWindowBounds();

        // Shrinking comes first so that the shifts below can always fit the window.
        if (windowBounds.width > screenRect.width)
            windowBounds.width = screenRect.width;
        if (windowBounds.height > screenRect.height)
            windowBounds.height = screenRect.height;
        if (windowBounds.x < screenRect.x)
            windowBounds.x = screenRect.x;
        if (windowBounds.y < screenRect.y)
            windowBounds.y = screenRect.y;
        // Pushes the window left by any overflow; with a usable area 1920 wide starting at 0, x =
        // 1500 and width 600 give an overage of 180 and a new x of 1320.
        int rightOverage = windowBounds.x + windowBounds.width - (screenRect.x + screenRect.width);
        if (rightOverage > 0)
            windowBounds.x -= rightOverage;
        int bottomOverage = windowBounds.y + windowBounds.height - (screenRect.y + screenRect.height);
        if (bottomOverage > 0)
            windowBounds.y -= bottomOverage;

        window.setBounds(windowBounds);
    } // end ensureOnScreen



    /**
     * Any present value other than "true", in any letter case, gives false; defValue is used only
     * when the key is missing.
     */
    public static boolean getBooleanProperty(Properties props, String key, boolean defValue) {
        String valueStr = props.getProperty(key);
        if (valueStr != null) {
            try {
                return ("true".equalsIgnoreCase(valueStr));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return defValue;
    }


    /**
     * A missing key, or a value that is not an integer such as "12px", gives defValue; the parse
     * error is printed.
     */
    public static int getIntProperty( Properties props, String key, int defValue ){
        String valueStr = props.getProperty(key);
        if (valueStr != null){
            try {
                return Integer.parseInt(valueStr);
            }
            catch (NumberFormatException e){
                e.printStackTrace();
            }
        }
        return defValue;
    }


    /**
     * Works like getIntProperty, but for floats.
     */
    public static float getFloatProperty( Properties props, String key, float defValue ){
        String valueStr = props.getProperty(key);
        if (valueStr != null){
            try {
                return Float.parseFloat(valueStr);
            }
            catch (NumberFormatException e){
                e.printStackTrace();
            }
        }
        return defValue;
    }


    /**
     * Sets the platform flags, versionStr and appDir; call it once at startup before anything
     * reads them.
     */
    public static void initialize(){
        String osString = System.getProperty("os.name");
        versionStr = System.getProperty("java.version");

        System.out.println( "os.name = " + osString );
        // "Mac OS X" is checked before "Mac OS" because the second text is contained in the first.
        if (osString.indexOf("Mac OS X") >= 0)
            isMacOSX = true;
        else if (osString.indexOf("Mac OS") >= 0)
            isMac = true;
        else if ( osString.indexOf("Windows") >= 0 )
            isWindows = true;

        appDir = System.getProperty( "appDir" );
        // Only this fallback adds a trailing separator; loadImage joins names directly onto
        // appDir.
        if ( appDir == null )
            appDir = System.getProperty( "user.dir" ) + File.separator;
    }


    /**
     * Builds a custom cursor from a packaged image with pt as its hot spot, and uses the image
     * name as the cursor's name.
     */
    public static Cursor loadCursor( String name, Point pt, Component comp ){
        Image img = loadImageFromJar( name, comp );
        return Toolkit.getDefaultToolkit().createCustomCursor( img, pt, name );
    }


    /**
     * Loads an image from disk: names that don't start with the file separator are taken as
     * relative to appDir, and a missing file returns null without a message.
     */
    public static Image loadImage(String name, Component comp){
        Image image = null;
        if ( !name.startsWith(File.separator)  ){
            name = appDir + name;
        }
        File f = new File(name);
        if (f.exists()) {
            image = Toolkit.getDefaultToolkit().createImage(name);
            if (image == null)
                System.out.println("Error loading image: " + name);
            else if (comp != null) {
                MediaTracker mt = new MediaTracker(comp);
                try {
                    mt.addImage(image, 0);
                    // Blocks until the image finishes loading; an interrupt ends the wait early.
                    mt.waitForID(0);
                }
                catch (InterruptedException e) {
                }
            }
        }
        return image;
    }


    /**
     * Loads an image resource found relative to the package of comp's class and waits for it to
     * load; returns null if the resource is missing.
     */
    public static Image loadImageFromJar(String name, Component comp) {
        Image image = null;
        URL url = comp.getClass().getResource(name);
        if (url == null) {
            System.out.println( "Couldn't find image: \"" + name + "\"." );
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
                        mt.waitForID(0);
                    }
                    catch (InterruptedException e) {
                    }
                }
            }
        }
        return image;
    }

    // Replaces all occurrences of oldText in origStr with newText.
    public static String replaceAll( String oldText, String newText, String origStr ){
        // The search resumes after each replaced match, so matches never overlap: replacing "aa"
        // with "b" in "aaa" gives "ba".
        int lastIndex = 0;
        int index = origStr.indexOf( oldText );

        // With no match, the original string is returned without copying.
        if ( index < 0 )
            return origStr;

        StringBuffer newStr = new StringBuffer();

        while (index >= 0) {
           newStr.append( origStr.substring( lastIndex, index ) );
           newStr.append( newText );

           lastIndex = index + oldText.length();
           index = origStr.indexOf( oldText, lastIndex );
        }
        // Appends the text that follows the last match.
        newStr.append( origStr.substring( lastIndex ) );
        return newStr.toString();
    }


    /**
     * Sets the cursor on comp and on every current descendant.
     */
    public static void setCursorRecursively(Component comp, Cursor cursor) {
        comp.setCursor(cursor);
        if (comp instanceof Container) {
            Component[] comps = ((Container)comp).getComponents();
            for (int i=0; i<comps.length; i++)
                setCursorRecursively(comps[i], cursor);
        }
    }


    /**
     * An interrupt ends the sleep early and is discarded, and the thread's interrupt flag stays
     * cleared.
     */
    public static void sleepFor(long millis) {
        try {
            Thread.sleep(millis);
        }
        catch (InterruptedException e) {
        }
    }

}
