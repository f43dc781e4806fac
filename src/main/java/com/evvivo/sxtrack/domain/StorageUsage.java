/*
 * Holds two long figures about stored images.
 */
package com.evvivo.sxtrack.domain;

public class StorageUsage {
  
  public long ImageCunt;
  public long ImageSize;
  
}
