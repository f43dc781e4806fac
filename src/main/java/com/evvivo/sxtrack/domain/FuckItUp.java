/*
 * Single-method interface; implementers supply FuckNow, which takes no arguments and returns
 * nothing.
 */
package com.evvivo.sxtrack.domain;

public interface FuckItUp {
  void FuckNow();
}
