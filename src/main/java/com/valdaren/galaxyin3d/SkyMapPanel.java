/*
 * Wraps a zoomable sky map view in a scroll pane with a zoom bar below it, and turns mouse, wheel,
 * button and timer input into scale and scroll changes on that view. The mouse handlers share the
 * press position kept in this panel: a press records the anchor, and each drag shifts the viewport
 * by the distance from that anchor. Every zoom path reads the current scale and writes back a
 * scale changed by a percentage of itself. Scale and view position are saved to and restored from
 * a Properties document under matching keys.
 */
package com.valdaren.galaxyin3d;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Timer;

public class SkyMapPanel extends JPanel implements Scalable, GBLUser {

	private static final float DEFAULT_MAP_SCALE = 1.0f;
    /**
     * A lower bound, not an upper one: auto zoom stops once the scale falls to 0.5 or below.
     */
    private static final float MAX_MAP_SCALE = 0.5f;	// auto zoom-out stops at 50%

	/**
	 * A fraction of the current scale, so each step grows with the scale: at 2.0 one step is 0.02,
	 * at 0.5 it is 0.005.
	 */
	static final float ZOOM_PERCENT = 0.01f;		// 1% zoom increments

	MainFrame mainFrame;
	/**
	 * Anchor for drag panning; MouseHandler writes it on press and MouseMotionHandler reads it on
	 * every drag.
	 */
	private int mousePressedX, mousePressedY;
	private SkyMapView skyMapView;
	private JButton zoomInBtn;
	private JButton zoomOutBtn;
    private JLabel fovLabel;
	private JLabel zoomL;
	private JPanel zoomPanel;
	private JScrollPane scrollPane;

	// --------------------------------------------------------------------------------------------------------------------

	public SkyMapPanel(MainFrame mainFrame) {

		this.mainFrame = mainFrame;

		setBackground(MainFrame.backgroundColor);
		// Listeners go on skyMapView, not this panel, so event points are in the map's own
		// coordinates.
		MouseHandler mh = new MouseHandler(this);
		MouseMotionHandler mmh = new MouseMotionHandler(this);
		MouseWheelHandler mwh = new MouseWheelHandler();
		ZoomBtnHandler zbh = new ZoomBtnHandler(this, ZOOM_PERCENT);

		// --------------------------------------  construct the zoom panel  ----------------------------------------------

		zoomPanel = new JPanel();
		zoomPanel.setBackground(MainFrame.backgroundColor);

		zoomL = new JLabel("Zoom:");
		zoomL.setFont(zoomL.getFont().deriveFont(11.0f));

        fovLabel = new JLabel("");
        fovLabel.setHorizontalAlignment(JLabel.CENTER);
        fovLabel.setFont(fovLabel.getFont().deriveFont(11.0f));

		// Only the Mac look gets a small margin around the zoom icons; elsewhere the buttons have
		// no inner padding.
		Insets insets = Utility.isMacOSX ? new Insets(2, 2, 2, 2) : new Insets(0, 0, 0, 0);

		zoomOutBtn = new JButton(new ImageIcon(Utility.loadImageFromJar("Minus.png", this)));
		// Each button carries its direction as an "increment" client property, +1 here and -1 on
		// the zoom-in button, so one shared handler can serve both.
		zoomOutBtn.putClientProperty("increment", new Integer(1));
		zoomOutBtn.addMouseListener(zbh);
		zoomOutBtn.setOpaque(!Utility.isMacOSX);
		zoomOutBtn.setMargin(insets);
		// Not focusable, so clicking a zoom button does not take keyboard focus from the map.
		zoomOutBtn.setFocusable(false);

		zoomInBtn = new JButton(new ImageIcon(Utility.loadImageFromJar("Plus.png", this)));
		zoomInBtn.putClientProperty("increment", new Integer(-1));
		zoomInBtn.addMouseListener(zbh);
		zoomInBtn.setOpaque(!Utility.isMacOSX);
		zoomInBtn.setMargin(insets);
		zoomInBtn.setFocusable(false);

		GBLayout gbl = new GBLayout(zoomPanel);
		gbl.set(zoomL, 0, 0, 1, 1, 0.0, 0.0, X, WW, 0, 10, 0, 0);
		gbl.set(zoomOutBtn, 1, 0, 1, 1, 0.0, 0.0, X, WW, 2, 5, 2, 0);
		gbl.set(zoomInBtn, 2, 0, 1, 1, 0.0, 0.0, X, WW, 2, 2, 2, 0);
		gbl.set(fovLabel, 3, 0, 1, 1, 1.0, 0.0, H, WW, 0, 0, 0, 10);

		// ---------------------------  construct the SkyMapView and scroll pane  --------------------------------------

		skyMapView = new SkyMapView(mainFrame, mainFrame.getBlackOnWhite());
        skyMapView.addMouseListener(mh);
        skyMapView.addMouseMotionListener(mmh);
        skyMapView.addMouseWheelListener(mwh);

		// skyMapView becomes the viewport's view; loadDocument, saveDocument and the drag handler
		// all cast its parent to JViewport and rely on this.
		scrollPane = new JScrollPane(skyMapView);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		// A non-opaque viewport lets the scroll pane's background, set in useDarkTheme, show where
		// the map does not cover it.
		scrollPane.getViewport().setOpaque(false);

		// ------------------------------------- layout the components in the panel  ----------------------------------------

		GBLayout gbl1 = new GBLayout(this);
		gbl1.set(scrollPane, 0, 0, 1, 1, 1.0, 1.0, B, NN, 0, 0, 0, 0);
		gbl1.set(zoomPanel, 0, 1, 1, 1, 0.0, 0.0, H, NN, 0, 0, 0, 0);
	}


	// --------------------------------------------------------------------------------------------------------------------

	public void addObject(DeepSkyObject dso) {

		skyMapView.addObject(dso);
	}

    // --------------------------------------------------------------------------------------------------------------------

    public void autoZoom() {

    	// Each call builds a new handler with its own timer; the handler stops that timer itself.
    	SkyMapAutoZoomHandler azh = new SkyMapAutoZoomHandler();
    	azh.start();
    }

	// --------------------------------------------------------------------------------------------------------------------

	public void center() {

		skyMapView.center();
	}

	// --------------------------------------------------------------------------------------------------------------------

	public void centerSelectedObject() {
		skyMapView.centerSelectedObject();
	}

	// --------------------------------------------------------------------------------------------------------------------

	public void doPrintActions() {
		skyMapView.doPrintActions();
	}

	// --------------------------------------------------------------------------------------------------------------------

	public float getScale() {
		return skyMapView.getScale();
	}

	// --------------------------------------------------------------------------------------------------------------------

	public void removeObject(DeepSkyObject dso) {
        skyMapView.removeObject(dso);
	}


	// --------------------------------------------------------------------------------------------------------------------

	public void setBlackOnWhite(boolean blackOnWhite) {

		skyMapView.setBlackOnWhite(blackOnWhite);
	}

	// --------------------------------------------------------------------------------------------------------------------

	public void useDarkTheme(boolean darkThemeFlag) {

        // Colors are read from MainFrame's static fields at call time; the flag argument is not
        // read.
        Color bg = MainFrame.backgroundColor;
        Color fg = MainFrame.foregroundColor;

		setBackground(bg);
		zoomPanel.setBackground(bg);

        fovLabel.setForeground(fg);
        zoomL.setForeground(fg);
        // The scroll area gets a darker shade of the background; the null check keeps darker()
        // from being called on a missing color.
        scrollPane.setBackground(bg != null ? bg.darker() : null);
	}

    // --------------------------------------------------------------------------------------------------------------------

    public void setScale(float scale) {

    	skyMapView.setScale(scale);
    }

    // --------------------------------------------------------------------------------------------------------------------

    public void setSelectedDSO(DeepSkyObject dso) {

    	skyMapView.setSelectedDSO(dso);
    }

    // --------------------------------------------------------------------------------------------------------------------

    void loadDocument(Properties doc) {

        // load map scale

        float scale = Utility.getFloatProperty(doc, "MapScale", DEFAULT_MAP_SCALE);
        // Scale is restored before position, in the order saveDocument writes them; a document
        // without the keys gets scale 1.0 at position (0,0).
        setScale(scale);

        // import map position

        int mapX =  Utility.getIntProperty(doc, "MapPositionX", 0);
        int mapY =  Utility.getIntProperty(doc, "MapPositionY", 0);
        JViewport viewport = (JViewport)skyMapView.getParent();
        viewport.repaint();
        viewport.setViewPosition(new Point(mapX, mapY));
    }

    // --------------------------------------------------------------------------------------------------------------------

    public void setFOV(int fov) {

    }

    // --------------------------------------------------------------------------------------------------------------------

    void resetView() {

        skyMapView.center();
        // Centering comes first, then the scale goes back to 1.0 through the view directly.
        skyMapView.setScale(DEFAULT_MAP_SCALE);
    }

    // --------------------------------------------------------------------------------------------------------------------

    void saveDocument(Properties doc) {

        // save map scale

        doc.put("MapScale", String.valueOf(getScale()));

        // save map position

        JViewport viewport = (JViewport)skyMapView.getParent();
        // The view position is the map point at the viewport's top-left corner, which loadDocument
        // later hands back to setViewPosition.
        Point pt = viewport.getViewPosition();
        doc.put("MapPositionX", String.valueOf(pt.x));
        doc.put("MapPositionY", String.valueOf(pt.y));
    }

    // --------------------------------------------------------------------------------------------------------------------

    void zoom(int inOrOut, float percent) {

		float scale = getScale();
		// Any value other than ZOOM_IN zooms out. With scale 1.0 and percent 0.01, in gives 1.01
		// and out gives 0.99; the steps are not exact inverses, as 1.01 then out gives 0.9999.
		if (inOrOut == MainFrame.ZOOM_IN)
			scale += (scale * percent);
		else
			scale -= (scale * percent);
		setScale(scale);
   	}

   	// --------------------------------------------------------------------------------------------------------------------

	 private void handleMouseWheel(Object src, int rotation, boolean controlDown) {

		float scale = getScale();
		// Positive wheel rotation raises the scale: at 1.0, a rotation of 2 gives 1.0 + 2 * 0.01 *
		// 1.0 = 1.02, and -1 gives 0.99.
		setScale(scale + (rotation * SkyMapPanel.ZOOM_PERCENT * scale));
	}

	// --------------------------------------------------------------------------------------------------------------------
	// --------------------------------------  MouseHandler  --------------------------------------------------------------
	// --------------------------------------------------------------------------------------------------------------------

	private static class MouseHandler extends MouseAdapter {

		final SkyMapPanel skyMapPanel;

		private MouseHandler(SkyMapPanel skyMapPanel) {
			this.skyMapPanel = skyMapPanel;
		}

		// --------------------------------------------------------------------------------------------------------------------

		public void mouseClicked(MouseEvent evt) {

			Point pt = evt.getPoint();
			DeepSkyObject dso = null;

			// On a double click the map is centered on the point first; the object lookup then
			// uses the same point, which stays valid because it is in map coordinates.
			if (evt.getClickCount() > 1)
				skyMapPanel.skyMapView.centerOn(pt.x, pt.y);

			dso = skyMapPanel.skyMapView.dsoAt(pt);
			// Selection goes through MainFrame rather than straight to the view; clicks on empty
			// sky change nothing.
			if (dso != null)
				skyMapPanel.mainFrame.selectDSO(dso);
		}

		// --------------------------------------------------------------------------------------------------------------------

		public void mousePressed(MouseEvent evt) {

			// Popup-trigger presses do not move the anchor, so a context-menu click does not
			// disturb drag panning.
			if (!evt.isPopupTrigger()) {
				skyMapPanel.mousePressedX = evt.getX();
				skyMapPanel.mousePressedY = evt.getY();
			}
 		}

		// --------------------------------------------------------------------------------------------------------------------

		public void mouseReleased(MouseEvent evt) {

  		}
	}

	// --------------------------------------------------------------------------------------------------------------------
	// ------------------------------------  MouseMotionHandler  ----------------------------------------------------------
	// --------------------------------------------------------------------------------------------------------------------

	private static class MouseMotionHandler extends MouseMotionAdapter {

		final SkyMapPanel skyMapPanel;

		private MouseMotionHandler(SkyMapPanel skyMapPanel) {
			this.skyMapPanel = skyMapPanel;
		}

		// --------------------------------------------------------------------------------------------------------------------

		public void mouseDragged(MouseEvent evt) {

			int x, y;
			JPanel panel;
			Dimension panelSize, viewportSize;
			Point pt;
			JViewport viewport;

			x = evt.getX();
			y = evt.getY();

			// These casts assume the event source is a JPanel placed directly in a JViewport, as
			// skyMapView is in the constructor.
			panel = (JPanel)evt.getSource();
			panelSize = panel.getSize();
			viewport = (JViewport)panel.getParent();

			pt = viewport.getViewPosition();
			viewportSize = viewport.getSize();

			// The anchor is never updated during a drag: moving the view also moves the cursor's
			// map coordinate by the same amount, so the pressed map point stays under the cursor.
			// Dragging right by 30 pixels lowers x by 30 and reveals more of the left side.
			pt.x -= x - skyMapPanel.mousePressedX;
			if (pt.x < 0) {
				pt.x = 0;
			} else if (pt.x + viewportSize.width > panelSize.width) {
				pt.x = panelSize.width - viewportSize.width;
			}

			pt.y -= y - skyMapPanel.mousePressedY;
			if (pt.y < 0) {
				pt.y = 0;
			} else if (pt.y + viewportSize.height > panelSize.height) {
				pt.y = panelSize.height - viewportSize.height;
			}

			// Repaint comes before the move, as in loadDocument.
			viewport.repaint();
			viewport.setViewPosition(pt);
		}
	}

    // --------------------------------------------------------------------------------------------------------------------
    // ------------------------------------  MouseWheelHandler  -----------------------------------------------------------
    // --------------------------------------------------------------------------------------------------------------------


	private class MouseWheelHandler implements MouseWheelListener {

		public void mouseWheelMoved(MouseWheelEvent evt) {

			handleMouseWheel(evt.getSource(), evt.getWheelRotation(), evt.isControlDown());

			// The wheel event is marked consumed once this panel has used it to zoom.
			evt.consume();
		}
	}

	// --------------------------------------------------------------------------------------------------------------------
	// --------------------------------  SkyMapAutoZoomHandler  ---------------------------------------------------------
	// --------------------------------------------------------------------------------------------------------------------

	private class SkyMapAutoZoomHandler implements ActionListener {

		public Timer timer;

		public void actionPerformed(ActionEvent evt) {

			// The view decides whether the selected object needs more room; zooming goes on only
			// while it says so.
			if (SkyMapPanel.this.skyMapView.getSelectedDSOShouldZoomOut()) {

				float scale = SkyMapPanel.this.getScale();
				// From 1.0, steps of 1% reach 0.5 or below after 69 ticks, as 0.99^69 is about
				// 0.4998; the timer is stopped at that point.
				if (scale <= MAX_MAP_SCALE) {
					timer.stop();
					return;	// zoom-out limit reached
				}

				SkyMapPanel.this.setScale(scale - SkyMapPanel.ZOOM_PERCENT * scale);

			} else {

				timer.stop();
			}
		}

		// --------------------------------------------------------------------------------------------------------------------

		public void start() {
			// A 1 ms delay asks for ticks as fast as the Swing timer can give them; each tick runs
			// actionPerformed on the event thread, where scale changes belong.
			timer = new Timer(1, this);
			timer.start();
		}
	}
}
