/*
 * Console front end for graph search. The database constructor loads a URI-to-vertex map from a
 * JDBM store, deserializes the graph list from a file, and wraps both in GraphImpl and
 * GraphSearchImpl with a ContextLight. Both constructors open a Lucene index. A query is split on
 * semicolons into terms. Each term is matched against the index's label field to collect vertex
 * URIs per term, and those lists go through setUp and search. Results are printed edge by edge,
 * with labels looked up in the same index.
 */
package dfki.km.simrec.exact.graph.search;

import dfki.km.simrec.GlobalConstants;
import dfki.km.simrec.exact.graph.api.EUEdge;
import dfki.km.simrec.exact.graph.api.EUGraphList;
import dfki.km.simrec.exact.graph.api.EUVertex;
import dfki.km.simrec.exact.graph.impl.EUEdgeArray;
import dfki.km.simrec.exact.graph.impl.EUGraphListImpl;
import dfki.km.simrec.exact.graph.util.CSVWriter;
import dfki.km.simrec.exact.graph.util.EULogger;
import dfki.km.simrec.exact.graph.util.LUQueryFactory;
import dfki.km.simrec.exact.graph.util.LUSearcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.StringTokenizer;

import org.apache.jdbm.DB;
import org.apache.jdbm.DBMaker;
import org.apache.lucene.search.ScoreDoc;

public class Koios {

	private Graph mGraph;
	/**
	 * Maximum index hits fetched per term, default 10.
	 */
	private int mHitNumber;
	private EUGraphList mList;
	private GraphSearch gSearch;
	private LUSearcher iSearcher;
	private Map<String, EUVertex> mMap;

	public Koios(DB jdbmDB) throws Exception {

		EULogger.info("get uri vertex map...");
		this.mHitNumber = 10;
		this.mMap = jdbmDB.getHashMap("koios-uri-vertex-map");
		EULogger.info("deserialize graph...");
		this.mList = EUGraphListImpl.deserialize("data/koios/graph.out");
		EULogger.info("finish koios initialization...");

		this.mGraph = new GraphImpl(this.mList, this.mMap);
		this.gSearch = new GraphSearchImpl(this.mList, this.mGraph, new ContextLight());
		this.iSearcher = new LUSearcher("data/koios/index");
		EULogger.info("Index Doc Number: " + this.iSearcher.getIndexSearcher().getIndexReader().maxDoc());
	}

	/**
	 * Index-only: mList, mMap, mGraph and gSearch stay null, so only iSearch and getLabel work;
	 * search and writeEdges2File need the database constructor.
	 */
	public Koios() throws Exception {

		this.mHitNumber = 10;
		this.mList = null;
		this.iSearcher = new LUSearcher("data/koios/index");
		EULogger.info("Index Doc Number: " + this.iSearcher.getIndexSearcher().getIndexReader().maxDoc());
	}

	public void setHitNumber(int mHitNumber) {
		this.mHitNumber = mHitNumber;
	}

	public final List<List<String>> iSearch(String query) throws Exception {

		// Example: "Berlin; capital city" gives the terms "Berlin" and " capital city". Each is
		// lowercased and trimmed, then split on spaces, and every word is a MUST clause, so
		// "capital" and "city" must both appear in a label.
		String[] terms = split(query, ";");
		List<List<String>> lists = new LinkedList<List<String>>();

		EULogger.info("label-uri-mapping...");
		for (String term : terms) {
			List<String> toAdd = new LinkedList<String>();
			String work = term.toLowerCase().trim();
			EULogger.info("search for term '" + work + "'...");

			org.apache.lucene.search.BooleanQuery bq = LUQueryFactory.getBooleanQuery("label",
					org.apache.lucene.search.BooleanClause.Occur.MUST, split(work, " "));
			ScoreDoc[] docs = this.iSearcher.search(this.mHitNumber, bq);
			for (ScoreDoc doc : docs) {
				String type = this.iSearcher.getValue(doc.doc, "type");
				// Only vertex documents count, so a term can yield fewer URIs than mHitNumber,
				// even none. Its list is still added, keeping one list per term in query order.
				if (type.equals("vertex")) {
					String uri = this.iSearcher.getValue(doc.doc, "uri");
					String label = this.iSearcher.getValue(doc.doc, "label");
					toAdd.add(uri);
					EULogger.info(label + " ::: " + uri);
				}
			}
			lists.add(toAdd);
		}

		return lists;
	}

	public final SortedSet<Trace> search(String query) throws Exception {

		// Term URI lists become vertex groups, and the groups are searched.
		return this.gSearch.search(this.gSearch.setUp(iSearch(query)));
	}

	public final void writeEdges2File() throws Exception {

		EULogger.info("write edges to file...");
		CSVWriter writer = new CSVWriter("data/koios/edges.csv");

		// Needs the concrete graph list loaded by the database constructor.
		EUGraphListImpl list = (EUGraphListImpl) this.mList;
		EUEdgeArray[] arrays = list.getTargetEdges();

		// Counts edge arrays, not edges, and logs progress every 100000 arrays.
		int i = 1;
		// First section: one row per mapped vertex with URI, index and weight. The edge rows
		// follow in the same file with weight, edge index, source index and target index.
		for (String uri : this.mMap.keySet()) {
			EUVertex vertex = this.mMap.get(uri);
			writer.writeCell(uri);
			writer.writeDoubleCell(vertex.getIndex());
			writer.writeDoubleCell(vertex.getWeight());
			writer.nextLine();
			writer.flush();
		}

		for (EUEdgeArray array : arrays) {
			for (EUEdge edge : array.getEdges()) {
				writer.writeDoubleCell(edge.getWeight());
				writer.writeIntegerCell(edge.getIndex());
				writer.writeIntegerCell(edge.getSource().getIndex());
				writer.writeIntegerCell(edge.getTarget().getIndex());
				writer.nextLine();
				writer.flush();
			}
			if (i % 100000 == 0)
				EULogger.info("write node edges " + i + "...");
			i++;
		}

		writer.close();
	}

	/**
	 * Every character of the delimiter separates tokens and empty tokens are skipped, so "a;;b"
	 * gives ["a", "b"] and "" gives an empty array.
	 */
	public static final String[] split(String string, String delimiter) {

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
	 * Index-only console loop; iSearch logs each label and URI, and the returned lists are
	 * dropped.
	 */
	public static final void loopIndex() throws Exception {
		Koios k = new Koios();
		String input;

		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		System.out.print("Enter Query: ");
		// Typing exit4711 or the end of input ends the loop.
		while ((input = console.readLine()) != null && !input.equals("exit4711")) {
			k.iSearch(input);
			System.out.print("Enter Query: ");
		}
	}

	public static final void loopKoios() throws Exception {
		// Opened without transactions or locking and closed when the JVM exits.
		DB jdbmDB = DBMaker.openFile(GlobalConstants.strJDBMPath).disableTransactions().disableLocking().closeOnExit().make();
		Koios k = new Koios(jdbmDB);

		// The edge export runs on every start, before the first query.
		k.writeEdges2File();

		String input;

		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		System.out.print("Enter Query: ");
		while ((input = console.readLine()) != null && !input.equals("exit4711")) {
			SortedSet<Trace> traces = k.search(input);
			if (traces.size() == 0) {
				EULogger.info("no result!");
			} else {
				for (Trace trace : traces) {
					EULogger.info("------------------------------------- Trace -------------------------------------");
					for (EUEdge edge : trace.getEdges()) {
						EULogger.info(k.getLabel(edge.getSource()) + " : " + k.getLabel(edge) + " : "
								+ k.getLabel(edge.getTarget()));
					}
				}
			}
			System.gc();
			System.out.print("Enter Query: ");
		}
	}

	public static final void main(String[] args) throws Exception {
		loopKoios();
	}

	/**
	 * Finds the vertex document whose vertexIndex field equals the vertex's index and returns the
	 * first hit's label, or "-NONE-" if there is none.
	 */
	public String getLabel(EUVertex vertex) throws Exception {
		org.apache.lucene.search.BooleanQuery bq = new org.apache.lucene.search.BooleanQuery();
		bq.add(new org.apache.lucene.search.TermQuery(new org.apache.lucene.index.Term("type", "vertex")),
				org.apache.lucene.search.BooleanClause.Occur.MUST);
		bq.add(new org.apache.lucene.search.TermQuery(new org.apache.lucene.index.Term("vertexIndex", String
				.valueOf(vertex.getIndex()))), org.apache.lucene.search.BooleanClause.Occur.MUST);
		ScoreDoc[] docs = this.iSearcher.search(1, bq);
		if (docs.length == 0)
			return "-NONE-";
		return this.iSearcher.getValue(docs[0].doc, "label");
	}

	/**
	 * Edge documents are matched on the vertexIndex field with the edge's own index; "---" means
	 * no match.
	 */
	public String getLabel(EUEdge edge) throws Exception {
		org.apache.lucene.search.BooleanQuery bq = new org.apache.lucene.search.BooleanQuery();
		bq.add(new org.apache.lucene.search.TermQuery(new org.apache.lucene.index.Term("type", "edge")),
				org.apache.lucene.search.BooleanClause.Occur.MUST);
		bq.add(new org.apache.lucene.search.TermQuery(new org.apache.lucene.index.Term("vertexIndex", String
				.valueOf(edge.getIndex()))), org.apache.lucene.search.BooleanClause.Occur.MUST);
		ScoreDoc[] docs = this.iSearcher.search(1, bq);
		if (docs.length == 0)
			return "---";
		return this.iSearcher.getValue(docs[0].doc, "label");
	}
}
