/*
 * Plain pair of int X and Y values set by the constructor.
 */
package com.evvivo.sxtrack.domain;

public class Xy {

  public Xy(int x, int y) {
    X = x;
    Y = y;
  }

  public int X;
  public int Y;
}
