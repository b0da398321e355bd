package zte.lib.calendar;

/**
 * Holds what a widget hands back to its host when it is deleted.
 */
public class aux {

	private WidgetDeleteCallback deleteCallback;

	public aux(WidgetDeleteCallback callback) {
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
