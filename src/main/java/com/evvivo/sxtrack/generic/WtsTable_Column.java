/*
 * Holds the per-column settings that a WtsTable reads while laying out and drawing: how the width
 * is chosen, alignment, header text, type, bar scale, footer visibility and text shortening.
 * Width, Margin and MaxValue may be overwritten by the table's layout steps, and ColumnType may be
 * switched to Hidden when content columns overflow. Each constructor sets one combination of
 * options and leaves the rest at the field defaults.
 */
package com.evvivo.sxtrack.generic;

import com.evvivo.sxtrack.generic.enums.EAlignment;
import com.evvivo.sxtrack.generic.enums.EColumnType;
import com.evvivo.sxtrack.generic.enums.ELongestCell;

public class WtsTable_Column {

    public int WidthC = -1; // Relative share of the remaining width; -1 sizes the column to its content
    /**
     * Actual width, filled in by WtsTable.Intitialize_2 from the measured content or the share.
     */
    public int Width = -1; // px
    public int MaxWidthC = -1;
    public EAlignment Align = EAlignment.Left;
    public String Header;
    /**
     * Consulted only for content-sized columns, whose WidthC is -1.
     */
    public ELongestCell LongestCell = ELongestCell.Auto;
    /**
     * A value of -1 is replaced by the table's DefaultColumnMargin.
     */
    public int Margin = -1; // px
    public EColumnType ColumnType = EColumnType.Text;
    /**
     * Value that fills a bar chart cell's full width; when MaxValueAuto is set, it is overwritten
     * with the largest body value.
     */
    public float MaxValue;
    public boolean MaxValueAuto = false;
    public boolean ShowOnFooter = true;
    public boolean CropText = false;
    /**
     * Extra space kept after cropped text; read only when CropText is set.
     */
    public int MarginWhenCropping = -1; // px
    /**
     * When above 0, longer cells are cut to CutTextAtCol-1 characters during layout.
     */
    public int CutTextAtCol = 0;

    /**
     * Share-based column; margin and cropping keep their defaults.
     */
    public WtsTable_Column(String header, EAlignment align, int relativeWidth)
    {
        WidthC = relativeWidth;
        Header = header;
        Align = align;
    }

    public WtsTable_Column(String header, EAlignment align, int relativeWidth, int maxWidth)
    {
        WidthC = relativeWidth;
        MaxWidthC = maxWidth;
        Header = header;
        Align = align;
    }

    /**
     * The boxed Integer parameter keeps this overload apart from the int maxWidth one; a null
     * argument throws on unboxing.
     */
    public WtsTable_Column(String header, EAlignment align, int relativeWidth, Integer cutTextAtCol)
    {
        Header = header;
        Align = align;
        WidthC = relativeWidth;
        CutTextAtCol = cutTextAtCol;
    }

    /**
     * Cropping columns keep a 10 px margin after the ellipsis.
     */
    public WtsTable_Column(String header, EAlignment align, int relativeWidth, boolean cropText)
    {
        Header = header;
        Align = align;
        WidthC = relativeWidth;
        CropText = cropText;
        MarginWhenCropping = 10;
    }

    /**
     * Content-sized: WidthC stays -1, so the width is measured from text.
     */
    public WtsTable_Column(String header, EAlignment align, ELongestCell longestCell)
    {
        Header = header;
        Align = align;
        LongestCell = longestCell;
    }

    public WtsTable_Column(String header, EAlignment align, ELongestCell longestCell, int margin)
    {
        Header = header;
        Align = align;
        LongestCell = longestCell;
        Margin = margin;
    }

    public WtsTable_Column(String header, EAlignment align, ELongestCell longestCell, int margin, int cutTextAtCol)
    {
        Header = header;
        Align = align;
        LongestCell = longestCell;
        Margin = margin;
        CutTextAtCol = cutTextAtCol;
    }

    public WtsTable_Column(String header, EAlignment align, ELongestCell longestCell, int margin, boolean showOnFooter)
    {
        Header = header;
        Align = align;
        LongestCell = longestCell;
        ShowOnFooter = showOnFooter;
        Margin = margin;
    }

    public WtsTable_Column(String header, EAlignment align, ELongestCell longestCell, boolean showOnFooter)
    {
        Header = header;
        Align = align;
        LongestCell = longestCell;
        ShowOnFooter = showOnFooter;
    }

    /**
     * Builds a column that is never drawn and takes no space: it is Hidden, has zero width and
     * zero share, and is left out of the footer.
     */
    public WtsTable_Column(String header, EColumnType type)
    {
        Header = header;
        Align = EAlignment.Left;
        Width = 0;
        ColumnType = EColumnType.Hidden;
        MaxValueAuto = false;
        ShowOnFooter = false;
        WidthC = 0;
    }

    /**
     * A maxValue of -1 turns on automatic scaling, so layout replaces it with the largest body
     * value; the column takes a share of 1 of the remaining width.
     */
    public WtsTable_Column(String header, EColumnType type, float maxValue, boolean showOnFooter)
    {
        Header = header;
        Align = EAlignment.Left;
        ColumnType = type;
        if(maxValue == -1) { MaxValueAuto = true; }
        MaxValue = maxValue;
        WidthC = 1;
        ShowOnFooter = showOnFooter;
    }

    /**
     * Same as the constructor above, except that the share of the remaining width comes from the
     * width argument.
     */
    public WtsTable_Column(String header, EColumnType type, float maxValue, boolean showOnFooter, int width)
    {
        Header = header;
        Align = EAlignment.Left;
        ColumnType = type;
        if(maxValue == -1) { MaxValueAuto = true; }
        MaxValue = maxValue;
        WidthC = width;
        ShowOnFooter = showOnFooter;
    }

}
