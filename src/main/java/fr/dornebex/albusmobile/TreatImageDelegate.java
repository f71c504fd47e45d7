package fr.dornebex.albusmobile;

/**
 * Success delivers the image bytes and its path; failure carries no detail.
 */
public interface TreatImageDelegate 
{
	void didTreatImage(byte[] buffer, String path);
	void didTreatImageError();
}
