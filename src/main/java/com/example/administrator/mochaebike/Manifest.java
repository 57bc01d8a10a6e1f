/*
 * Holds the app's custom JPush message permission name as a constant.
 */
package com.example.administrator.mochaebike;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.example.administrator.mochaebike.permission.JPUSH_MESSAGE";
  }
}
