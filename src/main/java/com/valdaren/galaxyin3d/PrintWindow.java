/*
 * Prints deep-sky object cards from an off-screen window. The window holds a vertical stack of
 * PrintPanels, one for each object, in the order they were added. Callers add objects with addDSO,
 * lay them out with createUI, then call doPrintActions. That call sizes the window to the
 * printable area, flags a one-time view sync and starts the job. In print(), the first callback
 * copies the main frame's views into every card. Each page then gets a title/page/date header and
 * as many whole cards as fit.
 */
package com.valdaren.galaxyin3d;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JWindow;

public class PrintWindow extends JWindow implements Printable, GBLUser {
    
    /**
     * Margins in page units, inside the printer's imageable area; the top margin leaves room for
     * the two header lines.
     */
    private int bottomPrintMargin = 15;
    private int leftPrintMargin = 20;
    private int rightPrintMargin = 20;
    private int topPrintMargin = 40;
    
    private JPanel content;
    /**
     * Holds PrintPanel instances in the same order as content's children; list indexes map
     * directly to page slots.
     */
    private ArrayList panels = new ArrayList();
    private String title;
    
    /**
     * Set just before the job starts and cleared on the first print() call, so the main-frame sync
     * runs once per job, after setSize.
     */
    private boolean needsMirror;   

    public PrintWindow(String title) {
        this.title = title;
        setBackground(Color.WHITE);

        content = new JPanel();
        content.setBackground(Color.WHITE);
        JScrollPane scrollPane = new JScrollPane(content);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        setContentPane(scrollPane);
    }

    public void addDSO(MainFrame mainFrame, DeepSkyObject dso) {
        PrintPanel panel = new PrintPanel(mainFrame, dso);
        panels.add(panel);
        content.add(panel);
    }

    public void createUI() {
        GBLayout gbl = new GBLayout(content);
        int numPanels = panels.size();
        for (int i = 0; i < numPanels; i++) {
            JPanel panel = (JPanel)panels.get(i);
            // Only the last card gets a nonzero weight; the earlier cards all receive 0.
            double weight = (i == numPanels - 1) ? 1.0 : 0.0;
            gbl.set(panel, 0, i, 1, 1, 1, weight, H, NN, 0, 0, 10, 0);
        }
    }
    
    public void doPrintActions() {
        PrinterJob pj = PrinterJob.getPrinterJob();
        Book book = new Book();
        // Page count and format both come from the default page and are fixed before the dialog
        // shows.
        book.append(this, pj.defaultPage(), getPageCount(pj.defaultPage()));
        pj.setPageable(book);
        
        if (pj.printDialog()) {
            try {
                PageFormat pageFormat = pj.defaultPage();
                // Sizes the window to the imageable area minus the margins, so the cards are laid
                // out at page width before they are drawn.
                double pageHeight = pageFormat.getImageableHeight() - (topPrintMargin + bottomPrintMargin);
                double pageWidth = pageFormat.getImageableWidth() - (leftPrintMargin + rightPrintMargin);
                setSize((int)pageWidth, (int)pageHeight);
                needsMirror = true;
                pj.print();
            }
            catch (Exception e) {
                // Any printing failure is shown to the user rather than thrown back to the caller.
                JOptionPane.showMessageDialog(null, "Unable to print.  \n" + e.getMessage(), "Print Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    public void mirrorMainFrame() {
        int numPanels = panels.size();
        for (int i = 0; i < numPanels; i++) {
            PrintPanel panel = (PrintPanel)panels.get(i);
            panel.mirrorMainFrame();
        }
    }
    
    /**
     * Cards per page come from the first card's preferred height, by integer division. Example:
     * 700 imageable height minus 55 in margins leaves 645. With 200-high cards that is 3 per page,
     * so 7 cards need ceil(7/3) = 3 pages. An empty list gives 0 pages.
     */
    private int getPageCount(PageFormat pageFormat) {
        double pageHeight = pageFormat.getImageableHeight() - (topPrintMargin + bottomPrintMargin);
        int numPanels = panels.size();
        int numPages = 0;
        int panelsPerPage = 0;
        if (numPanels > 0) {
            PrintPanel panel = (PrintPanel)panels.get(0);
            Dimension size = panel.getPreferredSize();
            panelsPerPage = (int)pageHeight / size.height;
            numPages = (int)Math.ceil((double)numPanels / (double)panelsPerPage);
        }
        return numPages;
    }
    
    /**
     * Repeats the page arithmetic of getPageCount with the format the printer supplies, and
     * returns NO_SUCH_PAGE past the last page.
     */
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
        Graphics2D g2 = (Graphics2D)g;

        double pageHeight = pageFormat.getImageableHeight() - (topPrintMargin + bottomPrintMargin);
        double pageWidth = pageFormat.getImageableWidth() - (leftPrintMargin + rightPrintMargin);
        
        if (needsMirror) {
            mirrorMainFrame();
            needsMirror = false;
        }
        
        int numPanels = panels.size();
        int numPages = 0;
        int panelsPerPage = 0;
        if (numPanels > 0) {
            PrintPanel panel = (PrintPanel)panels.get(0);
            Dimension size = panel.getPreferredSize();
            panelsPerPage = (int)pageHeight / size.height;
            numPages = (int)Math.ceil((double)numPanels / (double)panelsPerPage);
        }
        
        if (pageIndex >= numPages)
            return NO_SUCH_PAGE;
        
        Font f = getFont();
        g2.setFont(f.deriveFont(8f));
        FontMetrics fm = g2.getFontMetrics();
        int lineHt = fm.getHeight();
        
        g2.setColor(Color.black);

        // The title and the right-aligned page number share the first baseline (imageableY +
        // lineHt); the post-increment pushes the print date to the second.
        int lineNum = 1;
        String titleStr = "Title: " + title;
        g2.drawString(titleStr, (int)pageFormat.getImageableX() + leftPrintMargin, (int)pageFormat.getImageableY() + lineHt);

        String pageStr = "Page: " + (pageIndex + 1);
        g2.drawString(pageStr, (int)(pageFormat.getImageableX() + pageFormat.getImageableWidth() - fm.stringWidth(pageStr) - rightPrintMargin), (int)(pageFormat.getImageableY() + lineNum++ * lineHt));

        DateFormat df = DateFormat.getDateTimeInstance();
        String dateStr = "Printed: " + df.format(new Date());
        g2.drawString(dateStr, (int)pageFormat.getImageableX() + leftPrintMargin, (int)pageFormat.getImageableY() + lineNum++ * lineHt);
        
        g2.setFont(f);
        // Clips to the card area below the header, then moves the origin there so each card draws
        // at (0, 0) of its own slot.
        Rectangle rect = g2.getClipBounds();
        rect.height = (int)pageHeight;
        rect.width = (int)pageWidth;
        g2.clipRect(rect.x + leftPrintMargin, rect.y + topPrintMargin, rect.width, rect.height);
        g2.translate(pageFormat.getImageableX() + leftPrintMargin, pageFormat.getImageableY() + topPrintMargin);

        for (int i = 0; i < panelsPerPage; i++) {
            // Page n shows cards n*perPage through n*perPage + perPage - 1. With 3 per page, page
            // index 1 shows cards 3, 4 and 5. The bounds check stops a short last page at the end
            // of the list.
            int index = pageIndex * panelsPerPage + i;
            if (index < numPanels) {
                PrintPanel panel = (PrintPanel)panels.get(index);
                panel.print(g2);
                Dimension size = panel.getSize();
                // Steps down by the card's laid-out height, not its preferred height.
                g2.translate(0, size.height);
            }
        }
                
        return PAGE_EXISTS;
    }
}
