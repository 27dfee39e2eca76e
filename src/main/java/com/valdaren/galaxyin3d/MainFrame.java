/*
 * Builds and runs the application's document windows. Each real frame parses the bundled object
 * catalogue from XML, filters it through the Filters menu into a sortable table, and mirrors the
 * rows whose Show box is ticked into a galaxy panel and a sky-map panel on two tabs. State shared
 * by every window lives in static fields: the frame list, the front window, recent documents,
 * theme colours and cached preferences. Menu, title and theme changes are fanned out across that
 * list. Documents are Properties files written and read by the saveDocument/loadDocument pair, and
 * mainMethod prepares the look and feel and preferences before any frame is built.
 */
package com.valdaren.galaxyin3d;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Main window.
 */

public class MainFrame extends JFrame implements ActionListener, TableModelListener, GBLUser, WindowMenuWindow {

    /**
     * Read from the DEBUG system property in mainMethod; when true, initializeMenuBar adds a Debug
     * menu whose item resizes the window to a fixed layout.
     */
    static public boolean DEBUG = false;    // Use "-DDEBUG=true" to make true
    final static public boolean DO_LICENSING = false;

    /**
     * Installed on every TableSorter that updateObjectTable builds: the dimension comparator for
     * FloatDimension size cells, the name comparator for ObjectName cells.
     */
    final static public Comparator DIMENSION_COMPARATOR = new DimensionComparator();
    final static public Comparator NAME_COMPARATOR = new ObjectNameComparator();

    // Preference keys
    final static public String LABEL_SELECTED_OBJECT_PREF = "LabelSelectedObject";
    /**
     * Keys read by updateCachedPreferences; QUICK_START_PREF is also written directly by the Help
     * menu check box and handed to the quick-start viewer at start-up.
     */
    final static public String VERTICAL_SCROLLING_COUPLED_PREF = "VerticalScrollingCoupled";
    final static public String DISPLAY_FONT_SIZE_PREF = "DisplayFontSize";
    final static public String DBL_STAR_UNITS_PREF = "DoubleStarUnits";
    final static public String DISTANCE_UNITS_PREF = "DistanceUnits";
    final static public String QUICK_START_PREF = "ShowQuickStart-2.0";

    /**
     * These unit labels double as the stored preference values; updateCachedPreferences interns
     * what it reads, so the renderer and handlePrefs can compare them with == against these
     * literals.
     */
    final static public String SOLAR_SYSTEM_DIAMETERS = "Solar System Diameters (ss)";
    final static public String LIGHT_YEARS = "Light Years (ly)";
    final static public String LIGHT_DAYS = "Light Days (ld)";
    final static public String ASTRONOMICAL_UNITS = "Astronomical Units (au)";
    final static public String PARSECS = "Parsecs (pc)";

    /**
     * String forms of booleans written into document Properties and compared with the menu items'
     * client properties.
     */
    final static public String TRUE = "true";
    final static public String FALSE = "false";

    // static package-visible variables
    static boolean handledOpenFile = false;
    /**
     * One-shot timer created only on macOS; its listener is the dummy frame, whose actionPerformed
     * turns the tick into createInitialDocuments.
     */
    static Timer timer;
    /**
     * Command-line arguments kept for createInitialDocuments, which opens the first one, if any,
     * as a document.
     */
    static String[] args;
    /**
     * Cached copies of user preferences, refreshed by updateCachedPreferences; the renderer and
     * table code read these instead of querying Preferences on every paint.
     */
    static boolean labelSelectedObjects;
    static float fontSize = 11;
    static String dblStarUnits = SOLAR_SYSTEM_DIAMETERS;    // the default
    static String distanceUnits = LIGHT_YEARS;   // the default
    static boolean verticalScrollingCoupled = true;

    /**
     * Current theme background; setUseDarkTheme switches it between darkBackgroundColor and
     * normalBackgroundColor, which each real frame's constructor captures.
     */
    static Color backgroundColor;
    static Color normalBackgroundColor;

    static Color darkBackgroundColorOrig = new Color(47, 47, 55);
    static Color darkBackgroundColor = new Color(31, 31, 39);
    static Color foregroundColor = Color.BLACK;

    static LicenseMgr licenseMgr;

    /**
     * frontWindow follows the last activated frame through WindowHandler and is cleared when that
     * frame closes; dummyFrame is the off-screen menu holder on macOS and is never put in frames.
     */
    static MainFrame frontWindow;
    static MainFrame dummyFrame;

    /**
     * FULL_VERSION joins major and minor with the beta suffix, so with these values VERSION_STR
     * reads "version 2.3"; PATCH_VERSION takes no part in it.
     */
    final static int MAJOR_VERSION = 2;
    final static int MINOR_VERSION = 3;
    final static int PATCH_VERSION = 0;
    final static String BETA_VERSION = "";
    final static String FULL_VERSION = MAJOR_VERSION + "." + MINOR_VERSION + BETA_VERSION;
    final static String VERSION_STR = "version " + FULL_VERSION;

    /**
     * Written under the Version key of each saved document.
     */
    final static float CURRENT_DOC_VERSION = 1.2f;


    /**
     * Direction codes passed through zoom() to the active panel's zoom method.
     */
    final static int ZOOM_IN = 0;
    final static int ZOOM_OUT = 1;

    /**
     * Index in the Windows menu where window items start; every item from here on is cast to
     * WindowMenuItem, so no other kind of item may follow it.
     */
    private static int FIRST_DYNAMIC_WINDOWS_ITEM = 0;

    /**
     * Counter for "Untitled-N" titles; it only grows, so numbers are not reused after a window
     * closes.
     */
    private static int nextUntitled = 1;

    /**
     * Position of the Open Recent submenu in the File menu: after Check For Newer Version (0), its
     * separator (1), New (2) and Open (3). createRecentDocsMenu removes whatever sits here before
     * reinserting, so the File menu's first items must keep this count.
     */
    private final static int INDEX_OF_RECENT_DOCS_MENU = 4;

    /**
     * Every open document window in creation order; the dummy frame is never added. Menus, titles,
     * themes and recent-document menus are propagated by walking this list.
     */
    private static Vector frames = new Vector();    // of MainFrames

    /**
     * Header texts indexed by the column constants below; the apparent variant replaces columns 4
     * to 7 with RA, Dec, magnitude and angular size while keeping the same indices.
     */
    private static final String[] columnNames = { " Show ", " Name ", " Type ", " Constellation ", " Gal Lon ", " Gal Lat ",
                                  " Luminosity (# Suns) ", " Size (ly) ", " Distance (ly) ", " Age (My) " };
    private static final String[] apparentColumnNames = {" Show ", " Name ", " Type ", " Constellation ", " RA (h m) ", " Dec (\u00BA ') ",
            " Mag ", " Size (') ", " Distance (ly) ", " Age (My) " };

    /**
     * Saved under the View key and indexed by tab index; only the first two names match real tabs.
     */
    private static final String[] viewNames = { "galaxy", "map", "3dview" };

    /**
     * Column indices shared by both header arrays, the MyTableModel data rows and the renderer.
     */
    private static final int SHOW_IT = 0;
    private static final int NAME = 1;
    private static final int TYPE = 2;
    private static final int CONSTELLATION = 3;
    private static final int LONGITUDE = 4;

    private static final int LATITUDE = 5;
    private static final int LUMINOSITY = 6;
    private static final int SIZE = 7;
    private static final int DISTANCE = 8;
    private static final int AGE = 9;

    /**
     * Folder offered by the file dialogs; set from preferences in mainMethod, given a trailing
     * separator after each dialog, and written back on quit.
     */
    private static String loadSaveDirectory;
    /**
     * Recent document paths joined with File.pathSeparator, newest first, at most 16; rebuilt by
     * addToRecentDocs and emptied by Clear Recent Documents.
     */
    private static String recentDocs;

    /**
     * Cascade step used by newDocument, cycling through 0 to 5.
     */
    private static int newWindowCount;

    /**
     * Theme flag shared by all windows; read from preferences at start-up and saved on quit.
     */
    private static boolean useDarkTheme;

    // ------------------------ Widgets ------------------------

    // Filters menu items
    JCheckBoxMenuItem listMessierMI;
    /**
     * Package-visible filter check boxes: updateObjectTable reads them to decide which objects are
     * listed, getObjectDisplayNames uses the catalog ones to pick the primary name, and
     * saveDocument stores their states.
     */
    JCheckBoxMenuItem listCaldwellMI;
    JCheckBoxMenuItem listCollinderMI;
    JCheckBoxMenuItem listNGCMI;
    JCheckBoxMenuItem listBayerMI;
    JCheckBoxMenuItem listFlamsteedMI;
    JCheckBoxMenuItem listOtherMI;

    JCheckBoxMenuItem listGlobularClustersMI;
    JCheckBoxMenuItem listOpenClustersMI;
    JCheckBoxMenuItem listDiffuseNebulaeMI;
    JCheckBoxMenuItem listPlanetaryNebulaeMI;
    JCheckBoxMenuItem listGalaxiesMI;
    JCheckBoxMenuItem listOBAssociationsMI;
    JCheckBoxMenuItem listStarsMI;
    /**
     * Check All / Check None are check boxes only in form: actionPerformed unticks them at once
     * and sets their whole group.
     */
    JCheckBoxMenuItem listAllTypesMI;
    JCheckBoxMenuItem listNoneTypesMI;
    JCheckBoxMenuItem listAllCatalogsMI;
    JCheckBoxMenuItem listNoneCatalogsMI;

    /**
     * Mirrors blackOnWhiteCB; a click on either ends in the check-box branch of actionPerformed.
     */
    JCheckBoxMenuItem blackOnWhiteMI;

    private JMenuBar menubar;

    private JMenu fileMenu;
    private JMenu viewMenu;
    private JMenu filterObjectsMenu;
    private JMenu presetsMenu;
    private JMenu helpMenu;
    /**
     * Rebuilt by createRecentDocsMenu; null until the first build, which tells it there is nothing
     * to remove.
     */
    private JMenu recentDocsMenu;
    /**
     * Holds one WindowMenuItem per visible window, kept current by updateWindowMenuFor and
     * updateWindowMenuForTitleChange.
     */
    private JMenu windowMenu;

    /**
     * About, Preferences and Exit are created only off macOS and stay null there; comparing a null
     * field with an event source simply never matches.
     */
    private JMenuItem aboutMI;
    private JMenuItem zoomInMI;
    private JMenuItem zoomOutMI;
    private JMenuItem showFilterDialog1MI;
    private JMenuItem showFilterDialog2MI;
    private JMenuItem centerSunMI;
    private JMenuItem centerSelectedDSOMI;

    private JMenuItem clearRecentMI;
    private JMenuItem closeMI;
    private JMenuItem cycleViewsMI;
    private JMenuItem autoZoomMI;
    private JMenuItem hideAllMI;
    private JMenuItem helpMI;
    private JMenuItem findMI;
    private JMenuItem findAgainMI;
    private JMenuItem newMI;
    private JMenuItem showLicenseInfoMI;
    private JMenuItem checkVersionMI;
    private JMenuItem notesMI;
    private JMenuItem openMI;
    private JMenuItem printMI;
    private JMenuItem preferencesMI;
    private JMenuItem quitMI;
    private JMenuItem resetViewMI;
    private JMenuItem saveMI;
    private JMenuItem saveAsMI;
    private JMenuItem showSelectedMI;
    private JMenuItem viewDSSMI;

    private JMenuItem showWebSiteMI;
    private JMenuItem sendSuggestionMI;
    private JMenuItem showAllMI;
    /**
     * Created only when DEBUG is set.
     */
    private JMenuItem stdSizeMI;

    private JCheckBoxMenuItem labelArmsMI;
    private JCheckBoxMenuItem labelStarsMI;
    private JCheckBoxMenuItem labelDSOsMI;
    private JCheckBoxMenuItem showInitialQuickStartMI;
    private JCheckBoxMenuItem showSectorsMI;
    private JCheckBoxMenuItem showApparentDataMI;
    private JCheckBoxMenuItem useDarkThemeMI;

    // private
    private ArrayList allObjects = new ArrayList();
    /**
     * allObjects holds every object parsed from the XML in file order; tableObjects is the
     * filtered subset in table-model row order, so model row i is always tableObjects.get(i).
     * recentDocsMIs lets actionPerformed recognise clicks on recent-document items.
     */
    private ArrayList tableObjects = new ArrayList();
    private ArrayList recentDocsMIs = new ArrayList();

    private boolean blackOnWhite;
    /**
     * Chooses galactic or apparent (sky) values for the table; read by MyTableModel and the
     * renderer.
     */
    private boolean showApparentData;
    /**
     * Set while Show All, Hide All or Show Selected change many rows, so tableChanged does not
     * move the selection to each newly shown row.
     */
    private boolean dontSelectOnShow;
    /**
     * Document dirty flag; set through setEdited, which also updates the modified marker and the
     * menus.
     */
    private boolean edited;
    /**
     * True for windows opened from the Presets menu: their titles get a prefix, plain saves are
     * refused, and closing does not replace the default document.
     */
    private boolean preset;
    private boolean programmaticTableChange;

    private JCheckBox blackOnWhiteCB;
    private JCheckBox showApparentDataCB;
    private JButton hideAllBtn;
    private JButton notesBtn;
    private JButton findBtn;
    private JButton showAllBtn;

    /**
     * Last text taken from the notes panel; refreshed on each save.
     */
    private String notes = "";
    /**
     * File path of the document, null for untitled windows; also used by findFrame to reuse an
     * already-open window.
     */
    private String documentPath;
    /**
     * Modifier bits of the most recent action event; saveDocument checks Ctrl and the DSS command
     * checks Alt.
     */
    private long modifiers;

    /**
     * Created lazily and reused; dropped on a theme change so the next Find builds one with the
     * new colours.
     */
    private FindDialog findDialog;

    private SkyMapPanel skyMapPanel;

    private Galaxy2DPanel twoDPanel;

    private JLabel numListedL;

    private JTabbedPane tabbedPane;

    private TableModel tableModel;
    private JTable objectTable;

    private NotesPanel notesPanel;

    /**
     * Object at the lowest selected table row, or null; maintained by ListSelectionHandler and
     * used to enable View menu items.
     */
    private DeepSkyObject selectedDSO;
    private JSplitPane splitPane;

    /**
     * Selected rows held as model indices between tableWillSort and tableDidSort.
     */
    private int[] tempSelectedRows;

    /**
     * bottomPanel is a CardLayout deck holding the table panel under "table" and the notes panel
     * under "notes".
     */
    private JPanel tablePanel;
    private JPanel bottomPanel;

    // ------------------------ Methods ------------------------

    public MainFrame( boolean isDummyFrame, String docPath ) {

        // A dummy frame only gets a menu bar, with no table, tabs or panels, which is why
        // updateMenus has a separate branch for it.
        if ( isDummyFrame ) {
            dummyFrame = this;
            setUndecorated( true );
            initializeMenuBar();
            // Visible but off screen, so its menu bar is available while no document window is
            // open.
            setBounds( -1000, -1000, 1, 1 );    // off screen
            updateMenus();
        }
        else {
            // Each real frame resets normalBackgroundColor the same way, and backgroundColor is
            // reset to it before setUseDarkTheme may switch to dark.
            normalBackgroundColor = Utility.isMacOSX ? new Color( 216, 223, 231 ) : this.getBackground();
            backgroundColor = normalBackgroundColor;
            setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );                        // handle this via the WindowHandler

            // WindowHandler tracks the front window and routes the close box to closeDocument,
            // which can refuse when the user cancels saving.
            addWindowListener( new WindowHandler( this ) );

            // documentPath is still null here, so this sets nothing; the real title comes from
            // loadDocument, newDocument or the preset branch.
            updateTitle();
            // Unmodified E, N, S and 1 to 5 are bound at the root pane to the handleKeys action, a
            // KeyHandler whose actionPerformed has an empty body.
            getRootPane().getActionMap().put( "handleKeys", new KeyHandler( this ) );
            InputMap im = getRootPane().getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
            im.put( KeyStroke.getKeyStroke( KeyEvent.VK_E, 0 ), "handleKeys" );
            im.put( KeyStroke.getKeyStroke( KeyEvent.VK_N, 0 ), "handleKeys" );
            im.put( KeyStroke.getKeyStroke( KeyEvent.VK_S, 0 ), "handleKeys" );
            im.put( KeyStroke.getKeyStroke( KeyEvent.VK_1, 0 ), "handleKeys" );
            im.put( KeyStroke.getKeyStroke( KeyEvent.VK_2, 0 ), "handleKeys" );
            im.put( KeyStroke.getKeyStroke( KeyEvent.VK_3, 0 ), "handleKeys" );
            im.put( KeyStroke.getKeyStroke( KeyEvent.VK_4, 0 ), "handleKeys" );
            im.put( KeyStroke.getKeyStroke( KeyEvent.VK_5, 0 ), "handleKeys" );

            // Objects must be parsed before initialize, because building the table panel filters
            // allObjects.
            loadObjectsFromXML();

            // Added before initialize so the Windows menu built there already lists this frame;
            // the later setVisible finds that item and adds no duplicate.
            frames.add( this );
            initialize( docPath );
            // Restyles every frame, this one included, now that its widgets exist.
            if ( useDarkTheme ) {
                setUseDarkTheme( true );    // update our colors
            }
        }   // end of normal MainFrame construction
    }

    /**
     * Central handler for menu items, buttons, check boxes and the start-up timer: each branch
     * compares the source with a known widget, and menu items paired with a button or check box
     * forward through doClick so a single branch does the work. Whatever branch runs, updateMenus
     * follows.
     */
    public void actionPerformed( ActionEvent evt ) {

        final Object src = evt.getSource();
        // Stored for later checks in saveDocument (Ctrl) and in the DSS branch (Alt).
        modifiers = evt.getModifiers();

        if ( src == blackOnWhiteCB ) {
            blackOnWhite = blackOnWhiteCB.isSelected();
            blackOnWhiteMI.setSelected( blackOnWhite );
            twoDPanel.setBlackOnWhite( blackOnWhite );
            skyMapPanel.setBlackOnWhite( blackOnWhite );
        }
        else if ( src == blackOnWhiteMI ) {
            blackOnWhiteCB.doClick();
        }
        else if ( src == showApparentDataCB ) {
            showApparentData = showApparentDataCB.isSelected();
            showApparentDataMI.setSelected( showApparentData );
            // updateObjectTable installs a new model and loses the selection, so the selected
            // object is remembered first and reselected by identity.
            DeepSkyObject oldSelectedDSO = selectedDSO;
            updateObjectTable();                    // do this first
            selectDSO( oldSelectedDSO );            // then restore old selection
        }
        else if ( src == showApparentDataMI ) {
            showApparentDataCB.doClick();
        }
        else if ( src == useDarkThemeMI ) {
            setUseDarkTheme( useDarkThemeMI.isSelected() );
        }
        else if ( src == showAllBtn ) {
            showAllObjects( true );
        }
        else if ( src == showAllMI ) {
            showAllBtn.doClick();
        }
        else if ( src == hideAllBtn ) {
            showAllObjects( false );
        }
        else if ( src == hideAllMI ) {
            hideAllBtn.doClick();
        }
        else if ( src == aboutMI ) {
            handleAbout();
        }
        else if ( src == newMI ) {
            newDocument();
        }
        else if ( src == openMI ) {
            openDocument();
        }
        else if ( src == closeMI ) {
            closeDocument();
        }
        else if ( src == clearRecentMI ) {
            // Clearing empties the shared string and rebuilds the Open Recent menu in every frame.
            recentDocs = "";
            updateRecentDocsMenus();
        }
        else if ( src == saveMI ) {
            // Untitled windows have no path, so Save falls back to Save As.
            if ( documentPath == null ) {
                saveAsDocument();
            }
            else {
                saveDocument( false );
            }
        }
        else if ( src == saveAsMI ) {
            saveAsDocument();
        }
        else if ( src == printMI ) {
            print();
        }
        else if ( src == preferencesMI ) {
            handlePrefs();
        }
        else if ( src == centerSunMI ) {
            centerOnSun();
        }
        else if ( src == centerSelectedDSOMI ) {
            centerSelectedObject();
        }
        else if ( ( src == labelArmsMI ) || ( src == labelStarsMI ) || ( src == labelDSOsMI ) || ( src == showSectorsMI ) ) {
            // These options are only read while painting, so repainting the tab pane applies them.
            tabbedPane.repaint();
        }
        else if ( src == autoZoomMI ) {
            autoZoom();
        }
        else if ( src == resetViewMI ) {
            resetView();
        }
        else if ( src == zoomInMI ) {
            zoom( ZOOM_IN );
        }
        else if ( src == zoomOutMI ) {
            zoom( ZOOM_OUT );
        }
        else if ( src == showWebSiteMI ) {
            showWebSite();
        }
        else if ( src == showLicenseInfoMI ) {
            showLicenseInfo();
        }
        else if ( src == checkVersionMI ) {
            VersionChecker.checkForNewerVersions( false );
        }
        else if ( src == sendSuggestionMI ) {
            sendSuggestion();
        }
        else if ( ( src == findMI ) || ( src == findBtn ) ) {
            showFindDialog();
        }
        else if ( src == findAgainMI ) {
            findAgain();
        }
        else if ( src == quitMI ) {
            handleQuit();
        }
        else if ( src == helpMI ) {
            showHelp();
        }
        else if ( recentDocsMIs.contains( src ) ) {
            // Recent-document items carry the full path as their text.
            JMenuItem mi = (JMenuItem) src;
            openDocument( mi.getText() );
        }
        else if ( src == showInitialQuickStartMI ) {
            Preferences prefs = Preferences.userNodeForPackage( MainFrame.class ); // Since our preferences may have changed since
            prefs.putBoolean( QUICK_START_PREF, ( (JCheckBoxMenuItem) src ).isSelected() ); // the Preferences dialog, we just do it directly.
        }
        else if ( src == cycleViewsMI ) {
            cycleThroughViews();
        }
        else if ( ( src == notesBtn ) || ( src == notesMI ) ) {
            showNotes( true );
        }
        else if ( src == listAllCatalogsMI ) {
            // Check All / Check None are used as plain actions: the tick is removed at once, the
            // whole group is set, then the table is rebuilt.
            listAllCatalogsMI.setSelected( false );
            setListCatalogs( true );
            updateObjectTable();
        }
        else if ( src == listAllTypesMI ) {
            listAllTypesMI.setSelected( false );
            setListTypes( true );
            updateObjectTable();
        }
        else if ( src == listNoneCatalogsMI ) {
            listNoneCatalogsMI.setSelected( false );
            setListCatalogs( false );
            updateObjectTable();
        }
        else if ( src == listNoneTypesMI ) {
            listNoneTypesMI.setSelected( false );
            setListTypes( false );
            updateObjectTable();
        }
        else if ( ( src == showFilterDialog1MI ) || ( src == showFilterDialog2MI ) ) {
            showFilterDialog();
        }
        else if ( src == showSelectedMI ) {
            showSelectedObjects();
        }
        else if ( src == viewDSSMI ) {
            // Holding Alt bypasses the DSS image cache.
            viewDSSImage( ( modifiers & InputEvent.ALT_MASK ) == 0 );
        }
        else if ( DEBUG && ( src == stdSizeMI ) ) {
            setSize( 950, 700 );
            invalidate();
            validate();                             // Insure component is realized
            splitPane.setDividerLocation( 450 );
            Utility.centerWindow( this, null );     // Center on the screen
            Runnable r = new Runnable() {
                public void run() {
                    twoDPanel.centerOnSun();
                    setEdited( true );              // Encourage a document save
                }
            };
            SwingUtilities.invokeLater( r ); // Repaint will have invalidated view, so issue request to recenter on event queue
        }
        else if ( src instanceof JMenuItem ) {  // a preset or filter menu item
            JMenuItem menuItem = (JMenuItem) src;
            // Preset items were tagged by loadPresets with IsPreset and Filepath; an already-open
            // preset window is brought forward instead of opened again.
            String isPreset = (String) menuItem.getClientProperty( "IsPreset" );
            if ( TRUE.equals( isPreset ) ) {
                String filepath = (String) menuItem.getClientProperty( "Filepath" );
                if ( filepath != null ) {
                    MainFrame presetFrame = findFrame( filepath );
                    if ( presetFrame != null ) {
                        presetFrame.toFront();
                    }
                    else {
                        // The constructor loads and shows the document first; preset is set only
                        // afterwards, so the title is refreshed to gain its prefix.
                        presetFrame = new MainFrame( false, filepath );
                        presetFrame.preset = true; // Marks it as a "preset" document
                        presetFrame.updateTitle();
                        Utility.ensureOnScreen( presetFrame );
                        Utility.centerWindow( presetFrame, null );
                        presetFrame.setVisible( true );
                    }
                }
            }
            // Filter check boxes built by the two-argument createCheckBoxMenuItem carry
            // UpdateTable, so ticking one rebuilds the table here.
            String updateTable = (String) menuItem.getClientProperty( "UpdateTable" );
            if ( TRUE.equals( updateTable ) ) {
                updateObjectTable();
            }
        }

        else if ( src == timer ) {
            // Only the macOS start-up timer reaches this branch, and it fires once because repeats
            // are off.
            createInitialDocuments();
        }

        // Runs after every action so enabled states follow the selection, the tab and the frame
        // type.
        updateMenus();
    }

    /**
     * Collects every listed object whose names contain text, ignoring case, in table view order
     * starting just after the selected row and wrapping round, without changing selection or
     * visibility. Example: 100 rows with row 40 selected scans rows 41 to 99, then 0 to 40.
     */
    public ArrayList findObjects( String text ) {
        ArrayList found = new ArrayList();
        // The table's model is the TableSorter, so view rows are turned into model rows with
        // modelIndex before indexing tableObjects.
        TableSorter sorter = (TableSorter) objectTable.getModel();
        text = text.toLowerCase();
        int row, i;
        // With nothing selected getSelectedRow is -1, so the scan starts at row 0 and the
        // wrap-around pass is skipped.
        final int startIndex = objectTable.getSelectedRow() + 1;
        int numObjects = sorter.getRowCount();
        DeepSkyObject dso;

        String lowerNamesStr;

        for ( i = startIndex; i < numObjects; i++ ) {
            row = sorter.modelIndex( i );
            dso = (DeepSkyObject) tableObjects.get( row );
            lowerNamesStr = dso.namesStr.toLowerCase();
            if ( lowerNamesStr.indexOf( text ) >= 0 ) {
                found.add( dso );
            }
        }

        if ( startIndex > 0 ) {
            for ( i = 0; i < startIndex; i++ ) {
                row = sorter.modelIndex( i );
                dso = (DeepSkyObject) tableObjects.get( row );
                lowerNamesStr = dso.namesStr.toLowerCase();
                if ( lowerNamesStr.indexOf( text ) >= 0 ) {
                    found.add( dso );
                }
            }
            return found;
        }
        return found;
    }

    /**
     * Moves to the next match after the selected row, wrapping round, and beeps when nothing
     * matches. A hidden match is shown by writing TRUE into its Show cell, which runs tableChanged
     * to add it to both panels and mark the document edited; selectDSO then selects it, and focus
     * moves to the table so keyboard navigation continues from it.
     */
    public boolean findObject( String text ) {
        boolean found = false;
        TableSorter sorter = (TableSorter) objectTable.getModel();
        text = text.toLowerCase();
        int row, i;
        final int startIndex = objectTable.getSelectedRow() + 1;
        final int numObjects = sorter.getRowCount();
        DeepSkyObject dso;

        String lowerNamesStr;

        for ( i = startIndex; i < numObjects; i++ ) {
            row = sorter.modelIndex( i );
            dso = (DeepSkyObject) tableObjects.get( row );
            lowerNamesStr = dso.namesStr.toLowerCase();
            if ( lowerNamesStr.indexOf( text ) >= 0 ) {
                found = true;
                if ( !dso.showIt ) {
                    dso.showIt = true;
                    programmaticTableChange = true;
                    // row is a model index here, which is what MyTableModel.setValueAt expects.
                    tableModel.setValueAt( Boolean.TRUE, row, SHOW_IT );
                    programmaticTableChange = false;
                }
                selectDSO( dso );
                objectTable.requestFocusInWindow();
                break;
            }
        }

        // The second pass covers rows up to and including the selected one, so a lone match that
        // is already selected is found again rather than reported missing.
        if ( !found && ( startIndex > 0 ) ) {

            for ( i = 0; i < startIndex; i++ ) {
                row = sorter.modelIndex( i );
                dso = (DeepSkyObject) tableObjects.get( row );
                lowerNamesStr = dso.namesStr.toLowerCase();
                if ( lowerNamesStr.indexOf( text ) >= 0 ) {
                    found = true;
                    if ( !dso.showIt ) {
                        dso.showIt = true;
                        programmaticTableChange = true;
                        tableModel.setValueAt( Boolean.TRUE, row, SHOW_IT );
                        programmaticTableChange = false;
                    }
                    selectDSO( dso );
                    objectTable.requestFocusInWindow();
                    break;
                }
            }
        }

        if ( !found ) {
            Utility.beep();
        }

        return found;
    }

    public float get2DScale() {
        return twoDPanel.getScale();
    }

    public boolean getBlackOnWhite() {
        return blackOnWhite;
    }

    public boolean getLabelArms() {
        return labelArmsMI.isSelected();
    }

    public boolean getLabelDSOs() {
        return labelDSOsMI.isSelected();
    }

    public boolean getLabelStars() {
        return labelStarsMI.isSelected();
    }

    public Galaxy2DView getLeftGalaxyView() {
        return twoDPanel.getLeftGalaxyView();
    }

    public Galaxy2DView getRightGalaxyView() {
        return twoDPanel.getRightGalaxyView();
    }

    public boolean getShowSectors() {
        return showSectorsMI.isSelected();
    }

    // Implementation of WindowMenuWindow methods
    public String getWindowMenuTitle() {
        return getTitle();
    }

    /**
     * Shows the preferences dialog and, if the distance units changed, rebuilds every document
     * table so the Distance column and its header switch units, keeping each window's selected
     * object.
     */
    public void handlePrefs() {
        final String oldDistanceUnits = distanceUnits;

        PreferencesDialog prfDialog = new PreferencesDialog();
        Utility.centerWindow( prfDialog, frontWindow );
        prfDialog.setVisible( true );

        // Compared by identity, like the renderer's unit checks; updateCachedPreferences interns
        // the units it reads, so re-reading an unchanged setting gives the same String object.
        if ( oldDistanceUnits != distanceUnits ) { // Did it change ?
            for ( int i = 0; i < frames.size(); i ++ ) {
                MainFrame frame = (MainFrame) frames.get( i );
                // frames only ever receives non-dummy frames in the constructor, so this test is a
                // guard.
                if ( frame != dummyFrame ) {
                    final DeepSkyObject oldSelectedDSO = frame.selectedDSO;
                    frame.updateObjectTable();
                    frame.selectDSO( oldSelectedDSO );
                }
            }
        }
    }

    /**
     * Prints the current tab. For the galaxy view a temporary PrintWindow receives every shown
     * object in the table's current sort order, is laid out, made visible far off screen because
     * printing needs it shown, printed and disposed; the sky view prints itself.
     */
    public void print() {

        if ( tabbedPane.getSelectedIndex() == 0 ) { // The Galaxy 2D view
            PrintWindow printWindow = new PrintWindow( getTitle() );
            // Only listed rows are scanned, so shown objects that the filters remove from the
            // table are not printed.
            int numObjects = objectTable.getRowCount();
            int modelIndex;
            DeepSkyObject dso;
            TableSorter sorter = (TableSorter) objectTable.getModel();

            for ( int i = 0; i < numObjects; i ++ ) {
                modelIndex = sorter.modelIndex( i );
                dso = (DeepSkyObject) tableObjects.get( modelIndex );
                if ( dso.showIt ) {
                    printWindow.addDSO( this, dso );
                }
            }
            printWindow.createUI();
            printWindow.setLocation( 10000, 10000 ); // off screen
            printWindow.setVisible( true ); // needed for printing
            printWindow.doPrintActions();
            printWindow.dispose();
        }
        else    // The Sky Map view
        {
            skyMapPanel.doPrintActions();
        }
    }

    /**
     * Selects the table row for dso by converting its tableObjects (model) index to a view index;
     * an object not currently listed, or null, leaves the selection untouched.
     */
    public void selectDSO( DeepSkyObject dso ) {
        int index = tableObjects.indexOf( dso );
        if ( index >= 0 ) {
            TableSorter sorter = ( (TableSorter) objectTable.getModel() );
            index = sorter.viewIndex( index );
            objectTable.setRowSelectionInterval( index, index );
        }
    }

    public void set2DScale( float scale ) {
        twoDPanel.setScale( scale );
    }

    /**
     * Besides the flag, sets the root-pane "windowModified" property that the macOS look uses to
     * mark an unsaved window, then refreshes the menus.
     */
    public void setEdited( boolean value ) {
        edited = value;
        getRootPane().putClientProperty( "windowModified", edited ? Boolean.TRUE : Boolean.FALSE );
        updateMenus();
    }

    /**
     * Overridden so every frame's Windows menu renames this window's item before the frame title
     * itself changes.
     */
    public void setTitle( String newTitle ) {
        Iterator it = frames.iterator();

        while ( it.hasNext() ) {
            MainFrame frame = (MainFrame) it.next();
            frame.updateWindowMenuForTitleChange( this, newTitle );
        }
        super.setTitle( newTitle );
    }

    /**
     * Overridden so showing a window adds it to every frame's Windows menu and hiding removes it;
     * closeDocument hides before disposing so the items disappear.
     */
    public void setVisible( boolean visible ) {
        super.setVisible( visible );
        Iterator it = frames.iterator();
        while ( it.hasNext() ) {
            MainFrame frame = (MainFrame) it.next();
            frame.updateWindowMenuFor( this, visible );
        }
    }

    /**
     * Reacts only to cell updates from the current MyTableModel, where Show is the only editable
     * column. The object's showIt follows the cell, and it is removed from both panels and
     * re-added only when shown, which keeps each panel free of duplicates; the row is then
     * selected unless a bulk change is running.
     */
    public void tableChanged( TableModelEvent e ) {
        if ( e.getType() == TableModelEvent.UPDATE ) {
            // Events come from the underlying model, so this row is a model index; the view index
            // is worked out for selecting the row.
            final int row = e.getFirstRow();
            final TableModel model = (TableModel) e.getSource();

            final TableSorter sorter = (TableSorter) objectTable.getModel();
            final int viewRow = sorter.viewIndex( row ); // the view row of the changed row

            // Only the current model's events are acted on, since tableObjects rows match that
            // model alone.
            if ( tableModel == model ) {
                final DeepSkyObject dso = (DeepSkyObject) tableObjects.get( row );
                dso.showIt = ( (Boolean) tableModel.getValueAt( row, SHOW_IT ) ).booleanValue();
                twoDPanel.removeObject( dso );
                skyMapPanel.removeObject( dso );

                if ( dso.showIt ) {
                    twoDPanel.addObject( dso );
                    skyMapPanel.addObject( dso );
                    if ( dontSelectOnShow == false ) {
                        objectTable.setRowSelectionInterval( viewRow, viewRow ); // And select it
                    }
                }
                tabbedPane.repaint();
                setEdited( true );
            }
        }
    }

    /**
     * Second half of the sorter callback pair: converts the model rows saved by tableWillSort into
     * their new view rows and reselects them, so it needs tableWillSort to have run for the same
     * sort.
     */
    public void tableDidSort() {
        final TableSorter sorter = (TableSorter) objectTable.getModel();

        for ( int i = 0; i < tempSelectedRows.length; i ++ ) {
            tempSelectedRows[i] = sorter.viewIndex( tempSelectedRows[i] );
            objectTable.addRowSelectionInterval( tempSelectedRows[i], tempSelectedRows[i] );
        }
    }

    /**
     * Called before the sorter reorders rows; view indices would point at different objects
     * afterwards, so the selection is saved as model indices.
     */
    public void tableWillSort() {
        final TableSorter sorter = (TableSorter) objectTable.getModel();
        tempSelectedRows = objectTable.getSelectedRows();
        for ( int i = 0; i < tempSelectedRows.length; i ++ ) {
            tempSelectedRows[i] = sorter.modelIndex( tempSelectedRows[i] );
        }
    }

    // Fills nameBuffer with the primary display name and otherNamesBuffer with the remaining names
    protected void getObjectDisplayNames( DeepSkyObject dso, StringBuffer nameBuffer, StringBuffer otherNamesBuffer ) {
        // Catalogs are tried in a fixed order (Messier, NGC, Collinder, Bayer, Flamsteed, Other,
        // Caldwell), and the first name that exists and whose filter is ticked becomes the primary
        // name; every other name joins the comma list. Example: with Messier unticked and NGC
        // ticked, an object with both names shows its NGC name first and its Messier name among
        // the others.
        nameBuffer.setLength( 0 );
        otherNamesBuffer.setLength( 0 );

        // Every listed object has a non-null name from at least one ticked catalog, because
        // updateObjectTable requires it, so table rows always get a primary name.
        if ( dso.messierName != null ) {
            if ( listMessierMI.isSelected() && ( nameBuffer.length() == 0 ) ) {
                nameBuffer.append( dso.messierName );
            }
            else {
                appendNameToBuffer( dso.messierName, otherNamesBuffer );
            }
        }

        if ( dso.ngcName != null ) {
            if ( listNGCMI.isSelected() && ( nameBuffer.length() == 0 ) ) {
                nameBuffer.append( dso.ngcName );
            }
            else {
                appendNameToBuffer( dso.ngcName, otherNamesBuffer );
            }
        }

        if ( dso.collinderName != null ) {
            if ( listCollinderMI.isSelected() && ( nameBuffer.length() == 0 ) ) {
                nameBuffer.append( dso.collinderName );
            }
            else {
                appendNameToBuffer( dso.collinderName, otherNamesBuffer );
            }
        }

        if ( dso.bayerName != null ) {
            if ( listBayerMI.isSelected() && ( nameBuffer.length() == 0 ) ) {
                nameBuffer.append( dso.bayerName );
            }
            else {
                appendNameToBuffer( dso.bayerName, otherNamesBuffer );
            }
        }

        if ( dso.flamsteedName != null ) {
            if ( listFlamsteedMI.isSelected() && ( nameBuffer.length() == 0 ) ) {
                nameBuffer.append( dso.flamsteedName );
            }
            else {
                appendNameToBuffer( dso.flamsteedName, otherNamesBuffer );
            }
        }

        if ( dso.otherNames != null ) {
            if ( listOtherMI.isSelected() && ( nameBuffer.length() == 0 ) ) {
                nameBuffer.append( dso.otherNames );
            }
            else {
                appendNameToBuffer( dso.otherNames, otherNamesBuffer );
            }
        }

        if ( dso.caldwellName != null ) {
            if ( listCaldwellMI.isSelected() && ( nameBuffer.length() == 0 ) ) {
                nameBuffer.append( dso.caldwellName );
            }
            else {
                appendNameToBuffer( dso.caldwellName, otherNamesBuffer );
            }
        }
    }

    protected JTable getObjectTable() {
        return objectTable;
    }

    protected void handleAbout() {
        AboutDialog.showAbout( frontWindow );
    }

    /**
     * Closes windows one at a time, always the first in the list, since each successful
     * closeDocument removes it; any cancel stops the quit and returns false. Once the list is
     * empty the shared preferences are written and flushed and the JVM exits; System.exit does not
     * return normally.
     */
    protected boolean handleQuit() {
        // If any windows have edits that need to be saved, this will ask the clients if they want to save them.
        for ( ;; ) {

            if ( frames.size() > 0 ) {
                final MainFrame frame = (MainFrame) frames.get( 0 );
                // When there is no dummy frame, closing the last window calls handleQuit itself,
                // which then finds the list empty and exits from there.
                if ( !frame.closeDocument() ) {
                    return false; // canceled
                }
            }
            else {
                // Write out preferences
                Preferences prefs = Preferences.userNodeForPackage( MainFrame.class );
                prefs.put( "RecentDocuments", recentDocs );
                prefs.put( "LoadSaveDirectory", loadSaveDirectory );
                prefs.putBoolean( "UseDarkTheme", useDarkTheme );

                try {
                    prefs.flush();
                }
                catch ( BackingStoreException e ) {
                    e.printStackTrace();
                }

                System.exit( 0 );
                return true;
            }
        }
    }

    /**
     * Checks that the file exists and is readable, with an error dialog for each failure, then
     * restores state from it. On success the path is recorded in the title and the recent list,
     * and the edited flag is cleared after the whole restore, so the window opens unmodified.
     */
    protected boolean loadDocument( String path ) {
        File docFile = new File( path );
        if ( !docFile.exists() ) {
            JOptionPane.showMessageDialog( this, "The file \"" + path + "\"   \n cannot be found.  ", "Load Error", JOptionPane.ERROR_MESSAGE );
            return false;
        }
        if ( !docFile.canRead() ) {
            JOptionPane.showMessageDialog( this, "The file \"" + path + "\"   \n cannot be read.  ", "Load Error", JOptionPane.ERROR_MESSAGE );
            return false;
        }

        // try-with-resources closes the stream whether or not reading succeeds.
        try ( FileInputStream input = new FileInputStream( docFile ) ) {
            if ( !loadDocument( input ) ) {
                return false;
            }
        }
        catch ( IOException e ) {
            e.printStackTrace();
            return false;
        }

        documentPath = path;
        this.addToRecentDocs( path );
        updateTitle();
        setEdited( false );
        return true;
    }

    protected void setShowInitialQuickStart( boolean showIt ) {
        showInitialQuickStartMI.setSelected( showIt );
    }

    /**
     * A zero shortcut means no accelerator, and the item reports to this frame's actionPerformed.
     * Unlike the private two-argument variant, it carries no UpdateTable tag, so toggling it does
     * not rebuild the table.
     */
    JCheckBoxMenuItem createCheckBoxMenuItem( JMenu menu, String title, boolean checked, int shortcut, int modifiers ) {
        JCheckBoxMenuItem mi = new JCheckBoxMenuItem( title );
        if ( shortcut != 0 ) {
            mi.setAccelerator( KeyStroke.getKeyStroke( shortcut, modifiers ) );
        }
        mi.setSelected( checked );
        menu.add( mi );
        mi.addActionListener( this );
        return mi;
    }

    String getNotes() {
        return notes;
    }

    /**
     * Adds an item for window when it becomes visible and none exists, and removes the existing
     * one when it is hidden; a repeated call in the same state changes nothing, which is what
     * keeps a frame's own item single.
     */
    void updateWindowMenuFor( WindowMenuWindow window, boolean visible ) {
        int index = -1;
        int numItems = windowMenu.getItemCount();

        for ( int i = FIRST_DYNAMIC_WINDOWS_ITEM; i < numItems; i ++ ) {
            WindowMenuItem item = (WindowMenuItem) windowMenu.getItem( i );
            if ( item.window == window ) {
                index = i;
                break;
            }
        }

        if ( visible ) {
            if ( index < 0 ) {
                createWindowMenuItemFor( window );
            }
        }
        else {
            if ( index >= 0 ) {
                windowMenu.remove( index );
            }
        }
    }

    /**
     * Renames the item for window if one exists; windows without an item are ignored.
     */
    void updateWindowMenuForTitleChange( WindowMenuWindow window, String newTitle ) {
        int numItems = windowMenu.getItemCount();

        for ( int i = FIRST_DYNAMIC_WINDOWS_ITEM; i < numItems; i ++ ) {
            WindowMenuItem item = (WindowMenuItem) windowMenu.getItem( i );
            if ( item.window == window ) {
                item.setText( newTitle );
                break;
            }
        }
    }

    /**
     * Puts docPath first and then the older entries in order, dropping any copy of docPath and
     * stopping at 16 in total. Example with ':' as separator: "b:a:c" plus docPath "a" becomes
     * "a:b:c". Every frame's Open Recent menu is then rebuilt.
     */
    private void addToRecentDocs( String docPath ) {

        int count = 0;
        final StringBuffer newRecentDocs = new StringBuffer();
        newRecentDocs.append( docPath );
        count ++;

        final StringTokenizer st = new StringTokenizer( recentDocs, File.pathSeparator );
        String path;

        while ( st.hasMoreTokens() && ( count < 16 ) ) {
            path = st.nextToken();
            if ( !path.equals( docPath ) ) {
                newRecentDocs.append( File.pathSeparator );
                newRecentDocs.append( path );
                count ++;
            }
        }

        recentDocs = newRecentDocs.toString();
        updateRecentDocsMenus();
    }

    /**
     * The separator is a comma and two spaces, the same join MyTableModel uses between the primary
     * and other names.
     */
    private void appendNameToBuffer( String name, StringBuffer buffer ) {
        if ( buffer.length() > 0 ) {
            buffer.append( ",  " );
        }
        buffer.append( name );
    }

    /**
     * Acts on whichever tab is showing: index 0 is the galaxy panel, index 1 the sky map.
     */
    private void autoZoom() {
        if ( tabbedPane.getSelectedIndex() == 0 ) { // The Galaxy 2D view
            twoDPanel.autoZoom();
        }
        else if ( tabbedPane.getSelectedIndex() == 1 ) {   // The Sky Map view
            skyMapPanel.autoZoom();
        }
    }

    private void centerOnSun() {
        twoDPanel.centerOnSun();
    }

    private void centerSelectedObject() {
        if ( tabbedPane.getSelectedIndex() == 0 ) { // The Galaxy 2D view
            twoDPanel.centerSelectedObject();
        }
        else {                                      // The Sky Map view
            skyMapPanel.centerSelectedObject();
        }
    }

    /**
     * Returns false only when the user cancels the save prompt. Otherwise non-preset windows store
     * their settings as the default document for future windows, and the window is hidden (leaving
     * every Windows menu), disposed and dropped from the frame list.
     */
    private boolean closeDocument() {
        if ( saveChangesIfNeeded() ) {
            if ( !preset ) {
                saveAsDefaultDocument();
            }

            // Remove and dispose of this window.
            setVisible( false );
            dispose();
            frames.remove( this );
            if ( this == frontWindow ) {
                frontWindow = null;                      // no front window now
            }

            // With no document windows left, macOS keeps running behind the dummy frame's menu
            // bar; elsewhere the application quits.
            if ( frames.size() == 0 ) {
                if ( dummyFrame != null ) {
                    dummyFrame.toFront();
                }
                else {
                    this.handleQuit();
                }
            }
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * The table panel, which builds and fills the table model, is added before the notes panel; as
     * the first card it is the one shown initially.
     */
    private JPanel createBottomPanel() {
        bottomPanel = new JPanel();
        bottomPanel.setLayout( new CardLayout() );
        bottomPanel.add( createTablePanel(), "table" );
        notesPanel = new NotesPanel();
        bottomPanel.add( notesPanel, "notes" );

        return bottomPanel;
    }

    /**
     * Filter check boxes get the UpdateTable tag read by actionPerformed's generic branch, plus a
     * slightly smaller font.
     */
    private JCheckBoxMenuItem createCheckBoxMenuItem( JMenu menu, String title ) {
        JCheckBoxMenuItem item = new JCheckBoxMenuItem( title );
        item.putClientProperty( "UpdateTable", "true" );
        item.setFont( item.getFont().deriveFont( 11f ) ); // make the font a little smaller
        menu.add( item );
        item.addActionListener( this );
        return item;
    }

    private JMenuItem createMenuItem( JMenu menu, String title, int shortcut, int modifiers ) {
        JMenuItem mi = new JMenuItem( title );
        if ( shortcut != 0 ) {
            mi.setAccelerator( KeyStroke.getKeyStroke( shortcut, modifiers ) );
        }
        menu.add( mi );
        mi.addActionListener( this );
        return mi;
    }

    /**
     * Rebuilds Open Recent from recentDocs: the old submenu is removed by position, a new one gets
     * one item per path plus a Clear item, and it is inserted at the same place. recentDocsMIs is
     * cleared first so stale items are no longer recognised as recent-document clicks.
     */
    private void createRecentDocsMenu() {
        recentDocsMIs.clear();

        if ( recentDocsMenu != null ) {
            fileMenu.remove( INDEX_OF_RECENT_DOCS_MENU );
        }

        recentDocsMenu = new JMenu( "Open Recent" );

        final StringTokenizer st = new StringTokenizer( recentDocs, File.pathSeparator );
        String path;

        while ( st.hasMoreTokens() ) {
            path = st.nextToken();
            recentDocsMIs.add( createMenuItem( recentDocsMenu, path, 0, 0 ) );
        }

        recentDocsMenu.addSeparator();
        final int stdMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        clearRecentMI = createMenuItem( recentDocsMenu, "Clear Recent Documents", 0, stdMask );

        fileMenu.insert( recentDocsMenu, INDEX_OF_RECENT_DOCS_MENU );
    }

    /**
     * Builds the table, its renderers, the row of buttons and check boxes beneath it and the
     * selection listener, then fills the table through updateObjectTable, which needs all of these
     * in place.
     */
    private JPanel createTablePanel() {
        tablePanel = new JPanel();
        tablePanel.setBackground( backgroundColor );

        objectTable = new JTable();
        objectTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
        objectTable.setAutoResizeMode( JTable.AUTO_RESIZE_LAST_COLUMN );

        // Choose renderers
        MyTableCellRenderer renderer = new MyTableCellRenderer( this );
        // One renderer instance serves every column class the model produces, so all cells get its
        // alignment and unit formatting.
        objectTable.setDefaultRenderer( ObjectName.class, renderer );
        objectTable.setDefaultRenderer( String.class, renderer );
        objectTable.setDefaultRenderer( Float.class, renderer );
        objectTable.setDefaultRenderer( Integer.class, renderer );
        objectTable.setDefaultRenderer( FloatDimension.class, renderer );
        objectTable.setDefaultRenderer( Long.class, renderer );

        objectTable.setGridColor( Color.LIGHT_GRAY );
        objectTable.setShowGrid( true );
        objectTable.setRowSelectionAllowed( true );

        final JTableHeader header = objectTable.getTableHeader();
        header.setToolTipText( "Click to specify sorting; Control-Click to specify secondary sorting" );
        header.setFont( header.getFont().deriveFont( fontSize ) );
        // On macOS the table font is one point smaller than the header; elsewhere both use
        // fontSize.
        objectTable.setFont( objectTable.getFont().deriveFont( ( Utility.isMacOSX ? fontSize - 1 : fontSize ) ) );

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setViewportView( objectTable );

        Insets btnInsets;
        // One specific Java runtime version on macOS gets a 3-pixel top inset for the buttons;
        // every other runtime gets none.
        if ( Utility.isMacOSX && Utility.versionStr.equals( "1.5.0_13" ) ) {
            btnInsets = new Insets( 3, 10, 0, 10 );
        }
        else {
            btnInsets = new Insets( 0, 10, 0, 10 );
        }

        showAllBtn = new JButton( "Show All" );
        showAllBtn.setMargin( btnInsets );
        showAllBtn.setFont( showAllBtn.getFont().deriveFont( fontSize ) );
        showAllBtn.setOpaque( !Utility.isMacOSX );
        showAllBtn.addActionListener( this );

        hideAllBtn = new JButton( "Hide All" );
        hideAllBtn.setMargin( btnInsets );
        hideAllBtn.setFont( hideAllBtn.getFont().deriveFont( fontSize ) );
        hideAllBtn.setOpaque( !Utility.isMacOSX );
        hideAllBtn.addActionListener( this );

        showApparentDataCB = new JCheckBox( "Show Apparent Data", showApparentData );
        showApparentDataCB.setFont( showApparentDataCB.getFont().deriveFont( fontSize ) );
        showApparentDataCB.addActionListener( this );
        showApparentDataCB.setOpaque( false );

        blackOnWhiteCB = new JCheckBox( "Black on White", blackOnWhite );
        blackOnWhiteCB.setFont( blackOnWhiteCB.getFont().deriveFont( fontSize ) );
        blackOnWhiteCB.addActionListener( this );
        blackOnWhiteCB.setOpaque( false );

        notesBtn = new JButton( "Show Notes" );
        notesBtn.setFont( notesBtn.getFont().deriveFont( fontSize ) );
        notesBtn.setMargin( btnInsets );
        notesBtn.addActionListener( this );
        notesBtn.setOpaque( !Utility.isMacOSX );

        findBtn = new JButton( "Find..." );
        findBtn.setFont( notesBtn.getFont().deriveFont( fontSize ) );
        findBtn.setMargin( btnInsets );
        findBtn.addActionListener( this );
        findBtn.setOpaque( !Utility.isMacOSX );

        numListedL = new JLabel();
        numListedL.setFont( numListedL.getFont().deriveFont( fontSize ) );
        numListedL.setHorizontalAlignment( SwingConstants.CENTER );
        numListedL.setForeground( Color.DARK_GRAY );

        GBLayout gbl = new GBLayout( tablePanel );
        gbl.set( scrollPane, 0, 0, GridBagConstraints.RELATIVE, 1, 1.0, 1.0, B, WW, 5, 5, 0, 5 );
        gbl.set( showAllBtn, 0, 1, 1, 2, 0, 0, H, WW, 0, 5, 0, 5 );
        gbl.set( hideAllBtn, 1, 1, 1, 2, 0, 0, H, WW, 0, 5, 0, 5 );
        gbl.set( showApparentDataCB, 2, 1, 1, 2, 0, 0, X, WW, 0, 15, 0, 5 );
        gbl.set( blackOnWhiteCB, 3, 1, 1, 2, 0, 0, X, WW, 0, 5, 0, 5 );
        gbl.set( numListedL, 4, 1, 1, 2, 1, 0, H, EE, 0, 5, 0, 5 );
        gbl.set( findBtn, 5, 1, 1, 2, 0, 0, X, EE, 0, 5, 0, 5 );
        gbl.set( notesBtn, 6, 1, 1, 2, 0, 0, X, EE, 0, 5, 0, 20 );

        objectTable.setPreferredScrollableViewportSize( objectTable.getPreferredSize() );
        scrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );
        scrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        scrollPane.setMinimumSize( scrollPane.getPreferredSize() );

        ListSelectionModel rowSM = objectTable.getSelectionModel();
        // Selection changes drive selectedDSO and the highlighted object in both panels.
        rowSM.addListSelectionListener( new ListSelectionHandler() );

        updateObjectTable(); // After we define table behavior

        return tablePanel;
    }

    /**
     * Tab order matters: index 0 is the galaxy panel and index 1 the sky map, and the per-view
     * methods and the saved View name depend on it. Changing tabs re-runs updateMenus so
     * galaxy-only items are enabled or disabled.
     */
    private JTabbedPane createTopPane() {
        tabbedPane = new JTabbedPane();
        tabbedPane.setBackground( backgroundColor );

        ChangeListener cl = new ChangeListener() {
            public void stateChanged( ChangeEvent e ) {
                updateMenus();
            }
        };
        tabbedPane.addChangeListener( cl );

        twoDPanel = new Galaxy2DPanel( this );
        tabbedPane.addTab( "Galaxy View", twoDPanel );

        skyMapPanel = new SkyMapPanel( this );
        tabbedPane.addTab( "Sky View", skyMapPanel );

        return tabbedPane;
    }

    /**
     * Items are check boxes; ticking the item of a window other than the front one brings that
     * window forward later on the event queue, after the menu has finished handling its own event.
     */
    private WindowMenuItem createWindowMenuItemFor( WindowMenuWindow window ) {
        WindowMenuItem item = new WindowMenuItem( this, window.getWindowMenuTitle() );
        item.window = (Window) window;

        // New MainFrame windows are added to the Windows menu in sequential order
        // so we add new windows in the list to the menu similarly.
        if ( window instanceof MainFrame ) {
            windowMenu.insert( item, FIRST_DYNAMIC_WINDOWS_ITEM + frames.size() );
        }
        else {
            windowMenu.add( item );
        }

        ItemListener il = new ItemListener() {
            public void itemStateChanged( ItemEvent evt ) {
                WindowMenuItem src = (WindowMenuItem) evt.getSource();
                if ( src.getState() && ( src.window != frontWindow ) ) {
                    SwingUtilities.invokeLater( new WindowActivator( src.window ) );
                }
            }
        };
        item.addItemListener( il );
        return item;
    }

    /**
     * Moves to the next tab and wraps: with two tabs, index 1 goes back to 0.
     */
    private void cycleThroughViews() {
        int currentView = tabbedPane.getSelectedIndex();
        int totalViews = tabbedPane.getTabCount();

        if ( ++currentView == totalViews ) {
            currentView = 0;
        }
        tabbedPane.setSelectedIndex( currentView );
    }

    /**
     * With no earlier find there is nothing to repeat, so the dialog is opened instead.
     */
    private void findAgain() {
        if ( findDialog == null ) {
            showFindDialog();
        }
        else {
            findDialog.findAgain();
        }
    }

    /**
     * Matches by exact path string; untitled windows have a null path and never match.
     */
    private MainFrame findFrame( String path ) {
        for ( int i = 0; i < frames.size(); i ++ ) {
            MainFrame frame = (MainFrame) frames.get( i );
            if ( path.equals( frame.documentPath ) ) {
                return frame;
            }
        }
        return null;
    }

    /**
     * Picks a fixed size from two screen tiers, judging each dimension alone: a 1024×768 or larger
     * screen gets 920×680, a smaller one 800×600.
     */
    private Dimension getDefaultWindowSize() {
        final Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
        size.width = ( size.width < 1024 ) ? 800 : 920;
        size.height = ( size.height < 768 ) ? 600 : 680;
        return size;
    }

    /**
     * Order is menus, then panes (which builds and fills the table), then document state. A given
     * path is loaded first; failing that, the default document saved in preferences; with neither,
     * a built-in filter set, a default size, a centred window and freshly reset views.
     */
    private void initialize( String docPath ) {

        initializeMenuBar();

        Container contentPane = getContentPane();
        contentPane.setBackground( backgroundColor );

        splitPane = new JSplitPane();
        splitPane.setBackground( backgroundColor );
        splitPane.setOrientation( JSplitPane.VERTICAL_SPLIT );
        splitPane.setResizeWeight( 0.5 );
        contentPane.add( splitPane, "Center" );
        splitPane.setTopComponent( createTopPane() );
        splitPane.setBottomComponent( createBottomPanel() );

        Image image = Utility.loadImageFromJar( "WhereIsM13_16x16.gif", this );
        setIconImage( image );

        boolean loaded = false;

        if ( docPath != null ) {
            loaded = loadDocument( docPath );
        }

        if ( !loaded ) {
            Preferences prefs = Preferences.userNodeForPackage( MainFrame.class );
            String defaultDocStr = prefs.get( "DefaultDoc", null );

            if ( defaultDocStr != null ) {
                // The default document is kept as a string in preferences and read back through a
                // byte stream in the platform charset.
                ByteArrayInputStream input = new ByteArrayInputStream( defaultDocStr.getBytes() );
                loadDocument( input );
            }
            else {
                // Default start-up filters
                listMessierMI.setSelected( true );
                listOpenClustersMI.setSelected( true );
                listGalaxiesMI.setSelected( true );
                listGlobularClustersMI.setSelected( true );
                listDiffuseNebulaeMI.setSelected( true );
                listPlanetaryNebulaeMI.setSelected( true );
                listStarsMI.setSelected( true );

                updateObjectTable();

                final Dimension size = getDefaultWindowSize();
                setSize ( size );
                Utility.centerWindow( this, null );
                Utility.ensureOnScreen( this );
                // Divider at 65% of the height: a 680-pixel window puts it at 442.
                splitPane.setDividerLocation( (int) ( size.height * 0.65 ) );
                setVisible( true );

                twoDPanel.resetView();
                skyMapPanel.resetView();
            }
        }
    }

    /**
     * Builds the whole menu bar for this frame, the dummy frame included: File, View, Filters,
     * Presets, Windows, Help and, with DEBUG, Debug. Shortcut modifiers add SHIFT_MASK to the
     * platform menu mask; the bits are distinct, so + gives the same value as |.
     */
    private void initializeMenuBar() {

        final Preferences prefs = Preferences.userNodeForPackage( MainFrame.class );
        final int stdMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

        menubar = new JMenuBar();
        menubar.setBackground( backgroundColor );

        fileMenu = new JMenu( "File" );
        fileMenu.setBackground( backgroundColor );
        menubar.add( fileMenu );

        checkVersionMI = createMenuItem( fileMenu, "Check For Newer Version...", 0, 0 );
        fileMenu.addSeparator();
        newMI = createMenuItem( fileMenu, "New", KeyEvent.VK_N, stdMask );
        openMI = createMenuItem( fileMenu, "Open...", KeyEvent.VK_O, stdMask );
        fileMenu.addSeparator();
        closeMI = createMenuItem( fileMenu, "Close", KeyEvent.VK_W, stdMask );
        saveMI = createMenuItem( fileMenu, "Save", KeyEvent.VK_S, stdMask );
        saveAsMI = createMenuItem( fileMenu, "Save As...", KeyEvent.VK_S, stdMask + InputEvent.SHIFT_MASK );
        fileMenu.addSeparator();
        findMI = createMenuItem( fileMenu, "Find...", KeyEvent.VK_F, stdMask );
        findAgainMI = createMenuItem( fileMenu, "Find Again", KeyEvent.VK_G, stdMask );
        fileMenu.addSeparator();
        printMI = createMenuItem( fileMenu, "Print...", KeyEvent.VK_P, stdMask );

        // On macOS these commands come from the application menu instead, so the items are not
        // created here and their fields remain null.
        if ( !Utility.isMacOSX ) {
            fileMenu.addSeparator();
            preferencesMI = createMenuItem( fileMenu, "Preferences...", KeyEvent.VK_P, stdMask + InputEvent.SHIFT_MASK );
            quitMI = createMenuItem( fileMenu, "Exit", 0, 0 );
        }

        viewMenu = new JMenu( " View" );
        viewMenu.setBackground( backgroundColor );
        menubar.add( viewMenu );

        centerSunMI = createMenuItem( viewMenu, "Center On Sun", KeyEvent.VK_1, stdMask );
        centerSelectedDSOMI = createMenuItem( viewMenu, "Center On Selected Object", KeyEvent.VK_2, stdMask );
        autoZoomMI = createMenuItem( viewMenu, "Auto Zoom", KeyEvent.VK_3, stdMask );
        viewMenu.addSeparator();
        resetViewMI = createMenuItem( viewMenu, "Reset View", KeyEvent.VK_R, stdMask );
        cycleViewsMI = createMenuItem( viewMenu, "Cycle Through Views", KeyEvent.VK_QUOTE, stdMask );
        viewMenu.addSeparator();
        // Label and sector options start off; loadDocument restores them from the document.
        labelArmsMI = createCheckBoxMenuItem( viewMenu, "Label Spiral Arms", false, KeyEvent.VK_A, stdMask + InputEvent.SHIFT_MASK );
        labelStarsMI = createCheckBoxMenuItem( viewMenu, "Label Bright Stars", false, KeyEvent.VK_B, stdMask + InputEvent.SHIFT_MASK );
        labelDSOsMI = createCheckBoxMenuItem( viewMenu, "Label Deep Sky Objects", false, KeyEvent.VK_D, stdMask + InputEvent.SHIFT_MASK );
        viewMenu.addSeparator();
        zoomInMI = createMenuItem( viewMenu, "Zoom In", KeyEvent.VK_DOWN, stdMask );
        zoomOutMI = createMenuItem( viewMenu, "Zoom Out", KeyEvent.VK_UP, stdMask );
        viewMenu.addSeparator();
        showSectorsMI = createCheckBoxMenuItem( viewMenu, "Show Milky Way Constellation Sectors", false, 0, 0 );
        viewMenu.addSeparator();
        // Seeded from this frame's flags so the menu items match the check boxes.
        blackOnWhiteMI = createCheckBoxMenuItem( viewMenu, "Black on White", blackOnWhite, KeyEvent.VK_B, stdMask );
        showApparentDataMI = createCheckBoxMenuItem( viewMenu, "Show Apparent Data", showApparentData, KeyEvent.VK_A, stdMask );
        viewMenu.addSeparator();
        showAllMI = createMenuItem( viewMenu, "Show All", KeyEvent.VK_OPEN_BRACKET, stdMask );
        hideAllMI = createMenuItem( viewMenu, "Hide All", KeyEvent.VK_CLOSE_BRACKET, stdMask );
        showSelectedMI = createMenuItem( viewMenu, "Show Selected Objects", KeyEvent.VK_BACK_SLASH, stdMask );
        viewMenu.addSeparator();
        notesMI = createMenuItem( viewMenu, "Show Notes", KeyEvent.VK_N, stdMask + InputEvent.SHIFT_MASK );
        viewMenu.addSeparator();
        viewDSSMI = createMenuItem( viewMenu, "View DSS Image", KeyEvent.VK_I, stdMask + InputEvent.SHIFT_MASK );
        viewMenu.addSeparator();
        useDarkThemeMI = createCheckBoxMenuItem( viewMenu, "Use Dark Theme", useDarkTheme, 0, 0 );

        filterObjectsMenu = new JMenu( "Filters" );
        filterObjectsMenu.setBackground( backgroundColor );
        menubar.add( filterObjectsMenu );

        // Disabled items serve as headings and spacers in the Filters menu.
        JMenuItem typesMI = new JMenuItem( "Object Types:" );
        typesMI.setEnabled( false );
        filterObjectsMenu.add( typesMI );
        filterObjectsMenu.addSeparator();
        listGlobularClustersMI = createCheckBoxMenuItem( filterObjectsMenu, "Globular Clusters" );
        listOpenClustersMI = createCheckBoxMenuItem( filterObjectsMenu, "Open Clusters" );
        listDiffuseNebulaeMI = createCheckBoxMenuItem( filterObjectsMenu, "Diffuse Nebulae" );
        listPlanetaryNebulaeMI = createCheckBoxMenuItem( filterObjectsMenu, "Planetary Nebulae" );
        listGalaxiesMI = createCheckBoxMenuItem( filterObjectsMenu, "Galaxies" );
        listOBAssociationsMI = createCheckBoxMenuItem( filterObjectsMenu, "OB Associations" );
        listStarsMI = createCheckBoxMenuItem( filterObjectsMenu, "Stars" );
        filterObjectsMenu.addSeparator();
        listAllTypesMI = createCheckBoxMenuItem( filterObjectsMenu, "Check All" );
        listNoneTypesMI = createCheckBoxMenuItem( filterObjectsMenu, "Check None" );
        filterObjectsMenu.addSeparator();

        JMenuItem blankMI = new JMenuItem();
        blankMI.setEnabled( false );
        filterObjectsMenu.add( blankMI );
        filterObjectsMenu.addSeparator();

        JMenuItem catalogMI = new JMenuItem( "Catalogs:" );
        catalogMI.setEnabled( false );
        filterObjectsMenu.add( catalogMI );
        filterObjectsMenu.addSeparator();
        listMessierMI = createCheckBoxMenuItem( filterObjectsMenu, "Messier" );
        listNGCMI = createCheckBoxMenuItem( filterObjectsMenu, "NGC" );
        listCollinderMI = createCheckBoxMenuItem( filterObjectsMenu, "Collinder" );
        listOtherMI = createCheckBoxMenuItem( filterObjectsMenu, "Other" );
        listCaldwellMI = createCheckBoxMenuItem( filterObjectsMenu, "Caldwell" );
        listBayerMI = createCheckBoxMenuItem( filterObjectsMenu, "Bayer Stars" );
        listFlamsteedMI = createCheckBoxMenuItem( filterObjectsMenu, "Flamsteed Stars" );
        filterObjectsMenu.addSeparator();
        listAllCatalogsMI = createCheckBoxMenuItem( filterObjectsMenu, "Check All" );
        listNoneCatalogsMI = createCheckBoxMenuItem( filterObjectsMenu, "Check None" );
        filterObjectsMenu.addSeparator();
        showFilterDialog2MI = createMenuItem( filterObjectsMenu, "Show Filter Dialog", KeyEvent.VK_F, stdMask + InputEvent.SHIFT_MASK );

        presetsMenu = new JMenu( "Presets" );
        presetsMenu.setBackground( backgroundColor );
        menubar.add( presetsMenu );
        // Bundled presets come first; a presets folder in the user's home (under My Documents on
        // Windows) is added after a separator when it exists.
        loadPresets( presetsMenu, new File( Utility.appDir + "Presets" ) );

        final File userPresets;

        if ( Utility.isWindows ) {
            userPresets = new File( System.getProperty( "user.home" ) + File.separator + "My Documents" + File.separator + "WhereIsM13_Presets" );
        }
        else {
            userPresets = new File( System.getProperty( "user.home" ) + File.separator + "WhereIsM13_Presets" );
        }

        if ( userPresets.exists() && userPresets.isDirectory() ) {
            presetsMenu.addSeparator();
            loadPresets( presetsMenu, userPresets );
        }

        windowMenu = new JMenu( "Windows" );
        windowMenu.setBackground( backgroundColor );
        menubar.add( windowMenu );

        // Add items for the frames already open, in the order they were created.
        Iterator it = frames.iterator();

        while ( it.hasNext() ) {
            final MainFrame frame = (MainFrame) it.next();
            createWindowMenuItemFor( frame );
        }

        helpMenu = new JMenu( "Help" );
        helpMenu.setBackground( backgroundColor );
        menubar.add( helpMenu );

        if ( !Utility.isMacOSX ) {
            aboutMI = createMenuItem( helpMenu, "About Where is M13?", 0, 0 );
            fileMenu.addSeparator();
        }
        sendSuggestionMI = createMenuItem( helpMenu, "Submit Question/Suggestion/Bug Report", 0, 0 );

        helpMenu.addSeparator();
        helpMI = createMenuItem( helpMenu, "Show User Manual", KeyEvent.VK_H, stdMask );
        showWebSiteMI = createMenuItem( helpMenu, "Go To Web Site", 0, 0 );

        helpMenu.addSeparator();
        // Starts from the stored quick-start preference, which defaults to shown.
        showInitialQuickStartMI = createCheckBoxMenuItem( helpMenu, "Show \"Quick Start\" During Start-up",
                prefs.getBoolean( QUICK_START_PREF, true ), 0, 0 );

        if ( DEBUG ) {
            JMenu debugMenu = new JMenu( "Debug" );
            debugMenu.setBackground( backgroundColor );
            menubar.add( debugMenu );
            stdSizeMI = createMenuItem( debugMenu, "Set for Preset", 0, 0 );
        }

        // Open Recent goes in last, once the File menu holds its fixed items at indices 0 to 3.
        createRecentDocsMenu();
        setJMenuBar( menubar );
        // End of adding menu items
    }

    /**
     * Restores a window from a Properties document: filter ticks, the shown set, tab, bounds, sort
     * order, display options, divider, panel states and notes, then rebuilds the table. Only an
     * IOException while reading returns false. Keys read through the Utility helpers fall back to
     * defaults when absent; Types, Catalogs, Showing and SortingStatus are read directly.
     */
    @SuppressWarnings("deprecation")
	private boolean loadDocument( InputStream stream ) {
        final Properties doc = new Properties();

        try {
            doc.load( stream );

            String types = doc.getProperty( "Types" );
            // Matching is by substring in a comma list, so "GC,OC,Star," ticks globular clusters,
            // open clusters and stars and leaves the rest unticked.
            listGlobularClustersMI.setSelected( types.indexOf( "GC" ) >= 0 );
            listOpenClustersMI.setSelected( types.indexOf( "OC" ) >= 0 );
            listDiffuseNebulaeMI.setSelected( types.indexOf( "DN" ) >= 0 );
            listPlanetaryNebulaeMI.setSelected( types.indexOf( "PN" ) >= 0 );
            listGalaxiesMI.setSelected( types.indexOf( "Glx" ) >= 0 );
            listOBAssociationsMI.setSelected( types.indexOf( "OB" ) >= 0 );
            listStarsMI.setSelected( types.indexOf( "Star" ) >= 0 );

            String catalogs = doc.getProperty( "Catalogs" );
            listMessierMI.setSelected( catalogs.indexOf( "Messier" ) >= 0 );
            listNGCMI.setSelected( catalogs.indexOf( "NGC" ) >= 0 );
            listCollinderMI.setSelected( catalogs.indexOf( "Collinder" ) >= 0 );
            listBayerMI.setSelected( catalogs.indexOf( "Bayer" ) >= 0 );
            listFlamsteedMI.setSelected( catalogs.indexOf( "Flamsteed" ) >= 0 );
            listOtherMI.setSelected( catalogs.indexOf( "Other" ) >= 0 );
            listCaldwellMI.setSelected( catalogs.indexOf( "Caldwell" ) >= 0 );

            // Hide all objects, then restore the saved Show selections
            int numObjects = allObjects.size();

            for ( int i = 0; i < numObjects; i ++ ) {
                DeepSkyObject dso = (DeepSkyObject) allObjects.get( i );
                dso.showIt = false;
            }

            String showing = doc.getProperty( "Showing" );
            // Each id is found by a linear search of allObjects; ids that match no object are
            // skipped, and the trailing ';' written by saveDocument yields no empty token.
            StringTokenizer st = new StringTokenizer( showing, ";" );
            while ( st.hasMoreTokens() ) {
                String showItId = st.nextToken();

                // Find the object
                int numShown = allObjects.size();
                for ( int i = 0; i < numShown; i ++ ) {
                    DeepSkyObject dso = (DeepSkyObject) allObjects.get( i );
                    if ( dso.id.equals( showItId ) ) {
                        dso.showIt = true;
                        break;
                    }
                }
            }

            // Now load the property values
            selectViewNamed( doc.getProperty( "View" ) );

            int windowX = Utility.getIntProperty( doc, "WindowX", 0 );
            int windowY = Utility.getIntProperty( doc, "WindowY", 0 );
            int windowWidth = Utility.getIntProperty( doc, "WindowWidth", 0 );
            int windowHeight = Utility.getIntProperty( doc, "WindowHeight", 0 );
            // Missing bounds default to 0, and ensureOnScreen then corrects them.
            this.setBounds( windowX, windowY, windowWidth, windowHeight );
            Utility.ensureOnScreen( this );

            setExtendedState( Utility.getIntProperty( doc, "ExtendedState", 0 ) );

            // Restore table sorting status
            final String sortingStatus = doc.getProperty( "SortingStatus" );
            // One status per column in order, as saveDocument wrote them; a column with no token
            // left keeps its current status.
            StringTokenizer sortTokenizer = new StringTokenizer( sortingStatus, "," );
            TableSorter sorter = ( (TableSorter) objectTable.getModel() );
            int status;
            int numColumns = sorter.getColumnCount();
            for ( int i = 0; i < numColumns; i ++ ) {
                if ( sortTokenizer.hasMoreTokens() ) {
                    status = Integer.parseInt( sortTokenizer.nextToken() );
                    sorter.setSortingStatus( i, status );
                }
            }

            showApparentData = Utility.getBooleanProperty( doc, "ShowApparentData", false );
            showApparentDataCB.setSelected( showApparentData );
            showApparentDataMI.setSelected( showApparentData );

            blackOnWhite = Utility.getBooleanProperty( doc, "BlackOnWhite", false );
            blackOnWhiteCB.setSelected( blackOnWhite );
            blackOnWhiteMI.setSelected( blackOnWhite );
            twoDPanel.setBlackOnWhite( blackOnWhite );
            skyMapPanel.setBlackOnWhite( blackOnWhite );

            labelDSOsMI.setSelected( Utility.getBooleanProperty( doc, "LabelDSOs", false ) );
            labelArmsMI.setSelected( Utility.getBooleanProperty( doc, "LabelArms", false ) );
            labelStarsMI.setSelected( Utility.getBooleanProperty( doc, "LabelStars", false ) );
            showSectorsMI.setSelected( Utility.getBooleanProperty( doc, "ShowSectors", false ) );
            // Without a stored divider position it goes at 65% of the restored window height.
            splitPane.setDividerLocation( Utility.getIntProperty( doc, "DividerLoc", (int) ( windowHeight * 0.65 ) ) );

            // The window is shown before the two panels restore their own state.
            setVisible( true );
            twoDPanel.loadDocument( doc );
            skyMapPanel.loadDocument( doc );

            notes = doc.getProperty( "Notes", "" );
            notesPanel.setNotes( notes );
            if ( Utility.getBooleanProperty( doc, "NotesVisible", false ) ) {
                showNotes( true );
            }

            // Rebuilds with the restored filters, apparent-data mode and showIt flags, which also
            // adds the shown objects to both panels.
            updateObjectTable();
        }
        catch ( IOException e ) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Parses the bundled /objectData.xml resource with SAX, with ObjectDataHandler appending each
     * object to allObjects. If the default reader cannot be created, a named fallback reader class
     * is tried; if neither exists the method returns and the frame starts with no objects. Parse
     * and I/O errors are printed, and whatever was read so far is kept.
     */
    private void loadObjectsFromXML() {
        XMLReader parser = null;
        try {
            parser = XMLReaderFactory.createXMLReader();
        }
        catch ( SAXException e ) {
            try {
                parser = XMLReaderFactory.createXMLReader( "org.apache.crimson.parser.XMLReaderImpl" );
            }
            catch ( SAXException ex ) {
                ex.printStackTrace();
            }
        }

        if ( parser == null ) {
            return;
        }

        try {
            parser.setContentHandler( new ObjectDataHandler( this ) );
            final InputStream is = this.getClass().getResourceAsStream( "/objectData.xml" );
            final BufferedReader br = new BufferedReader( new InputStreamReader( is ) );
            final InputSource source = new InputSource( br );
            parser.parse( source );
            System.out.println( "Loaded " + allObjects.size() + " objects" );
        }
        catch ( SAXException e ) {
            e.printStackTrace();
        }
        catch ( IOException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a menu tree from a folder: names starting with '.' are skipped, each .m13 file
     * becomes an item tagged IsPreset and Filepath, and each subfolder becomes a submenu built
     * recursively and added after all the files. A missing or unreadable folder adds nothing.
     */
    private void loadPresets( JMenu menu, File directory ) {
        if ( directory.exists() && directory.canRead() ) {
            final ArrayList directories = new ArrayList();
            final File[] files = directory.listFiles();

            for ( int i = 0; i < files.length; i ++ ) {
                final File file = files[i];
                final String filename = file.getName();
                final JMenuItem item;

                if ( filename.startsWith( "." ) ) {
                    continue;
                }
                else if ( file.isDirectory() ) {
                    final JMenu subMenu = new JMenu( filename );
                    loadPresets( subMenu, file );
                    directories.add( subMenu );
                }
                else if ( filename.endsWith( ".m13" ) ) {
                    // The last four characters are dropped, so "Bright Clusters.m13" becomes the
                    // item "Bright Clusters".
                    item = new JMenuItem( filename.substring( 0, filename.length() - 4 ) );
                    item.addActionListener( this );
                    item.putClientProperty( "Filepath", file.getPath() );
                    item.putClientProperty( "IsPreset", "true" );
                    menu.add( item );
                }
            }

            for ( int i = 0; i < directories.size(); i ++ ) {
                menu.add( (JMenu) directories.get( i ) );
            }
        }
    }

    /**
     * A cancelled dialog returns a null file. The folder is still updated whenever the dialog
     * reports one, and a trailing separator is enforced so the path joins cleanly.
     */
    private void openDocument() {

        final FileDialog fd = new FileDialog( this, "Load Document" );
        fd.setMode( FileDialog.LOAD );
        fd.setDirectory( loadSaveDirectory );
        fd.setVisible( true );

        String file = fd.getFile();
        if ( fd.getDirectory() != null )
            loadSaveDirectory = fd.getDirectory();

        if ( !( loadSaveDirectory.endsWith( File.separator ) ) )
            loadSaveDirectory += File.separator;

        if ( file != null ) {
            openDocument( loadSaveDirectory + file );
        }
    }

    /**
     * A path that is already open brings that window forward; otherwise the constructor loads it
     * into a new window.
     */
    private void openDocument( String path ) {
        MainFrame frame = findFrame( path );

        if ( frame != null ) {
            frame.toFront();        // already open -- bring it to the front
        }
        else {
            new MainFrame( false, path );               // open new window
        }
    }

    /**
     * Sets a column's preferred width to the widest of its header and every cell as rendered, plus
     * the margin on both sides, with 10 more pixels on the Name column for the sort arrow.
     * Example: header 60, widest cell 120 and margin 1 give 122, or 132 for Name.
     */
    private void packColumn( JTable table, int colIndex ) {
        DefaultTableColumnModel colModel = (DefaultTableColumnModel) table.getColumnModel();
        final int margin = colModel.getColumnMargin();
        final TableColumn col = colModel.getColumn( colIndex );
        int width = 0;

        // Get width of column header
        TableCellRenderer renderer = col.getHeaderRenderer();
        if ( renderer == null ) {
            renderer = table.getTableHeader().getDefaultRenderer();
        }
        Component comp = renderer.getTableCellRendererComponent( table, col.getHeaderValue(), false, false, 0, 0 );
        width = comp.getPreferredSize().width;

        // Get maximum width of column data
        for ( int r = 0; r < table.getRowCount(); r ++ ) {
            renderer = table.getCellRenderer( r, colIndex );
            comp = renderer.getTableCellRendererComponent( table, table.getValueAt( r, colIndex ), false, false, r, colIndex );
            width = Math.max( width, comp.getPreferredSize().width );
        }

        width += 2 * margin;
        if ( colIndex == NAME ) {   // make space for sorting arrow
            width += 10;
        }

        col.setPreferredWidth( width );
    }

    private void resetView() {
        if ( tabbedPane.getSelectedIndex() == 0 ) { // The "Galaxy View"
            twoDPanel.resetView();
        }
        else if ( tabbedPane.getSelectedIndex() == 1 ) {    // The "Map View"
            skyMapPanel.resetView();
        }
    }

    /**
     * Stores the window's settings, without notes, in preferences under DefaultDoc; initialize
     * loads them for any window opened without a document. The Properties text is produced in
     * memory through StringOutputStream.
     */
    private void saveAsDefaultDocument() {
        final Properties doc = new Properties();
        saveDocument( doc );
        doc.setProperty( "Notes", "" ); // Don't save notes
        StringOutputStream output;

        try {
            output = new StringOutputStream();
            doc.store( output, "Where is M13? document" );
            final Preferences prefs = Preferences.userNodeForPackage( MainFrame.class );
            prefs.put( "DefaultDoc", output.toString() );

            try {
                prefs.flush();
            }
            catch ( BackingStoreException e ) {
                e.printStackTrace();
            }
        }
        catch ( IOException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Loops until a save happens or the user cancels: the chosen name gets .m13 appended if it
     * lacks it, and an existing file needs confirmation. No, or closing the prompt, asks again
     * with a fresh dialog; Cancel, or cancelling the file dialog, stops.
     */
    private void saveAsDocument() {
        boolean saved = false;

        while ( !saved ) {
            String path = null;         // path of file to save to
            final FileDialog fd = new FileDialog( this, "Save Document As", FileDialog.SAVE );
            fd.setDirectory( loadSaveDirectory );
            fd.setVisible( true );

            String filename = fd.getFile();
            if ( fd.getDirectory() != null )
                loadSaveDirectory = fd.getDirectory();

            if ( filename == null ) {
                return;                                      // they canceled
            }

            if ( !( loadSaveDirectory.endsWith( File.separator ) ) ) {
                loadSaveDirectory += File.separator;
            }

            path = loadSaveDirectory + filename;

            if ( !path.endsWith( ".m13" ) ) {
                path += ".m13";
            }

            // Test if a file with this path already exists.
            File file = new File( path );
            // Starts at 0, the value of JOptionPane.YES_OPTION, so a new file is saved without
            // asking.
            int answer = 0;

            if ( file.exists() ) {
                answer = JOptionPane.showConfirmDialog( this, "The file  \"" + path + "\" \n already exits.  Overwrite?", "Save As", JOptionPane.YES_NO_CANCEL_OPTION,
                                                        JOptionPane.QUESTION_MESSAGE );
            }

            if ( answer == JOptionPane.YES_OPTION ) {
                // The path is adopted before saving because saveDocument writes to documentPath;
                // doingSaveAs lets a preset window save under a new name.
                documentPath = path;
                this.addToRecentDocs( path );
                saveDocument( true );
                updateTitle();
                saved = true;
            }
            else if ( answer == JOptionPane.CANCEL_OPTION ) {
                return;
            }
        }
    }

    /**
     * Only titled, edited, non-preset windows prompt. Yes saves, No discards, and only Cancel
     * returns false to stop the close.
     */
    private boolean saveChangesIfNeeded() {
        if ( !preset && ( documentPath != null ) && edited ) {
            final int answer = JOptionPane.showConfirmDialog( this, "Save changes to \n\"" + documentPath + "\"?   ", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION,
                                                              JOptionPane.QUESTION_MESSAGE );
            if ( answer == JOptionPane.YES_OPTION ) {
                saveDocument( false );
            }
            else if ( answer == JOptionPane.CANCEL_OPTION ) {
                return false;
            }
        }
        return true;
    }

    /**
     * A preset window refuses a plain Save unless Ctrl was held on the triggering action; Save As
     * always proceeds. On a write failure an error dialog is shown and the edited flag stays set,
     * since setEdited(false) is skipped.
     */
    private boolean saveDocument( boolean doingSaveAs ) {
        if ( !doingSaveAs && preset && ( modifiers & ActionEvent.CTRL_MASK ) == 0 ) {
            JOptionPane.showMessageDialog( this, "Changes to documents opened via the Presets menu cannot be saved.  \nTo change an Preset document, you must open it "
                    + "using the Open... command.   ", "Save Settings", JOptionPane.INFORMATION_MESSAGE );
            return false;
        }
        final Properties doc = new Properties();
        saveDocument( doc );
        try ( FileOutputStream output = new FileOutputStream( documentPath ) ) {
            doc.store( output, "Where is M13? document" );
            setEdited( false );
        }
        catch ( IOException e ) {
            JOptionPane.showMessageDialog( this, "Unable to save to: \n\"" + documentPath + "\".", "Save Error", JOptionPane.ERROR_MESSAGE );
        }

        return true;
    }

    /**
     * Writes the keys loadDocument reads back: filters as comma lists, the ids of shown objects
     * across all objects (not only listed ones), window bounds and state, divider, tab name, each
     * panel's own keys, per-column sort status, display options and notes.
     */
    private void saveDocument( Properties doc ) {
        doc.put( "Version", String.valueOf( CURRENT_DOC_VERSION ) );
        // Save catalog types
        final StringBuffer sb = new StringBuffer();

        // Tokens match the substrings loadDocument searches for, each followed by a comma.
        if ( listGlobularClustersMI.isSelected() ) sb.append( "GC," );
        if ( listOpenClustersMI.isSelected() ) sb.append( "OC," );
        if ( listDiffuseNebulaeMI.isSelected() ) sb.append( "DN," );
        if ( listPlanetaryNebulaeMI.isSelected() ) sb.append( "PN," );
        if ( listGalaxiesMI.isSelected() ) sb.append( "Glx," );
        if ( listOBAssociationsMI.isSelected() ) sb.append( "OB," );
        if ( listStarsMI.isSelected() ) sb.append( "Star," );
        doc.put( "Types", sb.toString() );

        // Save catalog ids to show
        sb.setLength( 0 );
        if ( listMessierMI.isSelected() ) sb.append( "Messier," );
        if ( listNGCMI.isSelected() ) sb.append( "NGC," );
        if ( listCollinderMI.isSelected() ) sb.append( "Collinder," );
        if ( listBayerMI.isSelected() ) sb.append( "Bayer," );
        if ( listFlamsteedMI.isSelected() ) sb.append( "Flamsteed," );
        if ( listOtherMI.isSelected() ) sb.append( "Other," );
        if ( listCaldwellMI.isSelected() ) sb.append( "Caldwell," );
        doc.put( "Catalogs", sb.toString() );

        // Save object ids which "showIt" == true
        sb.setLength( 0 );
        int numObjects = allObjects.size();
        for ( int i = 0; i < numObjects; i ++ ) {
            DeepSkyObject dso = (DeepSkyObject) allObjects.get( i );
            if ( dso.showIt ) {
                sb.append( dso.id );
                sb.append( ";" );
            }
        }

        doc.put( "Showing", sb.toString() );

        // Save window bounds and row order
        final Rectangle rect = getBounds();
        doc.put( "WindowX", String.valueOf( rect.x ) );
        doc.put( "WindowY", String.valueOf( rect.y ) );
        doc.put( "WindowWidth", String.valueOf( rect.width ) );
        doc.put( "WindowHeight", String.valueOf( rect.height ) );
        doc.put( "ExtendedState", String.valueOf( getExtendedState() ) );
        doc.put( "DividerLoc", String.valueOf( splitPane.getDividerLocation() ) );
        // Tab index 0 or 1 maps to "galaxy" or "map".
        doc.put( "View", viewNames[tabbedPane.getSelectedIndex()] );

        twoDPanel.saveDocument( doc );
        skyMapPanel.saveDocument( doc );

        // Save table sorting status for each column
        final TableSorter sorter = (TableSorter) objectTable.getModel();
        StringBuffer sortingStatus = new StringBuffer();
        int numColumns = sorter.getColumnCount();
        for ( int i = 0; i < numColumns; i ++ ) {
            sortingStatus.append( String.valueOf( sorter.getSortingStatus( i ) ) );
            sortingStatus.append( "," );
        }
        doc.put( "SortingStatus", sortingStatus.toString() );

        doc.put( "BlackOnWhite", blackOnWhite ? TRUE : FALSE );
        doc.put( "ShowApparentData", showApparentData ? TRUE : FALSE );
        doc.put( "LabelDSOs", labelDSOsMI.isSelected() ? TRUE : FALSE );
        doc.put( "LabelArms", labelArmsMI.isSelected() ? TRUE : FALSE );
        doc.put( "LabelStars", labelStarsMI.isSelected() ? TRUE : FALSE );
        doc.put( "ShowSectors", showSectorsMI.isSelected() ? TRUE : FALSE );
        final boolean notesVisible = notesPanel != null && notesPanel.isVisible();
        notes = notesPanel.getNotes();
        doc.put( "Notes", notes );
        doc.put( "NotesVisible", notesVisible ? TRUE : FALSE );
    }

    /**
     * An unknown or missing name matches nothing and leaves the current tab as it is.
     */
    private void selectViewNamed( String viewName ) {
        for ( int i = 0; i < viewNames.length; i ++ ) {
            if ( viewNames[i].equals( viewName ) ) {
                if ( i == 2 ) {   // no 3D view on this version
                    i = 1;               // so open sky view instead
                }
                tabbedPane.setSelectedIndex( i );
                break;
            }
        }
    }

    /**
     * Used by the catalog Check All / Check None items; the caller rebuilds the table.
     */
    private void setListCatalogs( boolean flag ) {
        listMessierMI.setSelected( flag );
        listCaldwellMI.setSelected( flag );
        listCollinderMI.setSelected( flag );
        listNGCMI.setSelected( flag );
        listBayerMI.setSelected( flag );
        listFlamsteedMI.setSelected( flag );
        listOtherMI.setSelected( flag );
    }

    private void setListTypes( boolean flag ) {
        listGlobularClustersMI.setSelected( flag );
        listOpenClustersMI.setSelected( flag );
        listDiffuseNebulaeMI.setSelected( flag );
        listPlanetaryNebulaeMI.setSelected( flag );
        listGalaxiesMI.setSelected( flag );
        listOBAssociationsMI.setSelected( flag );
        listStarsMI.setSelected( flag );
    }

    /**
     * Writes the Show cell of every listed row, each write running tableChanged to update both
     * panels and mark the document edited; objects filtered out of the table keep their flags.
     * dontSelectOnShow keeps the selection still and is cleared in finally even if a write throws.
     */
    private void showAllObjects( boolean selected ) {
        try {
            dontSelectOnShow = true;
            final int numRows = tableModel.getRowCount();
            final Boolean value = selected;

            for ( int i = 0; i < numRows; i ++ ) {
                tableModel.setValueAt( value, i, SHOW_IT );
            }
        }
        finally {
            dontSelectOnShow = false;
        }
    }

    /**
     * The table is rebuilt after the dialog returns, whether or not anything changed.
     */
    private void showFilterDialog() {
        FilterDialog filterDialog = new FilterDialog( this );
        filterDialog.setVisible( true );
        updateObjectTable(); // Update the displayed list of objects if the user changed something
    }

    /**
     * One dialog per window, reused across finds.
     */
    private void showFindDialog() {
        if ( findDialog == null ) {
            findDialog = new FindDialog( this );
        }
        findDialog.setVisible( true );
    }

    /**
     * Opens the bundled manual from the application folder as a file URL.
     */
    private void showHelp() {
        String url = "file:///" + Utility.appDir + "User_Manual" + File.separator + "index.html";
        BrowserControl.displayURL( url );
    }

    private void showLicenseInfo() {}

    /**
     * Switches the bottom CardLayout deck between the notes and table cards.
     */
    private void showNotes( boolean show ) {
        CardLayout cardLayout = (CardLayout) bottomPanel.getLayout();
        cardLayout.show( bottomPanel, show ? "notes" : "table" );
    }

    /**
     * Shows each selected row's object that is still hidden, through the model so tableChanged
     * adds it to both panels; view rows are converted to model rows first, and the selection stays
     * as it is.
     */
    public void showSelectedObjects() {
        try {
            dontSelectOnShow = true;

            DeepSkyObject dso;
            TableSorter sorter = ( (TableSorter) objectTable.getModel() );
            int row;
            int[] selectedRows = objectTable.getSelectedRows();

            for ( int i = 0; i < selectedRows.length; i ++ ) {
                row = sorter.modelIndex( selectedRows[i] );
                dso = (DeepSkyObject) tableObjects.get( row );
                if ( !dso.showIt ) {
                    dso.showIt = true;
                    programmaticTableChange = true;
                    tableModel.setValueAt( Boolean.TRUE, row, SHOW_IT );
                    programmaticTableChange = false;
                }
            }
        }
        finally {
            dontSelectOnShow = false;
        }
    }

    /**
     * Opens the product web site in the default browser.
     */
    private void showWebSite() {
        final String url = "http://www.vendor.example/M13/index.html";
        BrowserControl.displayURL( url );
    }

    /**
     * The dummy frame has no tabs or table, so it only disables document commands and the View
     * menu. Real frames enable galaxy-only items on tab 0 and selection-dependent items when an
     * object is selected.
     */
    private void updateMenus() {
        if ( this == dummyFrame ) {
            closeMI.setEnabled( false );
            saveMI.setEnabled( false );
            saveAsMI.setEnabled( false );
            printMI.setEnabled( false );
            findMI.setEnabled( false );
            findAgainMI.setEnabled( false );
            viewMenu.setEnabled( false );
        }
        else {
            final boolean galaxyViewVisible = tabbedPane.getSelectedIndex() == 0;

            centerSunMI.setEnabled( galaxyViewVisible );
            centerSelectedDSOMI.setEnabled( selectedDSO != null );
            autoZoomMI.setEnabled( selectedDSO != null );
            labelArmsMI.setEnabled( galaxyViewVisible );
            showSectorsMI.setEnabled( galaxyViewVisible );
            viewDSSMI.setEnabled( selectedDSO != null );
        }
    }

    // Update the rows of the table to only show objects whose type/cat is selected in the Filters menu.
    // Also, update the Galaxy 2D and Sky Maps to remove/add objects whose "showIt" property is false/true.
    private void updateObjectTable() {
        // Every call builds a new MyTableModel and TableSorter, copying the old sorter's
        // per-column status so the sort survives; the first call sorts by Name ascending. Columns
        // are then packed and the count label updated, for example "120 objects listed out of
        // 500".
        int i, numObjects;
        DeepSkyObject dso;

        // Update the lists shown in the Galaxy 2D and Sky Maps
        numObjects = tableObjects.size();

        // Everything previously listed is removed from both panels first, so objects that drop out
        // of the filter leave the maps too.
        for ( i = 0; i < numObjects; i ++ ) {
            dso = (DeepSkyObject) tableObjects.get( i );
            twoDPanel.removeObject( dso );
            skyMapPanel.removeObject( dso );
        }

        // Update the list shown in the table
        tableObjects.clear();
        numObjects = allObjects.size();

        for ( i = 0; i < numObjects; i ++ ) {
            dso = (DeepSkyObject) allObjects.get( i );

            // Check if the object has a type and catalog the user wants to see.
            // A true value for any of the permutations will select the object to be displayed.
            final boolean selectObject = ( dso.type.startsWith( "GC" ) && listGlobularClustersMI.isSelected() )
                    || ( dso.type.startsWith( "OC" ) && listOpenClustersMI.isSelected() ) || ( dso.type.startsWith( "PN" ) && listPlanetaryNebulaeMI.isSelected() )
                    || ( dso.type.startsWith( "DN" ) && listDiffuseNebulaeMI.isSelected() ) || ( dso.type.startsWith( "Glx" ) && listGalaxiesMI.isSelected() )
                    || ( dso.type.startsWith( "OB" ) && listOBAssociationsMI.isSelected() ) || ( dso.type.endsWith( "Star" ) && listStarsMI.isSelected() );

            final boolean selectName = ( ( dso.messierName != null ) && listMessierMI.isSelected() ) || ( ( dso.caldwellName != null ) && listCaldwellMI.isSelected() )
                    || ( ( dso.ngcName != null ) && listNGCMI.isSelected() ) || ( ( dso.collinderName != null ) && listCollinderMI.isSelected() )
                    || ( ( dso.bayerName != null ) && listBayerMI.isSelected() ) || ( ( dso.flamsteedName != null ) && listFlamsteedMI.isSelected() )
                    || ( ( dso.otherNames != null ) && listOtherMI.isSelected() );

            // An object is listed only when both its type and at least one of its names pass.
            // Types match by prefix, except stars, which match any type ending in "Star".
            if ( !( selectObject && selectName ) ) {
                continue;                               // this item is not selected for display
            }

            tableObjects.add( dso );
            if ( dso.showIt ) {                         // add to the Galaxy 2D and Sky Maps if this object is selected
                twoDPanel.addObject( dso );
                skyMapPanel.addObject( dso );
            }
        }

        TableSorter oldSorter = null;
        if ( objectTable.getModel() instanceof TableSorter ) {
            oldSorter = (TableSorter) objectTable.getModel();
        }

        tableModel = new MyTableModel( this, tableObjects );
        // The frame listens to the new model so Show toggles reach tableChanged.
        tableModel.addTableModelListener( this );
        TableSorter sorter = new TableSorter( this, tableModel );

        sorter.setColumnComparator( FloatDimension.class, DIMENSION_COMPARATOR );
        sorter.setColumnComparator( ObjectName.class, NAME_COMPARATOR );
        objectTable.setModel( sorter );
        sorter.setTableHeader( objectTable.getTableHeader() );

        if ( oldSorter != null ) {  // restore direction of sorting
            int numColumns = oldSorter.getColumnCount();
            for ( int i1 = 0; i1 < numColumns; i1 ++ ) {
                sorter.setSortingStatus( i1, oldSorter.getSortingStatus( i1 ) );
            }
        }
        else {                                      // default table sorting is by "Name", ascending
            sorter.setSortingStatus( NAME, TableSorter.ASCENDING );
        }

        for ( i = 0; i < columnNames.length; i ++ ) {
            packColumn( objectTable, i );
        }

        numListedL.setText( tableModel.getRowCount() + " objects listed out of " + allObjects.size() );

        tabbedPane.repaint();
    }

    /**
     * With no path nothing changes, so untitled windows keep the title newDocument gave them;
     * otherwise the title is the file name, prefixed "Preset -- " for presets.
     */
    private void updateTitle() {
        if ( documentPath != null ) {

            String title = new File( documentPath ).getName();

            if ( preset ) {
                title = "Preset -- " + title;
            }

            setTitle( title );
        }
    }

    // Apply the current theme colors to this frame's components
    private void useDarkTheme( boolean darkThemeFlag ) {
        // Called by setUseDarkTheme after the shared colours change. The table background tests
        // the static flag, which the caller has already set to darkThemeFlag; the light theme uses
        // the look-and-feel's table colour.
        useDarkThemeMI.setSelected( darkThemeFlag );
        setBackground( backgroundColor );
        objectTable.setBackground( useDarkTheme ? backgroundColor : UIManager.getColor( "Table.background" ) );
        objectTable.setForeground( foregroundColor );
        splitPane.setBackground( backgroundColor );
        tabbedPane.setBackground( backgroundColor );
        tablePanel.setBackground( backgroundColor );
        showApparentDataCB.setForeground( foregroundColor );
        blackOnWhiteCB.setForeground( foregroundColor );
        numListedL.setForeground( darkThemeFlag ? Color.LIGHT_GRAY : Color.DARK_GRAY );
        notesPanel.useDarkTheme( darkThemeFlag );
        twoDPanel.useDarkTheme( darkThemeFlag );
        skyMapPanel.useDarkTheme( darkThemeFlag );

        menubar.setBackground( backgroundColor );

        for ( int i = 0; i < menubar.getMenuCount(); i ++ ) {
            JMenu menu = menubar.getMenu( i );
            menu.setBackground( backgroundColor );
            menu.setForeground( foregroundColor );
        }

        if ( findDialog != null ) {
            findDialog.dispose(); // Dialogs don't change themes "on the fly"; so we kill it and forgettaboutit
            findDialog = null;
        }
    }

    /**
     * Opens a separate DSS viewer for each selected row's object, converting view rows to model
     * rows; useCache is false when Alt was held.
     */
    private void viewDSSImage( boolean useCache ) {

        TableSorter sorter = (TableSorter) objectTable.getModel();
        final int[] selectedRows = objectTable.getSelectedRows();

        for ( int i = 0; i < selectedRows.length; i ++ ) {
            final int row = sorter.modelIndex( selectedRows[i] );
            final DeepSkyObject dso = (DeepSkyObject) tableObjects.get( row );

            final DSSViewer viewer = new DSSViewer( this );
            viewer.showObjectInViewer( dso, useCache );
        }
    }

    /**
     * Step sizes differ per view: 0.08 for the galaxy panel and 0.04 for the sky map.
     */
    private void zoom( int inOrOut ) {
        if ( tabbedPane.getSelectedIndex() == 0 ) { // The Galaxy 2D view
            twoDPanel.zoom( inOrOut, 0.08F );
        }
        else if ( tabbedPane.getSelectedIndex() == 1 ) {   // The Sky Map view
            skyMapPanel.zoom( inOrOut, 0.04F );
        }
    }

    static public boolean isUseDarkTheme() {
        return useDarkTheme;
    }

    /**
     * Start-up sequence: DEBUG flag, shared setup, the look and feel before any window exists, an
     * optional version check, theme and cached preferences, load/save folder (My Documents on
     * Windows) and recent list, then the first windows. On macOS the dummy menu frame and the
     * application-menu handler come first and the first windows wait for the 100 ms one-shot
     * timer; elsewhere they are created at once.
     */
    static public void mainMethod( String[] args )  {

        DEBUG = System.getProperty( "DEBUG", "false" ).equals( "true" );

        MainFrame.args = args;
        Utility.initialize();

        try {
            if ( Utility.isWindows || Utility.isMacOSX ) {
                UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
            }
            else {
                UIManager.setLookAndFeel( UIManager.getCrossPlatformLookAndFeelClassName() );
            }
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }

        final Preferences prefs = Preferences.userNodeForPackage( MainFrame.class );
        final boolean checkForNewerVersions = prefs.getBoolean( "AutoCheckForNewerVersions", true );
        if ( checkForNewerVersions ) {
            VersionChecker.checkForNewerVersions( true );
        }

        MainFrame.useDarkTheme = prefs.getBoolean( "UseDarkTheme", false );
        MainFrame.updateCachedPreferences();

        String defaultDir = System.getProperty( "user.home" );
        if ( Utility.isWindows ) {
            defaultDir = defaultDir + "\\My Documents";
        }
        loadSaveDirectory = prefs.get( "LoadSaveDirectory", defaultDir );
        recentDocs = prefs.get( "RecentDocuments", "" );

        if ( Utility.isMacOSX ) {
            dummyFrame = new MainFrame( true, null );    // so the App menu items work when no frames are present
            dummyFrame.setVisible( true );
            new MRJHandler().init( dummyFrame );

            // Delay creating the initial documents with a one-shot Timer
            timer = new Timer( 100, dummyFrame );
            timer.setRepeats( false );
            timer.start();
        }
        else {
            createInitialDocuments();
        }
    }

    /**
     * Opens a window with no path, so it gets the default document or the default settings, then
     * cascades it. Offsets run 0, 10, 20, 30, 40 and 50 pixels and then restart, because the
     * counter is reset once it passes 5. Each window takes the next Untitled number.
     */
    static public MainFrame newDocument() {
        MainFrame frame = new MainFrame( false, null );

        Point loc = frame.getLocation();
        loc.x += 10 * newWindowCount;
        loc.y += 10 * newWindowCount ++;
        if ( newWindowCount > 5 ) {
            newWindowCount = 0;
        }
        frame.setLocation( loc );
        Utility.ensureOnScreen( frame );
        frame.setTitle( "Untitled-" + nextUntitled ++ );
        return frame;
    }

    /**
     * Sets the shared theme flag and colours first, then asks every document window to restyle;
     * the per-frame method reads those statics.
     */
    static public void setUseDarkTheme( boolean darkThemeFlag ) {
        useDarkTheme = darkThemeFlag;
        backgroundColor = ( darkThemeFlag ) ? darkBackgroundColor : normalBackgroundColor;
        foregroundColor = ( darkThemeFlag ) ? Color.LIGHT_GRAY : Color.BLACK;

        for ( int i = 0; i < frames.size(); i ++ ) {
            MainFrame frame = (MainFrame) frames.get( i );
            frame.useDarkTheme( darkThemeFlag );
        }
    }

    /**
     * Reloads the cached preference statics; a font size that does not parse leaves the previous
     * size in place. Units are interned so the renderer and handlePrefs can compare them by
     * identity. Only the front window is repainted.
     */
    public static void updateCachedPreferences() {
        final Preferences prefs = Preferences.userNodeForPackage( MainFrame.class ); // Since our preferences may have changed since
        labelSelectedObjects = prefs.getBoolean( LABEL_SELECTED_OBJECT_PREF, true ); // the Preferences dialog, we just do it directly.
        verticalScrollingCoupled = prefs.getBoolean( VERTICAL_SCROLLING_COUPLED_PREF, true );

        try {
            fontSize = Float.parseFloat( prefs.get( DISPLAY_FONT_SIZE_PREF, "11" ) );
        }
        catch ( NumberFormatException e ) {
            // ignore; use the default size
        }
        dblStarUnits = prefs.get( DBL_STAR_UNITS_PREF, SOLAR_SYSTEM_DIAMETERS ).intern();
        distanceUnits = prefs.get( DISTANCE_UNITS_PREF, LIGHT_YEARS ).intern();

        if ( frontWindow != null ) {
            frontWindow.repaint();
        }
    }

    /**
     * Builds a mailto link with the version in the subject; spaces become %20 before it is handed
     * to the browser.
     */
    protected static void sendSuggestion() {
        String url = "mailto:support@vendor.example?subject=Feedback/Suggestion ( Where Is M13? " + VERSION_STR + " )";
        url = Utility.replaceAll( " ", "%20", url );     // make it a valid URL escape sequence
        BrowserControl.displayURL( url );
    }

    /**
     * With no arguments an untitled window is made unless handledOpenFile is already set;
     * otherwise the first argument is opened. The splash is then hidden and the quick-start page
     * is offered over the first window in the list.
     */
    private static void createInitialDocuments() {

        if ( args.length == 0 ) {
            if ( !handledOpenFile ) {
                newDocument();                                   // nothing opened via "doc" method, so create a steamin' window
            }
        }
        else {
            new MainFrame( false, args[0] );                     // open specified file
        }

        Splash.hideSplash();                                     // hide splash window after GUI created

        // Maybe show the "Quick Start" document
        final MainFrame frame = (MainFrame) frames.get( 0 );
        String url = "file:///" + Utility.appDir + "User_Manual" + File.separator + "quick_start.html";
        // A '?' in the path would start a URL query, so it is escaped.
        url = Utility.replaceAll( "?", "%3F", url );
        QuickStartViewer.showQuickStart( frame, "Quick Start -- Please Read", QUICK_START_PREF, url );
    }

    /**
     * Each frame owns its own Open Recent submenu, so every one is rebuilt from the shared string.
     */
    private static void updateRecentDocsMenus() {
        MainFrame frame;
        final int numFrames = frames.size();

        for ( int index = 0; index < numFrames; index ++ ) {
            frame = (MainFrame) frames.get( index );
            frame.createRecentDocsMenu();
        }
    }

    private static class KeyHandler extends AbstractAction {
        final MainFrame mainFrame;
        private KeyHandler( MainFrame frame ) {
            mainFrame = frame;
        }

        @SuppressWarnings("unused")
		public void actionPerformed( ActionEvent e ) {}
    }   // end of inner class KeyHandler

    /**
     * Keeps selectedDSO and both panels' highlighted object in step with the lowest selected table
     * row, scrolling that row into view; events sent while a selection is still being adjusted are
     * ignored.
     */
    private class ListSelectionHandler implements ListSelectionListener {
        
        public void valueChanged( ListSelectionEvent e ) {
            if ( e.getValueIsAdjusting() ) {
                return;
            }

            ListSelectionModel lsm = (ListSelectionModel) e.getSource();
            if ( lsm.isSelectionEmpty() ) {
                selectedDSO = null;
                twoDPanel.setSelectedDSO( null );
                skyMapPanel.setSelectedDSO( null );
                tabbedPane.repaint();                // erase last selection
            }
            else {                                      // Find out which indexes are selected.
                int selectedRow = lsm.getMinSelectionIndex();

                if ( selectedRow < 0 ) {
                    System.out.println( "Nothing selected" );
                    return;
                }

                // When the row is outside the visible area, the view is scrolled so the row sits
                // about halfway down: a row at y=2000 in a 400-pixel viewport moves the view to
                // y=1800.
                JViewport viewport = (JViewport) objectTable.getParent();

                Rectangle cellRect = objectTable.getCellRect( selectedRow, 0, true );
                Rectangle viewrect = viewport.getViewRect();

                if ( !viewrect.contains( cellRect ) ) {
                    Point pt = cellRect.getLocation();
                    pt.y -= viewport.getSize().height / 2;

                    viewport.repaint();
                    viewport.setViewPosition( pt );
                }

                TableSorter sorter = ( (TableSorter) objectTable.getModel() );
                // View row to model row before indexing tableObjects.
                selectedRow = sorter.modelIndex( selectedRow );
                selectedDSO = (DeepSkyObject) tableObjects.get( selectedRow );
                twoDPanel.setSelectedDSO( selectedDSO );
                skyMapPanel.setSelectedDSO( selectedDSO );
                tabbedPane.repaint();
            }
            updateMenus();
        }
    }

    /**
     * Shared renderer that aligns cells (Name left, Type and Constellation centred, the rest
     * right) and formats numbers by column, reading the frame's apparent-data flag and the cached
     * unit preferences.
     */
    private static class MyTableCellRenderer extends DefaultTableCellRenderer {

        Border emptyBorder;
        final MainFrame mainFrame;

        public MyTableCellRenderer( MainFrame frame ) {
            mainFrame = frame;
            emptyBorder = new EmptyBorder( 1, 4, 1, 4 );
        }

        public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column ) {

            Component comp = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );

            JLabel label = (JLabel) comp;
            // The same padding border is set on every call, replacing whatever border the default
            // renderer chose for a focused cell.
            label.setBorder( emptyBorder );

            int alignment = SwingConstants.RIGHT;
            if ( ( column == CONSTELLATION ) || ( column == TYPE ) ) {
                alignment = SwingConstants.CENTER;
            }
            else if ( column == NAME ) {
                alignment = SwingConstants.LEFT;
            }
            label.setHorizontalAlignment( alignment );

            // All rows
            if ( ( column == LATITUDE ) || ( column == LONGITUDE ) ) {
                // Galactic coordinates are Floats shown to tenths; in apparent mode the cells hold
                // RA/Dec strings, left-aligned, with a '+' added to declinations that lack a
                // leading '-'.
                if ( value instanceof Float ) {
                    label.setText( DeepSkyObject.tenthsFmt.format( value ) );
                }
                else {
                    if ( column == LATITUDE ) {
                        String valueStr = (String) value;
                        if ( !valueStr.startsWith( "-" ) ) {
                            label.setText( "+" + valueStr );
                        }
                    }
                    label.setHorizontalAlignment( SwingConstants.LEFT );
                }
            }

            else if ( column == DISTANCE ) {
                // Distance is stored in light years; parsecs divide by 3.26, so 25,100 ly shows as
                // about 7,699 pc. Values below 100 keep tenths, larger ones use the long format.
                Float floatVal = (Float) value;

                if ( distanceUnits == PARSECS ) {
                    floatVal = new Float( floatVal.floatValue() / 3.26 );
                }
                if ( floatVal < 100 ) {
                    label.setText( DeepSkyObject.tenthsFmt.format( floatVal ) );
                }
                else {
                    label.setText( DeepSkyObject.longFmt.format( floatVal ) );
                }
            }

            else if ( column == AGE ) {
                // An age of 0 is shown blank.
                if ( ( (Float) value ).floatValue() == 0 ) {
                    label.setText( "" );
                }
                else {
                    label.setText( DeepSkyObject.tenthsFmt.format( value ) );
                }
            }

            // Galactic rows
            else if ( column == LUMINOSITY ) {
                // Blank for 0. Magnitudes in apparent mode and values under 10 keep tenths; values
                // under a million use the long format; larger ones are divided by 1e6 or 1e9 and
                // labelled million or billion, so 3.2e7 shows as 32 million.
                float floatValue = ( (Float) value ).floatValue();
                if ( floatValue == 0 ) {
                    label.setText( "" );
                }
                else if ( ( floatValue < 10 ) || mainFrame.showApparentData ) {
                    label.setText( DeepSkyObject.tenthsFmt.format( value ) );
                }
                else if ( floatValue < 1e6f ) {
                    label.setText( DeepSkyObject.longFmt.format( floatValue ) );
                }
                else if ( floatValue < 1e9f ) {
                    label.setText( DeepSkyObject.tenthsFmt.format( floatValue / 1e6 ) + " million " );
                }
                else {
                    label.setText( DeepSkyObject.tenthsFmt.format( floatValue / 1e9 ) + " billion " );
                }
            }

            else if ( column == SIZE ) {
                // With both sides nonzero: width x height, each shown to tenths when below 1 and
                // in the long format otherwise.
                final FloatDimension size = (FloatDimension) value;
                if ( ( size.height != 0 ) && ( size.width != 0 ) ) {
                    final String widthStr = ( size.width < 1f ) ? DeepSkyObject.tenthsFmt.format( size.width ) : DeepSkyObject.longFmt.format( size.width );
                    final String heightStr = ( size.height < 1f ) ? DeepSkyObject.tenthsFmt.format( size.height ) : DeepSkyObject.longFmt.format( size.height );
                    label.setText( widthStr + " x " + heightStr );
                }
                else if ( size.width != 0 ) {
                    // Width alone: in apparent mode it is shown to thousandths; otherwise it is
                    // converted to the chosen double-star unit. With width 0.01: ss gives
                    // 0.01×8760/11 ≈ 7.96, ly 0.010, ld 3.65 and au about 632.
                    if ( mainFrame.showApparentData ) {
                        final String widthStr = DeepSkyObject.thousandthsFmt.format( size.width );
                        label.setText( widthStr );
                    }
                    else if ( dblStarUnits == SOLAR_SYSTEM_DIAMETERS ) {
                        final String widthStr = DeepSkyObject.hundredthsFmt.format( size.width * 8760f / 11f );
                        label.setText( widthStr + " (ss)" );
                    }
                    else if ( dblStarUnits == LIGHT_YEARS ) {
                        final String widthStr = DeepSkyObject.thousandthsFmt.format( size.width );
                        label.setText( widthStr + " (ly)" );
                    }
                    else if ( dblStarUnits == LIGHT_DAYS ) {
                        final String widthStr = DeepSkyObject.hundredthsFmt.format( size.width * 365f );
                        label.setText( widthStr + " (ld)" );
                    }
                    else if ( dblStarUnits == ASTRONOMICAL_UNITS ) {
                        final String widthStr = DeepSkyObject.longFmt.format( size.width * 63239.6717 );
                        label.setText( widthStr + " (au)" );
                    }
                }
                else {
                    // A zero width shows blank.
                    label.setText( "" );
                }
            }

            return comp;
        }
    }   // end of inner class MyTableCellRenderer
    
    /**
     * Snapshot table model: every cell value is computed once in the constructor, so a change of
     * apparent mode, filters or naming needs a new model from updateObjectTable. Only the Show
     * column is editable, and setValueAt fires a cell update that reaches tableChanged.
     */
    private static class MyTableModel extends AbstractTableModel {
        
        Object[][] data;

        final MainFrame mainFrame;

        public MyTableModel( MainFrame frame, ArrayList objects ) {
            mainFrame = frame;
            int i;
            StringBuffer nameBuffer = new StringBuffer();
            StringBuffer otherNamesBuffer = new StringBuffer();
            DeepSkyObject object;

            // Load data array ASAP to minimize the number of calculations needed
            int numObjects = objects.size();
            data = new Object[numObjects][columnNames.length];

            for ( i = 0; i < numObjects; i ++ ) {
                object = (DeepSkyObject) objects.get( i );

                // Columns 4 to 7 hold sky values in apparent mode and galactic values otherwise,
                // matching the header array that getColumnName picks.
                data[i][SHOW_IT] = Boolean.valueOf( object.showIt );
                data[i][TYPE] = object.type;
                data[i][CONSTELLATION] = object.constellation;
                if ( frame.showApparentData ) {
                    data[i][LONGITUDE] = object.raStr;
                    data[i][LATITUDE] = object.decStr;
                    data[i][LUMINOSITY] = new Float( object.magnitude );
                    data[i][SIZE] = new FloatDimension( object.apparentWidth, object.apparentHeight );
                }
                else {
                    data[i][LONGITUDE] = new Float( object.lon );
                    data[i][LATITUDE] = new Float( object.lat );
                    data[i][LUMINOSITY] = new Float( object.luminosity );
                    data[i][SIZE] = new FloatDimension( object.width, object.height );
                }
                data[i][DISTANCE] = new Float( object.distance );
                data[i][AGE] = new Float( object.age );

                // Get object display names
                frame.getObjectDisplayNames( object, nameBuffer, otherNamesBuffer );

                // Side effect: the object's displayName is updated to the primary name for the
                // current catalog filters.
                object.displayName = nameBuffer.toString();
                if ( otherNamesBuffer.length() > 0 ) {
                    data[i][NAME] = new ObjectName( object.displayName + ",  " + otherNamesBuffer.toString() );
                }
                else {
                    data[i][NAME] = new ObjectName( object.displayName );
                }
            }
        }

        public Class getColumnClass( int c ) {
            // Column class comes from the first row's cell, which selects the matching renderer
            // and sorter comparator per class.
            return getValueAt( 0, c ).getClass();
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public String getColumnName( int col ) {
            // The parsecs header takes precedence over the apparent header for the distance
            // column.
            if ( ( col == DISTANCE ) && ( distanceUnits == PARSECS ) ) {
                return " Distance (pc)";
            }
            else if ( mainFrame.showApparentData ) {
                return apparentColumnNames[col];
            }
            else {
                return columnNames[col];
            }
        }

        public int getRowCount() {
            return data.length;
        }

        public Object getValueAt( int row, int col ) {
            return data[row][col];
        }

        public boolean isCellEditable( int row, int col ) {
            if ( col == SHOW_IT ) {
                return true;
            }
            else {
                return false;
            }
        }

        public void setValueAt( Object value, int row, int col ) {
            data[row][col] = value;
            fireTableCellUpdated( row, col );
        }
    }   // end of inner class MyTableModel

    /**
     * SAX handler building DeepSkyObjects. A DeepSkyObject start tag makes a new object with its
     * ID attribute, each child element's trimmed text goes to setXMLProperty under its tag name,
     * and the closing tag finishes the object and appends it to allObjects. The text buffer is
     * cleared at every start tag, so each property gets only its own text.
     */
    private static class ObjectDataHandler extends DefaultHandler {
        DeepSkyObject currentDSO;
        StringBuffer charBuffer;
        final MainFrame mainFrame;
        private ObjectDataHandler( MainFrame frame ) {
            mainFrame = frame;
            charBuffer = new StringBuffer();
        }

        public void characters( char[] text, int start, int length ) {
            charBuffer.append( text, start, length );
        }

        public void endElement( String namespaceURI, String localName, String qualifiedName ) {
            if ( localName.equals( "DeepSkyObject" ) ) {
                currentDSO.finishXMLProperties();
                mainFrame.allObjects.add( currentDSO );
                // M13 alone is switched on here, so it shows when no document says otherwise.
                if ( ( currentDSO.messierName != null ) && currentDSO.messierName.equals( "M13" ) ) {
                    currentDSO.showIt = true;
                }
                currentDSO = null;
            }
            else {
                // Elements outside a DeepSkyObject are ignored.
                if ( currentDSO != null ) {
                    currentDSO.setXMLProperty( localName, charBuffer.toString().trim() );
                }
            }
        }

        public void startElement( String namespaceURI, String localName, String qualifiedName, Attributes attr ) {
            if ( localName.equals( "DeepSkyObject" ) ) {
                currentDSO = new DeepSkyObject( mainFrame );
                currentDSO.id = attr.getValue( "ID" );
            }

            charBuffer.setLength( 0 );
        }
    }   // end of inner class ObjectDataHandler

    /**
     * Brings a window forward when run later on the event queue.
     */
    private class WindowActivator implements Runnable {
        Window window;

        public WindowActivator( Window win ) {
            window = win;
        }

        public void run() {
            window.toFront();
        }
    }   // end of inner class WindowActivator

    /**
     * frontWindow follows activation. The close box goes through closeDocument, which may cancel,
     * because the frame's default close operation does nothing.
     */
    private static class WindowHandler extends WindowAdapter {
        final MainFrame mainFrame;
        private WindowHandler( MainFrame frame ) {
            mainFrame = frame;
        }

        public void windowActivated( WindowEvent evt ) {
            frontWindow = (MainFrame) evt.getWindow();
        }

        public void windowClosing( WindowEvent evt ) {
            final MainFrame frame = (MainFrame) evt.getWindow();
            frame.closeDocument();
        }
    }

    /**
     * Windows menu entry that remembers the window it activates.
     */
    private static class WindowMenuItem extends JCheckBoxMenuItem {
        Window window;
        final MainFrame mainFrame;
        public WindowMenuItem( MainFrame frame, String title ) {
            super( title );
            mainFrame = frame;
        }
    }   // end of inner class WindowMenuItem

}   // end of class MainFrame
