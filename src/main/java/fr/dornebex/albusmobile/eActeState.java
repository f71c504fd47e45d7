package fr.dornebex.albusmobile;

/**
 * Each trailing code equals the constant's ordinal, so reordering changes them.
 */
public enum eActeState {
	RtcCreated,						// 00 - Créé par l'infirmière via la mobilité
	RtcDone,						// 01 - Livré par l'infirmière
	RtcInvoiced,					// 02 - Facturé par le service facturation
	RtcInvoicedDone					// 03 - Facture livré par le service facturation
}
