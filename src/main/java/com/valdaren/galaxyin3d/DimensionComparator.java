/*
 * Orders FloatDimension objects by ascending width alone, so two dimensions with equal widths
 * compare as equal whatever their heights.
 */
package com.valdaren.galaxyin3d;

import java.util.Comparator;

public class DimensionComparator implements Comparator {

   public int compare(Object o1, Object o2) {
      FloatDimension dim1 = (FloatDimension) o1;
      FloatDimension dim2 = (FloatDimension) o2;
      if (dim1.width < dim2.width)
         return -1;
      else if (dim1.width > dim2.width)
         return 1;
      else
         return 0;
   }
}
