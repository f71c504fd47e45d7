/*
 * Callback interface for passing an edited Locality back to its caller.
 */
package fr.dornebex.albusmobile;

import Models.Objects.Locality;

public interface DidEditLocalityDelegate
{
    public void DidEditLocality(Locality locality);
}
