package gd.shout.android.shoutapp.util;

import gd.shout.android.shoutapp.api.ShoutEntity;

/**
 * Callback for a lookup that finds one entity.
 */
public interface OnFindEntityListener {

	/**
	 * @param entity the entity found, or null when there is none
	 */
	public void onFindEntity(ShoutEntity entity);
}
