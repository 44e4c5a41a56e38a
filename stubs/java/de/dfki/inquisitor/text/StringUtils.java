/* Stand-in for the maker's de.dfki.inquisitor library: only the members this project calls. */
package de.dfki.inquisitor.text;

import java.util.Locale;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils
{
	/** true if the string is null, empty or consists only of whitespace */
	public static boolean nullOrWhitespace(String strText)
	{
		return strText == null || strText.isBlank();
	}



	/** the number with thousands separators, e.g. 1234567 => "1,234,567" */
	public static String beautifyNumber(long lNumber)
	{
		return String.format(Locale.ENGLISH, "%,d", lNumber);
	}



	/** puts a backslash in front of every occurrence of one of the given chars. null stays null. */
	public static String escapeChars(String strText, char[] chars2escape)
	{
		if (strText == null)
			return null;
		StringBuilder strbEscaped = new StringBuilder(strText.length() + 8);
		for (int i = 0; i < strText.length(); i++)
		{
			char c = strText.charAt(i);
			for (char c2escape : chars2escape)
				if (c == c2escape)
				{
					strbEscaped.append('\\');
					break;
				}
			strbEscaped.append(c);
		}
		return strbEscaped.toString();
	}



	/** the first match of the regular expression inside the text, null if there is none */
	public static MatchResult findFirst(String strRegex, String strText)
	{
		Matcher matcher = Pattern.compile(strRegex).matcher(strText);
		if (!matcher.find())
			return null;
		return matcher.toMatchResult();
	}
}
