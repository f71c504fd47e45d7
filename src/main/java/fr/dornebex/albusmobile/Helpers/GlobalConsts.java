/*
 * Holds shared French string constants, among them an error label.
 */
package fr.dornebex.albusmobile.Helpers;

public class GlobalConsts 
{
	public static final String Bingo = "Bingo !";
	public static final String GotIt = "J'ai compris !";
	public static final String Oups = "Oups…";
	public static final String Error = "Erreur";
}
