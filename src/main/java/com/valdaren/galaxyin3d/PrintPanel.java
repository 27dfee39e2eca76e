/*
 * Builds a white, print-ready card for one deep-sky object: its name line, two Galaxy2DView
 * previews (face-on and edge-on) in fixed 200x120 scroll panes with no scrollbars, and a
 * four-column grid of labelled attribute cells. Both previews hold only this object. The
 * constructor only fixes the content. mirrorMainFrame later copies the main frame's zoom and
 * centre into the previews, shrunk to fit. It reads live viewport sizes, so it must run after the
 * panel has been sized and laid out, which PrintWindow arranges at print time.
 */
package com.valdaren.galaxyin3d;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

public class PrintPanel extends JPanel implements GBLUser {
    private MainFrame mainFrame;

    /**
     * Shared by every card, so all previews print at the same preferred size.
     */
    private static int displayPaneHeight = 120;
    private static int displayPaneWidth = 200;
   
    private Galaxy2DView faceOnPane;
    private Galaxy2DView edgeOnPane;    
    
    public PrintPanel(MainFrame mainFrame, DeepSkyObject dso) {
        setBackground(Color.WHITE);
        this.mainFrame = mainFrame;

        StringBuffer nameBuffer = new StringBuffer();
        StringBuffer otherNamesBuffer = new StringBuffer();
        // The main frame fills both buffers with the primary name and any alternate names for the
        // object.
        mainFrame.getObjectDisplayNames(dso, nameBuffer, otherNamesBuffer);
        
        JLabel nameL = new JLabel(nameBuffer.toString());
        nameL.setFont(nameL.getFont().deriveFont(16f));
        nameL.setFont(nameL.getFont().deriveFont(Font.ITALIC));
        
        String otherStr = otherNamesBuffer.toString();
        // With no alternate names the label is left empty rather than showing "()".
        JLabel otherNamesL = new JLabel((otherStr.length() > 0) ? "(" + otherStr + ")" : "");
        otherNamesL.setFont(otherNamesL.getFont().deriveFont(11f));

        faceOnPane = new Galaxy2DView(mainFrame, Galaxy2DView.FACE_ON, mainFrame.getBlackOnWhite());
        JScrollPane faceOnScroll = new JScrollPane(faceOnPane);
        faceOnScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        faceOnScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        faceOnScroll.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        faceOnScroll.setPreferredSize(new Dimension(displayPaneWidth, displayPaneHeight));
        // Each preview is given only this object, so the printed card shows it alone.
        faceOnPane.addObject(dso);
        
        edgeOnPane = new Galaxy2DView(mainFrame, Galaxy2DView.EDGE_ON, mainFrame.getBlackOnWhite());
        JScrollPane edgeOnScroll = new JScrollPane(edgeOnPane);
        edgeOnScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        edgeOnScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        edgeOnScroll.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        edgeOnScroll.setPreferredSize(new Dimension(displayPaneWidth, displayPaneHeight));
        edgeOnPane.addObject(dso);
        
        JPanel attributePanel = new JPanel();
        attributePanel.setBackground(Color.WHITE);
        // Zero rows lets the grid add rows as cells arrive (the twelve attributes below give three
        // rows of four). The -1 gaps overlap neighbouring cells by a pixel, so their light-gray
        // borders merge into single lines.
        attributePanel.setLayout(new GridLayout(0, 4, -1, -1));
        
        Attribute typePanel = new Attribute(this, "Type:", dso.getLongType());
        attributePanel.add(typePanel);

        Attribute constPanel = new Attribute(this, "Constellation:", ConstellationMapper.getLongName(dso.constellation));
        attributePanel.add(constPanel);

        Attribute distancePanel = new Attribute(this, "Distance:", DeepSkyObject.longFmt.format(dso.distance) + " ly");
        attributePanel.add(distancePanel);

        Attribute agePanel = new Attribute(this, "Age:", DeepSkyObject.tenthsFmt.format(dso.age) + " My");
        attributePanel.add(agePanel);
        
        Attribute lonPanel = new Attribute(this, "Galactic longitude:", DeepSkyObject.longFmt.format(dso.lon) + "\u00BA");
        attributePanel.add(lonPanel);

        Attribute latPanel = new Attribute(this, "Galactic latitude:", DeepSkyObject.longFmt.format(dso.lat) + "\u00BA");
        attributePanel.add(latPanel);
        
        Attribute lumPanel = new Attribute(this, "Luminosity:", DeepSkyObject.longFmt.format(dso.luminosity) + " Suns");
        attributePanel.add(lumPanel);
        
        String heightStr = DeepSkyObject.longFmt.format(dso.height);
        String widthStr = DeepSkyObject.longFmt.format(dso.width);
        Attribute sizePanel = new Attribute(this, "Size:", heightStr + " ly x " + widthStr + " ly");
        attributePanel.add(sizePanel);

        Attribute raPanel = new Attribute(this, "RA:", dso.raStr);
        attributePanel.add(raPanel);

        Attribute decPanel = new Attribute(this, "Dec:", dso.decStr);
        attributePanel.add(decPanel);

        Attribute magPanel = new Attribute(this, "Magnitude:", DeepSkyObject.tenthsFmt.format(dso.magnitude));
        attributePanel.add(magPanel);
        
        String appHeightStr = DeepSkyObject.tenthsFmt.format(dso.apparentHeight);
        String appWidthStr = DeepSkyObject.tenthsFmt.format(dso.apparentWidth);
        Attribute appSizePanel = new Attribute(this, "Apparent size:", appHeightStr + "' x " + appWidthStr + "'");
        attributePanel.add(appSizePanel);
        
        GBLayout gbl = new GBLayout(this);
        gbl.set(nameL, 0, 0, 1, 1, 0, 1, X, SW, 5, 0, 0, 8);
        gbl.set(otherNamesL, 1, 0, -1, 1, 1, 1, X, SW, 5, 0, 0, 0);
        gbl.set(faceOnScroll, 0, 1, 2, 1, 1, 0, H, WW, 2, 0, 0, 1);
        gbl.set(edgeOnScroll, 2, 1, 2, 1, 1, 0, H, WW, 2, 1, 0, 0);
        gbl.set(attributePanel, 0, 2, -1, 1, 1, 0, B, WW, 2, 1, 0, 0);
    }
    
    /**
     * Matches the previews to the main frame's current view. The scale factor is the smaller of
     * the two viewport ratios, so the whole main view fits the preview in both directions.
     * Example: a main viewport of 800x600 and a preview viewport of 200x120 give 0.2 vertically
     * and 0.25 horizontally. The factor is 0.2, so a main scale of 2.0 becomes 0.4.
     */
    public void mirrorMainFrame() {
        Galaxy2DView leftPane = mainFrame.getLeftGalaxyView();
        Galaxy2DView rightPane = mainFrame.getRightGalaxyView();

        // The casts need each view to sit directly inside a JViewport, as the JScrollPane wrappers
        // here provide. The sizes are whatever the last layout produced.
        JViewport mainViewport = (JViewport)leftPane.getParent();
        Dimension mainViewportSize = mainViewport.getSize();
        JViewport faceOnViewport = (JViewport)faceOnPane.getParent();
        Dimension faceOnViewportSize = faceOnViewport.getSize();
        
        float vertPrintingScale = (float)faceOnViewportSize.height / (float)mainViewportSize.height;
        float horizPrintingScale = (float)faceOnViewportSize.width / (float)mainViewportSize.width;
        float printingScale = Math.min(vertPrintingScale, horizPrintingScale);
        float scale = leftPane.getScale() * printingScale;
        // The printing scale goes to the preview as well as the combined zoom, so the view can
        // adjust for the reduced size.
        faceOnPane.setPrintingScale(printingScale);
        faceOnPane.setScale(scale);
        faceOnPane.centerImagePointInView(leftPane.getImageCenterX(), leftPane.getImageCenterY());
        
        edgeOnPane.setPrintingScale(printingScale);
        edgeOnPane.setScale(scale);
        // The edge-on preview takes its horizontal centre from the left main view but its vertical
        // centre from the right main view.
        edgeOnPane.centerImagePointInView(leftPane.getImageCenterX(), rightPane.getImageCenterY());
    }

    /**
     * One bordered grid cell: a small italic dark-gray title above a centred value, both at 8–9 pt
     * so twelve cells fit across a page.
     */
    private static class Attribute extends JPanel {
        JLabel title;
        JLabel value;
        
        final PrintPanel owner;
        
        public Attribute(PrintPanel panel, String titleStr, String valueStr) {
            owner = panel;
            setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
            setBackground(Color.WHITE);

            title = new JLabel(titleStr);
            title.setFont(title.getFont().deriveFont(8f));
            title.setFont(title.getFont().deriveFont(Font.ITALIC));
            title.setForeground(Color.DARK_GRAY);

            value = new JLabel(valueStr, JLabel.CENTER);
            value.setFont(value.getFont().deriveFont(9f));

            GBLayout gbl = new GBLayout(this);
            gbl.set(title, 0, 0, 1, 1, 0, 0, X, WW, 2, 2, 0, 2);
            gbl.set(value, 0, 1, 1, 1, 1, 0, H, WW, 2, 2, 2, 2);
        }
    }
}
