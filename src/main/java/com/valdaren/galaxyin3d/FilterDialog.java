/*
 * Shows a modal dialog of checkboxes for object types and catalogs, each one seeded from the
 * selected state of a matching menu item on the main frame. The checkboxes are edited locally.
 * Only the OK button copies their states back to those menu items and records that OK was pressed.
 * Cancel, the window close button and the Escape, shortcut-W and shortcut-period keys all hide and
 * dispose the dialog without copying anything. Each All/None button pair sets every checkbox in
 * its own group at once. Because the dialog is modal, a caller can show it and then read
 * okClicked() once it closes.
 */
package com.valdaren.galaxyin3d;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

/**
 * One instance acts as the ActionListener for all six buttons, and actionPerformed tells them
 * apart by comparing the event source by identity.
 */
public class FilterDialog extends JDialog
      implements ActionListener, GBLUser
{
   private JButton cancelBtn, okBtn, typesAllBtn, typesNoneBtn, catsAllBtn, catsNoneBtn;
   private JCheckBox messierCB, caldwellCB, ngcCB, collinderCB, bayerCB, flamsteedCB, otherCB;
   private JCheckBox openClustersCB, globularClustersCB, diffuseNebulaeCB, planetaryNebulaeCB, galaxiesCB;
   private JCheckBox obAssociationsCB, starsCB;
   /**
    * Starts false by field default and is set to true only on the OK path, so any other way of
    * closing leaves it false.
    */
   private boolean okClicked;
   /**
    * Read while the checkboxes are built, to seed their initial states, and written only when OK
    * is pressed.
    */
   private MainFrame mainFrame;
   
   
   public FilterDialog(MainFrame owner) {
      // Passing true makes the dialog modal, so a caller's setVisible(true) blocks until the
      // dialog is hidden.
      super(owner, true);
      setBackground(MainFrame.backgroundColor);
      mainFrame = owner;
      setResizable(false);
      setTitle("Filter Settings");
      // Must run before setDefaultButton, because okBtn is still null until initialize creates it;
      // afterwards Enter triggers OK.
      initialize();
      getRootPane().setDefaultButton(okBtn);
      
      // The default close operation is switched off so the close button goes through
      // WindowHandler, which hides and disposes just as Cancel does and leaves okClicked false.
      this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      addWindowListener(new WindowHandler(this));
      
      // A single named action shared by the three key bindings below, so every key shortcut closes
      // the dialog the way Cancel does.
      getRootPane().getActionMap().put("close", new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
               setVisible(false);
               dispose();
            }
         } );
      
      // The toolkit's menu shortcut mask is Ctrl on most platforms and Command on macOS, so the
      // same bindings suit each platform.
      int shortcutKey = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
      // This input map makes the bindings fire whichever child component holds focus inside the
      // dialog.
      InputMap iMap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_W, shortcutKey), "close");
      iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");
      iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, shortcutKey), "close");

      // pack must come after initialize so the preferred sizes of all panels are known, and it
      // runs before centering so the window already has its final size.
      pack();
      Utility.centerWindow(this, owner);
   } // FilterDialog constructor
   
   
   /**
    * A static nested handler that holds an explicit reference to its dialog rather than an
    * implicit outer instance.
    */
   private static class WindowHandler extends WindowAdapter {
      private final FilterDialog dialog;

      private WindowHandler(FilterDialog dialog) {
         this.dialog = dialog;
      }

      @Override
      public void windowClosing(WindowEvent evt) {
         dialog.setVisible(false);
         dialog.dispose();
      }
   }


   /**
    * Dispatches on the identity of the source button; an event from any other source matches no
    * branch and does nothing.
    */
   public void actionPerformed(ActionEvent evt) {
      Object src = evt.getSource();

      if (src == okBtn) {
         // Only this branch pushes the checkbox states into the main frame's menu items, so
         // toggling checkboxes and then cancelling leaves the menus unchanged.
         okClicked = true;
         mainFrame.listMessierMI.setSelected(messierCB.isSelected());
         mainFrame.listCaldwellMI.setSelected(caldwellCB.isSelected());
         mainFrame.listNGCMI.setSelected(ngcCB.isSelected());
         mainFrame.listCollinderMI.setSelected(collinderCB.isSelected());
         mainFrame.listBayerMI.setSelected(bayerCB.isSelected());
         mainFrame.listFlamsteedMI.setSelected(flamsteedCB.isSelected());
         mainFrame.listOtherMI.setSelected(otherCB.isSelected());
         
         mainFrame.listGlobularClustersMI.setSelected(globularClustersCB.isSelected());
         mainFrame.listOpenClustersMI.setSelected(openClustersCB.isSelected());
         mainFrame.listDiffuseNebulaeMI.setSelected(diffuseNebulaeCB.isSelected());
         mainFrame.listPlanetaryNebulaeMI.setSelected(planetaryNebulaeCB.isSelected());
         mainFrame.listGalaxiesMI.setSelected(galaxiesCB.isSelected());
         mainFrame.listOBAssociationsMI.setSelected(obAssociationsCB.isSelected());
         mainFrame.listStarsMI.setSelected(starsCB.isSelected());
         setVisible(false);
         dispose();
      }
      else if (src == cancelBtn) {
         setVisible(false);
         dispose();
      }
      else if (src == typesAllBtn || src == typesNoneBtn) {
         // The comparison produces the selection state directly: for All, src == typesAllBtn is
         // true and every type checkbox is checked; for None it is false and every one is cleared.
         globularClustersCB.setSelected(src == typesAllBtn);
         openClustersCB.setSelected(src == typesAllBtn);
         diffuseNebulaeCB.setSelected(src == typesAllBtn);
         planetaryNebulaeCB.setSelected(src == typesAllBtn);
         galaxiesCB.setSelected(src == typesAllBtn);
         obAssociationsCB.setSelected(src == typesAllBtn);
         starsCB.setSelected(src == typesAllBtn);
      }
      else if (src == catsAllBtn || src == catsNoneBtn) {
         // Same pattern as the types branch, but it affects only the seven catalog checkboxes.
         messierCB.setSelected(src == catsAllBtn);
         caldwellCB.setSelected(src == catsAllBtn);
         ngcCB.setSelected(src == catsAllBtn);
         collinderCB.setSelected(src == catsAllBtn);
         bayerCB.setSelected(src == catsAllBtn);
         flamsteedCB.setSelected(src == catsAllBtn);
         otherCB.setSelected(src == catsAllBtn);
      }
   } // actionPerformed


   public boolean okClicked() {
      return okClicked;
   }


   /**
    * Creates the catalog checkboxes and the catsAllBtn/catsNoneBtn fields; actionPerformed depends
    * on these fields, so this has to run before any button event.
    */
   private JPanel createCatalogsPanel() {
      JPanel panel = new JPanel();
      panel.setBackground(MainFrame.backgroundColor);
      TitledBorder border = BorderFactory.createTitledBorder("Catalogs");
      border.setTitleColor(MainFrame.foregroundColor);
      panel.setBorder(border);

      messierCB = new JCheckBox("Messier", mainFrame.listMessierMI.isSelected());
      messierCB.setForeground(MainFrame.foregroundColor);
      messierCB.setOpaque(false);
      caldwellCB = new JCheckBox("Caldwell", mainFrame.listCaldwellMI.isSelected());
      caldwellCB.setForeground(MainFrame.foregroundColor);
      caldwellCB.setOpaque(false);
      ngcCB = new JCheckBox("NGC/IC", mainFrame.listNGCMI.isSelected());
      ngcCB.setForeground(MainFrame.foregroundColor);
      ngcCB.setOpaque(false);
      collinderCB = new JCheckBox("Collinder", mainFrame.listCollinderMI.isSelected());
      collinderCB.setForeground(MainFrame.foregroundColor);
      collinderCB.setOpaque(false);
      bayerCB = new JCheckBox("Bayer Stars", mainFrame.listBayerMI.isSelected());
      bayerCB.setForeground(MainFrame.foregroundColor);
      bayerCB.setOpaque(false);
      flamsteedCB = new JCheckBox("Flamsteed Stars", mainFrame.listFlamsteedMI.isSelected());
      flamsteedCB.setForeground(MainFrame.foregroundColor);
      flamsteedCB.setOpaque(false);
      otherCB = new JCheckBox("Other", mainFrame.listOtherMI.isSelected());
      otherCB.setForeground(MainFrame.foregroundColor);
      otherCB.setOpaque(false);

      catsAllBtn = new JButton("All");
      catsAllBtn.addActionListener(this);
      catsNoneBtn = new JButton("None");
      catsNoneBtn.addActionListener(this);

      // deriveFont(10f) keeps the button's font family and style but sets the size to 10 points,
      // and both buttons share the resulting Font.
      Font f = catsAllBtn.getFont().deriveFont(10f);
      catsAllBtn.setFont(f);
      catsNoneBtn.setFont(f);
      // On macOS each button's preferred width is cut by 10 pixels, for example from 60 to 50,
      // while its height stays unchanged.
      if (Utility.isMacOSX) {
         Dimension dim = catsAllBtn.getPreferredSize();
         dim.width -= 10;
         catsAllBtn.setPreferredSize(dim);
         dim = catsNoneBtn.getPreferredSize();
         dim.width -= 10;
         catsNoneBtn.setPreferredSize(dim);
      }

      GBLayout gbl = new GBLayout(panel);
      gbl.set(messierCB, 0, 0, 2, 1, 1.0, 0.0, X, NW, 0, 0, 0, 0);
      gbl.set(ngcCB, 0, 1, 2, 1, 1.0, 0.0, X, NW, 0, 0, 0, 0);
      gbl.set(collinderCB, 0, 2, 2, 1, 1.0, 0.0, X, NW, 0, 0, 0, 0);
      gbl.set(otherCB, 0, 3, 2, 1, 1.0, 0.0, X, NW, 0, 0, 0, 0);
      gbl.set(caldwellCB, 0, 4, 2, 1, 1.0, 0.0, X, NW, 0, 0, 0, 0);
      gbl.set(bayerCB, 0, 5, 2, 1, 1.0, 0.0, X, NW, 0, 0, 0, 0);
      gbl.set(flamsteedCB, 0, 6, 2, 1, 1.0, 0.0, X, NW, 0, 0, 0, 0);
      gbl.set(catsAllBtn, 0, 7, 1, 1, 1.0, 1.0, X, SS, 5, 0, 0, 0);
      gbl.set(catsNoneBtn, 1, 7, 1, 1, 1.0, 1.0, X, SS, 5, 0, 0, 0);

      return panel;
   } // createCatalogsPanel


   /**
    * Mirrors createCatalogsPanel for the seven object-type checkboxes, each seeded from its
    * matching main frame menu item, together with the typesAllBtn/typesNoneBtn pair.
    */
   private JPanel createTypesPanel() {
      JPanel panel = new JPanel();
      panel.setBackground(MainFrame.backgroundColor);
      TitledBorder border1 = BorderFactory.createTitledBorder("Object types");
      border1.setTitleColor(MainFrame.foregroundColor);
      panel.setBorder(border1);

      globularClustersCB = new JCheckBox("Globular Clusters", mainFrame.listGlobularClustersMI.isSelected());
      globularClustersCB.setForeground(MainFrame.foregroundColor);
      globularClustersCB.setOpaque(false);

      openClustersCB = new JCheckBox("Open Clusters", mainFrame.listOpenClustersMI.isSelected());
      openClustersCB.setForeground(MainFrame.foregroundColor);
      openClustersCB.setOpaque(false);

      diffuseNebulaeCB = new JCheckBox("Diffuse Nebulae", mainFrame.listDiffuseNebulaeMI.isSelected());
      diffuseNebulaeCB.setForeground(MainFrame.foregroundColor);
      diffuseNebulaeCB.setOpaque(false);

      planetaryNebulaeCB = new JCheckBox("Planetary Nebulae", mainFrame.listPlanetaryNebulaeMI.isSelected());
      planetaryNebulaeCB.setForeground(MainFrame.foregroundColor);
      planetaryNebulaeCB.setOpaque(false);

      galaxiesCB = new JCheckBox("Galaxies", mainFrame.listGalaxiesMI.isSelected());
      galaxiesCB.setForeground(MainFrame.foregroundColor);
      galaxiesCB.setOpaque(false);

      obAssociationsCB = new JCheckBox("OB Associations", mainFrame.listOBAssociationsMI.isSelected());
      obAssociationsCB.setForeground(MainFrame.foregroundColor);
      obAssociationsCB.setOpaque(false);

      starsCB = new JCheckBox("Bright Stars", mainFrame.listStarsMI.isSelected());
      starsCB.setForeground(MainFrame.foregroundColor);
      starsCB.setOpaque(false);

      typesAllBtn = new JButton("All");
      typesAllBtn.addActionListener(this);
      typesNoneBtn = new JButton("None");
      typesNoneBtn.addActionListener(this);

      Font f = typesAllBtn.getFont().deriveFont(10f);
      typesAllBtn.setFont(f);
      typesNoneBtn.setFont(f);
      if (Utility.isMacOSX) {
         Dimension dim = typesAllBtn.getPreferredSize();
         dim.width -= 10;
         typesAllBtn.setPreferredSize(dim);
         dim = typesNoneBtn.getPreferredSize();
         dim.width -= 10;
         typesNoneBtn.setPreferredSize(dim);
      }

      GBLayout gbl = new GBLayout(panel);
      gbl.set(globularClustersCB, 0, 0, 2, 1, 1.0, 0.0, X, NW, 0, 0, 0, 0);
      gbl.set(openClustersCB, 0, 1, 2, 1, 1.0, 0.0, X, NW, 0, 0, 0, 0);
      gbl.set(diffuseNebulaeCB, 0, 2, 2, 1, 1.0, 0.0, X, NW, 0, 0, 0, 0);
      gbl.set(planetaryNebulaeCB, 0, 3, 2, 1, 1.0, 0.0, X, NW, 0, 0, 0, 0);
      gbl.set(galaxiesCB, 0, 4, 2, 1, 1.0, 0.0, X, NW, 0, 0, 0, 0);
      gbl.set(obAssociationsCB, 0, 5, 2, 1, 1.0, 0.0, X, NW, 0, 0, 0, 0);
      gbl.set(starsCB, 0, 6, 2, 1, 1.0, 0.0, X, NW, 0, 0, 0, 0);
      gbl.set(typesAllBtn, 0, 7, 1, 1, 1.0, 1.0, X, SS, 5, 0, 0, 0);
      gbl.set(typesNoneBtn, 1, 7, 1, 1, 1.0, 1.0, X, SS, 5, 0, 0, 0);

      return panel;
   } // createTypesPanel


   /**
    * Builds the content in a fixed order: the types panel, then the catalogs panel, then the
    * OK/Cancel row. This assigns every checkbox and button field before the constructor sets the
    * default button or packs.
    */
   private void initialize() {
      Container contentPane = getContentPane();

      JPanel typesPanel = createTypesPanel();
      contentPane.add(typesPanel);

      JPanel catsPanel = createCatalogsPanel();
      contentPane.add(catsPanel);
      
      JPanel btnPanel = new JPanel();

      okBtn = new JButton("OK");
      btnPanel.add(okBtn);
      okBtn.addActionListener(this);

      cancelBtn = new JButton("Cancel");
      btnPanel.add(cancelBtn);
      cancelBtn.addActionListener(this);

      // On macOS Cancel takes the first slot and OK the second; on other platforms the order is
      // reversed. Both buttons keep the same listeners either way.
      JButton btn1 = Utility.isMacOSX ? cancelBtn : okBtn; 
      JButton btn2 = Utility.isMacOSX ? okBtn : cancelBtn; 

      GBLayout gbl3 = new GBLayout(btnPanel);
      gbl3.set(btn1, 0, 0, 1, 1, 1.0, 0.0, X, EE, 0, 0, 0, 0);
      // The second button gets zero weight, while the first button's weight of 1.0 takes up any
      // extra width in the row.
      gbl3.set(btn2, 1, 0, 1, 1, 0.0, 0.0, X, EE, 0, 10, 0, 0);

      contentPane.add(btnPanel);
      
      // Lays out the content pane so the two group panels sit side by side, with the button row
      // spanning both of them beneath.
      GBLayout gbl1 = new GBLayout(contentPane);
      gbl1.set(typesPanel,  0, 0, 1, 1, 0.0, 0.0, V, NN, 10, 10, 0, 10);
      gbl1.set(catsPanel,   1, 0, 1, 1, 0.0, 0.0, V, NN, 10, 10, 0, 10);
      gbl1.set(btnPanel, 0, 1, 2, 1, 0.0, 0.0, X, EE, 10, 10, 10, 10);
      
   } // initialize

} // FilterDialog
