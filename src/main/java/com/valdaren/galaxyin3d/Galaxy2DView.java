package com.valdaren.galaxyin3d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.text.DecimalFormat;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JViewport;
import javax.swing.TransferHandler;

public class Galaxy2DView extends ObjectView implements ActionListener, Scalable {

   private static class MouseHandler extends MouseAdapter {
      boolean doingPopup;
      final Galaxy2DView galaxyView;

      private MouseHandler(Galaxy2DView galaxyView) {
         this.galaxyView = galaxyView;
      }

      @Override
      public void mousePressed(MouseEvent e) {
         // Some platforms report the popup trigger on press and others on release. doingPopup
         // stops the menu from being shown twice in one click.
         if (e.isPopupTrigger()) {
            galaxyView.popup.show(galaxyView, e.getX(), e.getY());
            doingPopup = true;
         }
      }

      @Override
      public void mouseReleased(MouseEvent e) {
         if (!doingPopup && e.isPopupTrigger())
            galaxyView.popup.show(galaxyView, e.getX(), e.getY());

         doingPopup = false;
      }
   }

   private class DrawingData {
      // Scaled image dimensions.
      float scaledImageWidth;
      float scaledImageHeight;
      // Image location in display pane.
      float displayPaneImageX;
      float displayPaneImageY;
      // The location of the Sun in the display pane.
      float displayPaneSunX;
      float displayPaneSunY;
      // The galaxy image.
      Image image;
      int imageWidth;
      int imageHeight;
      // The location of the Sun in the image.
      int imageSunX;
      int imageSunY;

      // Sets scale-dependent parameters when display pane resized or scale
      // changed.
      void setScale(float scale) {
         Dimension paneSize = getSize();
         scaledImageWidth = imageWidth * scale;
         scaledImageHeight = imageHeight * scale;
         displayPaneImageX = paneSize.width / 2f - imageSunX * scale;
         displayPaneImageY = paneSize.height / 2f - imageSunY * scale;
         displayPaneSunX = displayPaneImageX + imageSunX * scale;
         displayPaneSunY = displayPaneImageY + imageSunY * scale;
      }
   }

   static final int FACE_ON = 0;
   static final int EDGE_ON = 1;
   private static Stroke PRINT_STROKE = new BasicStroke(0.3f);
   private static Stroke THIN_STROKE = new BasicStroke(0.8f);
   private static Stroke THICK_STROKE = new BasicStroke(1.5f);
   private static Font ARM_LABEL_FONT;
   private static Image EDGE_ON_IMAGE;
   private static Image FACE_ON_IMAGE_COLOR;
   private static Image FACE_ON_IMAGE_BOW;
   private static DecimalFormat LONG_FMT = new DecimalFormat(",###,###,###");
   private static Font SECTOR_LABEL_FONT;
   private static Color SUN_COLOR = new Color(0xff9900);
   protected float imageCenterX;
   protected float imageCenterY;

   private boolean blackOnWhite;
   private JMenuItem copyImageMI;
   private DrawingData drawingData = new DrawingData();
   private float imageScale = .02f;
   
   // This is the size (in pixels) of the display pane the last time paintComponent() 
   // was called.  It is used to update internal variables when the user changes the
   // size of the main window.
   private Dimension lastDisplaySize = new Dimension(0, 0);

   private MainFrame mainFrame;
   private int orientation;
   private JPopupMenu popup;
   private boolean printing;
   private float printingScale = 1f;

   // Arm label positions in image coordinates, relative to the
   // upper-left corner of the image.
   private Point outerArmPt = new Point(720, 900);
   private Point orionArmPt = new Point(880, 1310);
   private Point normaArmPt = new Point(1360, 1710);
   private Point perseusArmPt = new Point(810, 1130);
   private Point sagittariusArmPt = new Point(930, 1600);
   private Point scutumArmPt = new Point(1190, 1815);

   private DeepSkyObject selectedDSO;
   
   private boolean selectedDSONeedsZoomIn;
   private boolean selectedDSONeedsZoomOut;
   
   private Rectangle selectedRect;
   
   // Used to prevent recursion in setBounds().
   private boolean settingBounds;
   
   // Indicates that the scale is being set (used during setBounds());
   private boolean settingScale;
   
   private float userScale = 1.0f;
   
   // True if scrolling this window independently of the other one.
   private boolean decoupled = true;

   public Galaxy2DView(MainFrame mainFrame, int orientation, boolean blackOnWhite) {
      this.mainFrame = mainFrame;
      this.orientation = orientation;
      // This needs orientation, so orientation must be assigned first. It also sets the image size
      // that setScale() uses.
      this.setBlackOnWhite(blackOnWhite);
      setOpaque(true);

      // I have no idea what size to use here.  It must be smaller than
      // MAX_SHORT.
      setPreferredSize(new Dimension(8000, 8000));

      setTransferHandler(new ImageSelection());
      addMouseListener(new MouseHandler(this));
      createPopupMenu();
   }

   public void actionPerformed(ActionEvent e) {
      Object source = e.getSource();
      if (source == copyImageMI)
         this.copyToClipboard();
   }

   public void addObject(DeepSkyObject dso) {
      super.objects.add(dso);
   }

   /**
    * Centers this instance in its view pane.
    */
   public void center() {
      // Integer division; an odd image size centres half a pixel left or up.
      this.centerImagePointInView(drawingData.imageWidth / 2,
                                  drawingData.imageHeight / 2);
   }

   /** 
    * Centers a display point in this instance's viewport.
    */
   public void centerDisplayPointInView(float centerX, float centerY) {
      JViewport viewport = (JViewport) this.getParent();
      Dimension viewportSize = viewport.getSize();
      Dimension panelSize = this.getSize();

      float viewportX = centerX - viewportSize.width / 2;
      float viewportY = centerY - viewportSize.height / 2;
      
      // The view position is clamped so the viewport never scrolls past the panel's edges. The
      // chosen point may therefore end up off-centre.
      if (viewportX < 0)
         viewportX = 0;
      else if (viewportX + viewportSize.width > panelSize.width)
         viewportX = panelSize.width - viewportSize.width;
      
      if (viewportY < 0)
         viewportY = 0;
      else if (viewportY + viewportSize.height > panelSize.height)
         viewportY = panelSize.height - viewportSize.height;
      
      viewport.repaint();
      viewport.setViewPosition(new Point((int) viewportX,
                                         (int) viewportY));
   }

   // Centers an image pixel in this instance's viewport.
   public void centerImagePointInView(float imageX, float imageY) {
      float displayPaneX = imageX * userScale + drawingData.displayPaneImageX;
      float displayPaneY = imageY * userScale + drawingData.displayPaneImageY;
      this.centerDisplayPointInView(displayPaneX, displayPaneY);
      // The requested point is stored, not the point actually centred after clamping.
      this.imageCenterX = imageX;
      this.imageCenterY = imageY;
   }

   /**
    * Centers the image location of the Sun in the viewport. 
    */
   public void centerOnSun() {
      this.centerImagePointInView(drawingData.imageSunX, drawingData.imageSunY);
   }

   public void centerSelectedObject() {
      if (selectedRect != null)
         this.centerDisplayPointInView(selectedRect.x + selectedRect.width / 2,
                                       selectedRect.y + selectedRect.height / 2);
   }

   public void copyToClipboard() {
      Clipboard clipboard = this.getToolkit().getSystemClipboard();
      TransferHandler handler = this.getTransferHandler();
      handler.exportToClipboard(this, clipboard, TransferHandler.COPY);
   }

   
   public String getFOVString() {
      JViewport viewport = (JViewport) this.getParent();
      Dimension viewportSize = viewport.getSize();
      // Example: a viewport 800 px wide at imageScale .02 and userScale 1 shows 40,000
      // light-years.
      long fov = (long) (viewportSize.width / imageScale / userScale);
      String fovStr = new StringBuffer("Field of view = ").
         append(LONG_FMT.format(fov)).append(" light-years").toString();
      
      return fovStr;
   }

   /**
    * Returns an image representing the part of this instance in its view port.
    */
   public Image getImage() {
      JViewport viewport = (JViewport) this.getParent();
      Point viewPosition = viewport.getViewPosition();
      Dimension viewportSize = viewport.getSize();
      
      // On Mac OS X with Java older than 1.5, pad the image width up to
      // a multiple of 16 for the copy to clipboard operation.
      int width = viewportSize.width;
      // Example: a width of 1000 becomes 1008. The clip keeps painting inside the real viewport
      // width, so the padded columns are not drawn on.
      if (Utility.isMacOSX && width % 16 != 0) {
         String version = System.getProperty("java.version");
         if (version.substring(0, 3).compareTo("1.5") < 0)
            width = (viewportSize.width / 16 + 1) * 16;
      }

      Image imageToCopy = this.createImage(width, viewportSize.height);
      Graphics2D g2d = (Graphics2D) imageToCopy.getGraphics();
      g2d.clipRect(0, 0, viewportSize.width, viewportSize.height);
      // The translation makes the view position the image origin. The border below is drawn in
      // view coordinates, so it outlines the copied area.
      g2d.translate(-viewPosition.x, -viewPosition.y);
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
                           RenderingHints.VALUE_ANTIALIAS_ON);
      this.paint(g2d);
      
      // Indicate the part of the Galaxy that we're looking at.
      g2d.setColor(Color.DARK_GRAY);
      g2d.drawRect(viewPosition.x, 
                   viewPosition.y, 
                   viewportSize.width - 1, 
                   viewportSize.height - 1);
      g2d.dispose();
      
      return imageToCopy;
   }

   public float getImageCenterX() {
      JViewport viewport = (JViewport) this.getParent();
      Point viewPosition = viewport.getViewPosition();
      Dimension viewportSize = viewport.getSize();
      float displayPaneCenterX = viewPosition.x + viewportSize.width / 2f;
      // This is the inverse of the mapping in centerImagePointInView().
      float imageCenterX = (displayPaneCenterX - drawingData.displayPaneImageX) / userScale;
      return imageCenterX;
   }
   
   public float getImageCenterY() {
      JViewport viewport = (JViewport) this.getParent();
      Point viewPosition = viewport.getViewPosition();
      Dimension viewportSize = viewport.getSize();
      float displayPaneCenterY = viewPosition.y + viewportSize.height / 2f;
      float imageCenterY = (displayPaneCenterY - drawingData.displayPaneImageY) / userScale;
      return imageCenterY;
   }
   
   /**
    * Gets the scale set for this instance.   
    */
   public float getScale() {
      return this.userScale;
   }
   
   public DeepSkyObject getSelectedDSO() {
      return this.selectedDSO;
   }
   
   public boolean getSelectedDSONeedsZoomIn() {
      return this.selectedDSONeedsZoomIn;
   }
   
   public boolean getSelectedDSONeedsZoomOut() {
      return this.selectedDSONeedsZoomOut;
   }

   public void paintComponent(Graphics g) {
      // The fonts are static and built once, so the font size is fixed at the first paint.
      if (ARM_LABEL_FONT == null) {
         ARM_LABEL_FONT = new Font("Helvetica", Font.ITALIC, 
                                   (int) MainFrame.fontSize + 2);
         
         SECTOR_LABEL_FONT = new Font("Helvetica", Font.PLAIN, 
                                      (int) MainFrame.fontSize + 1);
      }

      // The zoom flags are cleared here and set again only while the selected object is painted,
      // so the getters report the last paint.
      this.selectedDSONeedsZoomOut = false;
      this.selectedDSONeedsZoomIn = false;
      
      g.setColor(blackOnWhite? Color.WHITE : Color.BLACK);
      Rectangle bounds = this.getBounds();
      g.fillRect(0, 0, bounds.width, bounds.height);
      
      Dimension displaySize = this.getSize();
      // lastDisplaySize starts at 0x0, so the first paint always computes the scale data.
      if (!lastDisplaySize.equals(displaySize)) {
         lastDisplaySize = displaySize;
         drawingData.setScale(userScale);
      }
      // The shapes are rebuilt on each paint and hold only the objects drawn in that paint.
      this.objectShapes.clear();

      Graphics2D g2d = (Graphics2D) g;
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
                           RenderingHints.VALUE_ANTIALIAS_ON);

      // If the Milky Way is VERY narrow, draw a circle.
      boolean smallGalaxy = drawingData.scaledImageWidth < 16;
      if (smallGalaxy) {
         int ovalHeight = 14;
         int ovalWidth = 14;
         if (orientation == EDGE_ON) 
            ovalHeight = 4;
         int x = (int) (drawingData.displayPaneImageX + drawingData.scaledImageWidth / 2);
         int y = (int) (drawingData.displayPaneImageY + drawingData.scaledImageHeight / 2);
         g2d.setStroke(printing? PRINT_STROKE : THIN_STROKE);
         Shape oval = new Ellipse2D.Float(x - ovalWidth / 2,
                                          y - ovalHeight / 2,
                                          ovalWidth,
                                          ovalHeight);
         g2d.setColor(Color.GRAY);
         g2d.fill(oval);
         g2d.setColor(blackOnWhite? Color.BLACK : Color.DARK_GRAY);
         g2d.draw(oval);
         
      } else {
         // Draw the image, at least 8 pixels high.
         int height = Math.max((int) drawingData.scaledImageHeight, 8);
         g2d.drawImage(drawingData.image,
                       (int) drawingData.displayPaneImageX,
                       (int) drawingData.displayPaneImageY,
                       (int) (drawingData.displayPaneImageX + drawingData.scaledImageWidth),
                       (int) (drawingData.displayPaneImageY + height),
                       0, 
                       0, 
                       drawingData.imageWidth,
                       drawingData.imageHeight,
                       this);
   
         // If the image is face-on, draw labels for various features (stellar tracers.)  
         if (orientation == FACE_ON) {
   
            // Draw the arm labels if preference is set & image is large enough.
            if (mainFrame.getLabelArms() && 
                drawingData.scaledImageHeight > 100) {
               g2d.setColor(blackOnWhite? Color.BLACK : Color.WHITE);
               g2d.setFont(ARM_LABEL_FONT);
               g2d.drawString("+ Outer Arm", 
                              (int) (drawingData.displayPaneImageX + outerArmPt.x * userScale),
                              (int) (drawingData.displayPaneImageY + outerArmPt.y * userScale));
               g2d.drawString("+ Perseus Arm ", 
                              (int) (drawingData.displayPaneImageX + perseusArmPt.x * userScale),
                              (int) (drawingData.displayPaneImageY + perseusArmPt.y * userScale));
               g2d.drawString("+ Orion Spur", 
                              (int) (drawingData.displayPaneImageX + orionArmPt.x * userScale),
                              (int) (drawingData.displayPaneImageY + orionArmPt.y * userScale));
               g2d.drawString("+ Sagittarius Arm",
                              (int) (drawingData.displayPaneImageX + sagittariusArmPt.x * userScale),
                              (int) (drawingData.displayPaneImageY + sagittariusArmPt.y * userScale));
               g2d.drawString("+ Scutum/Centarus Arm", 
                              (int) (drawingData.displayPaneImageX + scutumArmPt.x * userScale),
                              (int) (drawingData.displayPaneImageY + scutumArmPt.y * userScale));
               g2d.drawString("+ Norma Arm", 
                              (int) (drawingData.displayPaneImageX + normaArmPt.x * userScale),
                              (int) (drawingData.displayPaneImageY + normaArmPt.y * userScale));
            }
   
            // Draw the sector labels if preference is set.
            if (mainFrame.getShowSectors()) {
   
               // The sector lines are fixed on the face-on Galaxy, drawn
               // around the Sun at the given galactic longitudes.
               AffineTransform initialTransform = g2d.getTransform();
               g2d.setColor(blackOnWhite? Color.BLACK : Color.WHITE);
               g2d.setFont(SECTOR_LABEL_FONT);
               // All sector lines and labels radiate from the Sun. Under printing, printingScale
               // also scales the fixed 80 px label offset.
               g2d.translate(drawingData.displayPaneSunX, drawingData.displayPaneSunY);
               if (printing)
                  g2d.scale(printingScale, printingScale);
               
               drawSectorLine(g2d, -3);
               drawSectorLabel(g2d, -3, 15, "Sagittarius", false);
               drawSectorLine(g2d, 15);
               drawSectorLabel(g2d, 15, 28, "Scutum", false);
               drawSectorLine(g2d, 28);
               drawSectorLabel(g2d, 28, 59, "Aquila", false);
               drawSectorLine(g2d, 59);
               drawSectorLabel(g2d, 59, 98,  "Cygnus", false);
               drawSectorLine(g2d, 98);
               drawSectorLabel(g2d, 98, 114.8, "Cepheus", true);
               drawSectorLine(g2d, 114.8);
               drawSectorLabel(g2d, 114.8, 140, "Cassiopeia", true);
               drawSectorLine(g2d, 140);
               drawSectorLabel(g2d, 140, 160, "Perseus", true);
               drawSectorLine(g2d, 160);
               drawSectorLabel(g2d, 160, 180, "Auriga", true);
               drawSectorLine(g2d, 180);
               drawSectorLabel(g2d, 180, 203, "Orion/Gemini", true);
               drawSectorLine(g2d, 203);
               drawSectorLabel(g2d, 203, 223.4, "Monoceros", true);
               drawSectorLine(g2d, 223.4);
               drawSectorLabel(g2d, 223.4, 240.7,"Canis Major", true);
               drawSectorLine(g2d, 240.7);
               drawSectorLabel(g2d, 240.7, 261.3, "Puppis", true);
               drawSectorLine(g2d, 261.3);
               drawSectorLabel(g2d, 261.3, 287, "Vela", false);
               drawSectorLine(g2d, 287);
               drawSectorLabel(g2d, 287, 317, "Centaurus/Crux", false);
               drawSectorLine(g2d, 317);
               drawSectorLabel(g2d, 317, 340.7, "Norma/Circinus", false);
               drawSectorLine(g2d, 340.7);
               // The last sector runs past 360 so that its midpoint, 351.85 degrees, falls between
               // 340.7 and the start of Sagittarius.
               drawSectorLabel(g2d, 340.7, 363, "Scorpius", false);
               // Restores the transform from before the translation, rotations and print scaling.
               g2d.setTransform(initialTransform);
            }
         }
      }
      
      // Paint the objects.
      this.selectedRect = null;
      
      int size = super.objects.size();
      for(int i = 0; i < size; i++) {
         DeepSkyObject dso = (DeepSkyObject) super.objects.get(i);
         if (smallGalaxy && !dso.type.startsWith("Glx")) {
            if(dso == selectedDSO)
               this.selectedDSONeedsZoomIn = true;

         } else
            this.drawDSO(g2d, dso);
      }
      
      // Draw the Sun.
      if (!smallGalaxy) {
         // The Sun is drawn after the objects so that it stays on top. The offset of sunSize / 2
         // uses integer division.
         int sunSize = printing? 4 : 6;
      
         g2d.setStroke(printing? PRINT_STROKE : THIN_STROKE);
         g2d.setColor(SUN_COLOR);
         g2d.fillOval((int) (drawingData.displayPaneSunX - sunSize / 2), 
                      (int) (drawingData.displayPaneSunY - sunSize / 2),
                      sunSize, sunSize);
         g2d.setColor(Color.BLACK);
         g2d.drawOval((int) (drawingData.displayPaneSunX - sunSize / 2), 
                      (int) (drawingData.displayPaneSunY - sunSize / 2),
                      sunSize, sunSize);

         // If labels turned on, label the Sun.
         if (mainFrame.getLabelDSOs() || mainFrame.getLabelStars()) {
            g2d.setColor(blackOnWhite? Color.BLACK : Color.WHITE);
            g2d.setFont(DeepSkyObject.LABEL_FONT);
            g2d.drawString("Sun", 
                           drawingData.displayPaneSunX + 9, 
                           drawingData.displayPaneSunY);
         }
      }      
   }   

   /**
    * Overrides super.print(Graphics) in order to set a flag.
    */
   public void print(Graphics g) {
      try {
         // The flag switches strokes and sizes to their print forms. It is cleared in finally so
         // that a failed print does not leave it set.
         printing = true; 
         super.print(g);
         
      } finally {
         printing = false;
      }   
   }

   /**
    * Removes all objects from this instance's list.
    */
   public void removeAllObjects() {
      super.objects.clear();
   }
   
   public void removeObject(DeepSkyObject dso) {
      super.objects.remove(dso);
   }

   /**
    * Sets the value that controls whether this instance has a black 
    * or white background. 
    */
   public void setBlackOnWhite(boolean blackOnWhite) {
      this.blackOnWhite = blackOnWhite;
      if (orientation == FACE_ON) {
         if (!blackOnWhite) {
            if (FACE_ON_IMAGE_COLOR == null)
               FACE_ON_IMAGE_COLOR = Utility.loadImageFromJar("Spitzer_New_2800x2800.jpg", this);
            
            drawingData.image = FACE_ON_IMAGE_COLOR;
            drawingData.imageSunX = 860;
            drawingData.imageSunY = 1400;
         
         } else {
            if (FACE_ON_IMAGE_BOW == null)
               FACE_ON_IMAGE_BOW = Utility.loadImageFromJar("Spitzer_New_BW_2800x2800_I.jpg", this);
               
            drawingData.image = FACE_ON_IMAGE_BOW;
            drawingData.imageSunX = 860;
            drawingData.imageSunY = 1400;
         }
      
      } else if (orientation == EDGE_ON) {
         if (EDGE_ON_IMAGE == null)
            EDGE_ON_IMAGE = Utility.loadImageFromJar("EdgeOn_New_2800x2800.png", this);

         drawingData.image = EDGE_ON_IMAGE;
         drawingData.imageSunX = 860;
         drawingData.imageSunY = 70;
      }
      
      // The image dimensions come from whichever image is now current; setScale() and center()
      // both depend on them.
      drawingData.imageWidth = drawingData.image.getWidth(this);
      drawingData.imageHeight = drawingData.image.getHeight(this);
      this.repaint();
   }

   /**
    * Overrides setBounds() to equalize the scroll positions of the
    * two galaxy views when one is scrolled.
    */
   public void setBounds(int x, int y, int width, int height) {
      // Every call records the image point now at the viewport centre, but a move made by
      // setScale() is skipped so the point it was asked to centre stays stored even if clamping
      // put the view elsewhere. Moving the other viewport calls that view's setBounds(), which
      // moves this viewport back; settingBounds stops that loop at the second call.
      super.setBounds(x, y, width, height);

      if (this.settingScale)
         return;

      // Keep track of the user's desired point to center to.
      this.imageCenterX = this.getImageCenterX();
      this.imageCenterY = this.getImageCenterY();

      // Prevent recursion.
      if (this.settingBounds)
         return;

      this.settingBounds = true;

      Galaxy2DView leftGalaxyView = mainFrame.getLeftGalaxyView();
      Galaxy2DView rightGalaxyView = mainFrame.getRightGalaxyView();
      JViewport leftViewport = (JViewport) leftGalaxyView.getParent();
      JViewport rightViewport = (JViewport) rightGalaxyView.getParent();
      Point rightViewPosition = rightViewport.getViewPosition();
      Point leftViewPosition = leftViewport.getViewPosition();

      if (this == leftGalaxyView) {
         // If user wants entire window to be scrolled vertically, 
         // move the other pane's view position to match IT.
         // If not, just match the x-axis.
         rightViewport.repaint();
         // When vertical scrolling is not coupled, only x is copied and the other pane keeps its
         // own vertical position.
         if (!MainFrame.verticalScrollingCoupled) {
            rightViewPosition.x = leftViewPosition.x;
            rightViewport.setViewPosition(rightViewPosition);
         } else {
            rightViewport.setViewPosition(leftViewPosition);
         }
      } else if (this == rightGalaxyView) {
         // If user wants entire window to be scrolled vertically, 
         // move the other pane's view position to match IT.
         // If not, just match the x-axis.
         leftViewport.repaint();
         if (!MainFrame.verticalScrollingCoupled) {
            leftViewPosition.x = rightViewPosition.x;
            leftViewport.setViewPosition(leftViewPosition);
         } else {
            leftViewport.setViewPosition(rightViewPosition);
         }
      }
      this.settingBounds = false;
   }

   public void setImageCenter(float x, float y) {
      this.imageCenterX = x;
      this.imageCenterY = y;
   }

   public void setPrintingScale(float printingScale) {
      this.printingScale = printingScale;
   }

   public void setScale(float scale) {
      this.userScale = scale;
      // The pane offsets must be updated before centering, because centerImagePointInView() maps
      // through displayPaneImageX/Y.
      drawingData.setScale(userScale);
      try {
         // The flag tells setBounds() not to overwrite imageCenterX/Y while the viewport moves.
         // The finally block clears it even if centering throws.
         this.settingScale = true;
         this.centerImagePointInView(this.imageCenterX, this.imageCenterY);

      } finally {
         this.settingScale = false;
      }
   }
   
   public void setFOV(int fov) {
      JViewport viewport = (JViewport) this.getParent();
      Dimension viewportSize = viewport.getSize();
      // This inverts getFOVString(): 800 px wide at .02 and a fov of 40,000 gives scale 1.
      float newUserScale = viewportSize.width / imageScale / fov;
      this.setScale(newUserScale);
   }

   public void setSelectedDSO(DeepSkyObject selectedDSO) {
      this.selectedDSO = selectedDSO;
      // Bring the selected object to the end of the list so it is drawn 
      // above others.
      if (selectedDSO != null && selectedDSO.showIt) {
         super.objects.remove(selectedDSO);
         super.objects.add(selectedDSO);
      }
   }

   // Create popup with Copy Image To Clipboard.
   private void createPopupMenu() {
      popup = new JPopupMenu("Edit");
      JMenuItem mi = new JMenuItem("");
      mi.setEnabled(false);
      popup.add(mi);
      copyImageMI = new JMenuItem("Copy Image To Clipboard");
      copyImageMI.addActionListener(this);
      popup.add(copyImageMI);
   }

   /**
    * Draw individual deep sky object.
    */
   private void drawDSO(Graphics2D g2d, DeepSkyObject dso) {
      float galacticLongitude = dso.lon;
      float galacticLatitude = dso.lat;
      float distance = dso.distance;
      boolean drawLine = false;
      
   
      // Negate the galactic longitude and latitude.
      galacticLongitude = -galacticLongitude;
      galacticLatitude = -galacticLatitude;
   
      // Calculate delta-X and delta-Y of the DSO, using the distance
      // projected onto the galactic plane.
      float scaledDeltaX;
      float scaledDeltaY;
      // imageScale is pixels per light-year at userScale 1 (.02 is 50 ly per pixel). Face-on uses
      // the distance projected onto the plane; edge-on uses the plain distance for the height
      // above the plane.
      float adjDistance = (float) (imageScale * distance *
                                   Math.cos(Math.toRadians(galacticLatitude)));
      g2d.setColor(Color.BLACK);
      
      // Define whether the image is face- or edge-on
      if (orientation == FACE_ON) {
         scaledDeltaX = (float) (userScale * adjDistance * 
                                 Math.cos(Math.toRadians(galacticLongitude)));
         scaledDeltaY = (float) (userScale * adjDistance * 
                                 Math.sin(Math.toRadians(galacticLongitude)));
      } else {
         scaledDeltaX = (float) (userScale * adjDistance *  
                                 Math.cos(Math.toRadians(galacticLongitude)));
         scaledDeltaY = (float) (userScale * imageScale * distance * 
                                 Math.sin(Math.toRadians(galacticLatitude)));
      }
      
      int objectPositionX = (int) (drawingData.displayPaneSunX + scaledDeltaX);
      int objectPositionY = (int) (drawingData.displayPaneSunY + scaledDeltaY);
      JViewport viewport = (JViewport)this.getParent();
      Rectangle viewRect = viewport.getViewRect();
      // Only the selected object gets a line from the Sun when it falls outside the visible
      // rectangle. The zero-size selectedRect still lets centerSelectedObject() scroll to it.
      drawLine = (dso == selectedDSO && 
                  (objectPositionX < viewRect.x ||
                   objectPositionX > viewRect.x + viewRect.width ||
                   objectPositionY < viewRect.y ||
                   objectPositionY > viewRect.y + viewRect.height));
      if (drawLine) {
         // Draw a line from the Sun toward the selected object, which lies
         // outside the visible area.
         g2d.setStroke(THIN_STROKE);
         g2d.setColor(Color.BLUE);
         g2d.drawLine((int) drawingData.displayPaneSunX, (int) drawingData.displayPaneSunY,
                      objectPositionX, objectPositionY);
         this.selectedRect = new Rectangle(objectPositionX, objectPositionY, 0, 0);
         
      } else {
         Shape shape = dso.draw(g2d, objectPositionX, objectPositionY, printing, 
                                blackOnWhite ? Color.BLACK : Color.WHITE, 
                                dso == selectedDSO && MainFrame.labelSelectedObjects);
         this.objectShapes.add(new DSOShapeInfo(dso, shape));
         if (dso == selectedDSO) {
            this.selectedRect = shape.getBounds();
            // Draw a circle at the position of the object.
            g2d.setStroke(THICK_STROKE);
            g2d.setColor(Color.BLUE);
            g2d.drawOval(objectPositionX - 8, objectPositionY - 8, 16, 16);
         }
      }
      
      // The zoom flags come from the 80% and 40% boxes. For a 1000 px wide view at x 0, the 80%
      // box spans 100 to 900 and the 40% box spans 300 to 700. An object at 200 needs neither
      // zoom; one at 50 needs a zoom out; one at 500 needs a zoom in.
      if (dso == selectedDSO) {
         // If the objects is outside the central 80% of the viewport, the user will have to
         // zoom out until the 80% area contains it.
         Rectangle rect = new Rectangle();
         rect.setBounds(viewRect.x + (int) (.1f * viewRect.width), 
                        viewRect.y + (int) (.1f * viewRect.height), 
                        (int) (viewRect.width * .80f), 
                        (int) (viewRect.height * .80f));

         this.selectedDSONeedsZoomOut = 
            objectPositionX < rect.x || objectPositionX > rect.x + rect.width ||
            objectPositionY < rect.y || objectPositionY > rect.y + rect.height;
         
         // If the objects is in the central 40% of the viewport, the user will have to
         // zoom in until it doesn't appear there.
         rect.setBounds(viewRect.x + (int) (.3f * viewRect.width), 
                        viewRect.y + (int) (.3f * viewRect.height), 
                        (int) (viewRect.width * .40f), 
                        (int) (viewRect.height * .40f));

         this.selectedDSONeedsZoomIn = objectPositionX > rect.x && 
         objectPositionX < rect.x + rect.width &&
         objectPositionY > rect.y && 
         objectPositionY < rect.y + rect.height;
      }
   }

   // Draws a linear sector label using Galactic coordinates.
   private void drawSectorLabel(Graphics2D g2d, double startAngle, double endAngle,
                                String name, boolean upsideDown) {
      double radians = Math.toRadians((startAngle + endAngle) / 2);
      if (upsideDown)
         radians += Math.PI;

      // Rotating by the negated angle makes longitudes turn counterclockwise on screen, to match
      // drawDSO(). The labels on the left half get another half turn and are drawn at negative x
      // so they are not upside down. For example, Cepheus sits at (98 + 114.8) / 2 = 106.4 degrees
      // and is turned a further 180.
      g2d.rotate(-radians);
      if (upsideDown)
         g2d.drawString(name, -(80 + g2d.getFontMetrics().stringWidth(name)), 6);
      else
         g2d.drawString(name, 80, 6);
      g2d.rotate(radians);
   }

   // Draws a sector line using Galactic coordinates.
   private void drawSectorLine(Graphics2D g2d, double angle) {
      double radians = Math.toRadians(angle);
      g2d.rotate(-radians);
      // The line reaches Integer.MAX_VALUE so that it runs off the pane at any scale. The rotation
      // after it undoes this one, so the transform is back at the Sun for the next call.
      g2d.drawLine(0, 0, Integer.MAX_VALUE, 0);
      g2d.rotate(radians);
   }
}
