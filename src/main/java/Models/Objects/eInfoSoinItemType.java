/*
 * Integer codes for the kinds of care-information items, held as public static fields that are not
 * final; the numbers 4 and 7 are not assigned.
 */
package Models.Objects;

public class eInfoSoinItemType
{
	public static int DebitPerfusionIV = 1;
	public static int DosagePerOsSolide = 2;
	public static int DosagePerOsLiquide = 3;
	public static int DebitPompePerf= 5;
	public static int ConversionGlycemie = 6;
	public static int IMC = 8;
	public static int EchelleBraden = 9;
	public static int NormaleSanguine = 10;
	public static int NormaleLeucocytaire = 11;
	public static int Tarifs = 12;
	public static int DicoVocal = 13;
	public static int MedicamentsGeneriques = 14;
	public static int DispMedic = 15;
}
