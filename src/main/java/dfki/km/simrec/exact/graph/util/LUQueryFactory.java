package dfki.km.simrec.exact.graph.util;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.TermQuery;

/**
 * <p>
 * This is a utility class for lucene queries.
 * </p>
 */
public class LUQueryFactory {
	/**
	 * Method getBooleanQuery.
	 * 
	 * @param field
	 *            String
	 * @param occur
	 *            Occur
	 * @param terms
	 *            String[]
	 * @return BooleanQuery
	 * @throws Exception
	 */
	public static final BooleanQuery getBooleanQuery(String field,
			BooleanClause.Occur occur, String[] terms) throws Exception {
		BooleanQuery toReturn = new BooleanQuery();
		for (String term : terms) {
			toReturn.add(new TermQuery(new Term(field, term)), occur);
		}
		return toReturn;
	}

	/**
	 * Method getTermQuery.
	 * 
	 * @param field
	 *            String
	 * @param term
	 *            String
	 * @return TermQuery
	 */
	public static final TermQuery getTermQuery(String field, String term) {
		return new TermQuery(new Term(field, term));
	}

	/**
	 * Method getPhraseQuery.
	 * 
	 * @param field
	 *            String
	 * @param terms
	 *            String[]
	 * @return PhraseQuery
	 */
	public static final PhraseQuery getPhraseQuery(String field, String[] terms) {
		PhraseQuery toReturn = new PhraseQuery();
		for (String term : terms) {
			toReturn.add(new Term(field, term));
		}
		return toReturn;

	}

	/**
	 * Method getPhraseQuery.
	 * 
	 * @param field
	 *            String
	 * @param terms
	 *            Iterable<String>
	 * @return PhraseQuery
	 */
	public static final PhraseQuery getPhraseQuery(String field,
			Iterable<String> terms) {
		PhraseQuery toReturn = new PhraseQuery();
		for (String term : terms) {
			toReturn.add(new Term(field, term));
		}
		return toReturn;

	}

}
