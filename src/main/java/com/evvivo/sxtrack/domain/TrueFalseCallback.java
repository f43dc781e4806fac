/*
 * Callback that receives a single boolean result through OnResult.
 */
package com.evvivo.sxtrack.domain;

public interface TrueFalseCallback {
  
  public void OnResult(boolean isTrue);
  
}
