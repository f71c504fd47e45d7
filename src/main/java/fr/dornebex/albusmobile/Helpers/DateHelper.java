package fr.dornebex.albusmobile.Helpers;

import org.joda.time.DateTime;

public class DateHelper {
	public static final String DotNetDateFormat = "ddMMyyyyHHmm";
	public static final String DateAndTimeFormat = "dd/MM/yyyy 'à' HH'h'mm";
	
	// La fameuse constante sapée de Foxpro !
	private static final String FoxProEmptyDate = "30121899";
	
	/**
	 * 
	 * @param dt : Une date
	 * @return TRUE si la date est "VIDE" pour la base FoxPro
	 */
	public static boolean IsEmptyFoxProDate(DateTime dt) 
	{
		// A null date counts as empty. Only the day is compared, so the time of day is ignored.
		if (dt == null)
			return true;
		else
			return IsEmptyFoxProDate(dt.toString("ddMMyyyy"));
	}
	
	/**
	 * 
	 * @param dt : Une date au format string ddMMyyyy
	 * @return TRUE si la date est "VIDE" pour la base FoxPro
	 */
	public static boolean IsEmptyFoxProDate(String dt) 
	{
		// Exact string match, so the value must be ddMMyyyy with no separators.
		if (dt == null)
			return true;
		else
			return dt.equals(FoxProEmptyDate); 
	}
}
