/*
 * Holds the catalog data of one deep-sky object or bright star and draws its map symbol. A loader
 * feeds it name/value pairs through setXMLProperty. DIST must arrive before MAG, WIDTH and HEIGHT,
 * because those derive luminosity and physical size from the current distance. finishXMLProperties
 * then converts the equatorial RA and DEC strings into galactic lon and lat. TYPE values are
 * interned, which lets draw and getLongType compare type against string literals with ==, and
 * writeXML and writeXML2 write the raw catalog values back as XML records.
 */
package com.valdaren.galaxyin3d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.StringTokenizer;

public class DeepSkyObject {

   float age;

   /**
    * Angular height in arcminutes, as given by HEIGHT with any trailing apostrophe removed.
    */
   float apparentHeight;

   /**
    * Angular width in arcminutes, as given by WIDTH with any trailing apostrophe removed.
    */
   float apparentWidth;

   String bayerName;

   String caldwellName;

   String collinderName;

   String constellation;

   String decStr;

   String displayName;

   float distance;

   float distanceSqIn3D;

   String flamsteedName;

   /**
    * Physical height in the same unit as distance, derived from apparentHeight in setXMLProperty;
    * width is derived the same way.
    */
   float height;

   String id;

   /**
    * Galactic latitude; it and lon are set only by finishXMLProperties.
    */
   float lat;

   float lon;

   /**
    * Derived from magnitude and distance when MAG is parsed; 0 when MAG is empty.
    */
   float luminosity;

   float magnitude;

   String ngcName;

   String messierName;

   /**
    * Raw comma-separated NAMES value, also returned by toString and written back by both XML
    * writers.
    */
   String namesStr;

   /**
    * Names that matched none of the catalog patterns, joined with a comma and two spaces.
    */
   String otherNames;

   String raStr;

   boolean showIt;

   String type;

   float width;

   public static Color GAL_FILL_COLOR = new Color(0xFF0000 /* Color.red */);

   /**
    * Created on the first draw from MainFrame.fontSize and kept afterwards, so later size changes
    * do not reach it.
    */
   static Font LABEL_FONT;

   static Font PRINT_LABEL_FONT = new Font("Helvetica", Font.PLAIN, 10);

   static DecimalFormat degMinFmt = new DecimalFormat("00");

   static DecimalFormat longFmt = new DecimalFormat(",###,###,###");

   static DecimalFormat scientificFmt = new DecimalFormat(
            "###,###,##0.##E0");

   static DecimalFormat smallSizeFmt = new DecimalFormat(",###,###,##0.0");

   static DecimalFormat tenthsFmt = new DecimalFormat("###,###,##0.0");

   static DecimalFormat hundredthsFmt = new DecimalFormat(
            "###,###,##0.00");

   static DecimalFormat thousandthsFmt = new DecimalFormat(
            "###,###,##0.000");

   private static Color DN_FILL_COLOR = new Color(0x80FF80);

   private static Color GLOB_FILL_COLOR = new Color(0xFFCC33);

   private static String[] greekNames = { "Alpha", "Beta", "Gamma", "Delta",
            "Epsilon", "Zeta", "Eta", "Theta", "Iota", "Kappa", "Lambda",
            "Mu", "Nu", "Xi", "Omicron", "Pi", "Rho", "Sigma", "Tau",
            "Upsilon", "Phi", "Chi", "Psi", "Omega" };

   private static Color OPEN_FILL_COLOR = new Color(
            0xFFFF00 /* Color.yellow */);

   private static Color PLAN_FILL_COLOR = new Color(0x3333FF);

   private static Stroke printStroke = new BasicStroke(0.3f);

   private static Color STAR_FILL_COLOR = new Color(0x3F3FFF);

   private static Stroke thinStroke = new BasicStroke(0.8f);

   /**
    * Dotted texture for OB symbols, built once in the static initializer.
    */
   private static Paint obPaint;

   MainFrame mainFrame;

   /**
    * Line2D object reused for the lines drawn by this object
    */
   Line2D.Float line2D = new Line2D.Float();

   static {
      // Builds a 12 by 12 dark gray tile with a white dot every 3 pixels in each direction;
      // TexturePaint repeats it from the anchor rectangle across any filled shape.
      int bufferWidth = 12;
      int bufferHeight = 12;
      BufferedImage obImage = new BufferedImage(bufferWidth, bufferHeight,
         BufferedImage.TYPE_INT_RGB);
      Graphics2D g2d = obImage.createGraphics();
      g2d.setColor(Color.DARK_GRAY);
      Rectangle rect = new Rectangle(0, 0, bufferWidth, bufferHeight);
      g2d.fill(rect);

      g2d.setColor(java.awt.Color.WHITE);
      for (int i = 0; i <= bufferWidth; i += 3)
         for (int j = 0; j <= bufferHeight; j += 3)
            g2d.drawLine(i, j, i, j);

      g2d.dispose();

      // Create a TexturePaint object using the BufferedImage
      // and the Rectangle which describes
      // the texture anchor rectangle
      obPaint = new TexturePaint(obImage, rect);
   }

   public DeepSkyObject(MainFrame mainFrame) {
      this.mainFrame = mainFrame;
   }

   /**
    * Draws with no SkyMapView, so the symbol keeps the fixed default size.
    */
   public Shape draw(Graphics2D g2d, int objectLocX, int objectLocY,
            boolean printing, Color labelColor, boolean selected) {
      return draw(g2d, objectLocX, objectLocY, printing, labelColor,
         null, selected);
   }

   /**
    * Draw a deep sky object (star cluster, galaxy, etc.) Uses quick and dirty
    * drawing approach by not applying scaling and rotation transforms. Objects
    * are drawn upright.
    */
   public Shape draw(Graphics2D g2d, int objectLocX, int objectLocY,
            boolean printing, Color labelColor, SkyMapView skyMapView,
            boolean selected) {

      if (LABEL_FONT == null)
         LABEL_FONT = new Font("Helvetica", Font.PLAIN,
            (int) MainFrame.fontSize);

      // Printed symbols are drawn at 70 percent, so the 8-pixel default becomes 5.6.
      float dsoScale = printing ? 0.7f : 1;

      Shape shape = null;
      float objectHeight = 8 * dsoScale;
      float objectWidth = 8 * dsoScale;

      if (skyMapView != null) {
         // Arcminutes divided by 60 give degrees; for example, 20 pixels per degree and a
         // 30-arcminute width give 10 pixels. The result is then raised to at least 7, or 4.9 when
         // printing.
         objectHeight = skyMapView.pixelsPerDegree() * apparentHeight / 60;
         objectWidth = skyMapView.pixelsPerDegree() * apparentWidth / 60;
         // enforce a minimum drawn size
         objectHeight = Math.max(objectHeight, 7 * dsoScale);
         objectWidth = Math.max(objectWidth, 7 * dsoScale);
      }

      float halfWidth = objectWidth / 2;
      float halfHeight = objectHeight / 2;

      // Labels follow the DSO label setting, except for stars, which switch to the star label
      // setting below.
      boolean label = mainFrame.getLabelDSOs();
      boolean blackOnWhite = mainFrame.getBlackOnWhite();

      // These identity comparisons rely on setXMLProperty interning TYPE values.
      if (type == "OB") {
         g2d.setStroke(printing ? printStroke : thinStroke);
         shape = new Ellipse2D.Float(objectLocX - halfWidth, objectLocY
                  - halfHeight, objectWidth, objectHeight);
         g2d.setPaint(obPaint);
         g2d.fill(shape);
         g2d.setColor(Color.BLACK);
         g2d.draw(shape);
      }
      else if (type == "OC") {

         g2d.setStroke(printing ? printStroke : thinStroke);
         shape = new Ellipse2D.Float(objectLocX - halfWidth, objectLocY
                  - halfHeight, objectWidth, objectHeight);
         g2d.setColor(OPEN_FILL_COLOR);
         g2d.fill(shape);
         g2d.setColor(Color.DARK_GRAY);
         g2d.draw(shape);
      }
      else if (type == "GC") {
         g2d.setStroke(printing ? printStroke : thinStroke);
         shape = new Ellipse2D.Float(objectLocX - halfWidth, objectLocY
                  - halfHeight, objectWidth, objectHeight);
         g2d.setColor(GLOB_FILL_COLOR);
         g2d.fill(shape);

         g2d.setColor(blackOnWhite ? Color.DARK_GRAY : Color.DARK_GRAY);
         g2d.draw(shape);
         g2d.setColor(Color.DARK_GRAY);
         // A crosshair spanning the full ellipse height and width marks a globular cluster.
         line2D.setLine(objectLocX, objectLocY - halfHeight, objectLocX,
            objectLocY + halfHeight);
         g2d.draw(line2D);
         line2D.setLine(objectLocX - halfWidth, objectLocY, objectLocX
                  + halfWidth, objectLocY);
         g2d.draw(line2D);
      }
      else if (type.startsWith("DN")) {
         g2d.setStroke(printing ? printStroke : thinStroke);
         g2d.setColor(DN_FILL_COLOR);
         int x = (int) (objectLocX - halfWidth);
         int y = (int) (objectLocY - halfHeight);
         int width = (int) objectWidth;
         int height = (int) objectHeight;
         shape = new Rectangle2D.Float(x, y, width, height);
         g2d.fillRect(x, y, width, height);
         g2d.setColor(blackOnWhite ? Color.DARK_GRAY : Color.DARK_GRAY);
         g2d.drawRect(x, y, width, height);
      }
      else if (type == "PN") {
         // Planetary nebulae ignore the computed size. They get a fixed 6-pixel circle (4.2 when
         // printing) drawn over a cross whose arms reach 6 pixels from the center, twice the
         // circle radius.
         objectHeight = 6 * dsoScale;
         objectWidth = 6 * dsoScale;
         halfWidth = objectHeight / 2;
         halfHeight = objectWidth / 2;
         g2d.setStroke(printing ? printStroke : thinStroke);
         Color outline = blackOnWhite ? Color.DARK_GRAY : Color.LIGHT_GRAY;
         g2d.setColor(outline);
         line2D.setLine(objectLocX, objectLocY - objectHeight, objectLocX,
            objectLocY + objectHeight);
         g2d.draw(line2D);
         line2D.setLine(objectLocX - objectWidth, objectLocY, objectLocX
                  + objectWidth, objectLocY);
         g2d.draw(line2D);
         shape = new Ellipse2D.Float(objectLocX - halfWidth, objectLocY
                  - halfHeight, objectWidth, objectHeight);
         g2d.setColor(PLAN_FILL_COLOR);
         g2d.fill(shape);

         g2d.setColor(outline);
         g2d.draw(shape);
      }
      else if (type == "Glx") {
         // Without a sky map, galaxies get a fixed height of 6 pixels while keeping the default
         // width, giving a flattened ellipse.
         if (skyMapView == null) {
            objectHeight = 6;
            halfHeight = 3;
         }
         g2d.setStroke(printing ? printStroke : thinStroke);
         shape = new Ellipse2D.Float(objectLocX - halfWidth, objectLocY
                  - halfHeight, objectWidth, objectHeight);
         g2d.setColor(GAL_FILL_COLOR);
         g2d.fill(shape);

         g2d.setColor(blackOnWhite ? Color.BLACK : Color.DARK_GRAY);
         g2d.draw(shape);
      }
      else if (type.endsWith("Star")) {
         objectHeight = 6 * dsoScale;
         objectWidth = 6 * dsoScale;
         halfWidth = objectHeight / 2;
         halfHeight = objectWidth / 2;

         g2d.setStroke(printing ? printStroke : thinStroke);
         shape = new Ellipse2D.Float(objectLocX - halfWidth, objectLocY
                  - halfHeight, objectWidth, objectHeight);
         g2d.setColor(skyMapView == null ? Color.WHITE : STAR_FILL_COLOR);
         g2d.fill(shape);
         g2d.setColor(Color.BLACK);
         g2d.draw(shape);

         label = mainFrame.getLabelStars();
      }

      // Selected objects are labelled even when labels are off. The text starts 9 pixels right of
      // the center, with its baseline on the center line.
      if (label || selected) {
         g2d.setColor(labelColor);
         g2d.setFont(printing ? PRINT_LABEL_FONT : LABEL_FONT);
         g2d.drawString(displayName, objectLocX + 9, objectLocY);
      }

      // Null when type matched no branch; in that case only the label can be drawn.
      return shape;
   }

   /**
    * Must run after RA and DEC are set, since it parses raStr and decStr.
    */
   public void finishXMLProperties() {
      Coords coords = new Coords();

      coords.setRA(raStr);
      coords.setDec(decStr);
      GalacticCoords galCoords = new GalacticCoords();
      CoordTransform.equi2000ToGalactic(coords, galCoords);
      lon = galCoords.getLon();
      lat = galCoords.getLat();
   }

   /**
    * Maps the short type codes to readable names; codes not listed, such as OB, give Unknown Type.
    */
   public String getLongType() {
      if (type == "OC")
         return "Open Cluster";
      else if (type == "GC")
         return "Globular Cluster";
      else if (type == "DN")
         return "Diffuse Nebula";
      else if (type == "PN")
         return "Planetary Nebula";
      else if (type == "Glx")
         return "Galaxy";
      else if (type.endsWith("Star"))
         return "Bright Star";
      else
         return "Unknown Type";
   }

   public void setXMLProperty(String propName, String propValue) {
      // Each comma-separated name is trimmed and classified by pattern. For example, "M31, NGC
      // 224, Andromeda Galaxy" sets messierName to M31 and ngcName to NGC 224, and puts Andromeda
      // Galaxy in otherNames. A later match in the same class overwrites an earlier one.
      if (propName.equals("NAMES")) {
         namesStr = propValue;

         StringTokenizer nt = new StringTokenizer(namesStr, ",");
         int numNames = nt.countTokens();
         StringBuffer buffer = new StringBuffer();
         for (int i = 0; i < numNames; i++) {
            String name = nt.nextToken().trim();

            if (name.startsWith("M")
                     && Character.isDigit(name.charAt(1)))
               messierName = name;
            else if (name.startsWith("C")
                     && Character.isDigit(name.charAt(1)))
               caldwellName = name;
            else if (name.startsWith("NGC ") || name.startsWith("IC "))
               ngcName = name;
            else if (name.startsWith("Cr")
                     && Character.isDigit(name.charAt(3)))
               collinderName = name;
            else if (startsWithGreek(name))
               bayerName = name;
            else if (Character.isDigit(name.charAt(0)))
               flamsteedName = name;
            else {
               if (buffer.length() > 0)
                  buffer.append(",  ");
               buffer.append(name);
            }
         }

         // otherNames keeps its previous value when every name matched a pattern.
         if (buffer.length() > 0) {
            otherNames = buffer.toString();
         }
      }

      else if (propName.equals("CONST"))
         constellation = propValue;

      else if (propName.equals("TYPE")) type = propValue.intern();

      else if (propName.equals("RA"))
         raStr = propValue;

      else if (propName.equals("DEC"))
         decStr = propValue;

      else if (propName.equals("DIST"))
         distance = Float.parseFloat(propValue);

      else if (propName.equals("MAG")) {
         // An empty MAG zeroes both values. Otherwise luminosity = 0.0813 × distance² × 10^(-0.4 ×
         // magnitude); for example, magnitude 0 at distance 10 gives 0.0813 × 100 = 8.13.
         if (propValue.length() == 0)
            magnitude = luminosity = 0f;
         else {
            magnitude = Float.parseFloat(propValue);
            double dist = distance;
            luminosity = (float) (0.0813 * (dist * dist) * Math
                     .pow(10, -0.4 * magnitude));
         }
      }

      else if (propName.equals("WIDTH")) {
         if (propValue.length() == 0 || propValue == "0")
            width = apparentWidth = 0;
         else {
            // A trailing apostrophe (the arcminute mark) is dropped before parsing.
            if (propValue.endsWith("'"))
               propValue = propValue.substring(0, propValue.length() - 1);

            apparentWidth = Float.parseFloat(propValue);
            // Converts arcminutes to radians (divide by 60, then by degrees per radian), then
            // width = distance × sin(angle). For example, 60 arcminutes at distance 1000 gives
            // 1000 × sin(1°) ≈ 17.45.
            float aWidth = (float) (apparentWidth / 60f / 57.29577951308232);
            width = (float) (distance * Math.sin(aWidth));
         }
      }

      else if (propName.equals("HEIGHT")) {

         if (propValue.length() == 0 || propValue == "0")
            height = apparentHeight = 0;
         else {
            if (propValue.endsWith("'"))
               propValue = propValue.substring(0, propValue.length() - 1);

            apparentHeight = Float.parseFloat(propValue);
            // Same arcminute-to-radian conversion and distance scaling as for WIDTH.
            float aHeight = (float) (apparentHeight / 60f / 57.29577951308232);
            height = (float) (distance * Math.sin(aHeight));
         }
      }

      else if (propName.equals("L_AGE")) {
         // L_AGE is a base-10 logarithm of years and becomes millions of years; for example, 8
         // gives 10^8 / 10^6 = 100. Values of 0 or below leave age unchanged.
         float logAge = Float.parseFloat(propValue);
         if (logAge > 0)
            age = (float) Math.pow(10, logAge) / 1000000;
      }
   }

   /**
    * Returns the raw names string, which is null until NAMES is set.
    */
   public String toString() {
      return namesStr;
   }

   /**
    * Writes the stored source values, not the derived ones, as child elements with CRLF line ends.
    * Numbers appear in Float.toString form, such as 0.0.
    */
   public void writeXML(Writer wout) throws IOException {
      wout.write("  <DeepSkyObject ID=\"" + id + "\">\r\n");
      wout.write("    <NAMES> " + namesStr + " </NAMES>\r\n");
      wout.write("    <CONST> " + constellation + " </CONST>\r\n");
      wout.write("    <TYPE> " + type + " </TYPE>\r\n");
      wout.write("    <RA> " + raStr + " </RA>\r\n");
      wout.write("    <DEC> " + decStr + " </DEC>\r\n");
      wout.write("    <DIST> " + distance + " </DIST>\r\n");
      wout.write("    <MAG> " + magnitude + " </MAG>\r\n");
      wout.write("    <WIDTH> " + apparentWidth + " </WIDTH>\r\n");
      wout.write("    <HEIGHT> " + apparentHeight + " </HEIGHT>\r\n");
      wout.write("  </DeepSkyObject>\r\n");
   }

   /**
    * Writes the same values as writeXML, as attributes of a single empty element.
    */
   public void writeXML2(Writer wout) throws IOException {
      wout.write("  <DeepSkyObject\r\n");
      wout.write("    ID = \"" + id + "\"\r\n");
      wout.write("    NAMES = \"" + namesStr + "\"\r\n");
      wout.write("    CONST = \"" + constellation + "\"\r\n");
      wout.write("    TYPE = \"" + type + "\"\r\n");
      wout.write("    RA = \"" + raStr + "\"\r\n");
      wout.write("    DEC = \"" + decStr + "\"\r\n");
      wout.write("    DIST = \"" + distance + "\"\r\n");
      wout.write("    MAG = \"" + magnitude + "\"\r\n");
      wout.write("    WIDTH = \"" + apparentWidth + "\"\r\n");
      wout.write("    HEIGHT = \"" + apparentHeight + "\"\r\n");
      wout.write("  />\r\n");
   }

   /**
    * True when the name begins with any of the 24 Greek letter names, which sorts it as a Bayer
    * designation in setXMLProperty.
    */
   private boolean startsWithGreek(String name) {
      for (int i = 0; i < greekNames.length; i++)
         if (name.startsWith(greekNames[i])) return true;
      return false;
   }
}
