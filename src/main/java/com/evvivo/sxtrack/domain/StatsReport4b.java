/*
 * Builds a two-dimensional table of double values keyed by row id and column name, with an
 * optional TOTAL row that sums each column as data arrives. AddData stores values, averaging them
 * per month when showing averages; GetColumns orders columns by name, by first appearance or by
 * largest total, and GetRows renders string arrays sorted by row id or by the first column's
 * value. CreateTotalRow must run before AddData for its totals to include that data.
 */
package com.evvivo.sxtrack.domain;

import android.util.Pair;

import com.evvivo.sxtrack.generic.WtsDate;
import com.evvivo.sxtrack.generic.enums.EShowAs;
import com.evvivo.sxtrack.generic.enums.ESortOrder;
import com.evvivo.sxtrack.generic.enums.ESortOrder2;

import java.util.HashMap;

/**
 * Container for 2 dimensional stats data.
 * Contains the data Value, 1st Name, 2nd Name and Count.
 * 
 */
public class StatsReport4b {

  public java.lang.String Header;

  public java.util.HashMap<Long, Row> rowHt = new HashMap<Long, Row>();

  /**
   * Maps each column name to the order it was first seen in, 0 for the first; GetColumns_ByIndex
   * sorts by this number.
   */
  public java.util.HashMap<java.lang.String, java.lang.Integer> columnHt = new java.util.HashMap<java.lang.String, java.lang.Integer>();
  /**
   * When Year equals the year read in the constructor, AddData averages every column over
   * numMonths.
   */
  public int Year;





  public class Row {

    public Row(long id, String name) {
      Id = id;
      Name = name;
    }

    public long Id;
    public String Name;

    public HashMap<String, Double> Values = new java.util.HashMap<String, Double>();

    public Double GetValue(String column) {
      if(Values.containsKey(column))
        return Values.get(column);
      else
        return 0.0;
    }

  }



  public ESortOrder ColumnSortOrder = ESortOrder.NameAZ;
  public ESortOrder2 RowSortOrder = ESortOrder2.Id;


  private int testYearInt = 2009;
  private String testYear = "2009";
  private double numMonths = 1F;
  private EShowAs showAs;
  private Row rowTotal;


  public StatsReport4b(boolean columnSortZtoA, EShowAs display) {

    ColumnSortOrder = columnSortZtoA ? ESortOrder.NameZA : ESortOrder.NameAZ;
    showAs = display;

    if(display == EShowAs.Average) {

      WtsDate dt = new WtsDate(true);

      testYearInt = dt.Year;
      testYear = dt.Year + "";

      // Months are counted as 30-day blocks: month 3, day 15 gives 75 days and numMonths 2.5.
      int totDays = (dt.Month-1) * 30 + dt.Day;
      numMonths = totDays / (double)30;
    }
  }


  public void CreateTotalRow() {

    // Id 1000000 makes the total row sort last among smaller ids in id order; it lives in rowHt,
    // so GetRows outputs it like any other row.
    rowTotal = new Row(1000000, "TOTAL");
    rowHt.put((long) 1000000, rowTotal);
  }

  public void RemoveTotalRow() {

    // Removes the row from rowHt only; rowTotal stays set, so later AddData calls still add to it
    // and GetColumns_LargestValueFirst still reads it.
    rowHt.remove((long) 1000000);
  }






  public void AddData(long rowId, String row, String column, long value) {

    AddData(rowId, row, column, (double)value);
  }

  public void AddData(long rowId, String row, String column, double value) {

    Row r;
    if(!rowHt.containsKey(rowId)) {

      r = new Row(rowId, row);
      rowHt.put(rowId, r);
    } else {
      r = rowHt.get(rowId);
    }


    if(!columnHt.containsKey(column)) {
      // The index is the map size before insertion, so columns are numbered 0, 1, 2 in first-seen
      // order.
      int index = columnHt.size();
      columnHt.put(column, index); // add col index.
    }




    // Values in the testYear column, or in any column when Year matches that year, are divided by
    // numMonths, others by 12, unrounded: with numMonths 2.5, 10 becomes 4.0 or about 0.83.
    if(showAs == EShowAs.Average) {

      // To work out the average: if current year, divide by the months passed so far, otherwise by 12.

      if(column.equals(testYear) || Year == testYearInt) {

        value = (value / numMonths);

      } else {

        value = (value / 12.0);
      }
    }



    r.Values.put(column, value);


    // The total adds the already averaged value, and adds again for a repeated row and column even
    // though the cell itself was replaced.
    if (rowTotal != null) {
      rowTotal.Values.put(column, rowTotal.GetValue(column) + value);
    }
  }




  /**
   * Returns the columns with the highest total value first.
   */
  public java.lang.String[] GetColumns_LargestValueFirst() {

    // Columns come from rowTotal's values, so this needs CreateTotalRow first and lists only
    // columns added while the total row existed.
    java.util.ArrayList<test1> tableData2 = new java.util.ArrayList<test1>();
    for (java.util.Map.Entry<java.lang.String, java.lang.Double> entry : rowTotal.Values.entrySet()) {
      final java.lang.String key = entry.getKey();
      final double value = entry.getValue();

      tableData2.add(new test1(key, value));
    }
    // test1 compares Count in reverse, so the largest total comes first: totals 5, 12 and 8 order
    // as 12, 8, 5.
    java.util.Collections.sort(tableData2);




    int len = tableData2.size();
    java.lang.String[] ret = new java.lang.String[len];
    for (int i = 0; i < len; i++) {
      ret[i] = tableData2.get(i).Column;
    }


    // pass these back.
    return ret;
  }


  /** Sort columns so that the result is ordered by column index. */
  public java.lang.String[] GetColumns_ByIndex() {

    // Sort columns.
    java.util.ArrayList<android.util.Pair<java.lang.String, java.lang.Integer>> tableData2 = new java.util.ArrayList<android.util.Pair<java.lang.String, java.lang.Integer>>();
    for (java.util.Map.Entry<java.lang.String, java.lang.Integer> entry : columnHt.entrySet()) {
      final java.lang.String key = entry.getKey();
      final int value = entry.getValue();
      tableData2.add(new android.util.Pair(key, value));
    }
    // Sorting by the stored index returns the columns in the order AddData first saw them.
    java.util.Collections.sort(tableData2, new AsiraSorter());


    java.lang.String[] ret = new java.lang.String[columnHt.size()];
    int i = 0;
    for(android.util.Pair<java.lang.String, java.lang.Integer> item : tableData2)
    {
      ret[i] = item.first;
      i++;
    }


    // pass these back.
    return ret;
  }




  class AsiraSorter implements java.util.Comparator<android.util.Pair<java.lang.String, java.lang.Integer>> {
    public int compare(android.util.Pair<java.lang.String, java.lang.Integer> e1, android.util.Pair<java.lang.String, java.lang.Integer> e2) {
      return e1.second.compareTo(e2.second);
    }
  }





  /**
   * Returns the columns in the order given by ColumnSortOrder.
   */
  public java.lang.String[] GetColumns() {

    // For the two name orders the keys are copied out and sorted; any other order value returns
    // them in HashMap iteration order.
    if(ColumnSortOrder == ESortOrder.LargestValueFirst) return GetColumns_LargestValueFirst();
    else if(ColumnSortOrder == ESortOrder.Index) return GetColumns_ByIndex();


    java.lang.String[] columns = new java.lang.String[columnHt.size()];

    int i = 0;
    for(java.lang.String key : columnHt.keySet())
    {
      columns[i] = key;
      i++;
    }

    // Sort columns.
    if(ColumnSortOrder == ESortOrder.NameZA) {

      java.util.Arrays.sort(columns, java.util.Collections.reverseOrder()); // ZtoA.

    } else if(ColumnSortOrder == ESortOrder.NameAZ){

      java.util.Arrays.sort(columns); // AtoZ
    }

    // pass these back.
    return columns;
  }


  private class test1 implements java.lang.Comparable<test1> {
    public java.lang.String Column;
    public double Count;

    public test1(java.lang.String column, double count) {
      Column = column;
      Count = count;
    }


    @Override
    public int compareTo(test1 o) {
      return -Double.compare(this.Count, o.Count);
    }
  }


  public java.util.ArrayList<String[]> GetRows() {


    final java.lang.String[] columns = GetColumns();
    int width = columns.length + 1; // Add room for row title!

    int height = rowHt.size();



    java.util.ArrayList<String[]> rows = new java.util.ArrayList<String[]>();



    // Id order sorts row ids ascending; any other RowSortOrder sorts rows by the first listed
    // column, largest first.
    if(RowSortOrder == ESortOrder2.Id) {


      // Convert list to numeric array.
      Long[] ar = new Long[rowHt.keySet().size()];
      ar = rowHt.keySet().toArray(ar);

      // Sort array.
      java.util.Arrays.sort(ar);

      // Loop through our Ids.
      for (final Long ix : ar) {


        Row row = rowHt.get(ix);

        String[] cur_row = new String[width];
        cur_row[0] = row.Name;


        int get_col_index = 1;


        for (String col_name : columns) {

          double value = 0;
          if (row.Values.containsKey(col_name))
            value = row.Values.get(col_name);

          // Average shows one decimal via String.format; otherwise the value is cut to an int, so
          // 2.9 shows as 2.
          if (showAs == EShowAs.Average)
            cur_row[get_col_index] = String.format("%.1f", value);
          else
            cur_row[get_col_index] = (int) value + "";


          get_col_index++;
        }


        rows.add(cur_row);

      }
    } else {
      // Sort rows by largest value of 1st column.

      java.lang.String sortCol = columns[0];
      // Rows lacking the first column sort as 0 through GetValue; this branch needs at least one
      // column, since it reads columns[0].
      java.util.ArrayList<android.util.Pair<java.lang.Double, Long>> dataSort = new java.util.ArrayList<Pair<java.lang.Double, Long>>();
      for (java.util.Map.Entry<Long, Row> entry : rowHt.entrySet()) {
        final long key = entry.getKey();
        final double value = entry.getValue().GetValue(sortCol);
        dataSort.add(new android.util.Pair(value, key));
      }


      // Collections.sort is stable, so rows with equal values keep the HashMap entry order.
      java.util.Collections.sort(dataSort, new JennyHoraSorter());


      // Loop through rows.
      for(Pair<Double,Long> ixPair : dataSort) {


        Long ixRow = ixPair.second;
        Row row = rowHt.get(ixRow);

        String[] cur_row = new String[width];
        cur_row[0] = row.Name;


        int get_col_index = 1;


        for (String col_name : columns) {

          double value = 0;
          if (row.Values.containsKey(col_name))
            value = row.Values.get(col_name);

          if(showAs == EShowAs.Average)
            cur_row[get_col_index] = String.format("%.1f", value);
          else
            cur_row[get_col_index] = (int) value + "";


          get_col_index++;
        }


        rows.add(cur_row);


      }

    }


    // pass these back.
    return rows;
  }




  class JennyHoraSorter implements java.util.Comparator<android.util.Pair<java.lang.Double, Long>> {
    public int compare(android.util.Pair<java.lang.Double, Long> e1, android.util.Pair<java.lang.Double, Long> e2) {
      return -e1.first.compareTo(e2.first); // - for descending.
    }
  }



  public java.lang.String Sql;


  /** Break this SQL string into chunks of the given size. */
  public java.util.ArrayList<String> GetSql(int chunkSize) {

    java.lang.String rem = Sql;
    java.util.ArrayList<String> ret = new java.util.ArrayList<String>();


    // Otherwise the final remainder is always added, so an empty Sql gives one empty piece.
    if (Sql == null) return ret;


    int len;

    do {
      len = rem.length();
      // Length 10 with chunkSize 4 splits as 4, 4, 2; length 8 as 4, 4.
      if (len > chunkSize) {

        ret.add(rem.substring(0, chunkSize));
        rem = rem.substring(chunkSize, len);
      }
    } while (len > chunkSize);


    ret.add(rem);

    return ret;
  }
}
