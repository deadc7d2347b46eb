package com.htc.rosiewidgets.quickrecord;

import com.htc.home.WidgetItemInterface;
import com.htc.home.WidgetItemProperties;
import com.htc.home.WidgetViewInterface;

/**
 * Host item entry; every createWidgetView() call returns a new WidgetView1.
 */
public class WidgetItem1 implements WidgetItemInterface {
	
	@Override
	public int getTextResource() {
		return R.string.app_name;
	}
	
	@Override
	public String getName() {
		return "ChildItem1";
	}
	
	@Override
	public int getIconResource() {
		return R.drawable.icon;
	}
	/**
	 * Get the WidgetView associated with this item.
	 * @return WidgetView The widget view for this item.
	 */	
	@Override
	public WidgetViewInterface createWidgetView() {
		return new WidgetView1();
	}
	/**
	 * Get properties for this WidgetItem.
	 * @return WidgetItemProperties an object containing details about this specific WidgetItem implementation
	 */
	@Override
	public WidgetItemProperties getExtraProperties() {
		
		// No extra properties are set; the defaults are returned.
		return new WidgetItemProperties();
	}
}
