package com.valdaren.galaxyin3d;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Starts the program for the tests (as Splash does, with the version check and the Quick
 * Start turned off in the test preferences) and drives its windows on the event thread.
 */
class AppFixture {

    /**
     * Like Runnable, but checked exceptions may escape; onEdt rethrows them on the test thread.
     */
    interface EdtAction {
        void run() throws Exception;
    }

    static Preferences prefs() {
        return Preferences.userNodeForPackage(MainFrame.class);
    }

    /** Clears the preferences and starts the program. */
    static MainFrame start(String... args) throws Exception {
        onEdt(() -> prefs().clear());
        return restart(args);
    }

    /** Runs MainFrame.mainMethod as the next start of the program; returns the window it opened. */
    static MainFrame restart(String... args) throws Exception {
        onEdt(() -> {
            // Written on every start after any clear, so start and restart both skip the version
            // check and Quick Start.
            prefs().putBoolean("AutoCheckForNewerVersions", false);
            prefs().putBoolean(MainFrame.QUICK_START_PREF, false);
            MainFrame.mainMethod(args);
            // Made only when mainMethod left none; later restarts reuse it.
            if (MainFrame.dummyFrame == null)
                new MainFrame(true, null);   // closing the last window must not quit the test
        });
        // Runs after onEdt returns, so the window opened by mainMethod already exists.
        return newestFrame();
    }

    static MainFrame newestFrame() throws Exception {
        MainFrame[] found = new MainFrame[1];
        onEdt(() -> {
            for (Frame f : Frame.getFrames())
                if (f instanceof MainFrame && f != MainFrame.dummyFrame && f.isDisplayable())
                    found[0] = (MainFrame) f;
        });
        // Null when no document window is open; with several, the last one in Frame.getFrames()
        // wins.
        return found[0];
    }

    /** Closes every window the way a user does, leaving unsaved edits unsaved. */
    static void closeAll() throws Exception {
        onEdt(() -> {
            for (Frame f : Frame.getFrames())
                if (f instanceof MainFrame && f != MainFrame.dummyFrame && f.isDisplayable()) {
                    ((MainFrame) f).setEdited(false);
                    f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
                }
            // Dialogs and any other leftovers are disposed too; the dummy frame is kept for the
            // next test.
            for (Window w : Window.getWindows())
                if (w != MainFrame.dummyFrame && w.isDisplayable())
                    w.dispose();
        });
    }

    /** A copy of a preset under target/, to open, edit and save. */
    static File copyOf(String preset, String name) throws Exception {
        File doc = new File("target/test-docs/" + name);
        doc.getParentFile().mkdirs();
        // Replacing keeps each run starting from the unchanged preset.
        Files.copy(new File("app/Presets/" + preset).toPath(), doc.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return doc;
    }

    static void onEdt(EdtAction action) throws Exception {
        // The exception is carried out of the lambda and rethrown unwrapped. Must not be called on
        // the event thread, where invokeAndWait throws.
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                action.run();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null)
            throw failure[0];
    }

    /** Runs an action that may show a modal dialog, without waiting for it. */
    static void later(Runnable action) {
        // Events are still dispatched while a modal dialog shows, so onEdt can answer it.
        SwingUtilities.invokeLater(action);
    }

    static <T extends Component> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // A JMenu keeps its items in its popup menu, not as children.
        for (Component c : (root instanceof JMenu) ? ((JMenu) root).getMenuComponents() : root.getComponents()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                found.addAll(all((Container) c, type));
        }
        return found;
    }

    static AbstractButton button(Container root, String text) {
        for (AbstractButton b : all(root, AbstractButton.class))
            if (text.equals(b.getText()))
                return b;
        throw new AssertionError("no button " + text);
    }

    /** The menu items with this text, in menu bar order. */
    static List<JMenuItem> menuItems(MainFrame frame, String text) {
        List<JMenuItem> found = new ArrayList<>();
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
            for (JMenuItem item : all(frame.getJMenuBar().getMenu(i), JMenuItem.class))
                if (text.equals(item.getText()))
                    found.add(item);
        return found;
    }

    static void click(MainFrame frame, String menuItemText) throws Exception {
        onEdt(() -> menuItems(frame, menuItemText).get(0).doClick(0));
    }

    static String listedText(MainFrame frame) {
        for (JLabel label : all(frame.getContentPane(), JLabel.class))
            if (label.getText() != null && label.getText().contains("objects listed out of"))
                return label.getText();
        throw new AssertionError("no count label");
    }

    /** Waits for a showing dialog whose title starts with the given text. */
    static JDialog dialog(String title) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart, about 10 seconds. String.valueOf turns a null title
        // into "null".
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && String.valueOf(((JDialog) w).getTitle()).startsWith(title))
                    return (JDialog) w;
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + title);
    }

    /** The first name shown in each row of the object table, top to bottom. */
    static List<String> rowNames(MainFrame frame) {
        List<String> names = new ArrayList<>();
        for (int row = 0; row < frame.getObjectTable().getRowCount(); row++)
            names.add(frame.getObjectTable().getValueAt(row, 1).toString().split(",")[0]);
        return names;
    }

    static int rowOf(MainFrame frame, String name) {
        return rowNames(frame).indexOf(name);
    }

    static String selectedName(MainFrame frame) {
        int row = frame.getObjectTable().getSelectedRow();
        // getSelectedRow gives -1 when nothing is selected.
        return row < 0 ? null : rowNames(frame).get(row);
    }
}
