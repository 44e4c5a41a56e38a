/*
 * Loads a Lucene index of graph nodes and a weighted search graph once, at class load, and serves
 * lookups over them: nodes by MusicBrainz id, by graph index or by name, a node's neighbours and
 * relations, cheapest paths between two nodes, and recommendations. The static initializer opens
 * the index, builds the graph search template, then weights the graph: a few catch-all artist
 * nodes get the largest possible weight, and each relation gets a weight from its link type's
 * relevancy. Name and id lookups go from Lucene hits through the per-thread doc values to graph
 * vertex indices. Each path search builds its own search object over the shared graph and weights.
 * Results go back as plain string maps, produced by `Simplifier`.
 */
package dfki.km.simrec.exact;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.dfki.inquisitor.collections.MultiValueHashMap;
import de.dfki.inquisitor.collections.MultiValueTreeMap;
import de.dfki.inquisitor.collections.ValueBox;
import de.dfki.inquisitor.file.FileUtils;
import de.dfki.inquisitor.lucene.LuceneUtilz;
import de.dfki.inquisitor.processes.StopWatch;
import de.dfki.inquisitor.text.StringUtils;
import dfki.km.simrec.exact.graph.api.EUEdge;
import dfki.km.simrec.exact.graph.api.EUEntity;
import dfki.km.simrec.exact.graph.api.EUVertex;
import dfki.km.simrec.exact.graph.impl.EUVertexLight;
import dfki.km.simrec.exact.graph.impl.EUWeighterImpl;
import dfki.km.simrec.exact.graph.search.KoiosConfig;
import dfki.km.simrec.exact.graph.search.Graph;
import dfki.km.simrec.exact.graph.search.GraphResult;
import dfki.km.simrec.exact.graph.search.GraphSearch;
import dfki.km.simrec.exact.graph.search.KoiosConfigImpl;
import dfki.km.simrec.exact.graph.search.GraphSearchImpl;

import dfki.km.simrec.GlobalConstants;
import dfki.km.simrec.musicbrainz.FieldsConfig4MusicBrainz;
import dfki.km.simrec.util.CheckSimfyMusicbrainzDBs;
import dfki.km.simrec.util.GraphUtilz;
import dfki.km.simrec.util.RecKoiosPlainFactory;
import dfki.km.simrec.util.RelationWithNode;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.DocumentStoredFieldVisitor;
import org.apache.lucene.index.AtomicReader;
import org.apache.lucene.index.AtomicReaderContext;
import org.apache.lucene.index.CompositeReader;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.NumericDocValues;
import org.apache.lucene.index.SlowCompositeReaderWrapper;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Collector;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Scorer;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.SimpleFSDirectory;
import org.apache.lucene.util.Version;
import org.neo4j.graphdb.Direction;
import org.slf4j.LoggerFactory;

/**
 * All state is static and set up by the initializer below, so every instance, including the
 * temporary ones made during initialization, works on the same index, graph and weights.
 */
public class GraphPathExplanationTool
{
	/**
	 * The search graph, taken from the search template once that is built; vertex indices used
	 * throughout this class index into it.
	 */
	public static Graph m_graph;

	/**
	 * Search control that holds the minimum trace number from the config; each path search clones
	 * it onto its own search object instead of sharing it.
	 */
	public static CombinedSearchControl m_combinedSearchControlTemplate;

	/**
	 * Created at the very end of the static initializer, after all other static state exists.
	 */
	protected static GraphPathExplanationTool m_singleton;
	/**
	 * Atomic view over the whole index, so doc values can be read with the same global document
	 * numbers that `m_indexSearcher` returns.
	 */
	public static AtomicReader m_slowCompositeReaderWrapper;
	public static CompositeReader m_indexReader;
	/**
	 * One parser per thread, created on first use with the name analyzer.
	 */
	protected static ThreadLocal<QueryParser> m_queryParser;
	/**
	 * Searcher over the composite reader; its hit document numbers are global and match those of
	 * `m_slowCompositeReaderWrapper`.
	 */
	public static IndexSearcher m_indexSearcher;
	/**
	 * Recommender that the two `recommend` methods delegate to.
	 */
	protected static Recommender m_recommender = new Recommender();

	public static ThreadLocal<NumericDocValues> m_nodeIndexDocValues;

	/**
	 * Holds the graph and the weighting context that every path search shares; per-call searches
	 * copy its graph and context rather than building their own.
	 */
	public static GraphSearch m_graphSearchGlobalTemplate;

	static {
		// Any failure here is logged and rethrown as ExceptionInInitializerError, which leaves the
		// class unusable for the rest of the JVM's life.
		try {
			GlobalConstants.globalInit();

			// Registered before the readers are opened; the hook checks each reader for null, so
			// it also works if opening fails.
			registerShutdownHook();

			// Lucene init
			LoggerFactory.getLogger(GraphPathExplanationTool.class.getName())
					.info("Will load the Lucene index.");
			// The index is opened from the configured path; the graph config below points its
			// index location to the same path.
			m_indexReader = DirectoryReader.open(new SimpleFSDirectory(new File(
					GlobalConstants.strExactLuceneIndexPath)));
			// Wrapping makes the segmented index look like one reader, so a single doc values
			// instance covers every global document number.
			m_slowCompositeReaderWrapper = SlowCompositeReaderWrapper
					.wrap(m_indexReader);
			// The doc values map a Lucene document number to its graph vertex index. Every name or
			// id lookup below goes through them. Lucene's instance is for one thread only, so each
			// thread reads them through its own.
			m_nodeIndexDocValues = ThreadLocal.withInitial(() -> {
				try {
					return m_slowCompositeReaderWrapper.getNumericDocValues("nodeIndex");
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			});
			m_indexSearcher = new IndexSearcher(m_indexReader);

			// a QueryParser is not thread-safe: each thread that searches by name gets its own, all
			// with the same analyzer
			Analyzer analyzer4Name = FieldsConfig4MusicBrainz.getSingleton().createAnalyzer();
			m_queryParser = ThreadLocal.withInitial(() -> new QueryParser(Version.LUCENE_43, "name",
					analyzer4Name));
			LoggerFactory.getLogger(GraphPathExplanationTool.class.getName())
					.info("...finished");

			LoggerFactory.getLogger(GraphPathExplanationTool.class.getName())
					.info("Will load the simRec graph.");
			long startAndLogTime = StopWatch
					.startAndLogTime(GraphPathExplanationTool.class);

			// Every `config.put` below must come before the factory call at 144, which builds the
			// search from this config.
			KoiosConfig config = KoiosConfigImpl.getConfig(true,
					GlobalConstants.strExactPath, new EUWeighterImpl(),
					new SimRecPathCostEstimator());
			config.put("index-location",
					GlobalConstants.strExactLuceneIndexPath);
			config.put("graph-location", GlobalConstants.strExactPath);
			config.put("max-thread-time", "0");

			// The value is read back through `getMinTraceNumber()` when the search control
			// template is built.
			config.put("min-trace-number", "7");

			// Stored as the string "2147483647".
			config.put("max-cursor-cost", String.valueOf(Integer.MAX_VALUE));

			config.put("init-weighter", "false");

			// The graph and its weighting context are built here and then shared by every later
			// search.
			m_graphSearchGlobalTemplate = new RecKoiosPlainFactory()
					.getGraphSearch(config);
			m_combinedSearchControlTemplate = new CombinedSearchControl(
					config.getMinTraceNumber(), 700000,
					m_graphSearchGlobalTemplate);

			// Must be set before the name lookups below, which count neighbours in `m_graph`.
			m_graph = m_graphSearchGlobalTemplate.getGraph();

			LoggerFactory.getLogger(GraphPathExplanationTool.class.getName())
					.info("will set the weights");
			// set a node weight for overly occurring nodes like 'various
			// artists' where weight is MAX_VALUE, the maximal
			Collection<Integer> nodeIds2Filter = new GraphPathExplanationTool().getNodeIds4Name("various artists", "artist");
			nodeIds2Filter.addAll(new GraphPathExplanationTool().getNodeIds4Name("unknown", "artist"));
			for (Integer nodeIndex : nodeIds2Filter) {
				EUVertex node = m_graph.getVertexByIndex(nodeIndex);
				// The weight is set on the shared context, so each per-call search built from the
				// template sees it.
				m_graphSearchGlobalTemplate.getContext().setWeight(
						Double.MAX_VALUE, node);
			}

			// sets the weight of each relation, derived from the relevancy
			// of its link type
			HashSet<Short> hsNonDefinedLinkTypes = new HashSet<Short>();
			int i = 0;
			double dLinkTypeRelevancy;
			// The graph iterates over both vertices and edges; only edges get a relevancy-based
			// weight here.
			for (EUEntity nodeOrRelation : m_graph) {

				if (nodeOrRelation instanceof EUVertex)
					continue;

				short sLinkTypeId = ((EUEdge) nodeOrRelation).getType();
				dLinkTypeRelevancy = 666;
				try {
					// Relevancies are keyed by the link type id as a string. Any exception from
					// the lookup, such as a missing entry, falls through to a relevancy of 0.
					dLinkTypeRelevancy = GlobalConstants.staticRelationTypeId2RelationRelevancy
							.getFirstAsDouble(String.valueOf(sLinkTypeId));
				} catch (Exception bla) {
					if (!hsNonDefinedLinkTypes.contains(sLinkTypeId)) {
						LoggerFactory
								.getLogger(
										GraphPathExplanationTool.class.getName())
								.warn("No relevance definition found for relation type "
										+ sLinkTypeId
										+ ". Will set a default relevancy of 0, define one inside config/relationRelevancies.conf.");
						hsNonDefinedLinkTypes.add(sLinkTypeId);
					}
					dLinkTypeRelevancy = 0;
				}
				// Higher relevancy gives a lower weight, so a relevant relation is cheaper to
				// cross. For example, a relevancy of 80 gives 1 - 0.8 = 0.2, and the default of 0
				// gives 1.0.
				nodeOrRelation
						.setWeight(1 - (dLinkTypeRelevancy / 100));
				// The check uses the count before the increment, so a line is logged for the first
				// edge and after each further 5,000,000. The message prints i - 1, which is that
				// same pre-increment count: 0, then 5000000, and so on.
				if (i++ % 5000000 == 0) {
					LoggerFactory
							.getLogger(GraphPathExplanationTool.class.getName())
							.info((i - 1) + " relations processed");
				}
			}
			// After the loop `i` equals the total number of edges processed.
			LoggerFactory.getLogger(GraphPathExplanationTool.class.getName())
					.info(i + " relations processed");

			StopWatch.stopAndLogDistance(startAndLogTime,
					GraphPathExplanationTool.class);
			LoggerFactory.getLogger(GraphPathExplanationTool.class.getName())
					.info("...finished");

			m_singleton = new GraphPathExplanationTool();
		} catch (Exception e) {
			LoggerFactory.getLogger(GraphPathExplanationTool.class.getName())
					.error("Error", e);
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Never null once the class has loaded, because the singleton is the last step of a successful
	 * static initialization.
	 */
	public static GraphPathExplanationTool getSingleton() {
		return m_singleton;
	}

	/**
	 * Closes the wrapper before the reader it wraps. Errors are only logged, since the JVM is
	 * already shutting down.
	 */
	protected static void registerShutdownHook() {
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				try {
					if (m_slowCompositeReaderWrapper != null)
						m_slowCompositeReaderWrapper.close();
					if (m_indexReader != null)
						m_indexReader.close();
				} catch (Exception e) {
					LoggerFactory.getLogger(
							CheckSimfyMusicbrainzDBs.class.getName()).error(
							"Error", e);
				}
			}
		});
	}

	public GraphPathExplanationTool() {
	}

	/**
	 * Appends one line per feedback to the configured CSV file as "timestamp;thumb;" followed by
	 * two fields for each path element. A node contributes its nodeIndex and nodeType, a relation
	 * its relationIndex and linkTypeId. For example, thumb 1 with
	 * [{"nodeIndex":5,"nodeType":"artist"},{"relationIndex":9,"linkTypeId":3}] gives
	 * "...;1;5;artist;9;3;". Any parse or write error is only logged, so callers never see a
	 * failure.
	 */
	public void addPathFeedback(int thumb, String path) {
		try {
			LoggerFactory.getLogger(GraphPathExplanationTool.class.getName())
					.info("Got a path feedback: Thumb " + thumb + ",  " + path);
			JsonElement pathElement = new JsonParser().parse(path);

			StringBuilder strbLine4CSV = new StringBuilder();
			strbLine4CSV.append(
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.format(new Date())).append(';');
			strbLine4CSV.append(thumb).append(';');

			// If parsing gives null, nothing is written, although the timestamp and thumb were
			// already prepared.
			if (pathElement == null)
				return;
			for (JsonElement nodeOrRelationElement : pathElement
					.getAsJsonArray()) {
				JsonObject jsNodeOrRelation = nodeOrRelationElement
						.getAsJsonObject();
				// Any element without a "nodeIndex" key is read as a relation. If it also lacks
				// "relationIndex" or "linkTypeId", the resulting exception ends the method before
				// the file is written.
				if (jsNodeOrRelation.get("nodeIndex") != null) {
					strbLine4CSV.append(
							jsNodeOrRelation.get("nodeIndex").getAsString())
							.append(';');
					strbLine4CSV.append(
							jsNodeOrRelation.get("nodeType").getAsString())
							.append(';');
				} else {
					strbLine4CSV.append(
							jsNodeOrRelation.get("relationIndex").getAsString())
							.append(';');
					strbLine4CSV.append(
							jsNodeOrRelation.get("linkTypeId").getAsString())
							.append(';');
				}
			}
			strbLine4CSV.append('\n');

			FileUtils.append2File(strbLine4CSV.toString(),
					GlobalConstants.strFeedbackCSVPath, "UTF-8");
		} catch (Exception e) {
			LoggerFactory.getLogger(GraphPathExplanationTool.class.getName())
					.error("Error", e);
		}
	}

	/**
	 * Returns the first result of the path search, or null when it finds none.
	 */
	GraphResult getCheapestPathBetween(EUVertex node1, EUVertex node2) {
		LinkedList<EUVertex> colNodes = new LinkedList<EUVertex>();
		Collections.addAll(colNodes, node1, node2);

		// A fresh search object per call shares the template's graph and weighting context,
		// including the node and relation weights set at start-up. Its search control is a clone
		// bound to this object, so concurrent calls do not share search progress.
		GraphSearchImpl graphSearchLocal = new GraphSearchImpl(
				m_graphSearchGlobalTemplate.getGraph(),
				m_graphSearchGlobalTemplate.getContext());
		graphSearchLocal.setSearchControl(m_combinedSearchControlTemplate
				.clone2OtherGraphSearch(graphSearchLocal));
		List<GraphResult> cheapestPathsBetween = ExactUtilz
				.getCheapestPathsBetween(colNodes, graphSearchLocal);
		return cheapestPathsBetween.size() == 0 ? null : cheapestPathsBetween
				.get(0);
	}

	/**
	 * Node ids are graph vertex indices. The cheapest path, which may be null, is turned into one
	 * string map per path element.
	 */
	public LinkedList<Map<String, Collection<String>>> getCheapestPathBetween(
			int nodeId1, int nodeId2) throws IOException {
		EUVertex node1 = m_graph.getVertexByIndex(nodeId1);
		EUVertex node2 = m_graph.getVertexByIndex(nodeId2);
		GraphResult cheapestPathBetween = getCheapestPathBetween(node1, node2);
		LinkedList<MultiValueHashMap<String, String>> pathSimpleStrings = Simplifier
				.path2SimpleStrings(cheapestPathBetween, node1, node2,
						m_indexSearcher);
		LinkedList<Map<String, Collection<String>>> finalPath = new LinkedList<Map<String, Collection<String>>>();
		for (MultiValueHashMap<String, String> path : pathSimpleStrings) {
			// Each multi-value map is handed out as its internal map, which is the type the public
			// signature promises.
			finalPath.add(path.internalHashMap());
		}
		return finalPath;
	}

	/**
	 * Same as the index-based variant, but first resolves both MusicBrainz ids through the index;
	 * an unknown id yields a null vertex.
	 */
	public LinkedList<Map<String, Collection<String>>> getCheapestPathBetween(
			String musicBrainzId1, String musicBrainzId2)
			throws CorruptIndexException, IOException {

		EUVertex node1 = getNodeObj4MusicBrainzId(musicBrainzId1);
		EUVertex node2 = getNodeObj4MusicBrainzId(musicBrainzId2);
		GraphResult cheapestPathBetween = getCheapestPathBetween(node1, node2);
		LinkedList<MultiValueHashMap<String, String>> pathSimpleStrings = Simplifier
				.path2SimpleStrings(cheapestPathBetween, node1, node2,
						m_indexSearcher);
		LinkedList<Map<String, Collection<String>>> finalPath = new LinkedList<Map<String, Collection<String>>>();
		for (MultiValueHashMap<String, String> path : pathSimpleStrings) {
			finalPath.add(path.internalHashMap());
		}
		return finalPath;
	}

	/**
	 * Same per-call search setup as `getCheapestPathBetween`, but returns the whole result list.
	 */
	List<GraphResult> getCheapestPathsBetween(EUVertex node1, EUVertex node2) {
		LinkedList<EUVertex> colNodes = new LinkedList<EUVertex>();
		Collections.addAll(colNodes, node1, node2);

		GraphSearchImpl graphSearchLocal = new GraphSearchImpl(
				m_graphSearchGlobalTemplate.getGraph(),
				m_graphSearchGlobalTemplate.getContext());
		graphSearchLocal.setSearchControl(m_combinedSearchControlTemplate
				.clone2OtherGraphSearch(graphSearchLocal));
		return ExactUtilz
				.getCheapestPathsBetween(colNodes, graphSearchLocal);
	}

	/**
	 * Walks the search results in the order they come and drops paths that the `GraphUtilz` check
	 * flags for the target node. It stops once `maxResults` paths are kept. A `maxResults` of 0 or
	 * less never equals the list size after an add, so then every path is kept. The timing and the
	 * names of both end nodes are logged.
	 */
	public List<List<Map<String, Collection<String>>>> getCheapestPathsBetween(
			int nodeId1, int nodeId2, int maxResults) throws IOException {
		long lStartTime = System.currentTimeMillis();

		EUVertex node1 = m_graph.getVertexByIndex(nodeId1);
		EUVertex node2 = m_graph.getVertexByIndex(nodeId2);
		StringBuilder strbMessage = new StringBuilder();
		strbMessage.append("Searched for cheapest paths between ");
		List<List<Map<String, Collection<String>>>> lPaths = new LinkedList<List<Map<String, Collection<String>>>>();
		for (GraphResult cheapestPath : getCheapestPathsBetween(node1, node2)) {
			LinkedList<MultiValueHashMap<String, String>> pathSimpleStrings = Simplifier
					.path2SimpleStrings(cheapestPath, node1, node2,
							m_indexSearcher);
			if (GraphUtilz.targetNodeExistsMoreThanOnce(pathSimpleStrings,
					nodeId2))
				continue;
			LinkedList<Map<String, Collection<String>>> finalPath = new LinkedList<Map<String, Collection<String>>>();
			for (MultiValueHashMap<String, String> path : pathSimpleStrings) {
				finalPath.add(path.internalHashMap());
			}
			lPaths.add(finalPath);
			if (lPaths.size() == maxResults) {
				break;
			}
		}
		String strTimeDiff = StopWatch.formatTimeDistance(System
				.currentTimeMillis()
				- lStartTime);
		if (lPaths.size() == 0) {
			strbMessage.append("nodeIds ").append(nodeId1).append(" and ")
					.append(nodeId2).append(". No results. Needed ")
					.append(strTimeDiff);
		} else {
			// The names for the log come from the first and last element of the first kept path,
			// which are the start and end nodes.
			Map<String, Collection<String>> startNode = lPaths.get(0).get(0);
			Map<String, Collection<String>> endNode = lPaths.get(0).get(
					lPaths.get(0).size() - 1);
			strbMessage.append(startNode.get("name")).append("(node ")
					.append(nodeId1).append(") ");
			strbMessage.append("and ").append(endNode.get("name"))
					.append("(node ").append(nodeId2).append(")");
			strbMessage.append(". ").append(lPaths.size())
					.append(" results. Needed ").append(strTimeDiff);
		}

		LoggerFactory.getLogger(GraphPathExplanationTool.class.getName()).info(
				strbMessage.toString());

		return lPaths;
	}

	/**
	 * Same filtering and limit as the index-based variant, with the target index taken from the
	 * resolved vertex. Nothing is logged.
	 */
	public List<List<Map<String, Collection<String>>>> getCheapestPathsBetween(
			String musicBrainzId1, String musicBrainzId2, int maxResults)
			throws CorruptIndexException, IOException {
		EUVertex node1 = getNodeObj4MusicBrainzId(musicBrainzId1);
		EUVertex node2 = getNodeObj4MusicBrainzId(musicBrainzId2);

		List<List<Map<String, Collection<String>>>> lPaths = new LinkedList<List<Map<String, Collection<String>>>>();
		for (GraphResult cheapestPath : getCheapestPathsBetween(node1, node2)) {
			LinkedList<MultiValueHashMap<String, String>> pathSimpleStrings = Simplifier
					.path2SimpleStrings(cheapestPath, node1, node2,
							m_indexSearcher);
			if (GraphUtilz.targetNodeExistsMoreThanOnce(pathSimpleStrings,
					node2.getIndex()))
				continue;
			LinkedList<Map<String, Collection<String>>> finalPath = new LinkedList<Map<String, Collection<String>>>();
			for (MultiValueHashMap<String, String> path : pathSimpleStrings) {
				finalPath.add(path.internalHashMap());
			}
			lPaths.add(finalPath);
			if (lPaths.size() == maxResults) {
				break;
			}
		}
		return lPaths;
	}

	public String getLastFmUrl4MusicBrainzId(String musicBrainzId,
			String nodeType) {
		return MusicBrainzUtilz.getLastFmUrl4MusicBrainzId(musicBrainzId,
				nodeType);
	}

	/**
	 * Node map for the vertex found by MusicBrainz id, plus a relation count entry that
	 * `Beautifier` adds.
	 */
	public Map<String, Collection<String>> getNode4MusicBrainzId(
			String musicBrainzId) throws CorruptIndexException, IOException {
		MultiValueHashMap<String, String> node = Simplifier
				.nodeOrRelation2SimpleStrings(
						getNodeObj4MusicBrainzId(musicBrainzId), m_indexSearcher);
		Beautifier.addRelationCountEntry2Node(node, m_graph);
		return node.internalHashMap();
	}

	public Map<String, Collection<String>> getNode4NodeId(int nodeId)
			throws IOException {
		MultiValueHashMap<String, String> node = Simplifier
				.nodeOrRelation2SimpleStrings(getNodeObj4NodeId(nodeId),
						m_indexSearcher);
		Beautifier.addRelationCountEntry2Node(node, m_graph);
		return node.internalHashMap();
	}

	/**
	 * Returns -1 when no node has that MusicBrainz id; `getNodeObj4NodeId` treats any negative id
	 * as not found.
	 */
	public int getNodeId4MusicBrainzId(String musicBrainzId)
			throws CorruptIndexException, IOException {
		EUVertex nodeObj4MusicBrainzId = getNodeObj4MusicBrainzId(musicBrainzId);
		if (nodeObj4MusicBrainzId == null)
			return -1;
		return nodeObj4MusicBrainzId.getIndex();
	}

	/**
	 * Returns vertex indices of nodes matching the name, and optionally the node type, ordered by
	 * relation count from most to least. Only the top 1000 hits by score are considered. Nodes
	 * with equal counts keep their hit order, because each bucket is a LinkedList. A null name
	 * gives an empty list.
	 */
	public Collection<Integer> getNodeIds4Name(String name, String nodeType)
			throws IOException, ParseException {
		if (name == null)
			return new LinkedList<Integer>();
		MultiValueTreeMap<Integer, Integer> hsRelationCount2NodeId = new MultiValueTreeMap<Integer, Integer>(
				Collections.reverseOrder(), LinkedList.class);

		BooleanQuery boolQuery = new BooleanQuery();
		Query query4Name = m_queryParser.get().parse(name);
		// Each sub-clause the helper returns becomes MUST, so a multi-word name requires every
		// word instead of any one of them.
		for (BooleanClause clause : LuceneUtilz.getSubClauses(query4Name)) {
			clause.setOccur(BooleanClause.Occur.MUST);
		}
		boolQuery.add(query4Name, BooleanClause.Occur.MUST);
		// A blank node type means no type filter.
		if (!StringUtils.nullOrWhitespace(nodeType))
			boolQuery.add(new TermQuery(new Term("nodeType", nodeType)),
					BooleanClause.Occur.MUST);

		TopDocs topDocs = m_indexSearcher.search(boolQuery, 1000);

		if (topDocs.totalHits < 1)
			new LinkedList<Map<String, Collection<String>>>();

		for (ScoreDoc scoreDoc : topDocs.scoreDocs) {
			DocumentStoredFieldVisitor visitor = new DocumentStoredFieldVisitor(
					"nodeIndex");
			m_indexSearcher.doc(scoreDoc.doc, visitor);
			Document doc = visitor.getDocument();

			// The stored field and the doc values both hold the node index; only the doc values
			// value is used below.
			int iNodeIndexWorking = Integer.valueOf(doc.get("nodeIndex"));
			int iNodeIndex = (int) m_nodeIndexDocValues.get().get(scoreDoc.doc);
			System.out.println("huuhuu");
			if (iNodeIndexWorking != iNodeIndex)
				System.out.println("sch***, " + iNodeIndexWorking + " != "
						+ iNodeIndex);
			// A light vertex built from the index is enough to count neighbours in both
			// directions.
			EUVertexLight vertex = new EUVertexLight(iNodeIndex, 0);
			int iRelationCount = ExactUtilz.getNodeNeighbours(vertex,
					Direction.BOTH, m_graph).size();
			// The descending comparator on the tree map puts nodes with more relations first.
			hsRelationCount2NodeId.add(iRelationCount, iNodeIndex);
		}
		return hsRelationCount2NodeId.values();
	}

	List<RelationWithNode<Integer, Integer>> getNodeNeighbourIds(
			EUVertex startNode) throws IOException {
		return getNodeNeighbourIds(startNode, Direction.BOTH);
	}

	/**
	 * Pairs each relation's index with the index of the node at its other end. The one-argument
	 * overload uses both directions.
	 */
	List<RelationWithNode<Integer, Integer>> getNodeNeighbourIds(
			EUVertex startNode, Direction direction) throws IOException {
		List<RelationWithNode<Integer, Integer>> llRelation2NodeTuples = new LinkedList<RelationWithNode<Integer, Integer>>();

		List<EUEdge> llRelationships4Node = ExactUtilz.getNodeNeighbours(
				startNode, direction, m_graph);
		for (EUEdge relation : llRelationships4Node) {
			Integer iRelation = relation.getIndex();
			Integer iNode = ExactUtilz.getOtherNode(relation, startNode)
					.getIndex();
			llRelation2NodeTuples.add(new RelationWithNode<Integer, Integer>(
					iRelation, iNode));
		}
		return llRelation2NodeTuples;
	}

	public List<RelationWithNode<Integer, Integer>> getNodeNeighbourIds(
			int startNodeId) throws IOException {
		// Negative ids resolve to a null vertex.
		EUVertex node = getNodeObj4NodeId(startNodeId);
		return getNodeNeighbourIds(node);
	}

	public List<RelationWithNode<Integer, Integer>> getNodeNeighbourIds(
			String musicBrainzId) throws CorruptIndexException, IOException {
		EUVertex node = getNodeObj4MusicBrainzId(musicBrainzId);
		return getNodeNeighbourIds(node);
	}

	List<RelationWithNode<Map<String, Collection<String>>, Map<String, Collection<String>>>> getNodeNeighbours(
			EUVertex startNode) throws IOException {
		return getNodeNeighbours(startNode, Direction.BOTH);
	}

	/**
	 * Like `getNodeNeighbourIds`, but each pair holds the relation's and the other node's full
	 * string maps, which costs index lookups for every relation.
	 */
	List<RelationWithNode<Map<String, Collection<String>>, Map<String, Collection<String>>>> getNodeNeighbours(
			EUVertex startNode, Direction direction) throws IOException {
		List<RelationWithNode<Map<String, Collection<String>>, Map<String, Collection<String>>>> llRelation2NodeTuples = new LinkedList<RelationWithNode<Map<String, Collection<String>>, Map<String, Collection<String>>>>();

		List<EUEdge> llRelationShips4Node = ExactUtilz.getNodeNeighbours(
				startNode, direction, m_graph);
		for (EUEdge relation : llRelationShips4Node) {
			MultiValueHashMap<String, String> hsRelation = Simplifier
					.nodeOrRelation2SimpleStrings(relation, m_indexSearcher);
			MultiValueHashMap<String, String> hsNode = Simplifier
					.nodeOrRelation2SimpleStrings(ExactUtilz.getOtherNode(
							relation, startNode), m_indexSearcher);

			llRelation2NodeTuples
					.add(new RelationWithNode<Map<String, Collection<String>>, Map<String, Collection<String>>>(
							hsRelation.internalHashMap(), hsNode
									.internalHashMap()));
		}
		return llRelation2NodeTuples;
	}

	public List<RelationWithNode<Map<String, Collection<String>>, Map<String, Collection<String>>>> getNodeNeighbours(
			int startNodeId) throws IOException {
		EUVertex node = getNodeObj4NodeId(startNodeId);
		return getNodeNeighbours(node);
	}

	public List<RelationWithNode<Map<String, Collection<String>>, Map<String, Collection<String>>>> getNodeNeighbours(
			String musicBrainzId) throws CorruptIndexException, IOException {
		EUVertex node = getNodeObj4MusicBrainzId(musicBrainzId);
		return getNodeNeighbours(node);
	}

	/**
	 * Exact, unanalyzed match on the musicBrainzId field; only the top hit is fetched. Returns
	 * null for a null id or when nothing matches.
	 */
	EUVertex getNodeObj4MusicBrainzId(String strMusicBrainzId)
			throws CorruptIndexException, IOException {
		if (strMusicBrainzId == null)
			return null;
		TopDocs topDocs = m_indexSearcher.search(new TermQuery(new Term(
				"musicBrainzId", strMusicBrainzId)), 1);
		if (topDocs.totalHits < 1)
			return null;
		// totalHits counts every match even though only one is fetched, so this sees duplicates.
		if (topDocs.totalHits > 1)
			LoggerFactory
					.getLogger(GraphPathExplanationTool.class.getName())
					.warn("Illegal state? There is more than one node in the graph for a specific musicbrainz id. Will return the first one.");
		// Maps the global Lucene document number to the graph vertex index through this thread's
		// doc values.
		int iNodeIndex = (int) m_nodeIndexDocValues.get()
				.get(topDocs.scoreDocs[0].doc);
		return m_graph.getVertexByIndex(iNodeIndex);
	}

	/**
	 * Null for any negative id, which covers the -1 that `getNodeId4MusicBrainzId` returns for an
	 * unknown id.
	 */
	EUVertex getNodeObj4NodeId(int iNodeId) {
		if (iNodeId < 0)
			return null;
		return m_graph.getVertexByIndex(iNodeId);
	}

	/**
	 * Unlike `getNodeIds4Name`, a null name gives null here, not an empty collection. The set
	 * drops the relation-count order.
	 */
	HashSet<EUVertex> getNodeObjects4Name(String strName, String strNodeType)
			throws IOException, ParseException {
		if (strName == null)
			return null;
		Collection<Integer> colNodeIds = getNodeIds4Name(strName, strNodeType);
		HashSet<EUVertex> hsNodes4Name = new HashSet<EUVertex>();
		for (Integer iNodeId : colNodeIds) {
			hsNodes4Name.add(m_graph.getVertexByIndex(iNodeId));
		}
		return hsNodes4Name;
	}

	/**
	 * Builds one or more queries, then for each one takes its top 1000 hits and sorts them by
	 * relation count, most first. Up to `maxResults` node maps are kept per query, and the lists
	 * are joined in query order. For example, "maxResults4All" with `maxResults` 5 can return up
	 * to 30 nodes, artist and group nodes first. A `maxResults` of 0 or less keeps every hit of
	 * each query.
	 */
	public Collection<Map<String, Collection<String>>> getNodes4Name(
			String name, String nodeType, int maxResults) throws IOException,
			ParseException {
		if (name == null)
			return new LinkedList<Map<String, Collection<String>>>();
		long lStart = System.currentTimeMillis();

		List<BooleanQuery> lQueries = new LinkedList<BooleanQuery>();
		if (StringUtils.nullOrWhitespace(nodeType)) {
			BooleanQuery boolQuery = new BooleanQuery();
			Query query4Name = m_queryParser.get().parse(name);
			for (BooleanClause clause : LuceneUtilz.getSubClauses(query4Name)) {
				clause.setOccur(BooleanClause.Occur.MUST);
			}
			boolQuery.add(query4Name, BooleanClause.Occur.MUST);
			lQueries.add(boolQuery);
		} else if (!"maxResults4All".equals(nodeType)) {
			BooleanQuery boolQuery = new BooleanQuery();
			Query query4Name = m_queryParser.get().parse(name);
			for (BooleanClause clause : LuceneUtilz.getSubClauses(query4Name)) {
				clause.setOccur(BooleanClause.Occur.MUST);
			}
			boolQuery.add(query4Name, BooleanClause.Occur.MUST);
			boolQuery.add(new TermQuery(new Term("nodeType", nodeType)),
					BooleanClause.Occur.MUST);
			lQueries.add(boolQuery);
		} else {
			// one query per group of node types, each group gets up to
			// maxResults nodes
			List<List<String>> llNodeTypesList = new LinkedList<List<String>>();
			llNodeTypesList.add(Arrays.asList("artist", "group"));
			llNodeTypesList.add(Arrays.asList("label"));
			llNodeTypesList.add(Arrays.asList("recording", "work"));
			llNodeTypesList.add(Arrays.asList("release", "releasegroup"));
			llNodeTypesList.add(Arrays.asList("url"));
			llNodeTypesList.add(Arrays.asList("person"));
			for (List<String> lNodeTypes : llNodeTypesList) {
				BooleanQuery boolQuery = new BooleanQuery();
				Query query4Name = m_queryParser.get().parse(name);
				for (BooleanClause clause : LuceneUtilz
						.getSubClauses(query4Name)) {
					clause.setOccur(BooleanClause.Occur.MUST);
				}
				boolQuery.add(query4Name, BooleanClause.Occur.MUST);
				// The types in a group are SHOULD clauses inside one MUST clause, so a hit must
				// have at least one type of the group.
				BooleanQuery subQuery4Types = new BooleanQuery();
				for (String strNodeType : lNodeTypes) {
					subQuery4Types.add(new TermQuery(new Term("nodeType",
							strNodeType)), BooleanClause.Occur.SHOULD);
				}
				boolQuery.add(subQuery4Types, BooleanClause.Occur.MUST);
				lQueries.add(boolQuery);
			}
		}

		LinkedList<Map<String, Collection<String>>> llFinalNodes = new LinkedList<Map<String, Collection<String>>>();
		for (BooleanQuery boolQuery : lQueries) {
			MultiValueTreeMap<Integer, Integer> hsRelationCount2NodeId = new MultiValueTreeMap<Integer, Integer>(
					Collections.reverseOrder(), LinkedList.class);

			TopDocs topDocs = m_indexSearcher.search(boolQuery, 1000);

			if (topDocs.totalHits < 1)
				new LinkedList<Map<String, Collection<String>>>();

			for (ScoreDoc scoreDoc : topDocs.scoreDocs) {
				int iNodeIndex = (int) m_nodeIndexDocValues.get().get(scoreDoc.doc);
				EUVertexLight vertex = new EUVertexLight(iNodeIndex, 0);
				int iRelationCount = ExactUtilz.getNodeNeighbours(vertex,
						Direction.BOTH, m_graph).size();
				hsRelationCount2NodeId.add(iRelationCount, iNodeIndex);
			}

			LinkedList<Map<String, Collection<String>>> llNodes = new LinkedList<Map<String, Collection<String>>>();
			for (Integer iNodeId : hsRelationCount2NodeId.values()) {
				// Each kept node is fully resolved, including its relation count entry.
				llNodes.add(getNode4NodeId(iNodeId.intValue()));
				if (llNodes.size() == maxResults)
					break;
			}
			llFinalNodes.addAll(llNodes);
		}

		StringBuilder strbMessageText = new StringBuilder();
		strbMessageText.append("Searched nodes for ").append(name);
		if (!StringUtils.nullOrWhitespace(nodeType))
			strbMessageText.append("(").append(nodeType).append(")");
		strbMessageText.append(" needed ").append(
				StopWatch.formatTimeDistance(System.currentTimeMillis()
						- lStart));
		LoggerFactory.getLogger(GraphPathExplanationTool.class.getName())
				.info(strbMessageText.toString());

		return llFinalNodes;
	}

	/**
	 * Builds the same queries as `getNodes4Name`, but collects hits without scoring. Only the
	 * first `maxResults` hits in collection order are counted and ranked, not the best-scoring
	 * ones. Those are then ordered by relation count. Each bucket is a HashSet, so order within
	 * equal counts is not fixed and duplicate indices collapse. A `maxResults` of 0 or less
	 * collects nothing.
	 */
	public Collection<Map<String, Collection<String>>> getNodes4NameUnsorted(
			String name, String nodeType, final int maxResults)
			throws IOException, ParseException {
		if (name == null)
			return new LinkedList<Map<String, Collection<String>>>();
		long lStart = System.currentTimeMillis();

		List<BooleanQuery> lQueries = new LinkedList<BooleanQuery>();
		if (StringUtils.nullOrWhitespace(nodeType)) {
			BooleanQuery boolQuery = new BooleanQuery();
			Query query4Name = m_queryParser.get().parse(name);
			for (BooleanClause clause : LuceneUtilz.getSubClauses(query4Name)) {
				clause.setOccur(BooleanClause.Occur.MUST);
			}
			boolQuery.add(query4Name, BooleanClause.Occur.MUST);
			lQueries.add(boolQuery);
		} else if (!"maxResults4All".equals(nodeType)) {
			BooleanQuery boolQuery = new BooleanQuery();
			Query query4Name = m_queryParser.get().parse(name);
			for (BooleanClause clause : LuceneUtilz.getSubClauses(query4Name)) {
				clause.setOccur(BooleanClause.Occur.MUST);
			}
			boolQuery.add(query4Name, BooleanClause.Occur.MUST);
			boolQuery.add(new TermQuery(new Term("nodeType", nodeType)),
					BooleanClause.Occur.MUST);
			lQueries.add(boolQuery);
		} else {
			// one query per group of node types, each group gets up to
			// maxResults nodes
			List<List<String>> llNodeTypesList = new LinkedList<List<String>>();
			llNodeTypesList.add(Arrays.asList("artist", "group"));
			llNodeTypesList.add(Arrays.asList("label"));
			llNodeTypesList.add(Arrays.asList("recording", "work"));
			llNodeTypesList.add(Arrays.asList("release", "releasegroup"));
			llNodeTypesList.add(Arrays.asList("url"));
			llNodeTypesList.add(Arrays.asList("person"));
			for (List<String> lNodeTypes : llNodeTypesList) {
				BooleanQuery boolQuery = new BooleanQuery();
				Query query4Name = m_queryParser.get().parse(name);
				for (BooleanClause clause : LuceneUtilz
						.getSubClauses(query4Name)) {
					clause.setOccur(BooleanClause.Occur.MUST);
				}
				boolQuery.add(query4Name, BooleanClause.Occur.MUST);
				BooleanQuery subQuery4Types = new BooleanQuery();
				for (String strNodeType : lNodeTypes) {
					subQuery4Types.add(new TermQuery(new Term("nodeType",
							strNodeType)), BooleanClause.Occur.SHOULD);
				}
				boolQuery.add(subQuery4Types, BooleanClause.Occur.MUST);
				lQueries.add(boolQuery);
			}
		}

		LinkedList<Map<String, Collection<String>>> llFinalNodes = new LinkedList<Map<String, Collection<String>>>();
		for (BooleanQuery boolQuery : lQueries) {
			final MultiValueTreeMap<Integer, Integer> hsRelationCount2NodeId = new MultiValueTreeMap<Integer, Integer>(
					Collections.reverseOrder(), HashSet.class);
			// A box and not a plain int, because the anonymous collector cannot assign to a
			// captured local.
			final ValueBox<Integer> ivCollectedDocNo = new ValueBox<Integer>(0);

			// collects the hits in index order, without scoring
			m_indexSearcher.search(boolQuery, new Collector() {
				int iDocBase = 0;

				@Override
				public boolean acceptsDocsOutOfOrder() {
					// Order does not matter, since ranking comes from relation counts.
					return true;
				}

				@Override
				public void collect(int docNo) throws IOException {
					// Lucene passes document numbers relative to the current segment; adding the
					// segment's base gives the global number that the doc values expect.
					docNo += iDocBase;
					ivCollectedDocNo.setValue(ivCollectedDocNo.getValue()
							.intValue() + 1);
					// The counter still grows for every hit, but hits past `maxResults` are
					// skipped before any graph work.
					if (ivCollectedDocNo.getValue().intValue() > maxResults)
						return;
					int iNodeIndex = (int) m_nodeIndexDocValues.get().get(docNo);
					EUVertexLight vertex = new EUVertexLight(iNodeIndex, 0);
					int iRelationCount = ExactUtilz.getNodeNeighbours(vertex,
							Direction.BOTH, m_graph).size();
					hsRelationCount2NodeId.add(iRelationCount, iNodeIndex);
				}

				@Override
				public void setNextReader(AtomicReaderContext context)
						throws IOException {
					// Called before each segment is collected; without it, every segment after the
					// first would map to the wrong documents.
					iDocBase = context.docBase;
				}

				@Override
				public void setScorer(Scorer scorer) throws IOException {
				}
			});

			LinkedList<Map<String, Collection<String>>> llNodes = new LinkedList<Map<String, Collection<String>>>();
			for (Integer iNodeId : hsRelationCount2NodeId.values()) {
				llNodes.add(getNode4NodeId(iNodeId.intValue()));
				if (llNodes.size() == maxResults)
					break;
			}
			llFinalNodes.addAll(llNodes);
		}

		StringBuilder strbMessageText = new StringBuilder();
		strbMessageText.append("Searched nodes for ").append(name);
		if (!StringUtils.nullOrWhitespace(nodeType))
			strbMessageText.append("(").append(nodeType).append(")");
		strbMessageText.append(" needed ").append(
				StopWatch.formatTimeDistance(System.currentTimeMillis()
						- lStart));
		LoggerFactory.getLogger(GraphPathExplanationTool.class.getName())
				.info(strbMessageText.toString());

		return llFinalNodes;
	}

	public String getPictureArtUrl4MusicBrainzId(String musicBrainzId,
			String nodeType) {
		return MusicBrainzUtilz.getPictureArtUrl4MusicBrainzId(musicBrainzId,
				nodeType);
	}

	public String getPictureArtUrl4NodeId(int nodeId) throws IOException {
		return MusicBrainzUtilz.getPictureArtUrl4NodeId(nodeId, m_graph,
				m_indexSearcher);
	}

	/**
	 * Looks for the relation first among the node's source edges, then among its target edges.
	 * Returns its string map, or null if the relation is not attached to this node.
	 */
	public Map<String, Collection<String>> getRelation4RelationId(int nodeId,
			int relationIndex) throws IOException {
		EUVertex vertex = m_graph.getVertexByIndex(nodeId);
		EUEdge[] sourceEdges = m_graph.getSourceEdges(vertex);
		EUEdge[] targetEdges = m_graph.getTargetEdges(vertex);

		EUEdge ourRelation = null;
		for (EUEdge sourceEdge : sourceEdges) {
			if (sourceEdge.getIndex() == relationIndex) {
				ourRelation = sourceEdge;
				break;
			}
		}
		if (ourRelation != null)
			return Simplifier.nodeOrRelation2SimpleStrings(ourRelation,
					m_indexSearcher).internalHashMap();

		for (EUEdge targetEdge : targetEdges) {
			if (targetEdge.getIndex() == relationIndex) {
				ourRelation = targetEdge;
				break;
			}
		}
		if (ourRelation != null)
			return Simplifier.nodeOrRelation2SimpleStrings(ourRelation,
					m_indexSearcher).internalHashMap();

		return null;
	}

	/**
	 * Returns its argument unchanged, so a caller can check that the service answers.
	 */
	public int isAlive(int ping) {
		return ping;
	}

	/**
	 * Turns each (node id, cost) entry from the recommender into a two-element list [nodeId,
	 * cost], keeping the recommender's order.
	 */
	public LinkedList<LinkedList<Number>> recommend(int nodeId,
			String nodeType4Results, int maxResultCount) {
		LinkedList<LinkedList<Number>> llRecommendationFinal = new LinkedList<LinkedList<Number>>();
		List<Map.Entry<Integer, Double>> recommendation = m_recommender
				.recommend(nodeId, nodeType4Results, maxResultCount);
		for (Map.Entry<Integer, Double> nodeId2cost : recommendation) {
			LinkedList<Number> llNodeIdAndcost = new LinkedList<Number>();
			llNodeIdAndcost.add(nodeId2cost.getKey());
			llNodeIdAndcost.add(nodeId2cost.getValue());
			llRecommendationFinal.add(llNodeIdAndcost);
		}
		return llRecommendationFinal;
	}

	/**
	 * Same conversion for a recommendation based on a set of start nodes.
	 */
	public LinkedList<LinkedList<Number>> recommend(Set<Integer> nodeIds,
			String nodeType4Results, int maxResultCount) {
		LinkedList<LinkedList<Number>> llRecommendationFinal = new LinkedList<LinkedList<Number>>();
		List<Map.Entry<Integer, Double>> recommendation = m_recommender
				.recommend(nodeIds, nodeType4Results, maxResultCount);
		for (Map.Entry<Integer, Double> nodeId2cost : recommendation) {
			LinkedList<Number> llNodeIdAndcost = new LinkedList<Number>();
			llNodeIdAndcost.add(nodeId2cost.getKey());
			llNodeIdAndcost.add(nodeId2cost.getValue());
			llRecommendationFinal.add(llNodeIdAndcost);
		}
		return llRecommendationFinal;
	}
}
