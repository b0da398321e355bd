/*
 * One no-argument hook; an implementer receives no widget identity or result.
 */
package zte.lib.calendar;

/**
 * 删除widget时回调
 */
public interface WidgetDeleteCallback {

	void onDeleteWidget();

}
