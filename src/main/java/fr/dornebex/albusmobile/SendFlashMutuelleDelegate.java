package fr.dornebex.albusmobile;

import Models.Results.AmcAMInfosResult;

// Interface of the delegate that will be set in the calling context allowing to catch event when the mutuelle has been sent.
public interface SendFlashMutuelleDelegate {
	/**
	 * Called with the result once the mutuelle has been sent.
	 */
	void didSendMutuelle(AmcAMInfosResult result);
}
