/*
 * Stateless static helpers that test, normalise and join text for forms and display. Most of them
 * accept null and treat it like empty text.
 */
package fr.dornebex.albusmobile.Helpers;

import android.content.Context;
import android.util.Patterns;

import java.net.URLEncoder;
import java.text.Normalizer;

public class StringHelper
{
	public static boolean stringIsNullOrEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	public static boolean stringIsNullOrWhiteSpace(String s)
	{
		return s == null || s.trim().length() == 0;
	}

	/**
	 * A blank field counts as 0. Any other text that is not an integer throws
	 * NumberFormatException.
	 */
	public static int ParseInt(String s)
	{
		if (stringIsNullOrWhiteSpace(s))
			return 0;
		return Integer.parseInt(s.trim());
	}

	public static boolean isInt(String s)
	{
		try
		{
			// A null s throws inside the try and so gives false, like any other non-integer. " 12
			// " gives true because of the trim.
			Integer.parseInt(s.trim());
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public static boolean isEmail(String s)
	{
		return s != null && Patterns.EMAIL_ADDRESS.matcher(s.trim()).matches();
	}

	/**
	 * A French number: 10 digits starting with 0, or +33 and 9 digits; spaces, dots and dashes
	 * between digits are allowed.
	 */
	public static boolean isPhone(String s)
	{
		// Separators are removed anywhere in the text before matching. "+33 6 12 34 56 78" becomes
		// "+33612345678", which is +33 followed by nine digits.
		return s != null && s.replaceAll("[ .-]", "").matches("0\\d{9}|\\+33\\d{9}");
	}

	/**
	 * First letter in upper case, the rest unchanged.
	 */
	public static String capitalizeString(String s)
	{
		if (stringIsNullOrEmpty(s))
			return s;
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}

	/**
	 * Joins the parts that are not null or empty with a space ("" when there is none). asName
	 * writes them as a person's name: first name capitalized, last name in upper case.
	 */
	public static String concat(String first, String second, boolean asName)
	{
		if (asName)
		{
			first = capitalizeString(first);
			// The last name is upper-cased in full, while the first name only has its first letter
			// raised: ("ab", "cd") gives "Ab CD".
			second = second == null ? null : second.toUpperCase();
		}
		if (stringIsNullOrEmpty(first))
			return stringIsNullOrEmpty(second) ? "" : second;
		return stringIsNullOrEmpty(second) ? first : first + " " + second;
	}

	public static String getWithoutAccents(String s)
	{
		if (s == null)
			return "";
		// NFD splits an accented letter into its base letter and a combining mark, and \p{M}
		// removes the marks, so "é" becomes "e".
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}

	/**
	 * URL-encodes a query value (UTF-8); null gives "".
	 */
	public static String encodeSpecialCharacaters(String s)
	{
		if (s == null)
			return "";
		try
		{
			// URLEncoder writes form encoding, so a space becomes "+" and not "%20".
			return URLEncoder.encode(s, "UTF-8");
		}
		catch (Exception e)
		{
			return s;
		}
	}

	/**
	 * Checks a French social security number (spaces allowed): 13 characters, 2A/2B for Corsica,
	 * then the key, 97 minus the number modulo 97. Shows a message and returns false when it is
	 * not valid.
	 */
	public static boolean checkSecuritySocialNumber(Context context, String s)
	{
		String nir = s.replace(" ", "").toUpperCase();
		// The pattern is 15 characters: five digits, a department written as two digits or as
		// 2A/2B, then eight digits. The last two digits are the key.
		if (nir.matches("\\d{5}(\\d\\d|2A|2B)\\d{8}"))
		{
			// The Corsican letters are replaced by digits so the first 13 characters parse as a
			// number. The pattern allows letters only at that position, so the replace cannot
			// touch anything else.
			String digits = nir.substring(0, 13).replace("2A", "19").replace("2B", "18");
			// The key is 97 − N mod 97, which runs from 1 to 97. A remainder of 96 needs key "01",
			// and a remainder of 0 needs key "97".
			if (97 - Long.parseLong(digits) % 97 == Integer.parseInt(nir.substring(13)))
				return true;
		}
		// Every failure, whether of format or of key, ends with this same message.
		Helper.ShowMessage(context, "Erreur de saisie", "Le numéro de sécurité sociale n'est pas valide");
		return false;
	}
}
