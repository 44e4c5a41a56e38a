package dfki.km.simrec.exact.graph.util;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.DocsAndPositionsEnum;
import org.apache.lucene.index.Fields;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.FuzzyQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopScoreDocCollector;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.BytesRef;

public class LUSearcher implements DEFAULT {


	/**
	 * Field mHitNumber
	 */
	private int mHitNumber = 50;
	/**
	 * Field mIndexSearcher
	 */
	protected final IndexSearcher mIndexSearcher;

	/**
	 * Constructor for LUSearcher.
	 * 
	 * @param directory
	 *            String
	 * @throws Exception
	 */
	public LUSearcher(String directory) throws Exception {
		this(FSDirectory.open(new File(directory)));
	}

	/**
	 * Constructor for LUSearcher.
	 * 
	 * @param directory
	 *            Directory
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	public LUSearcher(Directory directory) throws Exception {
		// Lifts the JVM-wide BooleanQuery clause limit, which affects every BooleanQuery in the
		// process.
		setMaxClauseCount(Integer.MAX_VALUE);
		mIndexSearcher = new IndexSearcher(DirectoryReader.open(directory));
	}

	/**
	 * Method getValue.
	 * 
	 * @param doc
	 *            int
	 * @param field
	 *            String
	 * @return String
	 * @throws Exception
	 */
	public final String getValue(int doc, String field) throws Exception {
		return mIndexSearcher.doc(doc).get(field);
	}

	/**
	 * Returns the Scoredocs to the given query.
	 * 
	 * @param q
	 *            Query
	 * @return ScoreDoc[]
	 * @throws Exception
	 */
	public final ScoreDoc[] search(Query q) throws Exception {
		// At most mHitNumber hits, 50 unless changed, best scored first.
		TopScoreDocCollector c = TopScoreDocCollector.create(mHitNumber, true);
		mIndexSearcher.search(q, c);
		return c.topDocs().scoreDocs;
	}

	/**
	 * Returns the Scoredocs to the given query.
	 * 
	 * @param hitNumber
	 *            int
	 * @param q
	 *            Query
	 * @return ScoreDoc[]
	 * @throws Exception
	 */
	public final ScoreDoc[] search(int hitNumber, Query q) throws Exception {
		TopScoreDocCollector c = TopScoreDocCollector
				.create(hitNumber, true);
		mIndexSearcher.search(q, c);
		return c.topDocs().scoreDocs;
	}

	/**
	 * Returns true if a result is found for the given query.
	 * 
	 * @param q
	 *            Query
	 * @return boolean
	 * @throws Exception
	 */
	public final boolean hasResult(Query q) throws Exception {

		// One hit is enough to answer, so only one is collected.
		ScoreDoc[] docs = search(1, q);

		if (docs.length > 0)
			return true;

		return false;

	}

	/**
	 * Returns the first doc matching the given field value, or -1 if none.
	 * 
	 * @param field
	 *            String
	 * @param query
	 *            String
	 * @return int
	 * @throws Exception
	 */
	public final int getFirstDoc(String field, String query) throws Exception {

		TermQuery tQuery = new TermQuery(new Term(field, query));

		// Limited to mHitNumber hits; the first is the highest scored.
		ScoreDoc[] docs = search(tQuery);

		if (docs.length > 0)
			return docs[0].doc;

		return -1;

	}

	/**
	 * Sets the maximum number of hits to be returned by search(query).
	 * 
	 * @param hitNumber
	 *            int
	 */
	public final void setHitNumber(int hitNumber) {
		this.mHitNumber = hitNumber;
	}

	public int getHitNumber() {
		return this.mHitNumber;
	}

	/**
	 * Method getSingleWordTerms.
	 * 
	 * @return Set<String>
	 */
	public final Set<String> getSingleWordTerms() {

		HashSet<String> toReturn = new HashSet<String>();

		try {

			// Covers all fields, so equal text in two fields appears once.
			Fields fields = MultiFields.getFields(mIndexSearcher.getIndexReader());
			if (fields != null)
				for (String field : fields)
					toReturn.addAll(getSingleWordTerms(field));

		} catch (IOException e) {
			EULogger.warn(this.getClass(), e);
		}

		return toReturn;

	}

	/**
	 * Method getSingleWordTerms.
	 * 
	 * @param field
	 *            String
	 * @return Set<String>
	 */
	public final Set<String> getSingleWordTerms(String field) {

		HashSet<String> toReturn = new HashSet<String>();

		try {

			TermsEnum termEnum = getTermEnum(field);
			BytesRef term;

			while (termEnum != null && (term = termEnum.next()) != null) {

				toReturn.add(term.utf8ToString());

			}

		} catch (IOException e) {
			EULogger.warn(this.getClass(), e);
		}

		return toReturn;

	}

	/**
	 * Method getTermEnum.
	 * 
	 * @param field
	 *            String
	 * @return TermsEnum
	 */
	public final TermsEnum getTermEnum(String field) {

		TermsEnum te = null;

		try {

			// The terms of the field only; null if the field has none.
			Terms terms = MultiFields.getTerms(this.getIndexSearcher().getIndexReader(), field);
			if (terms != null)
				te = terms.iterator(null);

		} catch (IOException e) {
			EULogger.warn(e);
		}

		return te;
	}

	/**
	 * Method countTerms.
	 * 
	 * @param field
	 *            String
	 * @return int
	 */
	public int countTerms(String field) {

		int toReturn = 0;

		TermsEnum te = getTermEnum(field);

		try {

			// te is null when the field has no terms or reading failed.
			while (te != null && te.next() != null) {
				toReturn++;
			}

		} catch (IOException e) {
			EULogger.warn(e);
		}

		return toReturn;
	}

	/**
	 * Method getTermPositionVector.
	 * 
	 * @param docID
	 *            int
	 * @param field
	 *            String
	 * @return Terms
	 * @throws Exception
	 */
	protected final Terms getTermPositionVector(int docID,
			String field) throws Exception {

		Terms termFreqVecotr = mIndexSearcher.getIndexReader()
				.getTermVector(docID, field);

		if (termFreqVecotr != null && termFreqVecotr.hasPositions())
			return termFreqVecotr;

		return null;

	}

	/**
	 * Method getMultiWordTermFreq.
	 * 
	 * @param docID
	 *            int
	 * @param field
	 *            String
	 * @param term
	 *            String[]
	 * @return int
	 * @throws Exception
	 */
	public final int getMultiWordTermFreq(int docID, String field,
			String[] term) throws Exception {

		int toReturn = 0;
		boolean multiTerm = true;

		// Null when the field has no stored positions: then the phrase is not found.
		final Terms vector = getTermPositionVector(docID, field);
		if (vector == null)
			return 0;

		// Positions of the first Term
		int[] fTermPositions = getTermPositions(vector, term[0]);

		for (int i = 0; i < fTermPositions.length; i++) {

			for (int j = 1; j < term.length; j++) {

				// Each later word must sit exactly j positions after the first one.
				int position = fTermPositions[i] + j;

				int[] positions = getTermPositions(vector, term[j]);

				if (!contains(position, positions)) {
					multiTerm = false;
					break;
				}

			}

			if (multiTerm)
				toReturn++;

			// Reset so each start position is judged alone.
			multiTerm = true;

		}

		return toReturn;

	}
	
	/**
	 * Method getIndexSearcher.
	 * @return IndexSearcher
	 */
	public IndexSearcher getIndexSearcher() {
		return this.mIndexSearcher;
	}

	/**
	 * Positions of a term in a document's term vector; none if the term is not in it.
	 */
	private static final int[] getTermPositions(Terms vector, String term) throws IOException {

		TermsEnum termEnum = vector.iterator(null);
		if (!termEnum.seekExact(new BytesRef(term)))
			return new int[0];
		DocsAndPositionsEnum positionsEnum = termEnum.docsAndPositions(null, null);
		positionsEnum.nextDoc();
		int[] toReturn = new int[positionsEnum.freq()];
		for (int i = 0; i < toReturn.length; i++)
			toReturn[i] = positionsEnum.nextPosition();
		return toReturn;

	}

	/**
	 * Method contains.
	 * 
	 * @param position
	 *            int
	 * @param positions
	 *            int[]
	 * @return boolean
	 */
	private static final boolean contains(int position, int[] positions) {

		for (int p : positions)

			if (p == position)

				return true;

		return false;

	}
	
	public static final void setMaxClauseCount(int mMaxClauseCount){
		BooleanQuery.setMaxClauseCount(mMaxClauseCount);
	}

	public static final FuzzyQuery getFuzzyQuery(String field, String term, float similarity) {
		return new FuzzyQuery(new Term(field,term),FuzzyQuery.floatToEdits(similarity, term.codePointCount(0, term.length())));
	}
	
	/**
	 * Method logAll.
	 */
	public final void logAll(){
		// Deleted document numbers below maxDoc may throw; they are logged and skipped.
		int docs = this.getIndexSearcher().getIndexReader().maxDoc();
		for (int i = 0; i < docs; i++) {
			try {
				EULogger.info(this.getIndexSearcher().doc(i).toString());
			} catch (Exception e) {
				EULogger.warn(this.getClass(), e);
			}
		}
	}

}
