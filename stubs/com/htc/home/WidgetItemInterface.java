// Stand-in for the launcher's plug-in API: what a widget item tells the launcher about itself.
package com.htc.home;

public interface WidgetItemInterface {
	int getTextResource();

	String getName();

	int getIconResource();

	WidgetViewInterface createWidgetView();

	WidgetItemProperties getExtraProperties();
}
