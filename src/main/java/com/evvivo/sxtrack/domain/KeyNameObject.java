/*
 * KeyName that carries an attached object, with one constructor for each KeyName constructor.
 */
package com.evvivo.sxtrack.domain;

public class KeyNameObject extends KeyName {
  /**
   * This field hides the Obj inherited from DomainObject, so code holding a DomainObject reference
   * reads the other field.
   */
  public Object Obj;
  
  public KeyNameObject(String key, Object obj) {
    super(key);
    Obj = obj;
  }
  
  public KeyNameObject(String key, String name, Object obj) {
    super(key,name);
    Obj = obj;
  }
  
  public KeyNameObject(String key, String name, String shortName, Object obj) {
    super(key,name,shortName);
    Obj = obj;
  }
}
