/*
 * Shows one galaxy in two Galaxy2DView instances, face-on on the left and edge-on on the right,
 * each in its own scroll pane, and keeps both at the same scale. Zoom, mouse-wheel,
 * document-loading, reset and animated auto-zoom paths all end in setScale, which range-checks the
 * value, passes it to both views and refreshes the field-of-view label from the left view. Mouse
 * presses record an anchor in this panel's fields that mouseDragged reads to pan the viewport of
 * the dragged view. loadDocument and saveDocument keep the scale and the left viewport's position
 * in a Properties object.
 */
package com.valdaren.galaxyin3d;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Shows the galaxy in two side-by-side 2D views that share one scale, with zoom
 * buttons and a field-of-view label below them.
 */
public class Galaxy2DPanel extends JPanel implements Scalable, GBLUser {
	/**
	 * Each zoom step changes the scale by this fraction of its current value, so a scale of 0.15
	 * becomes 0.153 on one step in and 0.147 on one step out.
	 */
	static final float ZOOM_PERCENT = 0.02f;	// 2% zooms

	/**
	 * Used when a document has no "2DScale" entry, and by resetView.
	 */
	private static final float DEFAULT_2D_SCALE = 0.15f;
	
	MainFrame mainFrame;				// reference to main frame

	private JLabel fovLabel;
	private Galaxy2DView leftGalaxyView, rightGalaxyView;
	/**
	 * Press position in the pressed view's own coordinates, written by MouseHandler.mousePressed
	 * and read by MouseMotionHandler.mouseDragged. One anchor serves both views, so it holds
	 * whichever view was pressed last.
	 */
	private int mousePressedX;
	private int mousePressedY;
	private JButton zoomInBtn;
	private JButton zoomOutBtn;
	private JPanel zoomPanel;
	private JLabel zoomL;
	
	public Galaxy2DPanel(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
		
		setBackground(MainFrame.backgroundColor);
	
		leftGalaxyView = new Galaxy2DView(mainFrame, Galaxy2DView.FACE_ON, mainFrame.getBlackOnWhite());
		JScrollPane leftScrollPane = new JScrollPane(leftGalaxyView);
		leftScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		leftScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		
		rightGalaxyView = new Galaxy2DView(mainFrame, Galaxy2DView.EDGE_ON, mainFrame.getBlackOnWhite());
		JScrollPane rightScrollPane = new JScrollPane(rightGalaxyView);
		rightScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		rightScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
	
		// One instance of each handler serves both views, so the handlers act on the event source
		// or on both views rather than on a fixed view.
		MouseHandler mh = new MouseHandler(this);
		MouseMotionHandler mmh = new MouseMotionHandler(this);
		MouseWheelHandler mwh = new MouseWheelHandler();
		leftGalaxyView.addMouseListener(mh);
		leftGalaxyView.addMouseMotionListener(mmh);
		leftGalaxyView.addMouseWheelListener(mwh);
		rightGalaxyView.addMouseListener(mh);
		rightGalaxyView.addMouseMotionListener(mmh);
		rightGalaxyView.addMouseWheelListener(mwh);
		
		// Only the left scroll pane is watched, because the field-of-view label text always comes
		// from the left view.
		leftScrollPane.addComponentListener(new ComponentHandler(this));

		ZoomBtnHandler zbh = new ZoomBtnHandler(this, ZOOM_PERCENT);
		zoomPanel = new JPanel();
		zoomPanel.setBackground(MainFrame.backgroundColor);
		zoomL = new JLabel("Zoom:");
		zoomL.setFont(zoomL.getFont().deriveFont(MainFrame.fontSize));
		fovLabel = new JLabel();
		fovLabel.setHorizontalAlignment(SwingConstants.CENTER);
		fovLabel.setFont(fovLabel.getFont().deriveFont(MainFrame.fontSize));
		Insets insets;
		if (Utility.isMacOSX)
			insets = new Insets(2, 2, 2, 2);
		else
			insets = new Insets(2, 0, 0, 0);
		zoomOutBtn = new JButton(new ImageIcon(Utility.loadImageFromJar("Minus.png", this)));
		// The two buttons share one ZoomBtnHandler and carry opposite signs in this client
		// property: 1 here and -1 on the zoom-in button.
		zoomOutBtn.putClientProperty("increment", new Integer(1));
		zoomOutBtn.addMouseListener(zbh);
		zoomOutBtn.setOpaque(!Utility.isMacOSX);
		zoomOutBtn.setMargin(insets);
		zoomOutBtn.setFocusable(false);	// don't show focus box
		zoomInBtn = new JButton(new ImageIcon(Utility.loadImageFromJar("Plus.png", this)));
		zoomInBtn.putClientProperty("increment", new Integer(-1));
		zoomInBtn.addMouseListener(zbh);
		zoomInBtn.setOpaque(!Utility.isMacOSX);
		zoomInBtn.setMargin(insets);
		zoomInBtn.setFocusable(false);	// don't show focus box
		GBLayout gbl = new GBLayout(zoomPanel);
		gbl.set(zoomL, 0, 0, 1, 1, 0, 0, X, WW, 0, 10, 0, 0);
		gbl.set(zoomOutBtn, 1, 0, 1, 1, 0, 0, X, WW, 2, 5, 2, 0);
		gbl.set(zoomInBtn, 2, 0, 1, 1, 0, 0, X, WW, 2, 2, 2, 0);
		gbl.set(fovLabel, 3, 0, 1, 1, 1, 0, H, WW, 0, 0, 0, 10);

		GBLayout gbl1 = new GBLayout(this);
		gbl1.set(leftScrollPane, 0, 0, 1, 1, 1, 1, B, NN, 0, 0, 0, 0);
		gbl1.set(rightScrollPane, 1, 0, 1, 1, 1, 1, B, NN, 0, 0, 0, 0);
		gbl1.set(zoomPanel, 0, 1, 2, 1, 0, 0, H, NN, 0, 0, 0, 10);
	}

	public void addObject(DeepSkyObject dso) {
		leftGalaxyView.addObject(dso);
		rightGalaxyView.addObject(dso);
	}

	/**
	 * Animate to desired zoom level.
	 */
	public void autoZoom() {
		// Each call builds a new handler with its own timer.
		GalaxyAutoZoomHandler azh = new GalaxyAutoZoomHandler();	// start zooming
		azh.start();
	}
	
	public void center() {
		leftGalaxyView.center();
		rightGalaxyView.center();
	}
	
	public void centerOnSun() {
		leftGalaxyView.centerOnSun();
		rightGalaxyView.centerOnSun();
	}
	
	public void centerSelectedObject() {
		leftGalaxyView.centerSelectedObject();
		rightGalaxyView.centerSelectedObject();
	}
	
	public Galaxy2DView getLeftGalaxyView() {
		return leftGalaxyView;
	}
	
	public Galaxy2DView getRightGalaxyView() {
		return rightGalaxyView;
	}

	@Override
	public float getScale() {
		return leftGalaxyView.getScale();	// return scale of either galaxy
	}

	public void removeObject(DeepSkyObject dso) {
		leftGalaxyView.removeObject(dso);
		rightGalaxyView.removeObject(dso);
	}
	
	public void setBlackOnWhite(boolean blackOnWhite) {
		leftGalaxyView.setBlackOnWhite(blackOnWhite);
		rightGalaxyView.setBlackOnWhite(blackOnWhite);
	}
	
	public void useDarkTheme(boolean darkThemeFlag) {
		Color bg = MainFrame.backgroundColor;
		Color fg = MainFrame.foregroundColor;
		setBackground(bg);
		zoomPanel.setBackground(bg);
		fovLabel.setForeground(fg);
		zoomL.setForeground(fg);
	}

	@Override
	public void setScale(float scale) {
	 	// Only scales strictly between 0.000001 and 20000 are applied. Anything else beeps and
	 	// leaves both views and the label unchanged.
	 	if ((scale < 20000.0f) && (scale > 0.000001)) {
	 		leftGalaxyView.setScale(scale);
	 		rightGalaxyView.setScale(scale);
	 		String fovStr = leftGalaxyView.getFOVString();
	 		fovLabel.setText(fovStr);
	 	} else
	 		Utility.beep();
	}
	
	/**
	 * Passes the angle straight to both views without the range check in setScale, then shows the
	 * left view's resulting field of view.
	 */
	public void setFOV(int arcMinutes) {
		leftGalaxyView.setFOV(arcMinutes);
		rightGalaxyView.setFOV(arcMinutes);
 		String fovStr = leftGalaxyView.getFOVString();
 		fovLabel.setText(fovStr);
	}

	public void setSelectedDSO(DeepSkyObject dso) {
		leftGalaxyView.setSelectedDSO(dso);
		rightGalaxyView.setSelectedDSO(dso);
	}

	void loadDocument(Properties doc) {
		float scale = Utility.getFloatProperty(doc, "2DScale", DEFAULT_2D_SCALE);
		// A document without a "Version" entry counts as 1.2, so it is not rescaled.
		float docVersion = Utility.getFloatProperty(doc, "Version", 1.2f);
		if (docVersion < 1.2f)	// rescale documents older than 1.2
			scale *= 0.685185f;
		// A saved scale outside the accepted range only beeps here, and the views keep their
		// previous scale.
		setScale(scale);	
		
		int displayX = Utility.getIntProperty(doc, "DisplayPositionX", 0);
		int displayY = Utility.getIntProperty(doc, "DisplayPositionY", 0);
		// The view's parent is the viewport created by its JScrollPane. Only the left view's
		// position is restored, so the right view keeps wherever it was.
		JViewport viewport = (JViewport)leftGalaxyView.getParent();
		viewport.repaint();
		viewport.setViewPosition(new Point(displayX, displayY));
	}

	/**
	 * Restores the default scale and centers the views.
	 */
	void resetView() {
		setScale(DEFAULT_2D_SCALE);
		center();
	}
	
	void saveDocument(Properties doc) {
		// Written as text so loadDocument can read it back through Utility.getFloatProperty.
		doc.put("2DScale", String.valueOf(getScale()));
		JViewport viewport = (JViewport)leftGalaxyView.getParent();
		Point pt = viewport.getViewPosition();
		doc.put("DisplayPositionX", String.valueOf(pt.x));
		doc.put("DisplayPositionY", String.valueOf(pt.y));
	}

	/**
	 * Steps are relative, so in and out are not exact inverses: 1.0 zoomed in by 0.02 gives 1.02,
	 * and zooming out from there gives 0.9996.
	 */
	void zoom(int inOrOut, float percent) {
		float scale = getScale();
		if (inOrOut == MainFrame.ZOOM_IN)
			scale += (scale * percent);
		else
			scale -= (scale * percent);
 		setScale(scale);	
	}

	private void handleMouseWheel(Object src, int rotation, boolean controlDown) {
		float scale = getScale();
 		// The change grows with both the scale and the wheel rotation. At scale 0.15 a rotation of
 		// 2 adds 0.006 to give 0.156, and a rotation of -1 gives 0.147.
 		float delta = scale * (ZOOM_PERCENT * rotation);
 		setScale(scale + delta);
	}

	/******************************************** GalaxyAutoZoomHandler *******************************************/

    /**
     * The GalaxyAutoZoomHandler animates the zoom level of both galaxy views.
     * It first centers the views on the Sun, then zooms in or out until the
     * selected object no longer needs it.
     */
    private class GalaxyAutoZoomHandler implements ActionListener {
    
        /**
         * With a 1 ms delay, the animation runs at whatever pace the event thread delivers ticks.
         * Each tick performs exactly one of the three phases below.
         */
        public Timer timer;            // animation timer
        private boolean centered;    // true if view has been centered on sun
        private boolean inited;        // true if we have determined if we are zooming in or out
        private boolean zoomingOut;    // direction of zoom (in or out)
        
        public void actionPerformed(ActionEvent evt) {
        	if (!centered) {
        		// The first tick only centers both views on the Sun, so the direction check on the
        		// next tick sees the centered views.
        		centerOnSun();
        		centered = true;
        	}
        	else if (!inited) {
        		// Direction is fixed once on the second tick. Zooming out is chosen if either view
        		// needs it.
        		zoomingOut = leftGalaxyView.getSelectedDSONeedsZoomOut() || rightGalaxyView.getSelectedDSONeedsZoomOut();
        		inited = true;
        	}
        	else {
                // Zoom in or out (depending on direction of initial zoom)
                if (zoomingOut) {
                	// Shrinks by 2% per tick until neither view reports needing a zoom-out, then
                	// the timer stops itself.
                	if (leftGalaxyView.getSelectedDSONeedsZoomOut() || rightGalaxyView.getSelectedDSONeedsZoomOut()) {
                        float scale = Galaxy2DPanel.this.getScale();
                        scale -= (scale * Galaxy2DPanel.ZOOM_PERCENT);
                        setScale(scale);
                    }
                    else
                    	timer.stop();
                }
                else {
                    // Zooming in stops as soon as either view no longer needs it, so the object
                    // stays in view in both.
                    if (leftGalaxyView.getSelectedDSONeedsZoomIn() && rightGalaxyView.getSelectedDSONeedsZoomIn()) {	// both views must need zoomin to keep zooming
                        float scale = Galaxy2DPanel.this.getScale();
                        scale += (scale * Galaxy2DPanel.ZOOM_PERCENT);
                        setScale(scale);
                    }
                    else
                    	timer.stop();
                }        
        	}   // end else
        }
 
        public void start() {
        	// start auto-zoom animation
            timer = new Timer(1, this);
            timer.start();
        }
    } // end GalaxyAutoZoomHandler class

	/********************************************** MouseHandler ***********************************************/

	private static class MouseHandler extends MouseAdapter {
		final Galaxy2DPanel galaxyPanel;

		private MouseHandler(Galaxy2DPanel galaxyPanel) {
			this.galaxyPanel = galaxyPanel;
		}

		@Override
		public void mouseClicked(MouseEvent evt) {
			Point pt = evt.getPoint();
			Object src = evt.getSource();
			DeepSkyObject dso = null;
			// Only clicks from a Galaxy2DView are handled, and at most one selection results from
			// each click.
			if (src instanceof Galaxy2DView) {
				Galaxy2DView pane = (Galaxy2DView)src;
				// A double-click recenters both views on the point, taken in the clicked view's
				// coordinates, and selects nothing. A single click looks for an object under the
				// point in the clicked view only.
				if (evt.getClickCount() > 1) {
					galaxyPanel.leftGalaxyView.centerDisplayPointInView(pt.x, pt.y);
					galaxyPanel.rightGalaxyView.centerDisplayPointInView(pt.x, pt.y);
				}
				else
					dso = pane.dsoAt(pt);
			}


			// Selection goes through the main frame, not setSelectedDSO, when an object was hit. A
			// click on empty space leaves the current selection alone.
			if (dso != null)
				galaxyPanel.mainFrame.selectDSO(dso);
		}

		@Override
		public void mousePressed(MouseEvent evt) {
			// Popup-trigger presses leave the drag anchor unchanged.
			if (!evt.isPopupTrigger()) {
				galaxyPanel.mousePressedX = evt.getX();
				galaxyPanel.mousePressedY = evt.getY();
			}
		}
		
		@Override
		public void mouseReleased(MouseEvent evt) {
		}

	} // end MouseHandler class
	
	/********************************************** MouseMotionHandler ***********************************************/

	private static class MouseMotionHandler extends MouseMotionAdapter {
		final Galaxy2DPanel galaxyPanel;

		private MouseMotionHandler(Galaxy2DPanel galaxyPanel) {
			this.galaxyPanel = galaxyPanel;
		}

		@Override
		public void mouseDragged(MouseEvent evt) {
			int x = evt.getX();
			int y = evt.getY();
			// The cast relies on each Galaxy2DView being a JPanel that sits directly inside a
			// JViewport.
			JPanel panel = (JPanel)evt.getSource();
			Dimension panelSize = panel.getSize();
			JViewport viewport = (JViewport)panel.getParent();
			Point pt = viewport.getViewPosition();
			Dimension viewportSize = viewport.getSize();
			
			// Dragging right by 30 pixels moves the view position left by 30, so the picture
			// follows the mouse.
			pt.x -= (x - galaxyPanel.mousePressedX);		// drag the view this amount in the x direction
			pt.y -= (y - galaxyPanel.mousePressedY);		// drag the view this amount in the y direction
			
			// Clamps the position so the viewport never shows past the view's edges. Example: with
			// a 1000-wide view and a 400-wide viewport, a computed x of 700 becomes 600, and -20
			// becomes 0.
			if (pt.x < 0)
				pt.x = 0;
			else if (pt.x + viewportSize.width > panelSize.width)
				pt.x = panelSize.width - viewportSize.width;
			if (pt.y < 0)
				pt.y = 0;
			else if (pt.y + viewportSize.height > panelSize.height)
				pt.y = panelSize.height - viewportSize.height;

			viewport.repaint();
			viewport.setViewPosition(pt);

		}
		
	} // end MouseMotionHandler class
	
	/**************************************** MouseWheelHandler ****************************************/

	private class MouseWheelHandler implements MouseWheelListener {
		
		@Override
		public void mouseWheelMoved(MouseWheelEvent evt) {
			// The source and Control state are passed along, but the zoom step depends only on the
			// wheel rotation and the current scale.
			handleMouseWheel(evt.getSource(), evt.getWheelRotation(), evt.isControlDown());
			evt.consume();
		}

	} // end MouseWheelHandler class
	
	/**************************************** ComponentHandler ****************************************/

	/**
	 * Handles resize events of the left scroll pane by updating the field-of-view label.
	 */
	private static class ComponentHandler extends ComponentAdapter {
		final Galaxy2DPanel galaxyPanel;

		private ComponentHandler(Galaxy2DPanel galaxyPanel) {
			this.galaxyPanel = galaxyPanel;
		}

		@Override
		public void componentResized(ComponentEvent e) {
			// NOTE: We do the following instead of calling setScale() because we don't want to
			// change the 2D image scale when the window is simply being resized.
			galaxyPanel.fovLabel.setText(galaxyPanel.leftGalaxyView.getFOVString());
		}

	} // end ComponentHandler class

}     // end Galaxy2DPanel class
