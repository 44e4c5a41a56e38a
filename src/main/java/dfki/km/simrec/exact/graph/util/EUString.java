package dfki.km.simrec.exact.graph.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.StringTokenizer;

/**
 * <p>
 * This class provides several useful basic operations on strings.
 * </p>
 */
public final class EUString implements UTIL {

	/**
	 * Method split.
	 * 
	 * @param string
	 *            String
	 * @return String[]
	 */
	public static final String[] split(String string) {
		return split(string, " ");

	}

	/**
	 * Method split.
	 * 
	 * @param string
	 *            String
	 * @param delimiter
	 *            String
	 * @return String[]
	 */
	public static final String[] split(String string, String delimiter) {

		// StringTokenizer treats each character of the delimiter as a separator and drops empty
		// tokens, so "a  b" gives two tokens.
		StringTokenizer st = new StringTokenizer(string, delimiter);

		String[] toReturn = new String[st.countTokens()];

		int i = 0;
		while (st.hasMoreTokens()) {
			toReturn[i] = st.nextToken();
			i++;
		}

		return toReturn;

	}

	/**
	 * Method substringFirstOccurance.
	 * 
	 * @param string
	 *            String
	 * @param c
	 *            char
	 * @return String
	 */
	public static final String substringFirstOccurance(String string, char c) {

		final int index = string.indexOf(c);

		// Returns the text after the first c, e.g. ("k=v", '=') gives "v".
		if (index != -1)
			return string.substring(index + 1);

		// if c not contained, then the string is simply returned
		return string;
	}
	
	
	/**
	 * Method append.
	 * 
	 * @param array
	 *            String[]
	 * @return String
	 */
	public static final String append(String[] array) {
		return append(array, " ");
	}
	
	/**
	 * Returns how often the given character appears as prefix in the given string.
	 * @param toWork
	 * @param prefix
	 * @return int
	 */
	public static final int countPrefix(final String toWork, char prefix){
		int toReturn = 0;
		int length   = toWork.length();
		for (int i = 0; i < length; i++) {
			if(toWork.charAt(i) == prefix){
				toReturn++;
				continue;
			}
			break;
		}
		return toReturn;
	}
	
	/**
	 * Returns how often the given character appears as suffix in the given string.
	 * @param toWork
	 * @param suffix
	 * @return int
	 */
	public static final int countSuffix(final String toWork, char suffix){
		int toReturn = 0;
		int length   = toWork.length()-1;
		for (int i = length; i > -1; i--) {
			if(toWork.charAt(i) == suffix){
				toReturn++;
				continue;
			}
			break;
		}
		return toReturn;
	}
	
	/**
	 * Method append.
	 * 
	 * @param iterable
	 *            Iterable<String>
	 * @param delimiter
	 *            String
	 * @return String
	 */
	public static final String append(Iterable<String> iterable,
			String delimiter) {

		StringBuilder sb = new StringBuilder();

		for (String str : iterable) {
			sb.append(str);
			sb.append(delimiter);
		}

		// Drops the delimiter after the last item.
		return sb.length() == 0 ? "" : sb.substring(0, sb.length() - delimiter.length());

	}
	
	/**
	 * Method append.
	 * 
	 * @param iterable
	 *            Iterable<String>
	 * @return String
	 */
	public static final String append(Iterable<String> iterable) {
		return append(iterable, " ");
	}

	/**
	 * Method clean.
	 * 
	 * @param label
	 *            String
	 * @param delimiter
	 *            String
	 * @return String
	 */
	public static final String clean(String label, String delimiter) {

		// Collapses runs of delimiter characters into single spaces.
		final String[] tokens = split(label, delimiter);

		return append(tokens);

	}

	/**
	 * Method append.
	 * 
	 * @param array
	 *            String[]
	 * @param delimiter
	 *            String
	 * @return String
	 */
	public static final String append(String[] array, String delimiter) {

		StringBuilder sb = new StringBuilder();

		// An empty array makes this -1 and gives an empty string.
		int wLength = array.length - 1;

		for (int i = 0; i < wLength; i++) {

			sb.append(array[i]);
			sb.append(delimiter);

		}

		if (wLength >= 0)
			sb.append(array[wLength]);

		return sb.toString();

	}

	/**
	 * Method decrement.
	 * 
	 * @param array
	 *            String[]
	 * @return String[]
	 */
	public static String[] decrement(String[] array) {

		// Drops the last element; an empty array throws.
		String[] toReturn = new String[array.length - 1];

		System.arraycopy(array, 0, toReturn, 0, array.length - 1);

		return toReturn;

	}

	/**
	 * Method incecrement.
	 * 
	 * @param array
	 *            String[]
	 * @param element
	 *            String
	 * @return String[]
	 */
	public static String[] incecrement(String[] array, String element) {

		String[] toReturn = new String[array.length + 1];

		System.arraycopy(array, 0, toReturn, 0, array.length);

		toReturn[array.length] = element;

		return toReturn;

	}

	/**
	 * Method append.
	 * 
	 * @param a
	 *            String[]
	 * @param b
	 *            String[]
	 * @return String[]
	 */
	public static final String[] append(String[] a, String[] b) {

		String[] toReturn = new String[a.length + b.length];

		System.arraycopy(a, 0, toReturn, 0, a.length);

		System.arraycopy(b, 0, toReturn, a.length, b.length);

		return toReturn;

	}

	/**
	 * Method append.
	 * 
	 * @param string
	 *            String
	 * @param array
	 *            String[]
	 * @return String[]
	 */
	public static final String[] append(String string, String[] array) {

		String[] toReturn = new String[array.length + 1];

		toReturn[0] = string;
		System.arraycopy(array, 0, toReturn, 1, array.length);

		return toReturn;

	}

	/**
	 * Method tail.
	 * 
	 * @param array
	 *            String[]
	 * @return String[]
	 */
	public static final String[] tail(String[] array) {

		// Drops the first element; an empty array throws.
		String[] toReturn = new String[array.length - 1];

		System.arraycopy(array, 1, toReturn, 0, array.length - 1);

		return toReturn;

	}

	/**
	 * Method contains.
	 * 
	 * @param str
	 *            String
	 * @param array
	 *            String[]
	 * @return boolean
	 */
	public static final boolean contains(String str, String[] array) {

		// A null element in the array throws.
		for (String e : array)
			if (e.equals(str))
				return true;

		return false;

	}

	/**
	 * Method newUniqueString.
	 * 
	 * @param prefix
	 *            String
	 * @param suffix
	 *            String
	 * @return String
	 */
	public static final String newUniqueString(String prefix, String suffix) {

		StringBuilder sb = new StringBuilder();
		sb.append(prefix);
		sb.append(newUniqueString());
		sb.append(suffix);
		return sb.toString();

	}

	/**
	 * Method startsWithLowerLetter.
	 * 
	 * @param string
	 *            String
	 * @return boolean
	 */
	public static final boolean startsWithLowerLetter(String string) {

		// Also true for characters without case, such as digits; an empty string throws.
		String temp = String.valueOf(string.charAt(0));

		if (temp.toLowerCase().charAt(0) == string.charAt(0))
			return true;

		return false;

	}

	/**
	 * Method startWithUpperLetter.
	 * 
	 * @param string
	 *            String
	 * @return String
	 */
	public static final String startWithUpperLetter(String string) {

		// Only the first character is upper-cased; an empty string throws.
		String toUpperLetter = String.valueOf(string.charAt(0)).toUpperCase();

		char[] toWork = new char[string.length()];

		toWork[0] = toUpperLetter.charAt(0);

		for (int i = 1; i < string.length(); i++)

			toWork[i] = string.charAt(i);

		return String.valueOf(toWork);

	}

	/**
	 * Returns a new unique string.
	 * 
	 * @return String
	 */
	public static String newUniqueString() {

		// Gives 40 hex characters from the SHA-1 of a random int, or null if an algorithm is
		// missing.
		try {

			SecureRandom prng = SecureRandom.getInstance("SHA1PRNG");

			String randomNum = new Integer(prng.nextInt()).toString();

			MessageDigest sha = MessageDigest.getInstance("SHA-1");

			byte[] result = sha.digest(randomNum.getBytes());

			return hexEncode(result);

		} catch (NoSuchAlgorithmException e) {
			EULogger.warn(EUString.class, e);
		}

		return null;

	}

	private static String hexEncode(byte[] aInput) {

		StringBuilder result = new StringBuilder();
		char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };

		for (int idx = 0; idx < aInput.length; ++idx) {

			byte b = aInput[idx];

			// Masking keeps negative bytes in the range 0 to 15 for the table lookup.
			result.append(digits[(b & 0xf0) >> 4]);
			result.append(digits[b & 0x0f]);
		}

		return result.toString();

	}

	public static final void main(final String[] ardgs) throws Exception {

		peter(ardgs);

		System.out.println("assdf");

	}

	public static final void peter(final String[] ardgs) throws Exception {

		try {

			for (int i = 0; i < 10; i++) {

				if (i == 5)
					throw new Exception("a");

			}

		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			System.out.println("jooo");
		}

	}

}
