/*
 * CharTokenizer calls isTokenChar per code point to split tokens and normalize on each kept code
 * point, so "Rock'n'Roll 2" yields rock, n, roll, 2.
 */
package dfki.km.simrec.lucene;

import java.io.Reader;

import org.apache.lucene.analysis.util.CharTokenizer;
import org.apache.lucene.util.Version;

/**
 * Tokens are the runs of letters and digits, lower-cased.
 */
public class LetterOrDigitLowerCaseTokenizer extends CharTokenizer
{
	public LetterOrDigitLowerCaseTokenizer(Version matchVersion, Reader in)
	{
		super(matchVersion, in);
	}

	@Override
	protected boolean isTokenChar(int c)
	{
		return Character.isLetterOrDigit(c);
	}

	@Override
	protected int normalize(int c)
	{
		return Character.toLowerCase(c);
	}
}
