/*
 * Groups DataList entries under one setting name, indexes them by Key, and keeps the entries whose
 * name can be changed in a separate list. LoadValues reads from the Nelly model a
 * semicolon-separated list of enabled keys stored under NellyFittaName and sets each entry's
 * Enabled flag. It then reads a custom name and default values for each renamable entry.
 * SaveValues writes the same settings back under the same key formats. Entries must be added
 * before LoadValues, because it updates only entries already in the list.
 */
package com.evvivo.sxtrack.domain;

import com.evvivo.sxtrack.Nelly;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.generic.Evvivo;

import java.util.ArrayList;
import java.util.HashMap;

public class NellyFitta {
  public String NellyFittaName;
  private HashMap<String, DataList> propertyHT;
  private ArrayList<DataList> list;
  private ArrayList<DataList> customNames;

  public NellyFitta(String name) {
    propertyHT = new HashMap<String, DataList>();
    list = new ArrayList<DataList>();
    customNames = new ArrayList<DataList>();
    NellyFittaName = name;
  }

  /**
   * Adding two entries with the same Key keeps both in the list, but the map then returns only the
   * later one.
   */
  public void add(DataList dl) {
    list.add(dl);
    propertyHT.put(dl.Key, dl);

    if (dl.NameCanBeChanged) {
      customNames.add(dl);
    }
  }

  public int size() {
    return list.size();
  }

  public DataList get(int index) {
    return list.get(index);
  }

  public DataList get(String key) {
    return propertyHT.get(key);
  }

  public void LoadValues(Nelly model) {
    // For example "A;B;" yields keys A and B, because split drops the trailing empty piece. With
    // no saved setting, the empty default yields one empty key.
    String[] props = model.GetSetting(NellyFittaName, "").split(";");
    HashMap<String, Integer> propertiesHT = new HashMap<String, Integer>();

    for (String key : props) {
      propertiesHT.put(key, 0);
    }

    DataList dl;
    for (int x = 0, xvals = list.size(); x < xvals; x++) {
      dl = list.get(x);
      // Entries that need the customization upgrade stay disabled while Settings.NellyPiercedCunt
      // is false, whatever was saved. Otherwise an entry whose Rule is "Cat" is always enabled.
      if (dl.RequireCustomizUpgrade && !Settings.NellyPiercedCunt) {
        dl.Enabled = false;
      } else if (propertiesHT.containsKey(dl.Key) || Evvivo.Equals(dl.Rule, "Cat")) {
        dl.Enabled = true;
      } else {
        dl.Enabled = false;
      }
    }

    for (int x = 0, xvals = customNames.size(); x < xvals; x++) {
      dl = customNames.get(x);
      // Saved values override the entry's current ones. Missing int settings default to 0 for the
      // value, 0 for the minimum and 10 for the maximum. A stored value that is not a valid
      // integer makes Integer.valueOf throw NumberFormatException.
      dl.Name = model.GetSetting("PropName_" + dl.Key, dl.Name);
      if (Evvivo.Equals(dl.Rule, "bool")) {
        dl.BoolDefaultValue = Boolean.valueOf(model.GetSetting("PropValue_" + dl.Key, "false"));
      } else if (Evvivo.Equals(dl.Rule, "int")) {
        dl.IntDefaultValue = Integer.valueOf(model.GetSetting("PropValue_" + dl.Key, "0"));
        dl.IntMaxValue = Integer.valueOf(model.GetSetting("PropValueMax_" + dl.Key, "10"));
        dl.IntMinValue = Integer.valueOf(model.GetSetting("PropValueMin_" + dl.Key, "0"));
        dl.EditWithKeypad = Boolean.valueOf(model.GetSetting("PropValueEditKeypad_" + dl.Key, "false"));
      }
    }
  }

  public void SaveValues(Nelly model) {
    DataList dl;
    String props = "";
    // Each key gets a trailing separator, so enabled A and B give "A;B;", which LoadValues splits
    // back into the same keys.
    for (int x = 0, xvals = list.size(); x < xvals; x++) {
      dl = list.get(x);
      if (dl.Enabled)
        props += dl.Key + ";";
    }
    model.SaveSetting(NellyFittaName, props);

    // Writes under the same prefixes that LoadValues reads, so each value saved here is restored
    // on the next load.
    for (int x = 0, xvals = customNames.size(); x < xvals; x++) {
      dl = customNames.get(x);
      model.SaveSetting("PropName_" + dl.Key, dl.Name);

      if (Evvivo.Equals(dl.Rule, "bool")) {
        model.SaveSetting("PropValue_" + dl.Key, "" + dl.BoolDefaultValue);
      } else if (Evvivo.Equals(dl.Rule, "int")) {
        model.SaveSetting("PropValue_" + dl.Key, "" + dl.IntDefaultValue);
        model.SaveSetting("PropValueMin_" + dl.Key, "" + dl.IntMinValue);
        model.SaveSetting("PropValueMax_" + dl.Key, "" + dl.IntMaxValue);
        model.SaveSetting("PropValueEditKeypad_" + dl.Key, "" + dl.EditWithKeypad);
      }
    }
  }
}
