/*
 * Supplies shared comparators that sort notes by name, create date or update date, each ascending
 * or descending. SetSortOrder chooses one of them and stores it in Comparator according to an
 * ENoteSortOrder. A new sorter starts with CreateDate91. The date comparators compare ISO
 * date-time text, so the order follows the string form.
 */
package com.evvivo.sxtrack.domain;

import com.evvivo.sxtrack.generic.Evvivo;

import java.util.Comparator;

public class Note_Sorter {
  public static Comparator<Note> comp_name_az = new Comparator_Name_AZ();
  public static Comparator<Note> comp_name_za = new Comparator_Name_ZA();

  public static Comparator<Note> comp_created_19 = new Comparator_Created_19();
  public static Comparator<Note> comp_created_91 = new Comparator_Created_91();

  public static Comparator<Note> comp_edited_19 = new Comparator_Edited_19();
  public static Comparator<Note> comp_edited_91 = new Comparator_Edited_91();

  /**
   * The 19 orders sort ascending and the 91 orders descending, and NameAZ and NameZA are the two
   * name orders.
   */
  public static enum ENoteSortOrder {
    Unsorted, NameAZ, NameZA, CreateDate19, CreateDate91, EditDate19, EditDate91
  }

  public Comparator<Note> Comparator;
  public Comparator<DomainObject> Comparator2;
  public ENoteSortOrder SortOrder;

  public Note_Sorter() {
    SetSortOrder(ENoteSortOrder.CreateDate91);
  }

  /**
   * Unsorted, null and any other unmatched value fall to the last branch, which picks the
   * descending update-date comparator.
   */
  public void SetSortOrder(ENoteSortOrder sortOrder) {
    SortOrder = sortOrder;

    if(SortOrder ==ENoteSortOrder.EditDate91){
      Comparator = comp_edited_91;
    }
    else if (SortOrder == ENoteSortOrder.EditDate19) {
      Comparator = comp_edited_19;
    }
    
    else if (SortOrder == ENoteSortOrder.CreateDate19) {
      Comparator = comp_created_19;
    }
    else if (SortOrder == ENoteSortOrder.CreateDate91) {
      Comparator = comp_created_91;
    }
    
    else if (SortOrder == ENoteSortOrder.NameAZ) {
      Comparator = comp_name_az;
    }
    else if (SortOrder == ENoteSortOrder.NameZA) {
      Comparator = comp_name_za;
    }

    else
      Comparator = comp_edited_91;
  }

  /**
   * A note without a name sorts by its body text instead, compared without regard to case. For
   * example, a nameless note whose body starts with "b" sorts after a note named "Apple".
   */
  public static class Comparator_Name_AZ implements Comparator<Note> {
    @Override
    public int compare(Note dd1, Note dd2) {
      return (Evvivo.IsEmpty(dd1.Name) ? dd1.Note.Value : dd1.Name).compareToIgnoreCase(
          (Evvivo.IsEmpty(dd2.Name) ? dd2.Note.Value : dd2.Name));
    }
  }

  /**
   * Negates the A to Z result, so equal keys still compare as 0 and every other result flips.
   */
  public static class Comparator_Name_ZA implements Comparator<Note> {
    @Override
    public int compare(Note dd1, Note dd2) {
      return (Evvivo.IsEmpty(dd1.Name) ? dd1.Note.Value : dd1.Name).compareToIgnoreCase(
          (Evvivo.IsEmpty(dd2.Name) ? dd2.Note.Value : dd2.Name)) * -1;
    }
  }

  

  /**
   * Comparing the ISO text gives time order only while both values use the same fixed-width
   * format.
   */
  public static class Comparator_Created_19 implements Comparator<Note> {
    @Override
    public int compare(Note dd1, Note dd2) {
      return dd1.CreateDate.ToIsoDateTime().compareToIgnoreCase(dd2.CreateDate.ToIsoDateTime());
    }
  }

  /**
   * Same key as Comparator_Created_19 with the sign flipped, so the latest creation text sorts
   * first.
   */
  public static class Comparator_Created_91 implements Comparator<Note> {
    @Override
    public int compare(Note dd1, Note dd2) {
      return dd1.CreateDate.ToIsoDateTime().compareToIgnoreCase(dd2.CreateDate.ToIsoDateTime())
          * -1;
    }
  }
  

  /**
   * Orders by UpdateDate, which Save restamps on every save, so a saved note moves within this
   * order.
   */
  public static class Comparator_Edited_19 implements Comparator<Note> {
    @Override
    public int compare(Note dd1, Note dd2) {
      return dd1.UpdateDate.ToIsoDateTime().compareToIgnoreCase(dd2.UpdateDate.ToIsoDateTime());
    }
  }

  /**
   * Default for unmatched sort orders: sorts by update date text, latest first.
   */
  public static class Comparator_Edited_91 implements Comparator<Note> {
    @Override
    public int compare(Note dd1, Note dd2) {
      return dd1.UpdateDate.ToIsoDateTime().compareToIgnoreCase(dd2.UpdateDate.ToIsoDateTime())
          * -1;
    }
  }
}
