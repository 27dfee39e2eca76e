/*
 * Renders a zoomable sky map that lays galactic longitude and latitude out as a flat grid, with
 * longitude 0 at the center growing leftward and 180 at both side edges. paintComponent draws the
 * layers in a fixed order: background, Milky Way image, grid, then, clipped to the map, deep-sky
 * objects, constellation lines, stars and star-type objects. Star and constellation data load once
 * from classpath text files into static lists shared by every instance. setScale and setBounds
 * share centerX, centerY and the settingScale flag to keep the view center fixed across zooms.
 * Several methods cast the parent to a JViewport, and the view can be printed or copied to the
 * clipboard as an image.
 */
package com.valdaren.galaxyin3d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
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
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JViewport;
import javax.swing.TransferHandler;

/**
 * Draw sky map in Cartesian coordinates (think latitude/longitude).
 * 
 */
public class SkyMapView extends ObjectView implements Printable,
        ActionListener, Scalable {

    private static class MouseHandler extends MouseAdapter {
        /**
         * A popup trigger may be reported on press or on release depending on the platform;
         * showing it on press sets doingPopup so the release does not show it again.
         */
        @Override
        public void mousePressed(MouseEvent evt) {
            if (evt.isPopupTrigger()) {
                view.popup.show(view, evt.getX(), evt.getY());
                doingPopup = true;
            }
        }

        @Override
        public void mouseReleased(MouseEvent evt) {
            // Shows the menu on release only when the press did not already show it, then clears
            // the flag for the next click.
            if (!doingPopup && evt.isPopupTrigger()) {
                view.popup.show(view, evt.getX(), evt.getY());
            }
            doingPopup = false;
        }

        final SkyMapView view;
        boolean doingPopup;

        private MouseHandler(SkyMapView view) {
            this.view = view;
        }
    }

    /**
     * Line-string points as GalacticCoords, read from lines.txt by the first instance constructed;
     * an entry at lat 0 and lon 0 lifts the pen between strings.
     */
    private static ArrayList CONSTELLATION_PTS;

    /**
     * Milky Way image for the dark palette, loaded on first use by setBlackOnWhite and then shared
     * by every instance.
     */
    private static Image MILKYWAY_IMAGE_DARK;

    private static Image MILKYWAY_IMAGE_LIGHT;

    /**
     * Number of pixels for each sky degree when user scale == 1.0F.
     */
    private static float PIXELS_PER_DEGREE = 2.5F;

    /**
     * Star records read from stars.txt by the first instance constructed and shared by every
     * instance after that.
     */
    private static ArrayList STARS;

    /**
     * Stroke used only for the ring drawn around the selected object.
     */
    private static Stroke THICK_STROKE = new BasicStroke(1.5F);

    private Color backgroundColor;

    private boolean blackOnWhite;

    private int bottomPrintMargin = 20;

    /**
     * View center along x, divided by userScale so it can be multiplied back out at a new scale.
     */
    private double centerX;

    private double centerY;

    private Color constellationColor;

    private JMenuItem copyImageMI;

    private boolean darkBackground = true;

    private boolean drawDeepSky = true;

    private boolean drawGrid = true;

    private boolean drawLines = true;

    private boolean drawMilkyway = true;

    private boolean drawStars = true;

    private int leftPrintMargin = 20;

    private MainFrame mainFrame;

    /**
     * Map size in pixels at the current scale; at scale 1 it is 2.5 * 180 = 450 high and 2.5 * 360
     * = 900 wide, and setScale recomputes both.
     */
    private int mapHeight = (int) (PIXELS_PER_DEGREE * 180);

    private int mapWidth = (int) (PIXELS_PER_DEGREE * 360);

    /**
     * Margin in pixels around sky map.
     */
    private int margin = 30;

    private Image milkyWayImage;

    private JPopupMenu popup;

    private boolean printing;

    private int rightPrintMargin = 20;

    /**
     * Object that gets the selection ring and, if MainFrame.labelSelectedObjects is set, a label.
     */
    private DeepSkyObject selectedDSO;

    /**
     * Set during each paint when the selected object falls outside the middle 80% of the visible
     * area.
     */
    private boolean selectedDSOShouldZoomOut;

    /**
     * Bounds of the selected object's shape from the latest paint, or null if it was not drawn;
     * centerSelectedObject relies on it.
     */
    private Rectangle selectedRect;

    /**
     * Color used to indicate selected objects.
     */
    private Color selectionColor = Color.BLUE;

    /**
     * Used in setBounds() to determine if we are in the process of scaling.
     */
    private boolean settingScale;

    private Color starColor;

    private int topPrintMargin = 40;

    /**
     * Zoom factor applied to the map.
     */
    private float userScale = 1.0F;

    /**
     * The first instance fills the shared static star and line lists; later instances see them
     * non-null and skip loading.
     */
    public SkyMapView(MainFrame mainFrame, boolean blackOnWhite) {
        this.mainFrame = mainFrame;
        // Sets the palette and Milky Way image before the first paint.
        setBlackOnWhite(blackOnWhite);
        setBackground(Color.GREEN);
        if (STARS == null) {
            STARS = new ArrayList();
            loadStars();
        }
        if (CONSTELLATION_PTS == null) {
            CONSTELLATION_PTS = new ArrayList();
            loadConstellationLines();
        }
        setOpaque(true);
        // The ImageSelection handler is what copyToClipboard exports through.
        setTransferHandler(new ImageSelection());
        addMouseListener(new MouseHandler(this));
        createPopupMenu();
    }

    public void actionPerformed(ActionEvent evt) {
        Object src = evt.getSource();
        // Only the copy item has this view as its listener, so other sources are ignored.
        if (src == copyImageMI) {
            copyToClipboard();

        }
    }

    /**
     * Add an astronomical phenomena.
     */
    public void addObject(DeepSkyObject dso) {
        objects.add(dso);
    }

    public void center() {
        // Centers on the middle of the whole component, not of the visible area.
        centerOn(getWidth() / 2, getHeight() / 2);
    }

    /**
     * Center the panel on the point described by <code>x</code> and
     * <code>y</code>.
     */
    public void centerOn(int x, int y) {
        // Converts a point in component coordinates to a view position that places it
        // mid-viewport, clamped so the view stays inside the panel. For example, a 960-wide panel
        // in a 400-wide viewport: x = 100 gives -100, clamped to 0; x = 900 gives 700, and 700 +
        // 400 > 960 clamps it to 560.
        JViewport viewport = (JViewport) getParent();
        Dimension viewportSize = viewport.getSize();
        Dimension panelSize = getSize();
        int newX = x - viewportSize.width / 2;
        int newY = y - viewportSize.height / 2;
        if (newX < 0) {
            newX = 0;
        } else if (newX + viewportSize.width > panelSize.width) {
            newX = panelSize.width - viewportSize.width;
        }
        if (newY < 0) {
            newY = 0;
        } else if (newY + viewportSize.height > panelSize.height) {
            newY = panelSize.height - viewportSize.height;
        }
        viewport.repaint();
        viewport.setViewPosition(new Point(newX, newY));
    }

    public void centerSelectedObject() {
        // selectedRect is only set while painting, so this centers on where the selection was last
        // drawn and beeps if it was not drawn.
        if (selectedRect != null) {
            centerOn(selectedRect.x + selectedRect.width / 2, selectedRect.y
                    + selectedRect.height / 2);
        } else {
            Utility.beep();
        }
    }

    public void copyToClipboard() {
        Clipboard clipboard = getToolkit().getSystemClipboard();
        TransferHandler handler = getTransferHandler();
        handler.exportToClipboard(this, clipboard, TransferHandler.COPY);
    }

    /**
     * Show the print dialog and print the map in landscape orientation.
     */
    public void doPrintActions() {
        // A one-page Book in landscape means print(Graphics, PageFormat, int) is called for page
        // index 0 only.
        PrinterJob pj = PrinterJob.getPrinterJob();
        PageFormat pf = pj.defaultPage();
        pf.setOrientation(PageFormat.LANDSCAPE);
        Book book = new Book();
        book.append(this, pf, 1);
        pj.setPageable(book);
        // Printing runs only if the user confirms the dialog; any failure is reported in an error
        // dialog instead of being thrown.
        if (pj.printDialog()) {
            try {
                pj.print();
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, "Unable to print.  \n" + e.getMessage(), "Print Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    public Image getImage() {
        // Returns an image of just the visible part of the map, with a dark gray border.
        JViewport viewport = (JViewport) getParent();
        Point topLeft = viewport.getViewPosition();
        Dimension viewportSize = viewport.getSize();
        int width = viewportSize.width;

        // check if we need to round to multiple of 16
        if (Utility.isMacOSX && (width % 16 != 0)) {
            String versionStr = System.getProperty("java.version");
            if (versionStr.substring(0, 3).compareTo("1.5") < 0) {
                width = (viewportSize.width / 16 + 1) * 16;
            }
        }
        Image image = createImage(width, viewportSize.height);
        Graphics2D g2d = (Graphics2D) image.getGraphics();
        // Clipping to the real viewport width keeps any extra columns from rounding unpainted.
        g2d.clipRect(0, 0, viewportSize.width, viewportSize.height);
        // Shifting by the view position makes paint draw the visible region at the image origin,
        // so the border drawn at topLeft lands on the image edges.
        g2d.translate(-topLeft.x, -topLeft.y);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        paint(g2d);
        g2d.setColor(Color.DARK_GRAY);
        g2d.drawRect(topLeft.x, topLeft.y, viewportSize.width - 1,
                viewportSize.height - 1);
        g2d.dispose();
        return image;
    }

    public Dimension getPreferredSize() {
        // Map plus a margin on each side; 900 + 60 by 450 + 60 at scale 1.
        return new Dimension(mapWidth + 2 * margin, mapHeight + 2 * margin);
    }

    public float getScale() {
        return userScale;
    }

    public DeepSkyObject getSelectedDSO() {
        return selectedDSO;
    }

    public boolean getSelectedDSOShouldZoomOut() {
        return selectedDSOShouldZoomOut;
    }

    public void paintComponent(Graphics g) {
        // Selection state is reset before each paint; drawDeepSky sets it again only if the
        // selected object is drawn.
        selectedDSOShouldZoomOut = false;
        selectedRect = null;

        int width = mapWidth + 2 * margin;
        int height = mapHeight + 2 * margin;

        // Rebuilt from scratch each paint so it lists only the shapes drawn this time.
        objectShapes.clear();
        Graphics2D g2d = (Graphics2D) g;

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        // fill *entire* background before putting sky map on top (looks
        // better if antialiasing is on)
        g2d.setColor(MainFrame.backgroundColor != null ? MainFrame.backgroundColor
                .darker()
                : null);
        // The whole component, margins included, is filled with a darker shade of the frame
        // background; the map area is then filled with the palette background.
        g2d.fillRect(0, 0, width, height);
        g2d.setColor(backgroundColor);
        g2d.fillRect(margin, margin, mapWidth, mapHeight);

        if (drawMilkyway) {
            drawMilkyWay(g2d);
        }

        // The grid is drawn before the clip because its labels sit in the margin.
        if (drawGrid) {
            drawGrid(g2d);
        }

        g2d.setColor(Color.DARK_GRAY);
        g2d.drawRect(margin, margin, mapWidth, mapHeight);
        // From here on drawing is clipped to the map rectangle, so objects near the edges do not
        // spill into the margin.
        g2d.clipRect(margin, margin, mapWidth, mapHeight);

        // Non-star objects go first so constellation lines and stars draw over them.
        if (drawDeepSky) {
            drawDeepSky(g2d, false);
        }
        if (drawLines) {
            drawConstellationLines(g2d);
        }
        if (drawStars) {
            drawStars(g2d);
        }
        // Second pass draws objects whose type ends in "Star" on top of everything.
        if (drawDeepSky) {
            drawDeepSky(g2d, true);
        }
    }

    public float pixelsPerDegree() {
        // Current on-screen scale; at user scale 2 this is 2.5 * 2 = 5 pixels per degree.
        return PIXELS_PER_DEGREE * userScale;
    }

    /**
     * Flag that printing is in progress while the component prints.
     */
    public void print(Graphics g) {
        // printing is passed to each object's draw call so objects can render differently for
        // print; finally clears it even if printing fails.
        try {
            printing = true;
            super.print(g);
        } finally {
            printing = false;
        }
    }

    public int print(Graphics g, PageFormat pageFormat, int pageIndex)
            throws PrinterException {
        Graphics2D g2 = (Graphics2D) g;
        // The usable area is the imageable area less the print margins on each side.
        double pageHeight = pageFormat.getImageableHeight()
                - (topPrintMargin + bottomPrintMargin);
        double pageWidth = pageFormat.getImageableWidth()
                - (leftPrintMargin + rightPrintMargin);

        // print 8pt header
        Font f = getFont();
        g2.setFont(f.deriveFont(8f));
        FontMetrics fm = g2.getFontMetrics();
        int lineHt = fm.getHeight();
        g2.setColor(Color.BLACK);
        int lineNum = 1;

        // Title and page number share the first header line: the title is left-aligned and the
        // page number right-aligned. lineNum++ moves the date to the second line.
        String titleStr = "Title: " + mainFrame.getTitle();
        g2.drawString(titleStr, (int) pageFormat.getImageableX()
                + leftPrintMargin, (int) pageFormat.getImageableY() + lineHt);

        // page num
        String pageStr = "Page: " + (pageIndex + 1);
        g2.drawString(pageStr, (int) (pageFormat.getImageableX()
                + pageFormat.getImageableWidth() - fm.stringWidth(pageStr)
                - rightPrintMargin), (int) (pageFormat.getImageableY() + (lineNum++)
                * lineHt));

        DateFormat df = DateFormat.getDateTimeInstance();
        String dateStr = "Printed: " + df.format(new Date());
        g2.drawString(dateStr, (int) pageFormat.getImageableX()
                + leftPrintMargin, (int) pageFormat.getImageableY() + lineNum++
                * lineHt);

        g2.setFont(f);

        // Clips to a page-sized area offset by the print margins, then moves the origin to that
        // corner so the map prints there.
        Rectangle rect = g2.getClipBounds();
        // clip the graphics context to the printable area
        rect.height = (int) pageHeight;
        rect.width = (int) pageWidth;
        g2.clipRect(rect.x + leftPrintMargin, rect.y + topPrintMargin,
                rect.width, rect.height);
        g2.translate(pageFormat.getImageableX() + leftPrintMargin, pageFormat
                .getImageableY()
                + topPrintMargin);

        // scale the gc to force viewport to print everything
        JViewport viewport = (JViewport) getParent();
        Dimension size = viewport.getSize();
        // The viewport is only ever scaled down to fit, never up; e.g. a 608-wide usable area and
        // an 800-wide viewport give 0.76, unless the height ratio is smaller.
        double xScale = pageWidth / size.width;
        double yScale = pageHeight / size.height;
        double scale = Math.min(xScale, yScale);
        if (scale < 1.0) {
            g2.scale(scale, scale);
        }
        // Prints the viewport, so only the visible part of the map is printed.
        viewport.print(g2);
        if (scale < 1.0) {
            // The scale is undone before drawing the border so the border matches the unscaled
            // usable area.
            g2.scale(1 / scale, 1 / scale);
        }

        // draw border around whole print area
        g2.setColor(Color.DARK_GRAY);
        g2.drawRect(0, 0, (int) pageWidth - 1, (int) pageHeight - 1);
        // Reports a page for any index; doPrintActions limits the job to one page through its
        // Book.
        return PAGE_EXISTS;
    }

    public void removeAllObjects() {
        objects.clear();
    }

    public void removeObject(DeepSkyObject dso) {
        objects.remove(dso);
    }

    public void setBlackOnWhite(boolean blackOnWhite) {
        this.blackOnWhite = blackOnWhite;

        // Picks one of two palettes: light stars on near-black, or black stars on white. Each
        // palette has its own Milky Way image, loaded once and cached statically.
        if (!blackOnWhite) {
            darkBackground = true;
            backgroundColor = new Color(0x0B0B0B);
            starColor = new Color(0xEFEFEF);
            constellationColor = Color.GRAY;
            if (MILKYWAY_IMAGE_DARK == null) {
                MILKYWAY_IMAGE_DARK = Utility.loadImageFromJar(
                        "MilkyWay_Dark.jpg", this);
            }
            milkyWayImage = MILKYWAY_IMAGE_DARK;
        } else {
            darkBackground = false;
            backgroundColor = Color.WHITE;
            starColor = Color.BLACK;
            constellationColor = Color.GRAY;

            if (MILKYWAY_IMAGE_LIGHT == null) {
                MILKYWAY_IMAGE_LIGHT = Utility.loadImageFromJar("MilkyWay.jpg",
                        this);
            }
            milkyWayImage = MILKYWAY_IMAGE_LIGHT;
        }
        repaint();
    }

    /**
     * Override standard implementation and track panel's center position.
     */
    public void setBounds(int x, int y, int width, int height) {
        // When this is not a rescale, the view center is saved in unscaled units. For example,
        // view x 200, viewport width 400 and scale 2 give centerX = (200 + 200) / 2 = 200.
        super.setBounds(x, y, width, height);
        // remember the unscaled view center unless we are rescaling
        if (!settingScale) {
            JViewport viewport = (JViewport) getParent();
            Point topLeft = viewport.getViewPosition();
            Dimension viewportSize = viewport.getSize();
            centerX = (topLeft.x + (viewportSize.width / 2.0)) / userScale;
            centerY = (topLeft.y + (viewportSize.height / 2.0)) / userScale;
        }
    }

    public void setFOV(int fov) {
    }

    public void setScale(float scale) {
        // keep track of whether we're in the middle of scaling the view, so
        // that we can accurately retrieve its center when the bounds change
        settingScale = true;
        // The flag stops the setBounds call triggered by setSize from overwriting the saved center
        // before it is used.
        userScale = scale;
        // At scale 2 the map becomes rint(2 * 2.5 * 360) = 1800 by 900, and the component 1860 by
        // 960.
        mapWidth = (int) Math.rint(userScale * PIXELS_PER_DEGREE * 360);
        mapHeight = (int) Math.rint(userScale * PIXELS_PER_DEGREE * 180);

        // bounds will change here and change our center
        setSize(mapWidth + 2 * margin, mapHeight + 2 * margin);
        // Scales the saved center to the new size; a centerX of 200 at scale 4 recenters on x 800.
        centerOn((int) Math.rint(centerX * scale), (int) Math.rint(centerY
                * scale));
        settingScale = false;
    }

    public void setSelectedDSO(DeepSkyObject selectedDSO) {
        this.selectedDSO = selectedDSO;
    }

    private void createPopupMenu() {
        // A disabled blank item sits above the copy item at the top of the menu.
        popup = new JPopupMenu("Edit");

        JMenuItem blank = new JMenuItem("");
        blank.setEnabled(false);
        popup.add(blank);

        copyImageMI = new JMenuItem("Copy Image To Clipboard");
        copyImageMI.addActionListener(this);
        popup.add(copyImageMI);
    }

    private void drawConstellationLines(Graphics2D g2d) {
        g2d.setColor(constellationColor);
        // Walks the point list as a pen path: a point at lat 0 and lon 0 lifts the pen, the first
        // point after that moves it without drawing, and each later point draws a segment from the
        // previous one.
        boolean penDown = false;
        float penX = 0, penY = 0;
        int numPoints = CONSTELLATION_PTS.size();
        for (int i = 0; i < numPoints; i++) {
            GalacticCoords coords = (GalacticCoords) CONSTELLATION_PTS.get(i);
            float lat = coords.getLat();
            float lon = coords.getLon();
            if (lat == 0 && lon == 0) {
                penDown = false;
            } else if (!penDown) {
                penX = lon;
                penY = lat;
                penDown = true;
            } else {
                // draw line from pen position to here
                drawConstellationLine(g2d, penX, penY, lon, lat);
                penX = lon;
                penY = lat;
            }
        }
    }

    private boolean drawConstellationLine(Graphics2D g2d, float x1, float y1,
            float x2, float y2) {
        // apply offset and scale
        int zeroY = margin + mapHeight / 2; // center
        // Longitudes of 180 or more shift by 360 so x = margin + (offset + 180 - lon) * pixels per
        // degree. At scale 1, lon 0 is margin + 450 (center), lon 90 is margin + 225, and lon 180
        // is margin + 900 (right edge).
        int beginOffset = x1 >= 180 ? 360 : 0;
        int endOffset = x2 >= 180 ? 360 : 0;
        float x1t = margin + (beginOffset + 180 - x1)
                * PIXELS_PER_DEGREE * userScale;
        float y1t = zeroY - y1 * PIXELS_PER_DEGREE * userScale;
        float x2t = margin + (endOffset + 180 - x2)
                * PIXELS_PER_DEGREE * userScale;
        float y2t = zeroY - y2 * PIXELS_PER_DEGREE * userScale;
        // A segment whose ends fall on different sides of the 180 seam and lie more than half the
        // map apart is skipped, returning false. For example, 179 maps to 2.5 and 181 to 897.5, so
        // it is not drawn. 359 to 1 maps to 452.5 and 447.5 and is drawn across the center.
        if (beginOffset != endOffset && Math.abs(x1t - x2t) > mapWidth / 2) {
            return false;
        }
        g2d.draw(new Line2D.Float(x1t, y1t, x2t, y2t));
        return true;
    }

    /**
     * Draw objects on plot.
     * 
     * @param drawStars If <code>true</code>, draw only objects whose type ends
     *            with "Star", otherwise draw only the others
     */
    private void drawDeepSky(Graphics2D g2d, boolean drawStars) {
        // Selected-object positions are tested against the visible region, which is why the parent
        // must be a JViewport.
        JViewport viewport = (JViewport) getParent();
        Rectangle viewRect = viewport.getViewRect();
        int numObjects = objects.size();

        int zeroY = margin + mapHeight / 2;
        for (int i = 0; i < numObjects; i++) {
            DeepSkyObject dso = (DeepSkyObject) objects.get(i);
            // Splits objects into two passes by whether the type ends in "Star"; each object is
            // drawn in exactly one of them.
            if (drawStars == dso.type.endsWith("Star")) {
                int offset = dso.lon >= 180 ? 360 : 0;
                int x = (int) (margin + (offset + 180 - dso.lon)
                        * PIXELS_PER_DEGREE * userScale);
                int y = (int) (zeroY - dso.lat * PIXELS_PER_DEGREE * userScale);
                // Each object draws itself at the mapped point and returns its shape. It receives
                // the print flag, a contrast color for the palette, and whether to label it.
                Shape shape = dso.draw(g2d, x, y, printing,
                        blackOnWhite ? Color.BLACK : Color.WHITE, this,
                        dso == selectedDSO
                                && MainFrame.labelSelectedObjects);
                objectShapes.add(new DSOShapeInfo(dso, shape));

                if (dso == selectedDSO) {
                    // check if the object lies outside the central 80% of the view
                    Rectangle rect = new Rectangle();
                    // Insets the visible rectangle by 10% on each side. For an 800x600 view at
                    // (100, 50) this gives (180, 110, 640, 480), so an object at x 150 sets the
                    // zoom-out flag.
                    rect.setBounds(viewRect.x + (int) (viewRect.width * 0.10f),
                            viewRect.y + (int) (viewRect.height * 0.10f),
                            (int) (viewRect.width * 0.80f),
                            (int) (viewRect.height * 0.80f));
                    if (x < rect.x || x > rect.x + rect.width || y < rect.y
                            || y > rect.y + rect.height) {
                        selectedDSOShouldZoomOut = true;
                    } else {
                        selectedDSOShouldZoomOut = false;
                    }

                    // The ring sits 3 pixels outside the shape bounds in a thicker stroke; the
                    // previous stroke is restored so later drawing is unaffected.
                    Stroke s = g2d.getStroke();
                    g2d.setStroke(THICK_STROKE);
                    g2d.setColor(selectionColor);
                    selectedRect = shape.getBounds();
                    g2d.drawOval(selectedRect.x - 3, selectedRect.y - 3,
                            selectedRect.width + 6, selectedRect.height + 6);

                    g2d.setStroke(s);
                }
            }
        }
    }

    private void drawGrid(Graphics2D g2d) {
        g2d.setFont(new Font("Helvetica", Font.PLAIN, 12));
        FontMetrics fm = g2d.getFontMetrics();

        int zeroY = margin + mapHeight / 2; // center (latitude 0)
        // The zero lines stand out in red on the dark palette and in dark gray on the light one.
        Color axisColor = darkBackground ? Color.RED : Color.DARK_GRAY;

        // draw longitude lines from 180 to 340
        for (int deg = 180; deg < 360; deg += 20) {
            g2d.setColor(Color.LIGHT_GRAY);
            g2d.drawLine((int) (margin + (540 - deg) * PIXELS_PER_DEGREE
                    * userScale), margin, (int) (margin + (540 - deg)
                    * PIXELS_PER_DEGREE * userScale), margin + mapHeight);
            g2d.setColor(MainFrame.foregroundColor);
            String label = String.valueOf(deg);
            // Each longitude label is centered on its line, once 20 pixels below the map and once
            // 10 above it.
            g2d.drawString(label, margin + (540 - deg) * PIXELS_PER_DEGREE
                    * userScale - fm.stringWidth(label) / 2, margin
                    + mapHeight + 20);
            g2d.drawString(label, margin + (540 - deg) * PIXELS_PER_DEGREE
                    * userScale - fm.stringWidth(label) / 2, margin - 10);
        }

        // draw longitude lines from 0 to 180
        for (int deg = 0; deg <= 180; deg += 20) {
            g2d.setColor(deg == 0 ? axisColor : Color.LIGHT_GRAY);
            g2d.drawLine((int) (margin + (180 - deg) * PIXELS_PER_DEGREE
                    * userScale), margin, (int) (margin + (180 - deg)
                    * PIXELS_PER_DEGREE * userScale), margin + mapHeight);
            g2d.setColor(MainFrame.foregroundColor);
            String label = String.valueOf(deg);
            g2d.drawString(label, margin + (180 - deg) * PIXELS_PER_DEGREE
                    * userScale - fm.stringWidth(label) / 2, margin
                    + mapHeight + 20);
            g2d.drawString(label, margin + (180 - deg) * PIXELS_PER_DEGREE
                    * userScale - fm.stringWidth(label) / 2, margin - 10);
        }

        // draw positive latitude lines
        for (int deg = 0; deg <= 90; deg += 20) {
            g2d.setColor(deg == 0 ? axisColor : Color.LIGHT_GRAY);
            g2d.drawLine(margin, (int) (zeroY - deg * PIXELS_PER_DEGREE
                    * userScale), margin + mapWidth, (int) (zeroY - deg
                    * PIXELS_PER_DEGREE * userScale));
            g2d.setColor(MainFrame.foregroundColor);
            String label = String.valueOf(deg);
            // Latitude labels are right-aligned 10 pixels left of the map and left-aligned 10
            // pixels right of it, shifted down half the ascent to center them on the line.
            g2d.drawString(label, margin - 10 - fm.stringWidth(label), zeroY
                    - deg * PIXELS_PER_DEGREE * userScale + fm.getAscent() / 2);
            g2d.drawString(label, margin + mapWidth + 10, zeroY - deg
                    * PIXELS_PER_DEGREE * userScale + fm.getAscent() / 2);
        }

        // draw negative latitude lines
        for (int deg = 0; deg <= 90; deg += 20) {
            g2d.setColor(deg == 0 ? axisColor : Color.LIGHT_GRAY);
            g2d.drawLine(margin, (int) (zeroY + deg * PIXELS_PER_DEGREE
                    * userScale), margin + mapWidth, (int) (zeroY + deg
                    * PIXELS_PER_DEGREE * userScale));
            g2d.setColor(MainFrame.foregroundColor);
            String label = String.valueOf(-deg);
            g2d.drawString(label, margin - 10 - fm.stringWidth(label), zeroY
                    + deg * PIXELS_PER_DEGREE * userScale + fm.getAscent() / 2);
            g2d.drawString(label, margin + mapWidth + 10, zeroY + deg
                    * PIXELS_PER_DEGREE * userScale + fm.getAscent() / 2);
        }
    }

    private void drawMilkyWay(Graphics2D g2d) {
        // draw image scaled to fit area
        int width = milkyWayImage.getWidth(this);
        int height = milkyWayImage.getHeight(this);
        double scale = ((double) mapWidth) / width;
        int zeroY = margin + mapHeight / 2; // center
        int top = (int) (zeroY - ((height * scale) / 2.0));
        g2d.drawImage(milkyWayImage, margin, top, margin + mapWidth, top
                + (int) (height * scale), 0, 0, width, height, this);
    }

    private void drawStars(Graphics2D g2d) {
        // calculate how many stars to show for this zoom level
        //
        // start with a magnitude limit of 4.0 when user scale == 0.5 and
        // magnitude limit of 6.5 when user scale == 5 to give an
        // appearance of zooming
        float x1 = 0.5f, y1 = 4.0f, x2 = 5f, y2 = 6.5f;
        float magLimit = ((y2 - y1) / (x2 - x1)) * (userScale - x1) + y1;
        int zeroY = margin + mapHeight / 2; // center
        g2d.setColor(starColor);
        int numStars = STARS.size();
        for (int i = 0; i < numStars; i++) {
            Star star = (Star) STARS.get(i);
            float visualMag = star.visualMag;
            // Magnitude is clamped to at least 1 only for sizing; the limit test below uses the
            // raw value.
            if (visualMag < 1.0f) {
                visualMag = 1.0f;
            }
            if (star.visualMag <= magLimit) {
                // set height/width based on magnitude
                float size = (float) Math.pow(10, 0.135f * (8.7f - visualMag));
                size *= 0.6;
                if (size < 1.0f) {
                    size = 1.0f;
                }
                int offset = star.galLon >= 180 ? 360 : 0;
                // Uses the same longitude wrap as the other layers, with the ellipse centered on
                // the mapped point.
                Shape shape = new Ellipse2D.Float(margin
                        + (offset + 180 - star.galLon) * PIXELS_PER_DEGREE
                        * userScale - size / 2.0f, zeroY - star.galLat
                        * PIXELS_PER_DEGREE * userScale - size / 2.0f, size,
                        size);
                g2d.fill(shape);
            }
        }
    }

    private void loadConstellationLines() {
        System.out.println("Loading Constellation Lines");
        try {
            // The path starts with "/" so it is resolved from the classpath root.
            InputStream is = this.getClass().getResourceAsStream("/lines.txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line;
            do {
                line = br.readLine();
                if (line != null) {
                    // A blank line appends a no-argument GalacticCoords entry; other lines are
                    // read as pairs of longitude then latitude.
                    if (line.length() == 0) {
                        CONSTELLATION_PTS.add(new GalacticCoords());
                    } else {
                        StringTokenizer st = new StringTokenizer(line);
                        while (st.hasMoreTokens()) {
                            try {
                                float lon = Float.parseFloat(st.nextToken());
                                float lat = Float.parseFloat(st.nextToken());
                                CONSTELLATION_PTS.add(new GalacticCoords(lat, lon));
                            } catch (NumberFormatException nfe) {
                                System.out.println(nfe);
                            }
                        }
                    }
                }
            } while (line != null);
            br.close();
        } catch (FileNotFoundException fne) {
            System.out.println("Couldn't find file");
        } catch (IOException ioe) {
            System.out.println("IOException");
        }
    }

    /**
     * One Star is built from each line of stars.txt and appended in file order.
     */
    private void loadStars() {
        System.out.println("Loading Stars");
        try {
            InputStream is = this.getClass().getResourceAsStream("/stars.txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            int count = 0;
            String line;
            do {
                line = br.readLine();
                if (line != null) {
                    Star star = new Star(line);
                    STARS.add(star);
                    count++;
                }
            } while (line != null);
            br.close();
            System.out.println("Loaded " + count + " stars");
        } catch (FileNotFoundException fne) {
            System.out.println("Couldn't find file");
        } catch (IOException ioe) {
            System.out.println("IOException");
        }
    }
}
