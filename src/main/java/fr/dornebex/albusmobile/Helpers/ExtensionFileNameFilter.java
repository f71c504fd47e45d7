/*
 * Listing filter that keeps names ending in a dot plus the given extension, compared
 * case-sensitively.
 */
package fr.dornebex.albusmobile.Helpers;

import java.io.File;
import java.io.FilenameFilter;

public class ExtensionFileNameFilter implements FilenameFilter 
{
	String ext;
	
	public ExtensionFileNameFilter(String extension) 
	{
		// The dot is added here, so callers pass "jpg" rather than ".jpg".
		this.ext = "." + extension;
	}
	
	public boolean accept(File dir, String name) 
	{
		return name.endsWith(this.ext);
	}
}
