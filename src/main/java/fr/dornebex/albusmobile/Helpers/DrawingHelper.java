/*
 * Sets a child's weight. The view's params must be LinearLayout params or the cast throws; setting
 * them again triggers a new layout.
 */
package fr.dornebex.albusmobile.Helpers;

import android.view.View;
import android.widget.LinearLayout;

public class DrawingHelper
{
	/**
	 * Sets the layout weight of a view placed in a LinearLayout.
	 */
	public static void setWeight(View view, float weight)
	{
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		params.weight = weight;
		view.setLayoutParams(params);
	}
}
