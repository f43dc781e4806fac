/*
 * DomainObject with a Key and an optional ShortName; the one-argument constructor uses the key as
 * the name too.
 */
package com.evvivo.sxtrack.domain;

public class KeyName extends DomainObject {
  public String Key, ShortName;

  public KeyName(String key) {
    super(key);
    Key = key;
  }

  public KeyName(String key, String name) {
    super(name);
    Key = key;
  }

  public KeyName(String key, String name, String shortName) {
    super(name);
    Key = key;
    ShortName = shortName;
  }

  /**
   * Falls back to Name when no ShortName was given.
   */
  public String GetShortName() {
    return ShortName == null ? Name : ShortName;
  }
}
