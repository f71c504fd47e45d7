/*
 * Single-method callback that receives a GetLocalitiesResult once localities have been loaded.
 */
package Models;

import Models.Results.GetLocalitiesResult;

public interface LoadLocalitiesListener {
    public void LocalitiesLoaded(GetLocalitiesResult result);
}
