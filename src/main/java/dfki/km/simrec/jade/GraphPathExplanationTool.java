/*
 * Exposes lookups, path searches, recommendations and path feedback over a typed, weighted graph
 * loaded from disk, paired with a Lucene index that maps names and MusicBrainz ids to graph node
 * indices. A static initializer does all loading once, in order: it opens the index, loads the
 * graph, searches node ids for a fixed list of generic names to block, and turns each edge's
 * configured relevancy into a cost. Public methods resolve ids or names to vertices through the
 * index's "nodeIndex" doc values. Path methods run a MultiSteinerTree between two vertices with
 * the shared path-length weight calculator, and recommend runs a VertexRecommender with a per-call
 * type-picking calculator. Results become string maps via Simplifier. Every instance shares the
 * static graph, reader, searcher and filter set, while doc values and query parsers are per
 * thread.
 */
package dfki.km.simrec.jade;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.dfki.inquisitor.collections.MultiValueHashMap;
import de.dfki.inquisitor.collections.MultiValueTreeMap;
import de.dfki.inquisitor.file.FileUtils;
import de.dfki.inquisitor.lucene.LuceneUtilz;
import de.dfki.inquisitor.processes.StopWatch;
import de.dfki.inquisitor.text.StringUtils;
import de.dfki.km.horst.graph.Vertex;
import de.dfki.km.horst.graph.core.CoreBiGraph;
import de.dfki.km.horst.graph.core.WeightedEntityContainer;
import de.dfki.km.horst.graph.multisteinertree.MultiSteinerTree;
import de.dfki.km.horst.graph.recommendation.VertexRecommender;
import de.dfki.km.horst.graph.search.ShrinkingWeightCalculator;
import de.dfki.km.horst.graph.search.SubGraph;
import de.dfki.km.horst.graph.search.WalkedPathsInterruptConfig;

import dfki.km.simrec.GlobalConstants;
import dfki.km.simrec.exact.Recommender;
import dfki.km.simrec.musicbrainz.FieldsConfig4MusicBrainz;
import dfki.km.simrec.remote.DelightHandler;
import dfki.km.simrec.util.CheckSimfyMusicbrainzDBs;
import dfki.km.simrec.util.RelationWithNode;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.analysis.Analyzer;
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
import org.apache.lucene.search.Scorer;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.SimpleFSDirectory;
import org.apache.lucene.util.Version;

/**
 * Public methods take and return only ints, strings and collections of string maps or numbers,
 * never graph objects; all state is static, so any instance works on the same graph and index.
 */
@DelightHandler
public class GraphPathExplanationTool {
	
	/**
	 * Lucene collector that ranks matching index documents by graph connectivity: each hit is
	 * mapped to its node index, its incoming plus outgoing edge count is computed on m_graph, and
	 * the pair is stored in the caller's map keyed by that count. The collector only fills the
	 * map; ordering and truncation are done by the caller.
	 */
	protected static class TopConnectedNodeDocsCollector extends Collector{
		/**
		 * Offset of the current segment inside the composite index, set in setNextReader; adding
		 * it turns a segment-local doc number into the top-level number that the wrapped reader's
		 * doc values expect.
		 */
		int iDocBase = 0;
		private final MultiValueTreeMap<Integer, Integer> m_hsRelationCount2NodeId;
		/**
		 * Counts hits over all segments of one search and is never reset, so a fresh collector is
		 * needed per query.
		 */
		private int m_iCollectedDocNo = 0;
		
		
		protected TopConnectedNodeDocsCollector(MultiValueTreeMap<Integer, Integer>  hsRelationCount2NodeId){
			m_hsRelationCount2NodeId = hsRelationCount2NodeId;
		}
		
		@Override
		public boolean acceptsDocsOutOfOrder() {
			// Hit order does not matter for the result map, which is keyed by relation count; it
			// only decides which hits fall under the cap.
			return true;
		}

		@Override
		public void collect(int docNo) throws IOException {
			// Without this shift, hits in any segment after the first would read another
			// document's node index.
			docNo += iDocBase;
			m_iCollectedDocNo++;
			//safety, won't examine more than 1000 nodes at once
			if(m_iCollectedDocNo >= 1000){
				// The counter is raised before the check, so hits 1 to 999 are recorded and the
				// 1000th and later are skipped.
				return;
			}
			// Uses the calling thread's own doc values; m_graph must already be loaded because the
			// next lines query its edges.
			int iNodeIndex = (int) m_nodeIndexDocValues.get().get(docNo);
			// Relation count is in-degree plus out-degree, e.g. 3 incoming and 2 outgoing edges
			// give the key 5.
			int iRelationCount = m_graph.getEdgesWithTarget(iNodeIndex).size();
			iRelationCount += m_graph.getEdgesWithSource(iNodeIndex).size();
			m_hsRelationCount2NodeId.add(iRelationCount, iNodeIndex);
		}
		

		@Override
		public void setNextReader(AtomicReaderContext context) throws IOException {
			// Called by the searcher before the hits of each segment are collected.
			iDocBase  = context.docBase;
		}

		@Override
		public void setScorer(Scorer scorer) throws IOException {
			//no really needed
		}
		
	}
	
	/**
	 * Loaded once in the static initializer, which also overwrites every edge weight with a cost;
	 * all searches read this same instance.
	 */
	public static CoreBiGraph<TypedVertex, TypedWeightedEdge> m_graph = new CoreBiGraph<TypedVertex, TypedWeightedEdge>();
	public static CompositeReader m_indexReader;
	public static  IndexSearcher m_indexSearcher;
	/**
	 * Number of results after which the multi-path search is told to stop.
	 */
	protected static final int m_iResultCount4Interrupt = 7;
	/**
	 * Walked-path count passed to every search's interrupt config, bounding search effort per
	 * call.
	 */
	protected static final int m_iWalkedPathsCount4Interrupt = 700000;
	/**
	 * One doc values instance per thread, created on the thread's first get() from the shared
	 * composite wrapper.
	 */
	public static  ThreadLocal<NumericDocValues> m_nodeIndexDocValues;
	
	protected static ThreadLocal<QueryParser> m_queryParser;
	protected static Recommender m_recommender = new Recommender();
	
	/**
	 * Set only as the last step of the static initializer, so it stays null if loading failed
	 * anywhere earlier.
	 */
	protected static GraphPathExplanationTool m_singleton;
	public static SlowCompositeReaderWrapper m_slowCompositeReaderWrapper;
	protected static PathLengthShrinkingWeightCalculator  m_weightCalculator;
    /**
     * Holds TypedVertex objects that carry nothing but an index; passed to both weight calculators
     * so the blocked generic nodes are handled by them.
     */
    protected static HashSet<Vertex> m_hsVertices2Filter = new HashSet<Vertex>();
    
	static{
        try{
        	GlobalConstants.globalInit();
        	registerShutdownHook();
        	
			Logger.getLogger(GraphPathExplanationTool.class.getName()).info("Will load the Lucene index.");
			m_indexReader = DirectoryReader.open(new SimpleFSDirectory(new File(GlobalConstants.strJadeLuceneIndexPath)));
			// Presents the whole multi-segment index as one reader so doc values can be looked up
			// by top-level doc id.
			m_slowCompositeReaderWrapper = (SlowCompositeReaderWrapper) SlowCompositeReaderWrapper.wrap(m_indexReader);
			// Lucene's doc values and query parser are for one thread only, so each thread (e.g. each
			// REST client) gets its own, all with the same analyzer.
			m_nodeIndexDocValues = ThreadLocal.withInitial(() -> {
				try {
					// The supplier cannot throw a checked exception, so the IOException is
					// rethrown unchecked and surfaces at the first get() on a thread.
					return m_slowCompositeReaderWrapper.getNumericDocValues("nodeIndex");
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			});
			m_indexSearcher = new IndexSearcher(m_indexReader);
			Analyzer analyzer4Name = FieldsConfig4MusicBrainz.getSingleton().createAnalyzer();
			// Unqualified terms in parsed queries search the "name" field.
			m_queryParser = ThreadLocal.withInitial(() -> new QueryParser(Version.LUCENE_43, "name", analyzer4Name));
			Logger.getLogger(GraphPathExplanationTool.class.getName()).info("...finished");
			
			Logger.getLogger(GraphPathExplanationTool.class.getName()).info("Will load the graph");
			long startTime = System.currentTimeMillis();
			m_graph.load(GlobalConstants.strJadePath);

			// startTime is reassigned with the returned value so the next phase is timed on its
			// own.
			startTime = StopWatch.stopAndLogDistance(startTime, Level.INFO);
			Logger.getLogger(GraphPathExplanationTool.class.getName()).info("Will search for nodes with types that should be blocked");
			// Each lookup runs on a throwaway instance because m_singleton is not set yet;
			// Integer.MAX_VALUE means no per-query limit beyond the collector's 999-hit cap, and
			// duplicates collapse in the set.
			HashSet<Integer> nodeIds2Filter  = new HashSet<Integer>();
			nodeIds2Filter.addAll(new GraphPathExplanationTool().getNodeIds4Name("various artists", "other", Integer.MAX_VALUE));
			nodeIds2Filter.addAll(new GraphPathExplanationTool().getNodeIds4Name("various artists", "artist", Integer.MAX_VALUE));
			nodeIds2Filter.addAll(new GraphPathExplanationTool().getNodeIds4Name("unknown", "other", Integer.MAX_VALUE));
			nodeIds2Filter.addAll(new GraphPathExplanationTool().getNodeIds4Name("anonymous", "other", Integer.MAX_VALUE));
			
			nodeIds2Filter.addAll(new GraphPathExplanationTool().getNodeIds4Name("data", "other", Integer.MAX_VALUE));
			nodeIds2Filter.addAll(new GraphPathExplanationTool().getNodeIds4Name("dialogue", "other", Integer.MAX_VALUE));
			nodeIds2Filter.addAll(new GraphPathExplanationTool().getNodeIds4Name("no artist", "other", Integer.MAX_VALUE));
			nodeIds2Filter.addAll(new GraphPathExplanationTool().getNodeIds4Name("traditional", "other", Integer.MAX_VALUE));
			
			nodeIds2Filter.addAll(new GraphPathExplanationTool().getNodeIds4Name("christmas music", "other", Integer.MAX_VALUE));
            nodeIds2Filter.addAll(new GraphPathExplanationTool().getNodeIds4Name("classical music", "other", Integer.MAX_VALUE));
            nodeIds2Filter.addAll(new GraphPathExplanationTool().getNodeIds4Name("disney", "other", Integer.MAX_VALUE));
            nodeIds2Filter.addAll(new GraphPathExplanationTool().getNodeIds4Name("musical theater", "other", Integer.MAX_VALUE));
            nodeIds2Filter.addAll(new GraphPathExplanationTool().getNodeIds4Name("religious music", "other", Integer.MAX_VALUE));
            nodeIds2Filter.addAll(new GraphPathExplanationTool().getNodeIds4Name("soundtrack", "other", Integer.MAX_VALUE)); 
            
            nodeIds2Filter.addAll(new GraphPathExplanationTool().getNodeIds4Name("church chimes", "other", Integer.MAX_VALUE));
            nodeIds2Filter.addAll(new GraphPathExplanationTool().getNodeIds4Name("language instruction", "other", Integer.MAX_VALUE));
            nodeIds2Filter.addAll(new GraphPathExplanationTool().getNodeIds4Name("nature sounds", "other", Integer.MAX_VALUE));
            nodeIds2Filter.addAll(new GraphPathExplanationTool().getNodeIds4Name("news report", "other", Integer.MAX_VALUE));
            
			Logger.getLogger(GraphPathExplanationTool.class.getName()).info("will filter nodes " + nodeIds2Filter);
			// Turns each id into an index-only vertex for the filter set shared by path search and
			// recommendation.
			for (Integer vertexId : nodeIds2Filter) {
                TypedVertex vertex2filter = new TypedVertex();
                vertex2filter.setIndex(vertexId);
                m_hsVertices2Filter.add(vertex2filter);
            }
					
        	// Built after the filter set is complete, since it receives the set at construction.
        	m_weightCalculator = new PathLengthShrinkingWeightCalculator(m_hsVertices2Filter);
        	m_weightCalculator.setFilterDoubleNodeEntryGraphs(true);
        	m_weightCalculator.setFuzzyFilterDistance(1.0f, ShrinkingWeightCalculator.SimilarityType.LEVENSHTEIN_EDIT_DISTANCE);
			startTime = StopWatch.stopAndLogDistance(startTime, Level.INFO);
			Logger.getLogger(GraphPathExplanationTool.class.getName()).info("Will set the weights");
			// Remembers link types already warned about, so each undefined type logs once rather
			// than once per edge.
			HashSet<Short> hsNonDefinedLinkTypes = new HashSet<Short>();
			int i = 0;
			for (TypedWeightedEdge edge : m_graph.getEdges()) {
				short sLinkTypeId = edge.getType();
				// This starting value is always replaced, either by the configured relevancy or by
				// 0 in the catch block.
				double dLinkTypeRelevancy = 666;
				try {
					dLinkTypeRelevancy = GlobalConstants.staticRelationTypeId2RelationRelevancy.
							getFirstAsDouble(String.valueOf(sLinkTypeId));
				} catch (Exception bla){
					if(!hsNonDefinedLinkTypes.contains(sLinkTypeId)){
						Logger.getLogger(GraphPathExplanationTool.class.getName()).warning("No relevance definition found for relation type " + sLinkTypeId + 
								". Will set a default relevancy of 0, define one inside config/relationRelevancies.conf");
						hsNonDefinedLinkTypes.add(sLinkTypeId);
					}
					// Undefined types fall back to relevancy 0, which gives the highest cost
					// below.
					dLinkTypeRelevancy = 0;
				}
					
			
				// Relevancy is a percentage turned into a cost, so more relevant links are
				// cheaper: relevancy 80 gives 1 - 0.8 = 0.2, and the fallback 0 gives 1.0.
				float costValue = (float) (1 - (dLinkTypeRelevancy / 100));
				edge.setWeight(costValue);
				
				// Post-increment makes this log at the 1st, 5,000,001st and so on edge; i - 1 is
				// then the zero-based index of the edge just handled, e.g. 0 for the first.
				if(i++ % 5000000 == 0){
					Logger.getLogger(GraphPathExplanationTool.class.getName()).info(i - 1 + " relations processed");
				}
			}
			// After the loop i equals the total number of edges.
			Logger.getLogger(GraphPathExplanationTool.class.getName()).info(i + " relations processed");
			StopWatch.stopAndLogDistance(startTime, Level.INFO);
			Logger.getLogger(GraphPathExplanationTool.class.getName()).info("...finished");
			
			// Created only after everything above succeeded, so a non-null singleton means the
			// graph and index are fully loaded.
			m_singleton = new GraphPathExplanationTool();	
        } catch (Exception e){
        	Logger.getLogger(GraphPathExplanationTool.class.getName()).log(Level.SEVERE, "Error", e);
        }
	}
	
	/**
	 * Returns null if the static initializer failed.
	 */
	public static GraphPathExplanationTool getSingleton(){
		return m_singleton;
	}
	
	/**
	 * Closes the wrapper before the reader it wraps; the null checks cover an initializer that
	 * failed before opening them.
	 */
	protected static void registerShutdownHook(){
		Runtime.getRuntime().addShutdownHook(new Thread(){
			public void run(){
				try{
					if(m_slowCompositeReaderWrapper != null)
						m_slowCompositeReaderWrapper.close(); 
					if(m_indexReader != null)
						m_indexReader.close();
				} catch (Exception e){
					Logger.getLogger(CheckSimfyMusicbrainzDBs.class.getName()).log(Level.SEVERE, "Error", e);
				}
			}
		});
	}
	
	/**
	 * Appends one semicolon-separated line to the feedback CSV: timestamp, thumb, then two fields
	 * per path element. Nodes are detected by the presence of "nodeIndex" and contribute their own
	 * musicBrainzId (the first; the others are those of folded entities) and nodeType. All other
	 * elements are treated as relations and contribute relationIndex and linkTypeId.
	 */
	public void addPathFeedback(int thumb, String path){
		try {
			Logger.getLogger(GraphPathExplanationTool.class.getName()).info(
					"Got a path feedback: Thumb " + thumb + ",  " + path);
			// Any parse or structure error is caught below and logged, and nothing is written,
			// since the file append happens only after the whole line is built.
			JsonElement pathElement = new JsonParser().parse(path);
			StringBuilder strbLine4CSV = new StringBuilder();
			// Timestamp in the JVM's local time zone, second precision.
			strbLine4CSV.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).append(';');
			strbLine4CSV.append(thumb).append(';');
			// Checked after the prefix is built; a null parse result ends the call without
			// writing.
			if(pathElement == null){
				return;
			}
			// The path must be a JSON array of objects; anything else throws and is caught below.
			for(JsonElement nodeOrRelationElement : pathElement.getAsJsonArray()){
				JsonObject jsNodeOrRelation = nodeOrRelationElement.getAsJsonObject();
				if(jsNodeOrRelation.get("nodeIndex") != null){
					strbLine4CSV.append(jsNodeOrRelation.getAsJsonArray("musicBrainzId").get(0).getAsString()).append(';');
					strbLine4CSV.append(jsNodeOrRelation.get("nodeType").getAsString()).append(';');
				} else {
					strbLine4CSV.append(jsNodeOrRelation.get("relationIndex").getAsString()).append(';');
					strbLine4CSV.append(jsNodeOrRelation.get("linkTypeId").getAsString()).append(';');
				}
			}
			strbLine4CSV.append('\n');
			// Appends rather than overwrites, so each feedback call adds exactly one line to the
			// existing CSV.
			FileUtils.append2File(strbLine4CSV.toString(), GlobalConstants.strFeedbackCSVPath, "UTF-8");
		} catch (Exception e) {
			Logger.getLogger(GraphPathExplanationTool.class.getName()).log(Level.SEVERE, "Error", e);
		}
		
	}
	
	/**
	 * Resolves node indices straight from the graph, searches one cheapest path and flattens each
	 * path element's multimap into a plain map, keeping the order Simplifier gives starting from
	 * node1.
	 */
	public LinkedList<Map<String, Collection<String>>> getCheapestPathBetween(int nodeId1, int nodeId2) throws IOException{
		TypedVertex node1 = m_graph.getVertex(nodeId1);
		TypedVertex node2 = m_graph.getVertex(nodeId2);
		SubGraph<TypedVertex, TypedWeightedEdge> cheapestPathBetween = getCheapestPathBetween(node1, node2);
		LinkedList<MultiValueHashMap<String, String>> pathSimpleStrings = Simplifier.path2SimpleStrings(cheapestPathBetween, node1, m_indexSearcher);
		LinkedList<Map<String, Collection<String>>> finalPathAsMapWithCollection = new LinkedList<Map<String, Collection<String>>>();
		for (MultiValueHashMap<String, String> path : pathSimpleStrings) {
			finalPathAsMapWithCollection.add(path.internalHashMap());
		}
		return finalPathAsMapWithCollection;	
	}
	
	/**
	 * Same as the node-index overload, but both endpoints are first resolved through the Lucene
	 * musicBrainzId term; an unknown id yields a null vertex.
	 */
	public LinkedList<Map<String, Collection<String>>> getCheapestPathBetween(String musicBrainzId1, String musicBrainzId2) throws CorruptIndexException, IOException{
		TypedVertex node1 = getNodeObj4MusicBrainzId(musicBrainzId1);
		TypedVertex node2 = getNodeObj4MusicBrainzId(musicBrainzId2);
		SubGraph<TypedVertex, TypedWeightedEdge> cheapestPathBetween = getCheapestPathBetween(node1, node2);
		LinkedList<MultiValueHashMap<String, String>> pathSimpleStrings = Simplifier.path2SimpleStrings(cheapestPathBetween, node1, m_indexSearcher);

		LinkedList<Map<String, Collection<String>>> finalPathAsMapWithCollection = new LinkedList<Map<String,Collection<String>>>();
		for (MultiValueHashMap<String, String> path : pathSimpleStrings) {
			finalPathAsMapWithCollection.add(path.internalHashMap());
		}
		return finalPathAsMapWithCollection;
	}
	
	protected SubGraph<TypedVertex, TypedWeightedEdge> getCheapestPathBetween(TypedVertex node1, TypedVertex node2){
		// Asks for a single result, still bounded by the walked-path cap.
		WalkedPathsInterruptConfig interruptConfig = new WalkedPathsInterruptConfig(1, m_iWalkedPathsCount4Interrupt);
		MultiSteinerTree<TypedVertex, TypedWeightedEdge> multiSteinerTree = new MultiSteinerTree<TypedVertex, TypedWeightedEdge>(m_graph, m_weightCalculator, interruptConfig);
		SortedSet<SubGraph<TypedVertex, TypedWeightedEdge>> cheapestPathsBetween = multiSteinerTree.search(new TypedVertex[]{node1, node2});
		// An empty result set gives null instead of a path; otherwise the first element of the
		// sorted set is returned.
		return cheapestPathsBetween.size() == 0 ? null : cheapestPathsBetween.first();		
	}
	
	
	/**
	 * Converts each found path like the single-path method and stops once maxResults paths are
	 * collected; since the size is checked only after an add, a maxResults of 0 or less never
	 * matches and every found path is returned.
	 */
	public List<List<Map<String, Collection<String>>>> getCheapestPathsBetween(int nodeId1, int nodeId2, int maxResults) throws IOException{
		long lStartTime = System.currentTimeMillis();
		TypedVertex node1 = m_graph.getVertex(nodeId1);
		TypedVertex node2 = m_graph.getVertex(nodeId2);
		
		StringBuilder strbMessage = new StringBuilder();
		strbMessage.append("Searched for cheapest paths between ");
		
		List<List<Map<String, Collection<String>>>> lResultPaths = new LinkedList<List<Map<String,Collection<String>>>>();
		for (SubGraph<TypedVertex, TypedWeightedEdge> cheapestPath : getCheapestPathsBetween(node1, node2)) {
			LinkedList<MultiValueHashMap<String, String>> pathSimpleStrings = Simplifier.path2SimpleStrings(cheapestPath, node1, m_indexSearcher);
			LinkedList<Map<String, Collection<String>>> finalPathAsMapWithCollection = new LinkedList<Map<String,Collection<String>>>();
			for (MultiValueHashMap<String, String> path : pathSimpleStrings) {
				finalPathAsMapWithCollection.add(path.internalHashMap());
			}
			lResultPaths.add(finalPathAsMapWithCollection);	
			
			if (lResultPaths.size() == maxResults){
				break;
			}
		}
		String strTimeDiff = StopWatch.formatTimeDistance(System.currentTimeMillis() - lStartTime);
		// The log names the endpoints by the first and last elements of the first path when one
		// exists, otherwise by the raw node ids.
		if(lResultPaths.size() == 0){
			strbMessage.append("nodeIds ").append(nodeId1).append(" and ").append(nodeId2);
			strbMessage.append(". No results. Needed ").append(strTimeDiff);
		} else {
			Map<String, Collection<String>> startNode = lResultPaths.get(0).get(0);
			Map<String, Collection<String>> endNode = lResultPaths.get(0).get(lResultPaths.get(0).size()-1);
			
			strbMessage.append(startNode.get("name")).append("(node ").append(nodeId1).append(") ");
			strbMessage.append("and ").append(endNode.get("name")).append("(node ").append(nodeId2).append(")");
			strbMessage.append(". ").append(lResultPaths.size()).append(" results. Needed ").append(strTimeDiff);	
		}
		Logger.getLogger(GraphPathExplanationTool.class.getName()).info(strbMessage.toString());

		return lResultPaths;
	}
	
	
	/**
	 * Identical flow to the node-index overload, with endpoints resolved by MusicBrainz id; the
	 * log reports the resolved node indices.
	 */
	public List<List<Map<String, Collection<String>>>> getCheapestPathsBetween(String musicBrainzId1, String musicBrainzId2, int maxResults) throws CorruptIndexException, IOException{
		long lStartTime = System.currentTimeMillis();
		TypedVertex node1 = getNodeObj4MusicBrainzId(musicBrainzId1);
		TypedVertex node2 = getNodeObj4MusicBrainzId(musicBrainzId2);
		
		StringBuilder strbMessage = new StringBuilder();
		strbMessage.append("Searched for cheapest paths between ");
		
		List<List<Map<String, Collection<String>>>> lResultPaths = new LinkedList<List<Map<String,Collection<String>>>>();
		for (SubGraph<TypedVertex, TypedWeightedEdge> cheapestPath : getCheapestPathsBetween(node1, node2)) {
			LinkedList<MultiValueHashMap<String, String>> pathSimpleStrings = Simplifier.path2SimpleStrings(cheapestPath, node1, m_indexSearcher);
			LinkedList<Map<String, Collection<String>>> finalPathAsMapWithCollection = new LinkedList<Map<String,Collection<String>>>();
			for (MultiValueHashMap<String, String> path : pathSimpleStrings) {
				finalPathAsMapWithCollection.add(path.internalHashMap());
			}
			lResultPaths.add(finalPathAsMapWithCollection);	
			
			if(lResultPaths.size() == maxResults){
				break;
			}
		}
		
		String strTimeDiff = StopWatch.formatTimeDistance(System.currentTimeMillis() - lStartTime);
		if(lResultPaths.size() == 0){
			strbMessage.append("musicBrainzIds ").append(musicBrainzId1).append(" and ").append(musicBrainzId2);
			strbMessage.append(". No results. Needed ").append(strTimeDiff);
		} else {
			Map<String, Collection<String>> startNode = lResultPaths.get(0).get(0);
			Map<String, Collection<String>> endNode = lResultPaths.get(0).get(lResultPaths.get(0).size()-1);
			
			strbMessage.append(startNode.get("name")).append("(node ").append(node1.getIndex()).append(") ");
			strbMessage.append("and ").append(endNode.get("name")).append("(node ").append(node2.getIndex()).append(")");
			strbMessage.append(". ").append(lResultPaths.size()).append(" results. Needed ").append(strTimeDiff);	
		}
		Logger.getLogger(GraphPathExplanationTool.class.getName()).info(strbMessage.toString());

		return lResultPaths;

	}
	
	protected SortedSet<SubGraph<TypedVertex, TypedWeightedEdge>> getCheapestPathsBetween(TypedVertex node1, TypedVertex node2){
		// Unlike the single-path search, this lets the search gather up to
		// m_iResultCount4Interrupt results before stopping.
		WalkedPathsInterruptConfig interruptConfig = new WalkedPathsInterruptConfig(m_iResultCount4Interrupt, m_iWalkedPathsCount4Interrupt);
		MultiSteinerTree<TypedVertex, TypedWeightedEdge> multiSteinerTree = new MultiSteinerTree<TypedVertex, TypedWeightedEdge>(m_graph, m_weightCalculator, interruptConfig);
		return multiSteinerTree.search(new TypedVertex[]{node1, node2});
	}
	
	public String getLastFmUrl4MusicBrainzId(String musicBrainzId, String nodeType){
		return MusicBrainzUtilz.getLastFmUrl4MusicBrainzId(musicBrainzId, nodeType);
	}

	/**
	 * Adds a "relationCount" entry, in-degree plus out-degree as a string, to the node's metadata;
	 * an id with no index match gives null.
	 */
	public Map<String, Collection<String>> getNode4MusicBrainzId(String musicBrainzId) throws CorruptIndexException, IOException {
		TypedVertex vertex = getNodeObj4MusicBrainzId(musicBrainzId);
		if (vertex == null)
			return null;
		MultiValueHashMap<String, String> nodeSimpleStrings = Simplifier.node2SimpleStrings(vertex, m_indexSearcher);
		int iRelationCount = m_graph.getEdgesWithTarget(vertex.getIndex()).size();
		iRelationCount += m_graph.getEdgesWithSource(vertex.getIndex()).size();
		nodeSimpleStrings.add("relationCount", String.valueOf(iRelationCount));
		return nodeSimpleStrings.internalHashMap();
	}

	/**
	 * Same as the MusicBrainz lookup but by node index; a negative index gives null.
	 */
	public Map<String, Collection<String>> getNode4NodeId(int nodeId) throws IOException {
		TypedVertex vertex = getNodeObj4NodeId(nodeId);
		if (vertex == null)
			return null;
		MultiValueHashMap<String, String> nodeSimpleStrings = Simplifier.node2SimpleStrings(vertex, m_indexSearcher);
		int iRelationCount = m_graph.getEdgesWithTarget(vertex.getIndex()).size();
		iRelationCount += m_graph.getEdgesWithSource(vertex.getIndex()).size();
		nodeSimpleStrings.add("relationCount", String.valueOf(iRelationCount));
		return nodeSimpleStrings.internalHashMap();
	}

	/**
	 * Returns -1 when no indexed node has this MusicBrainz id.
	 */
	public int getNodeId4MusicBrainzId(String musicBrainzId) throws CorruptIndexException, IOException{
		TypedVertex nodeObj4MusicBrainzId = getNodeObj4MusicBrainzId(musicBrainzId);
		if (nodeObj4MusicBrainzId == null)
			return -1;
		return nodeObj4MusicBrainzId.getIndex();
	}
	
	/**
	 * Builds one or more Boolean queries from the name and runs each with
	 * TopConnectedNodeDocsCollector. A blank nodeType matches on name only; "maxResults4All" runs
	 * one query per node type group; any other value must match the nodeType field exactly.
	 * maxResults applies per query, so "maxResults4All" can return up to six times maxResults ids;
	 * a maxResults of 0 or less returns all recorded hits. A null name returns an empty list.
	 */
	public Collection<Integer> getNodeIds4Name(String name, String nodeType, int maxResults) throws IOException, ParseException{
		if (name == null){
			return new LinkedList<Integer>();
		}
		long lStart = System.currentTimeMillis();
		List<BooleanQuery> lQueries = new LinkedList<BooleanQuery>();
		if(StringUtils.nullOrWhitespace(nodeType)){
			BooleanQuery boolQuery = new BooleanQuery();
			Query query4Name = m_queryParser.get().parse(name);
			// Forcing every sub-clause to MUST makes every parsed term of the name required, e.g.
			// "various artists" matches only documents with both terms.
			for (BooleanClause clause : LuceneUtilz.getSubClauses(query4Name)) {
				clause.setOccur(BooleanClause.Occur.MUST);
			}
			boolQuery.add(query4Name, BooleanClause.Occur.MUST);
			lQueries.add(boolQuery);
		} else if (!"maxResults4All".equals(nodeType)){
			BooleanQuery boolQuery = new BooleanQuery();
			Query query4Name = m_queryParser.get().parse(name);
			for (BooleanClause clause : LuceneUtilz.getSubClauses(query4Name)) {
				clause.setOccur(BooleanClause.Occur.MUST);
			}
			boolQuery.add(query4Name, BooleanClause.Occur.MUST);
			boolQuery.add(new TermQuery(new Term("nodeType", nodeType)), BooleanClause.Occur.MUST);
			lQueries.add(boolQuery);
		} else {
			// Each group becomes one query whose types are alternatives (SHOULD) inside a required
			// sub-query, so results are collected and truncated per group, e.g. artists and groups
			// share one list.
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
				for (BooleanClause clause : LuceneUtilz.getSubClauses(query4Name)) {
					clause.setOccur(BooleanClause.Occur.MUST);
				}
				
				boolQuery.add(query4Name, BooleanClause.Occur.MUST);
				
				BooleanQuery subQuery4Types = new BooleanQuery();
				for(String strNodeType : lNodeTypes){
					subQuery4Types.add(new TermQuery(new Term("nodeType", strNodeType)), BooleanClause.Occur.SHOULD);	
				}
				boolQuery.add(subQuery4Types, BooleanClause.Occur.MUST);
				lQueries.add(boolQuery);
			}
		}
		
		LinkedList<Integer> llFinalNodeIds = new LinkedList<Integer>();
		for(BooleanQuery boolQuery : lQueries){
			// Reverse order makes values() start at the highest relation count, e.g. counts {12:
			// [a], 5: [b, c]} with maxResults 2 yield a then b.
			MultiValueTreeMap<Integer, Integer> hsRelationCount2NodeId = new MultiValueTreeMap<Integer, Integer>(Collections.reverseOrder(), LinkedList.class);
			m_indexSearcher.search(boolQuery, new TopConnectedNodeDocsCollector(hsRelationCount2NodeId));
			LinkedList<Integer> llNodes = new LinkedList<Integer>();
			for(Integer iNodeId : hsRelationCount2NodeId.values()){
				llNodes.add(iNodeId);
				if(llNodes.size() == maxResults){
					break;
				}
			}	 
			// Group results are appended in group order, so ids of one group stay together in the
			// final list.
			llFinalNodeIds.addAll(llNodes);
		}
		
		StringBuilder strbMessageText = new StringBuilder();
		strbMessageText.append("Searched node ids for ").append(name);
		if (!StringUtils.nullOrWhitespace(nodeType)){
			strbMessageText.append("(").append(nodeType).append(")");
		}
		strbMessageText.append(" needed ").append(StopWatch.formatTimeDistance(System.currentTimeMillis() - lStart));
		strbMessageText.append(' ').append(llFinalNodeIds.size()).append(" results returned");
		Logger.getLogger(GraphPathExplanationTool.class.getName()).info(strbMessageText.toString());


		return llFinalNodeIds;
	}

	/**
	 * A negative node id gives a null vertex and thus a null result.
	 */
	public List<RelationWithNode<Map<String, Collection<String>>, Map<String, Collection<String>>>> getNodeNeighbours(int startNodeId) throws IOException {
		TypedVertex node = getNodeObj4NodeId(startNodeId);
		return getNodeNeighbours(node);
	}

	public List<RelationWithNode<Map<String, Collection<String>>, Map<String, Collection<String>>>> getNodeNeighbours(String musicBrainzId) throws CorruptIndexException, IOException {
		TypedVertex node = getNodeObj4MusicBrainzId(musicBrainzId);
		return getNodeNeighbours(node);
	}
	
	/**
	 * Gathers outgoing edges, then incoming ones, and for each pairs the relation's metadata with
	 * the metadata of the node at the other end; a null start node returns null rather than an
	 * empty list.
	 */
	protected List<RelationWithNode<Map<String, Collection<String>>, Map<String, Collection<String>>>> getNodeNeighbours(TypedVertex startNode) throws IOException{
		if (startNode == null)
			return null;
		List<RelationWithNode<Map<String, Collection<String>>, Map<String, Collection<String>>>> llRelation2NodeTuples = 
				new LinkedList<RelationWithNode<Map<String,Collection<String>>,Map<String,Collection<String>>>>();
		List<TypedWeightedEdge> lNeighbourEdges = m_graph.getEdgesWithSource(startNode);
		lNeighbourEdges.addAll(m_graph.getEdgesWithTarget(startNode));
		for(TypedWeightedEdge relation : lNeighbourEdges){
			MultiValueHashMap<String, String> hsRelation = Simplifier.relation2SimpleStrings(relation, m_indexSearcher);
			MultiValueHashMap<String, String> hsNode = Simplifier.node2SimpleStrings(relation.getOtherVertex(startNode), m_indexSearcher);
			llRelation2NodeTuples.add(new RelationWithNode<Map<String,Collection<String>>, Map<String,Collection<String>>>(hsRelation.internalHashMap(), hsNode.internalHashMap()));
		}
		return llRelation2NodeTuples;
	}

	protected TypedVertex getNodeObj4MusicBrainzId(String strMusicBrainzId) throws CorruptIndexException, IOException {
		if(strMusicBrainzId == null){
			return null;
		}
		// Exact term match on musicBrainzId, fetching at most one hit; totalHits still counts all
		// matches, which the warning below uses.
		TopDocs topDocs = m_indexSearcher.search(new TermQuery(new Term("musicBrainzId", strMusicBrainzId)), 1);
		if(topDocs.totalHits < 1){
			return null;
		}
		if(topDocs.totalHits > 1){
			Logger.getLogger(GraphPathExplanationTool.class.getName()).warning("Illegal state? There is more than one node in the graph for a specific musicbrainz id. Will return the first one.");
		}
		// The top-level doc id from the searcher addresses the composite wrapper's doc values
		// directly, giving the graph index.
		int iNodeIndex =  (int) m_nodeIndexDocValues.get().get(topDocs.scoreDocs[0].doc);
		return m_graph.getVertex(iNodeIndex);
	}//getNodeObj4MusicBrainzId

	/**
	 * Negative ids are rejected here; non-negative ids go straight to the graph.
	 */
	protected TypedVertex getNodeObj4NodeId(int iNodeId){
		if(iNodeId < 0){
			return null;
		}
		return m_graph.getVertex(iNodeId);
	}
	
	/**
	 * Resolves name matches to vertex objects in the order getNodeIds4Name ranks them; unlike that
	 * method, a null name gives null rather than an empty list.
	 */
	protected List<TypedVertex> getNodeObjects4Name(String strName, String strNodeType, int iMaxResults) throws IOException, ParseException{
		if(strName == null){
			return null;
		}
		Collection<Integer> colNodeIds  = getNodeIds4Name(strName, strNodeType, iMaxResults);
		LinkedList<TypedVertex> llNodes4Name = new LinkedList<TypedVertex>();
		for(Integer iNodeId : colNodeIds){
			llNodes4Name.add(m_graph.getVertex(iNodeId.intValue()));
		}
		return llNodes4Name;
	}
	
	/**
	 * Runs the ranked id search, then fetches each node's metadata with relation count; the logged
	 * time covers only that metadata step, not the search.
	 */
	public Collection<Map<String, Collection<String>>> getNodes4Name(String name, String nodeType,
			int maxResults) throws IOException, ParseException {
		Collection<Integer> colNodeIds4Name = getNodeIds4Name(name, nodeType, maxResults);
		long lStart = System.currentTimeMillis();
		LinkedList<Map<String, Collection<String>>> llNodes4Name = new LinkedList<Map<String,Collection<String>>>();
		for(Integer iNodeId : colNodeIds4Name){
			llNodes4Name.add(getNode4NodeId(iNodeId.intValue()));
		}
		Logger.getLogger(GraphPathExplanationTool.class.getName()).info("time needed for node ids metadata lookup " +
				StopWatch.formatTimeDistance(System.currentTimeMillis() - lStart));

		return llNodes4Name;
	}
	
	public String getPictureArtUrl4MusicBrainzId(String musicBrainzId, String nodeType){
		return MusicBrainzUtilz.getPictureArtUrl4MusicBrainzId(musicBrainzId, nodeType);
	}
	
	public String getPictureArtUrl4NodeId(int nodeId) throws IOException{
		TypedVertex vertex = m_graph.getVertex(nodeId);
		return MusicBrainzUtilz.getPictureArtUrl4NodeId(vertex, m_indexSearcher);
	}
	
	/**
	 * Looks for the edge with this index first among the node's incoming edges, then among its
	 * outgoing ones, and returns its metadata; null when no edge incident to the node has that
	 * index.
	 */
	public Map<String, Collection<String>> getRelation4RelationId(int nodeId, int relationIndex) throws IOException {
		TypedVertex vertex = m_graph.getVertex(nodeId);
		List<TypedWeightedEdge> sourceEdges = m_graph.getEdgesWithTarget(vertex);
		List<TypedWeightedEdge> targetEdges = m_graph.getEdgesWithSource(vertex);
		TypedWeightedEdge ourRelation = null;
		for (TypedWeightedEdge sourceEdge : sourceEdges) {
			if(sourceEdge.getIndex() == relationIndex){
				ourRelation =  sourceEdge;
				break;
			}
		}
		if(ourRelation != null){
			return Simplifier.relation2SimpleStrings(ourRelation, m_indexSearcher).internalHashMap();
		}
		for (TypedWeightedEdge targetEdge : targetEdges) {
			if(targetEdge.getIndex() == relationIndex){
				ourRelation =  targetEdge;
				break;
			}
		}
		if(ourRelation != null){
			return Simplifier.relation2SimpleStrings(ourRelation, m_indexSearcher).internalHashMap();
		}
		return null;
	}
	
	/**
	 * Echoes its argument, letting a caller check that the service answers.
	 */
	public int isAlive(int ping){
		return ping;
	}

	/**
	 * Recommends nodes reachable from the given start nodes, limited to the requested result types
	 * and honouring the shared filter set. Each result is a two-element list of node index and
	 * weight, in the recommender's sorted order, cut after maxResultCount entries; a
	 * maxResultCount of 0 or less returns everything found.
	 */
	public LinkedList<LinkedList<Number>> recommend(Set<Integer> nodeIds, Set<String> nodeTypes4Results, int maxResultCount) {
		Logger.getLogger(GraphPathExplanationTool.class.getName()).info(
				"Will recomment nodes for nodeIds " + nodeIds + ". Result type is " + nodeTypes4Results);
		ArrayList<TypedVertex> alNodes = new ArrayList<TypedVertex>(nodeIds.size());
		for(Integer nodeId : nodeIds){
			alNodes.add(m_graph.getVertex(nodeId.intValue()));
		}
		 // Lets the search collect at least 123 results, or more when maxResultCount is larger.
		 WalkedPathsInterruptConfig interruptConfig = new WalkedPathsInterruptConfig(Math.max(123, maxResultCount), m_iWalkedPathsCount4Interrupt);
		 TypePickingWeightCalculator weightCalculator = new TypePickingWeightCalculator(nodeTypes4Results, m_hsVertices2Filter);
		 VertexRecommender<TypedVertex, TypedWeightedEdge> recommender = new VertexRecommender<TypedVertex, TypedWeightedEdge>(m_graph, weightCalculator, interruptConfig);
		 SortedSet<WeightedEntityContainer<TypedVertex>> recoNodes = recommender.search(alNodes.toArray(new TypedVertex[0]));
		 LinkedList<LinkedList<Number>> llRecommendationFinal = new LinkedList<LinkedList<Number>>(); 
		 int i = 0;
		 for (WeightedEntityContainer<TypedVertex> recoNodeContainer : recoNodes) {
			 LinkedList<Number> llNodeIdAndcost = new LinkedList<Number>();
			 llNodeIdAndcost.add(recoNodeContainer.getEntity().getIndex());
			 llNodeIdAndcost.add(recoNodeContainer.getWeight());
			 llRecommendationFinal.add(llNodeIdAndcost);
			 // Pre-increment counts the entry just added, so exactly maxResultCount entries are
			 // kept.
			 if(++i == maxResultCount){
				 break;
			 }
		 }
		 return llRecommendationFinal;
	}

}
