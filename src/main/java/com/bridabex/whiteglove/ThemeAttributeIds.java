package com.bridabex.whiteglove;

/**
 * Holds a set of attribute resource ids defined by the theme of this project.
 */
public final class ThemeAttributeIds {

  /**
   * Raw attribute resource ids; entry order is the index order callers use, so reordering changes
   * which attribute each index refers to.
   */
  public static final int[] attributeIds = new int[]{
      2130968637,
      2130968639,
      2130968640,
      2130968718,
      2130968772,
      2130969059,
      2130969064,
      2130969065,
      2130969098,
      2130969157,
      2130969180,
      2130969186
  };

}
