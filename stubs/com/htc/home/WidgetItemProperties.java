// Stand-in for the launcher's plug-in API: extra properties of a widget item; the defaults are all it has.
package com.htc.home;

public class WidgetItemProperties {
}
