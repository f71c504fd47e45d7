package fr.dornebex.albusmobile;

/**
 * Success delivers the image bytes and their file extension; failure carries no detail.
 */
public interface TreatImageDelegate 
{
	void didTreatImage(byte[] buffer, String extension);
	void didTreatImageError();
}
