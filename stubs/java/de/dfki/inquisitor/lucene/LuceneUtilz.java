/* Stand-in for the maker's de.dfki.inquisitor library: only the members this project calls. */
package de.dfki.inquisitor.lucene;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;

public class LuceneUtilz
{
	/**
	 * The clauses of a BooleanQuery (the same clause objects, so changing their Occur changes the query), an empty list for other
	 * queries. The returned list itself is a modifiable copy.
	 */
	public static List<BooleanClause> getSubClauses(Query query)
	{
		if (query instanceof BooleanQuery)
			return new ArrayList<BooleanClause>(((BooleanQuery) query).clauses());
		return new ArrayList<BooleanClause>();
	}
}
