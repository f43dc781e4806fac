package com.evvivo.sxtrack.domain;

/**
 * Container for 1 dimensional stats data.
 * Contains the data Value, Name and Count.
 * 
 */
public class StatsReport1 {

  public java.util.ArrayList<Row> Rows = new java.util.ArrayList<Row>();

  /** Name, count and percent strings for each row. */
  public java.util.ArrayList<String[]> Data = new java.util.ArrayList<String[]>();

  public long TotalCount = 0;

  public java.lang.String Sql;

  /** T: Then the last row is a footer row. */
  public boolean lastRowIsFooter = false;



  public class Row {
    public long Id;
    public String Name;
    public long Count;
    public float Percent;
  }


  public void Add(long id, String name, long count) {

    Row row = new Row();
    row.Id = id;
    row.Name = name;
    row.Count = count;
    Rows.add(row);
  }

  public void Insert(long id, String name, long count, int index) {

    Row row = new Row();
    row.Id = id;
    row.Name = name;
    row.Count = count;
    Rows.add(index, row);
  }



  public void UpdateData(long total) {

    Data.clear();

    // Recalculate %.
    TotalCount = total;

    int len = Rows.size();
    for (int i = 0; i < len; i++) {
      Row r = Rows.get(i);
      // A total of zero does not throw here; float division gives Infinity or NaN.
      r.Percent = (float)r.Count / total;

      // Split into Name, Value, Percent.
      String pct = String.format("%.1f", r.Percent * 100);
      // Name, count, percent with sign, then percent without. For example, 3 of 8 gives "37.5%"
      // and "37.5". The separator follows the default locale.
      String[] lnItem = new String[] { r.Name, r.Count+"", pct+"%", pct + "" };

      Data.add(lnItem);

    }

  }






  /** Break this SQL string into chunks of the given size. */
  public java.util.ArrayList<String> GetSql(int chunkSize) {

    java.lang.String rem = Sql;
    java.util.ArrayList<String> ret = new java.util.ArrayList<String>();

    int len;

    // Sql must be non-null and chunkSize positive. The remainder is always added last, so 25
    // characters at size 10 give 10, 10, 5.
    do {
      len = rem.length();
      if (len > chunkSize) {

        ret.add(rem.substring(0, chunkSize));
        rem = rem.substring(chunkSize, len);
      }
    } while (len > chunkSize);


    ret.add(rem);

    return ret;
  }
}
