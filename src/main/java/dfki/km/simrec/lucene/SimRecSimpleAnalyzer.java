/*
 * Analyzer whose only step, for any field name, is LetterOrDigitLowerCaseTokenizer, with no
 * further token filters.
 */
package dfki.km.simrec.lucene;

import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.util.Version;

public class SimRecSimpleAnalyzer extends Analyzer
{
	protected TokenStreamComponents createComponents(String fieldName, Reader reader)
	{
		return new TokenStreamComponents(new LetterOrDigitLowerCaseTokenizer(Version.LUCENE_CURRENT, reader));
	}
}
