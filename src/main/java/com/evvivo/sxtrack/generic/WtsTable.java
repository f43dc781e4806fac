/*
 * Lays out and draws a text table, with optional bar chart cells, onto an Android Canvas. Callers
 * fill Columns and Rows, set the Paint fields, then call Intitialize_1 to fill default margins,
 * automatic bar maximums, row heights and text metrics. They then call Intitialize_2 with the
 * available width to size columns and to cut or crop cell text; Draw relies on both having run.
 * Content-sized columns are measured first, and whatever width they leave is shared among
 * relative-width columns. Both layout steps rewrite row strings and column fields in place.
 */
package com.evvivo.sxtrack.generic;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.evvivo.sxtrack.Language;
import com.evvivo.sxtrack.generic.enums.EAlignment;
import com.evvivo.sxtrack.generic.enums.EColumnType;
import com.evvivo.sxtrack.generic.enums.ELongestCell;
import com.evvivo.sxtrack.gui.IGuiObject;

import java.util.ArrayList;

public class WtsTable implements IGuiObject {
    /**
     * Width of the ellipsis in BodyText; set by Intitialize_1 and used by cropping in
     * Intitialize_2.
     */
    public float tripleDotsWidth;
    /**
     * Width of one sample letter in BodyText; used to estimate how many characters to remove when
     * cropping.
     */
    public float averageCharWidth;
    public float RowPadding = 1.2f; // multiplier of the text size
    public float HeaderPadding = 1.2f; // multiplier of the text size
    public Paint PaintBarChart;
    public boolean ShowGrayZeros = false;
    private String tripleDotString = "…";

    public ArrayList<WtsTable_Column> Columns = new ArrayList<>();

    /**
     * Each array holds one cell per entry of Columns, in the same order; every pass reads row[x]
     * for each column x, so a shorter array throws.
     */
    public ArrayList<String[]> Rows = new ArrayList<>();

    public int Width;
    public int RowHeight;
    public int HeaderHeight;
    public boolean ShowHeader;
    public int DefaultColumnMargin;
    /**
     * When true, the last row is left out of automatic bar maximums and is drawn only in columns
     * whose ShowOnFooter is set.
     */
    public boolean lasRowIsFooter = false;
    public Paint HeaderText;
    public Paint BodyText;
    public Paint BodyTextGray;
    public Paint BorderInner;
    public Paint BorderOuter;

    // Applies default margins, computes automatic bar chart maximums and text metrics.
    public void Intitialize_1(float scale)
    {
        int cc = Columns.size();
        int rc = Rows.size();
        // The footer row is excluded so that totals do not set the bar scale.
        if(lasRowIsFooter) { rc--; }

        for (int x = 0; x<cc; x++)
        {
            WtsTable_Column tc = Columns.get(x);

            // A negative margin, which is the column default of -1, means the table-wide
            // DefaultColumnMargin is used.
            if(tc.Margin < 0) { tc.Margin = DefaultColumnMargin; }

            if(tc.ColumnType == EColumnType.BarChart && tc.MaxValueAuto)
            {
                // Reset so the maximum comes only from the current rows; if no cell parses,
                // MaxValue stays 0.
                tc.MaxValue = 0;
                for (int y=0; y<rc; y++)
                {
                    String cs = Rows.get(y)[x];
                    try {
                        // Commas become dots, so a cell like "3,5" parses as 3.5; cells that fail
                        // to parse are skipped.
                        float mv = Float.valueOf(cs.replace(',','.'));
                        if(mv > tc.MaxValue) { tc.MaxValue = mv; }
                    } catch (Exception ex) { }
                }
            }
        }

        // Example: a text size of 20 with a padding of 1.2 gives a row height of 24 px.
        RowHeight = (int) ((float) BodyText.getTextSize() * RowPadding);
        if(HeaderText != null) { HeaderHeight = (int) ((float) HeaderText.getTextSize() * HeaderPadding); }

        tripleDotsWidth = BodyText.measureText(tripleDotString);
        averageCharWidth = BodyText.measureText("a");
    }

    // Computes the column widths for the given total width and cuts or crops cell texts.
    public void Intitialize_2(int width)
    {
        // A non-positive width leaves the column widths from the previous layout unchanged.
        if(width <= 0) { return; }
        Width = width;

        int cc = Columns.size();
        int rc = Rows.size();

        int fixedWidth = 0;
        int totalC = 0;

        for (int x = 0; x<cc; x++)
        {
            WtsTable_Column tc = Columns.get(x);

            // Cutting rewrites the row strings in place and keeps the first CutTextAtCol-1
            // characters, so a limit of 5 turns "Saturday" into "Satu"; it runs before measuring,
            // so content widths use the cut text.
            if(tc.CutTextAtCol > 0) {
                for (int y=0; y<rc; y++)
                {
                    String cs = Rows.get(y)[x];
                    if(cs.length() > tc.CutTextAtCol) {
                        cs = cs.substring(0, tc.CutTextAtCol-1);
                        Rows.get(y)[x] = cs;
                    }
                }
            }

            if(tc.WidthC == -1)
            {
                float width_temp = 0;
                // Is the header longest?
                if(tc.LongestCell == ELongestCell.Header) {
                    width_temp = HeaderText.measureText(tc.Header);
                    tc.Width = (int) width_temp;
                }
                // Is the first row longest?
                else if(tc.LongestCell == ELongestCell.FirstRow && rc >= 1) {
                    String cs = Rows.get(0)[x];
                    // A null first-row cell is measured as a fixed sample word so that the column
                    // still gets a width.
                    if(cs == null) { width_temp = BodyText.measureText("fitta"); }
                    else { width_temp = BodyText.measureText(cs); }
                    tc.Width = (int) width_temp;
                } else {
                    // Automatic case: the column takes the widest of the header (only when headers
                    // are shown) and every body cell, footer included.
                    int length = 0;
                    if(ShowHeader) { length = (int) HeaderText.measureText(tc.Header); }
                    for (int y=0; y<rc; y++)
                    {
                        String cs = Rows.get(y)[x];
                        int len2 = (int) BodyText.measureText(cs);
                        if(len2 > length) { length = len2; }
                    }
                    tc.Width = length;
                }

                // Once the running total of content widths and margins exceeds the table width,
                // this column is switched to Hidden, its width still counts in the total, and the
                // type change persists across later layouts.
                fixedWidth += tc.Width + tc.Margin;
                if(fixedWidth > width && width > 0) { tc.ColumnType = EColumnType.Hidden; }
            } else {
                totalC += tc.WidthC;
            }
        }

        if(totalC > 0) {
            // Pixels left after content columns, divided per share using integer division before
            // widening to double. Example: a width of 600, a fixedWidth of 240 and shares of 2 and
            // 1 give a colSize of 120 and widths of 240 and 120.
            double colSize = (width - fixedWidth) / totalC;
            for (int x = 0; x<cc; x++)
            {
                WtsTable_Column tc = Columns.get(x);

                // Columns with a share of 0, such as hidden ones, keep their current width.
                if(tc.WidthC > 0) {

                    tc.Width = (int) ((double) tc.WidthC * colSize);

                    if (tc.CropText) {
                        for (int y=0; y<rc; y++) {
                            String cs1 = Rows.get(y)[x];
                            // The cropping margin counts as part of the cell, so cropped text
                            // stops short of the next column.
                            float cellWidth = BodyText.measureText(cs1) + tc.MarginWhenCropping;

                            if(cellWidth > tc.Width) {
                                // We are going to cut the string
                                // Estimate the number of characters to be cut
                                float extraWidth = cellWidth - tc.Width;
                                // Example: 120 px of text plus a 10 px margin in a 100 px column
                                // gives an extraWidth of 30; with 8 px dots and an 8 px average
                                // character, (30+8+10)/8 = 6 characters are removed.
                                float cutCharNrF = (extraWidth + tripleDotsWidth + tc.MarginWhenCropping) / averageCharWidth;
                                // Clamped so that at least one character remains and a negative
                                // estimate removes nothing.
                                int cutCharNrI = Math.max(0, Math.min((int) cutCharNrF, cs1.length() - 1));
                                // Cut that many character
                                String cs2 = cs1.substring(0, cs1.length() - cutCharNrI);
                                // Compensate the estimate if necessary
                                float width2 = BodyText.measureText(cs2);
                                // The average-width estimate can fall short, so characters are
                                // dropped one at a time until the text, ellipsis and margin fit,
                                // stopping at a single character.
                                while (width2 + tripleDotsWidth + tc.MarginWhenCropping > tc.Width) {
                                    int length = cs2.length();
                                    if(length <= 1) { break; }
                                    length--;
                                    cs2 = cs2.substring(0, length);

                                    width2 = BodyText.measureText(cs2);
                                }
                                // The cropped text replaces the cell, so a later layout measures
                                // the already shortened string with its ellipsis.
                                Rows.get(y)[x] = cs2 + tripleDotString;
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Baseline y of the last drawn row, or of the no-data message; set on each Draw call.
     */
    public float lastY;

    @Override
    public void Draw(Canvas canvas, float X, float Y) {
        int cc = Columns.size();
        int rc = Rows.size();

        // drawText places text by its baseline, so the first line sits one header height below Y.
        float cursorY = Y + HeaderHeight;

        // With no rows, only the no-data text is drawn, using the header paint.
        if(rc == 0) {
            lastY = cursorY;
            canvas.drawText(Language.no_data, X, cursorY, HeaderText);
            return;
        }

        if(ShowHeader)
        {
            float cursorX = X;
            for (int x = 0; x<cc; x++)
            {
                WtsTable_Column c = Columns.get(x);

                if(c.ColumnType == EColumnType.Hidden) { continue; }
                int textXOffset = 0;
                if(c.Align == EAlignment.Right)
                {
                    int w = (int) HeaderText.measureText(c.Header);
                    // Right alignment shifts the text so that its end meets the column's right
                    // edge.
                    textXOffset = c.Width - w;
                }
                canvas.drawText(c.Header, cursorX + textXOffset, cursorY, HeaderText);
                cursorX += c.Width + c.Margin;
            }

            cursorY += RowHeight;
        }

        for (int r=0; r<rc; r++)
        {
            String[] row = Rows.get(r);
            float cursorX = X;

            for (int x = 0; x<cc; x++)
            {
                WtsTable_Column c = Columns.get(x);
                // On the footer row, columns without ShowOnFooter are skipped without advancing
                // the cursor.
                if(lasRowIsFooter && r == rc-1 && !c.ShowOnFooter) { continue; }
                String cs = row[x];

                if(c.ColumnType == EColumnType.Text) {

                    int textXOffset = 0;
                    if (c.Align == EAlignment.Right) {
                        int w = (int) BodyText.measureText(cs);
                        textXOffset = c.Width - w;
                    }
                    // Only the exact strings "0" and "0.0" use the gray paint.
                    if (ShowGrayZeros && (cs.equals("0") || cs.equals("0.0"))) {
                        canvas.drawText(cs, cursorX + textXOffset, cursorY, BodyTextGray);
                    } else {
                        canvas.drawText(cs, cursorX + textXOffset, cursorY, BodyText);
                    }
                    // Text and bar chart columns move the cursor. Hidden columns leave it in
                    // place.
                    cursorX += c.Width + c.Margin;

                } else if(c.ColumnType == EColumnType.BarChart) {

                    int barMaxWidth = c.Width;
                    float cellValue = 0;
                    try {
                        // An unparseable cell leaves the value at 0, which draws an empty bar.
                        cellValue = Float.valueOf(cs.replace(',', '.'));
                    } catch (Exception ex) { ex.toString(); }

                    // Example: a 200 px column with a value of 3 and a MaxValue of 12 gives a 50
                    // px bar.
                    float barActualWidth = (float) barMaxWidth * (cellValue / c.MaxValue);

                    // The bar runs from 20 px below the previous baseline down to this row's
                    // baseline.
                    canvas.drawRect(cursorX, cursorY-RowHeight+20, cursorX+barActualWidth, cursorY, PaintBarChart);
                    cursorX += c.Width + c.Margin;

                } else if(c.ColumnType == EColumnType.Hidden) {

                    // do nothing

                }
            }

            cursorY += RowHeight;
        }

        // Steps back over the final increment so that lastY is the last row's baseline.
        lastY = cursorY - RowHeight;
    }

    public void Clear()
    {
        // Only the data is emptied; paints and computed sizes remain.
        Columns.clear();
        Rows.clear();
    }

    @Override
    public int GetWidth() {
        return 0;
    }

    @Override
    public int GetHeight() {
        return 0;
    }


    @Override
    public boolean IsHit(int x, int y) {
        return false;
    }
}
