/*
 * Shows a sky-survey image of one DeepSkyObject in a dialog. showObjectInViewer either loads a
 * saved file from the image cache or builds a survey query URL in showObject, and both paths end
 * in showObjectWithURL. That method inserts the loaded image into a read-only text pane, or shows
 * an error text instead. The load outcome is kept in status, which showObjectInViewer reads
 * afterwards to decide whether to fit and center the dialog. The error path sets wrapText so the
 * inner pane wraps the message to the viewport width, and freshly downloaded images are written to
 * the cache for later calls.
 */
package com.valdaren.galaxyin3d;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

public class DSSViewer extends JDialog {

   private JPanel contentPane;

   private JTextPane textPane;

   private JScrollPane scrollPane;

   private MainFrame mainFrame;

   private boolean wrapText = false;
   /**
    * Last MediaTracker load state reported by showObjectWithURL; it stays LOADING until the first
    * image is requested.
    */
   private int status = MediaTracker.LOADING;

   public int getStatus() {
      return status;
   }

   /**
    * Scrolls the viewport so the middle of the image is shown, on each axis where the image is
    * larger than the viewport. For an 800-pixel-wide image in a 500-pixel viewport the x offset is
    * (800 - 500) / 2 = 150; an axis that fits is left unchanged.
    */
   public void centerImage() {
      final Rectangle viewportBounds;
      JViewport viewport = scrollPane.getViewport();
      viewportBounds = viewport.getBounds();
      final Dimension imageSize = textPane.getPreferredSize();
      boolean changed = false;
      if (imageSize.width > viewportBounds.width) {
         viewportBounds.x = (imageSize.width - viewportBounds.width) / 2;
         changed = true;
      }
      if (imageSize.height > viewportBounds.height) {
         viewportBounds.y = (imageSize.height - viewportBounds.height) / 2;
         changed = true;
      }
      if (changed) {
         viewport.setViewPosition(new java.awt.Point(viewportBounds.x,
            viewportBounds.y));
      }
   }

   public DSSViewer(MainFrame frame) {
      super(frame);
      mainFrame = frame;
      initialize();
      // Small starting size, replaced by pack() after a successful load or by a 300-pixel height
      // after an error.
      setSize(500, 80);

      setDefaultCloseOperation(DISPOSE_ON_CLOSE);

      // handle Escape key
      AbstractAction act = new AbstractAction() {
         // Hides the dialog rather than disposing it, so the same instance stays available for the
         // next request.
         public void actionPerformed(ActionEvent e) {
            DSSViewer.this.setVisible(false);
         }
      };

      getRootPane()
               .getActionMap()
               .put("close", act);

      int stdMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

      // These bindings fire while focus is anywhere inside the dialog: menu-shortcut+W, Escape and
      // menu-shortcut+period all trigger the same close action.
      InputMap im = getRootPane().getInputMap(
         JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      im.put(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_W, stdMask),
         "close");
      im.put(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0),
         "close");
      im.put(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_PERIOD, stdMask),
         "close");
   }

   /**
    * Uses the cache only when useCache is set and the file exists; otherwise it downloads. In that
    * case the dialog is made visible first, so the waiting title shows during the request.
    */
   void showObjectInViewer(final DeepSkyObject dso, boolean useCache) {
      File dsoImageFile = new File(imagePath(dso));
      ImageIcon icon;

      Utility.centerWindow(this, mainFrame);

      if (useCache && dsoImageFile.exists()) {
         // load URL pointing to local image file
         String url = "file:///" + dsoImageFile.getAbsolutePath();
         icon = showObjectWithURL(url);
      }
      else {
         setTitle("Requesting DSS Image...  (this can take a while)");
         setVisible(true);
         // Forces an immediate repaint of the waiting message because the download below blocks
         // this thread; skipped on Mac OS X.
         if (!Utility.isMacOSX) contentPane
                  .paintImmediately(0, 0, 1000, 1000);

         icon = showObject(dso);

         // Only an image with positive dimensions is cached, so a failed download is requested
         // again next time.
         if (icon.getIconHeight() > 0 && icon.getIconWidth() > 0)
            saveImage(icon.getImage(), imagePath(dso));
      }

      // The dialog is fitted to the image only on a complete load; the error text keeps the size
      // set by showObjectWithURL.
      if (getStatus() == MediaTracker.COMPLETE) {
         pack();
         Utility.centerWindow(this, mainFrame);
         Utility.ensureOnScreen(this);
         Runnable r = new Runnable() {
            public void run() {
               centerImage();
            }
         };
         // Deferred so centering runs after pack() and the new layout have taken effect and the
         // viewport bounds are final.
         javax.swing.SwingUtilities.invokeLater(r);
      }

      this.setTitle(dso.displayName);
      this.setVisible(true);
   }

   /**
    * The cache file is named by object id; for example, an id of 42 gives
    * <appDir>/imageCache/42.gif.
    */
   private String imagePath(DeepSkyObject dso) {
      return Utility.appDir + File.separator + "imageCache" + File.separator
               + dso.id + ".gif";
   }

   private void initialize() {
      contentPane = new JPanel();
      contentPane.setLayout(new BorderLayout());
      setContentPane(contentPane);

      textPane = new MyJTextPane(this);
      textPane.setEditable(false);
      scrollPane = new JScrollPane(textPane);
      scrollPane.getViewport().setBackground(java.awt.Color.white);
      // Both scroll bars are always shown, so the viewport size does not change with the image.
      scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
      scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
      contentPane.add(scrollPane, BorderLayout.CENTER);
   }

   /**
    * Redraws the AWT image into an RGB BufferedImage because ImageIO writes RenderedImage
    * instances, then writes it to pathStr. mkdir creates only the immediate cache directory. An
    * IOException is printed and otherwise ignored, so the viewer still shows the image.
    */
   private void saveImage(Image image, String pathStr) {
      int w = image.getWidth(this);
      int h = image.getHeight(this);
      BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
      Graphics2D g2 = bi.createGraphics();
      g2.drawImage(image, 0, 0, null);
      g2.dispose();

      try {
         File file = new File(pathStr);
         File parent = file.getParentFile();
         parent.mkdir();
         ImageIO.write(bi, "jpg", file);
      }
      catch (IOException ioe) {
         System.out.println("saveImage failed: " + ioe.getMessage());
      }
   }

   /**
    * Field of view is the larger apparent dimension, truncated to int and clamped to 10..60: 120
    * becomes 60, and 3.5 becomes 3 and then 10. The dssURL system property replaces the default
    * service address, and coordinates pass through Coords before going into the query.
    */
   private ImageIcon showObject(final DeepSkyObject dso) {
      int fov = (int) Math.max(dso.apparentWidth, dso.apparentHeight);
      if (fov > 60)
         fov = 60;
      else if (fov < 10) fov = 10;

      Coords coords = new Coords();
      coords.setRA(dso.raStr);
      coords.setDec(dso.decStr);

      String url = System.getProperty("dssURL", "http://archive.stsci.edu/cgi-bin/dss_search") + "?"
               + "e=J2000&c=none&" + "h=" + fov + "&w=" + fov
               + "&f=GIF" // image format
               + "&r=" + coords.getRA() + "&d=" + coords.getDec()
               + "&v=phase2_gsc1";

      return showObjectWithURL(url);
   }

   private ImageIcon showObjectWithURL(String url) {
      try {
         // ImageIcon waits for the image through a MediaTracker before returning, so the status
         // read next is the final load outcome.
         ImageIcon icon = new ImageIcon(Toolkit.getDefaultToolkit().createImage(new URL(url)));
         status = icon.getImageLoadStatus();
         int imageWidth = icon.getIconWidth();
         int imageHeight = icon.getIconHeight();

         if (status == MediaTracker.COMPLETE && imageWidth > 0
                  && imageHeight > 0) {
            // The pane's preferred size becomes the image size plus 16 pixels of height, which
            // pack() and centerImage then use.
            textPane.setPreferredSize(new Dimension(imageWidth,
               imageHeight + 16));
            // insertIcon is ignored while the pane is not editable, so editing is switched on only
            // for this one insert.
            textPane.setEditable(true);
            textPane.insertIcon(icon);
            textPane.setEditable(false);
         }
         else {
            // Error path: the dialog is made taller and wrapping is turned on, so the message and
            // URL fit the width.
            this.setSize(this.getWidth(), 300);
            wrapText = true;
            textPane
                     .setText("Error loading image. Either the server may be too busy"
                              + " or your internet connection may not be working.\n"
                              + "\nURL =  " + url);
         }
         return icon;
      }
      catch (MalformedURLException e) {
         e.printStackTrace();
         return null;
      }
   }

   private static class MyJTextPane extends JTextPane {

      final DSSViewer dssViewer;

      private MyJTextPane(DSSViewer viewer) {
         dssViewer = viewer;
      }

      /**
       * Returning false lets the pane keep its preferred width, so a wide image scrolls
       * horizontally; after an error, true makes the text wrap to the viewport.
       */
      public boolean getScrollableTracksViewportWidth() {
         return dssViewer.wrapText;
      }
   }
}
