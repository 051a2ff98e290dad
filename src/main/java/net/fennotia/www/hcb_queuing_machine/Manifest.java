/*
 * Holds the app's custom JPush message permission name as a constant.
 */
package net.fennotia.www.hcb_queuing_machine;

public final class Manifest {

  public static final class permission {
  public static final String JPUSH_MESSAGE = "net.fennotia.www.hcb_queuing_machine.permission.JPUSH_MESSAGE";
}
}
