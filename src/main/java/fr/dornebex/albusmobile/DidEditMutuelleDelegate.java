package fr.dornebex.albusmobile;

import Models.Objects.Mutuelle;

/**
 * Callback that hands back a Mutuelle together with the isAttestation flag.
 */
public interface DidEditMutuelleDelegate
{
    public void DidEditMutuelle(Mutuelle mutuelle, boolean isAttestation);
}
