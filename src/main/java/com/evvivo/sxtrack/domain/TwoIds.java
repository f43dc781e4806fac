/*
 * Plain pair of long ids, both 0 when built with no arguments.
 */
package com.evvivo.sxtrack.domain;

public class TwoIds {

  public TwoIds() {
  }

  public TwoIds(long id, long id2) {
    Id = id;
    Id2 = id2;
  }

  public long Id;
  public long Id2;

}
