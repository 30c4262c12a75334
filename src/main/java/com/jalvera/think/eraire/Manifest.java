/*
 * Holds permission name strings as constants in a nested permission class.
 */
package com.jalvera.think.eraire;

public final class Manifest {
  public static final class permission {
    public static final String FUIOU_PAY="com.fuiou.permission.FUIOU_PAY";
    public static final String JPUSH_MESSAGE="com.jalvera.think.eraire.permission.JPUSH_MESSAGE";
  }
}
