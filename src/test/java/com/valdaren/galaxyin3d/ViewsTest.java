/*
 * Exercises the drawing views. It covers copying the galaxy view and the sky map to the clipboard,
 * drawing one object's outline on the sky map, and the zoom menu, zoom buttons and reset. It also
 * covers the star field in both colour schemes, the dark theme, view cycling and printing. Views
 * are found by walking the frame's component tree, and painting goes into BufferedImages so pixels
 * can be sampled. MainFrame's shared colour fields are read directly, and tearDown closes every
 * window.
 */
package com.valdaren.galaxyin3d;

import static com.valdaren.galaxyin3d.AppFixture.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Test;

public class ViewsTest {

    @After
    public void tearDown() throws Exception {
        closeAll();
    }

    private static SkyMapView skyView(MainFrame frame) {
        return all(frame.getContentPane(), SkyMapView.class).get(0);
    }

    /**
     * Returns a shown object; the AssertionError names the id when it is not shown.
     */
    private static DeepSkyObject object(MainFrame frame, String id) {
        for (Object o : frame.getLeftGalaxyView().objects)
            if (((DeepSkyObject) o).id.equals(id))
                return (DeepSkyObject) o;
        throw new AssertionError(id + " not shown");
    }

    /**
     * Finds the label by its "Field of view" prefix, because its full text changes with the scale.
     */
    private static String fovText(MainFrame frame) {
        for (JLabel label : all(frame.getContentPane(), JLabel.class))
            if (label.getText() != null && label.getText().startsWith("Field of view"))
                return label.getText();
        throw new AssertionError("no field-of-view label");
    }

    @Test
    public void copyImageToClipboardCopiesEachViewsVisiblePart() throws Exception {
        MainFrame frame = start();
        ObjectView[] views = {frame.getLeftGalaxyView(), skyView(frame)};
        for (ObjectView view : views) {
            // Text goes on the clipboard first, so an image found afterwards can only come from
            // the copy.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("before"), null);
            onEdt(() -> {
                if (view instanceof SkyMapView)
                    ((SkyMapView) view).copyToClipboard();
                else
                    ((Galaxy2DView) view).copyToClipboard();
            });
            Image image = (Image) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor);
            // The copied image matches the parent's size, that is the visible part of the view.
            assertEquals(view.getParent().getWidth(), image.getWidth(null));
            assertEquals(view.getParent().getHeight(), image.getHeight(null));
        }
    }

    @Test
    public void skyViewDrawsAnElongatedObjectCentredOnItsPlace() throws Exception {
        MainFrame frame = start();
        onEdt(() -> frame.getObjectTable().setValueAt(Boolean.TRUE, rowOf(frame, "M31"), 0));
        DeepSkyObject m31 = object(frame, "M31");   // 190' x 60'
        SkyMapView sky = skyView(frame);
        onEdt(() -> sky.setScale(8f));
        Graphics2D g = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).createGraphics();
        // The 10 x 10 image does not clip the returned shape: its bounds still centre on 500, 300.
        Shape shape = m31.draw(g, 500, 300, false, Color.WHITE, sky, false);
        Rectangle2D bounds = shape.getBounds2D();
        assertEquals(500, bounds.getCenterX(), 0.01);
        assertEquals(300, bounds.getCenterY(), 0.01);
        // M31's 190 x 60 arcminute size keeps a width over twice its height once drawn.
        assertTrue(bounds.getWidth() > 2 * bounds.getHeight());
    }

    @Test
    public void zoomMenuZoomButtonsAndResetViewChangeTheGalaxyScaleAndFieldOfView() throws Exception {
        MainFrame frame = start();
        float scale = frame.get2DScale();
        String fov = fovText(frame);
        click(frame, "Zoom In");
        // Zoom In multiplies the scale by 1.08 and changes the field-of-view text.
        assertEquals(scale * 1.08f, frame.get2DScale(), 1e-5);
        assertNotEquals(fov, fovText(frame));

        // The zoom-out button is the one whose client property "increment" is 1.
        JButton zoomOut = (JButton) all(frame.getContentPane(), JButton.class).stream()
                .filter(b -> Integer.valueOf(1).equals(b.getClientProperty("increment"))).findFirst().get();
        float zoomed = frame.get2DScale();
        // Calls the ZoomBtnHandler directly with a press and then a release; the assertion expects
        // exactly one factor of 1 - ZOOM_PERCENT from this.
        onEdt(() -> {
            for (java.awt.event.MouseListener l : zoomOut.getMouseListeners())
                if (l instanceof ZoomBtnHandler) {
                    java.awt.event.MouseEvent press = new java.awt.event.MouseEvent(zoomOut, java.awt.event.MouseEvent.MOUSE_PRESSED,
                            System.currentTimeMillis(), 0, 2, 2, 1, false);
                    l.mousePressed(press);
                    l.mouseReleased(press);
                }
        });
        assertEquals(zoomed * (1 - Galaxy2DPanel.ZOOM_PERCENT), frame.get2DScale(), 1e-5);

        click(frame, "Reset View");
        // Reset View returns the scale to 0.15 after the earlier zooming.
        assertEquals(0.15f, frame.get2DScale(), 1e-6);
    }

    @Test
    public void skyMapShowsTheBrightStarsAtTheirGalacticPlacesInEitherColourScheme() throws Exception {
        MainFrame frame = start();
        SkyMapView sky = skyView(frame);
        // Vega: galactic longitude 67.4, latitude 19.2; 2.5 pixels a degree, 30 pixels margin
        int x = (int) (30 + (180 - 67.45) * 2.5), y = (int) (30 + 225 - 19.24 * 2.5);
        for (boolean blackOnWhite : new boolean[] {false, true}) {
            if (blackOnWhite)
                onEdt(() -> button(frame.getContentPane(), "Black on White").doClick(0));
            BufferedImage image = new BufferedImage(sky.getWidth(), sky.getHeight(), BufferedImage.TYPE_INT_RGB);
            onEdt(() -> sky.paint(image.createGraphics()));
            // Only the low byte, the blue channel, is sampled; the background sample sits 20
            // pixels right of and below the star.
            int star = image.getRGB(x, y) & 0xFF, background = image.getRGB(x + 20, y + 20) & 0xFF;
            // In Black on White the star is dark and the ground light, and the default scheme is
            // the reverse; the two assertions together fail if both or neither hold.
            assertEquals(blackOnWhite, star < 0x40 && background > 0xC0);
            assertEquals(!blackOnWhite, star > 0xC0 && background < 0x40);
        }
    }

    @Test
    public void darkThemeRecoloursTheWindowAndCycleThroughViewsSwitchesTabs() throws Exception {
        MainFrame frame = start();
        click(frame, "Use Dark Theme");
        // The dark theme recolours the table background and the text area's foreground.
        assertEquals(MainFrame.darkBackgroundColor, frame.getObjectTable().getBackground());
        assertEquals(Color.LIGHT_GRAY, all(frame.getContentPane(), JTextArea.class).get(0).getForeground());
        // A second click turns the theme off and restores the shared MainFrame colours.
        click(frame, "Use Dark Theme");
        assertEquals(MainFrame.normalBackgroundColor, MainFrame.backgroundColor);
        assertEquals(Color.BLACK, MainFrame.foregroundColor);

        JTabbedPane tabs = all(frame.getContentPane(), JTabbedPane.class).get(0);
        // Two cycles pass through the Sky View and return to the Galaxy View.
        click(frame, "Cycle Through Views");
        assertEquals("Sky View", tabs.getTitleAt(tabs.getSelectedIndex()));
        click(frame, "Cycle Through Views");
        assertEquals("Galaxy View", tabs.getTitleAt(tabs.getSelectedIndex()));
    }

    @Test
    public void printingMakesAPanelForEachShownObjectAndTheSkyMapPage() throws Exception {
        // The preset lists five globular clusters, each of which gets its own panel.
        MainFrame frame = start(new java.io.File("app/Presets/Messier Globular Clusters.m13").getAbsolutePath());
        PageFormat page = new PageFormat();
        BufferedImage paper = new BufferedImage((int) page.getWidth(), (int) page.getHeight(), BufferedImage.TYPE_INT_RGB);
        int[] results = new int[3];
        onEdt(() -> {
            PrintWindow window = new PrintWindow(frame.getTitle());
            for (Object dso : frame.getLeftGalaxyView().objects)
                window.addDSO(frame, (DeepSkyObject) dso);
            window.createUI();
            // Placed off screen but made visible and validated, so the panels are laid out before
            // printing.
            window.setLocation(10000, 10000);
            window.setVisible(true);
            window.setSize((int) page.getImageableWidth() - 40, (int) page.getImageableHeight() - 55);
            window.validate();
            Graphics2D g = paper.createGraphics();
            g.setClip(0, 0, paper.getWidth(), paper.getHeight());
            results[0] = window.print(g, page, 0);
            results[1] = window.print(g, page, 5);
            window.dispose();
            Graphics2D g2 = paper.createGraphics();
            g2.setClip(0, 0, paper.getWidth(), paper.getHeight());
            results[2] = skyView(frame).print(g2, page, 0);
        });
        assertEquals(Printable.PAGE_EXISTS, results[0]);
        assertEquals(Printable.NO_SUCH_PAGE, results[1]);   // five panels fit on one page
        assertEquals(Printable.PAGE_EXISTS, results[2]);
        // getLongName expands the constellation abbreviations that the panels show.
        assertEquals("Triangulum", ConstellationMapper.getLongName("Tri"));   // on M33's panel
        assertEquals("Pisces", ConstellationMapper.getLongName("Psc"));
    }
}
