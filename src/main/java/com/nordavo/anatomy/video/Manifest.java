/*
 * Holds the package's C2D_MESSAGE permission name as a constant.
 */
package com.nordavo.anatomy.video;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.nordavo.anatomy.video.permission.C2D_MESSAGE";
  };
}
