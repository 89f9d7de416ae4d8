/*
 * Declares a single callback that receives a tooltip's ImageView.
 */
package gd.shout.android.shoutapp;

import android.widget.ImageView;

public interface ToolTipContext {
	void blockByTooltip(ImageView tipView);
}
