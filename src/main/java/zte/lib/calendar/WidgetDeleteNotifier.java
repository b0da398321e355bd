/*
 * Keeps the WidgetDeleteCallback given at construction and calls its onDeleteWidget each time
 * release runs. With a null callback, release does nothing.
 */
package zte.lib.calendar;

/**
 * Holds what a widget hands back to its host when it is deleted.
 */
public class WidgetDeleteNotifier {

	private WidgetDeleteCallback deleteCallback;

	public WidgetDeleteNotifier(WidgetDeleteCallback callback) {
		deleteCallback = callback;
	}

	/**
	 * Tells the host's WidgetDeleteCallback that the widget is deleted.
	 */
	public void release() {
		if (deleteCallback != null) {
			deleteCallback.onDeleteWidget();
		}
	}
}
