/*
 * Pairs an asset name with a volume that is stored in percent and handed out as a fraction, so 80
 * gives 0.8.
 */
package fr.dornebex.albusmobile.Helpers;

/**
 * An audio file of the assets and the volume to play it at, given in percent.
 */
public class MediaFileInfo
{
	private String name;
	private float volume;

	public MediaFileInfo(String name, float volume)
	{
		this.name = name;
		this.volume = volume;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * The volume from 0 to 1, as MediaPlayer takes it.
	 */
	public float getVolume()
	{
		return volume / 100f;
	}
}
