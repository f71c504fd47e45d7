/*
 * Callback that PhotoCache2.clear invokes before it deletes cached folders.
 */
package fr.dornebex.albusmobile.Helpers;

import android.content.Context;

public interface PhotoCacheListener {
	void onClearing(Context context);
}
