/*
 * Callbacks fired as each announcement starts and when the queue runs dry.
 */
package net.fennotia.utils;

public abstract class CallNumberEndListener {
	public abstract void callEnd();
	public abstract void callBegin(String mp);
}
