/*
 * Builds a two-dimensional table of long values keyed by row id and column name, optionally
 * averaged per month as AddData stores them; GetColumns sorts column names A to Z or Z to A, and
 * GetRows renders one string array per row, ordered by id, with the name first.
 */
package com.evvivo.sxtrack.domain;

import com.evvivo.sxtrack.generic.WtsDate;
import com.evvivo.sxtrack.generic.enums.EShowAs;

import java.util.HashMap;

/**
 * Container for 2 dimensional stats data.
 * Contains the data Value, 1st Name, 2nd Name and Count.
 * 
 */
public class StatsReport4 {

  public java.lang.String Header;

  /**
   * A row is created on the first AddData for its id and keeps that first name.
   */
  public java.util.HashMap<Long, Row> rowHt = new HashMap<Long, Row>();

  /**
   * Used as a set of column names; the value is always true.
   */
  public java.util.HashMap<java.lang.String, java.lang.Boolean> columnHt = new java.util.HashMap<java.lang.String, java.lang.Boolean>();





  public class Row {

    public Row(long id, String name) {
      Id = id;
      Name = name;
    }

    public long Id;
    public String Name;

    public HashMap<String, Long> Values = new java.util.HashMap<String, Long>();

    public Long GetValue(String column) {
      if(Values.containsKey(column))
        return Values.get(column);
      else
        return (long)0;
    }

  }


  private boolean columnSortOrderZtoA = false;
  private String testYear = "2009";
  private double numMonths = 1F;
  private EShowAs showAs;
  private Row rowTotal;


  public StatsReport4(boolean columnSortZtoA, EShowAs display) {

    columnSortOrderZtoA = columnSortZtoA;
    showAs = display;

    if(display == EShowAs.Average) {

      WtsDate dt = new WtsDate(true);
      testYear = dt.Year + "";

      // Every month counts as 30 days: month 3, day 15 gives 75 days, so numMonths = 2.5.
      int totDays = (dt.Month-1) * 30 + dt.Day;
      numMonths = totDays / (double)30;
    }

    rowTotal = new Row(1000000, "TOTAL");
  }






  public void AddData(long rowId, String row, String column, long value) {

    Row r;
    if(!rowHt.containsKey(rowId)) {

      r = new Row(rowId, row);
      rowHt.put(rowId, r);
    } else {
      r = rowHt.get(rowId);
    }

    if(!columnHt.containsKey(column))
      columnHt.put(column, true);




    // Values in the testYear column are divided by numMonths, others by 12, then rounded: with
    // numMonths 2.5, 10 becomes 4 there and Math.round(0.83) = 1 elsewhere.
    if(showAs == EShowAs.Average) {

      // To work out the average: if current year, divide by the months passed so far, otherwise by 12.
      if(column.equals(testYear)) {

        value = (long) Math.round(value / numMonths);

      } else {

        value = (long) Math.round(value / (double) 12);
      }
    }

    // A repeated row and column overwrites the earlier value.
    r.Values.put(column, value);

  }



  public String[] GetColumns() {

    // HashMap keys have no set order, so they are copied out and sorted.
    java.lang.String[] columns = new java.lang.String[columnHt.size()];

    int i = 0;
    for(java.lang.String key : columnHt.keySet())
    {
        columns[i] = key;
        i++;
    }

    // Sort columns.
    if (columnSortOrderZtoA) {

      java.util.Arrays.sort(columns, java.util.Collections.reverseOrder()); // ZtoA.

    } else {

      java.util.Arrays.sort(columns); // AtoZ
    }

    return columns;
  }



  public java.util.ArrayList<String[]> GetRows() {



    final java.lang.String[] columns = GetColumns();
    int width = columns.length + 1; // Add room for row title!

    int height = rowHt.size();



    java.util.ArrayList<String[]> rows = new java.util.ArrayList<String[]>();



    // Convert list to numeric array.
    Long[] ar = new Long[rowHt.keySet().size()];
    // Row ids are sorted ascending, so output follows numeric id, not map order.
    ar = rowHt.keySet().toArray(ar);

    // Sort array.
    java.util.Arrays.sort(ar);

    // Loop through our Ids.
    for(final Long ix : ar) {


      Row row = rowHt.get(ix);

      String[] cur_row = new String[width];
      cur_row[0] = row.Name;


      int get_col_index = 1;


      for (String col_name : columns) {

        long value = 0;
        if (row.Values.containsKey(col_name))
          value = row.Values.get(col_name);

        // Missing cells are written as 0, so every row has column count + 1 entries.
        cur_row[get_col_index] = value + "";

        get_col_index++;
      }


      rows.add(cur_row);

    }

    // pass these back.
    return rows;
  }






  public java.lang.String Sql;



  /** Break this SQL string into chunks of the given size. */
  public java.util.ArrayList<String> GetSql(int chunkSize) {

    java.lang.String rem = Sql;
    java.util.ArrayList<String> ret = new java.util.ArrayList<String>();


    // Otherwise the remainder is always added last, so an empty Sql yields one empty string.
    if (Sql == null) return ret;


    int len;

    do {
      len = rem.length();
      // Length 10 with chunkSize 4 gives pieces of 4, 4 and 2; length 8 gives 4 and 4.
      if (len > chunkSize) {

        ret.add(rem.substring(0, chunkSize));
        rem = rem.substring(chunkSize, len);
      }
    } while (len > chunkSize);


    ret.add(rem);

    return ret;
  }
}
