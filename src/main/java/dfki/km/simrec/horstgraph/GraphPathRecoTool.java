/*
 * Loads a weighted music relation graph and a Lucene index describing its nodes once, in the
 * static initializer, then serves node lookups, path searches, recommendations and feedback
 * logging through instance methods that keep no state of their own. Callers identify nodes either
 * by graph vertex index or by musicbrainz id. A musicbrainz id is resolved through an exact term
 * query on the index plus the nodeIndex doc values, which map a Lucene document to its vertex.
 * Path searches run a fresh MultiSteinerTree over the shared graph with the shared weight
 * calculator, and Simplifier turns the resulting vertices and edges into string maps. Name
 * searches rank hits by how many edges touch each vertex rather than by Lucene score.
 */
package dfki.km.simrec.horstgraph;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.dfki.delight.common.Documentation;
import de.dfki.inquisitor.collections.MultiValueHashMap;
import de.dfki.inquisitor.collections.MultiValueTreeMap;
import de.dfki.inquisitor.collections.TwoValuesBox;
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
import dfki.km.simrec.musicbrainz.FieldsConfig4MusicBrainz;
import dfki.km.simrec.util.CheckSimfyMusicbrainzDBs;
import dfki.km.simrec.util.RelationWithNode;

import java.io.File;
import java.io.IOException;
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

import javax.annotation.PreDestroy;

import org.apache.lucene.analysis.Analyzer;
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
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Collector;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Scorer;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.SimpleFSDirectory;
import org.apache.lucene.util.Version;
import org.slf4j.LoggerFactory;

/**
 * Searches paths between entities.
 * 
 */
public class GraphPathRecoTool
{
	/** Lucene websearch */
	public static CompositeReader m_indexReader;
	/** Lucene websearch */
	public static AtomicReader m_slowCompositeReaderWrapper;
	/**
	 * Parses name queries with name as the default field. It is built in the static initializer
	 * from the analyzer below and shared by every getNodeIds4Name call.
	 */
	protected static QueryParser m_queryParser;
	/**
	 * Kept apart from the parser so getNodeIds4Name can test whether a name analyzes to no tokens
	 * before it tries to parse it.
	 */
	protected static Analyzer m_queryParserAnalyzer;
	/**
	 * Addressed by top-level Lucene document number across all segments of the wrapped reader, and
	 * yields the graph vertex index stored with that document. Both the musicbrainz id lookup and
	 * TopConnectedNodeDocsCollector read it.
	 */
	public static NumericDocValues m_nodeIndexDocValues;
	/** Lucene websearch */
	public static IndexSearcher m_indexSearcher;
	/** the graph to walk through */
	public static CoreBiGraph<TypedVertex, TypedWeightedEdge> m_graph;
	/**
	 * Vertices built in the static initializer from the node ids found for the names searched
	 * there; each one carries only its index. The same set goes to the shared path weight
	 * calculator and to every recommendation weight calculator.
	 */
	protected static HashSet<Vertex> m_hsVertices2Filter;
	/**
	 * Walked-paths limit handed to every interrupt configuration, whether for single-path,
	 * multi-path or recommendation searches.
	 */
	protected static final int m_iWalkedPathsCount4Interrupt;
	/**
	 * A single instance serves all path searches. It is created only after the filter set is
	 * filled and is not reassigned afterwards.
	 */
	protected static PathLengthShrinkingWeightCalculator m_weightCalculator;
	/**
	 * Result count for the interrupt configuration of multi-path searches. recommend adds 116 to
	 * it, giving 123 unless the caller asks for more.
	 */
	protected static final int m_iResultCount4Interrupt;
	
	/**
	 * Created as the very last step of the static initializer, so it stays null when any earlier
	 * step throws.
	 */
	protected static GraphPathRecoTool m_singleton;

	/**
	 * The order of steps matters. Global settings come first, then the Lucene readers and query
	 * parser, then the graph. The filter lookups below call getNodeIds4Name, whose collector reads
	 * both the doc values and the graph's edges, so both must be ready. The weight calculator
	 * needs the filled filter set, and edge weights are assigned before the singleton exists. Any
	 * Throwable is only logged, which leaves the later fields null and the singleton unset.
	 */
	static
	{
		m_iResultCount4Interrupt = 7;
		m_iWalkedPathsCount4Interrupt = 700000;
		m_hsVertices2Filter = new HashSet<Vertex>();
		m_graph = new CoreBiGraph<TypedVertex, TypedWeightedEdge>();
		
		try
		{
			// Supplies the index path, graph path and relation relevancy table that the steps
			// below read.
			GlobalConstants.globalInit();
			
			// Registered before anything is opened. close checks each field for null, so the hook
			// still runs cleanly after a partial load.
			registerShutdownHook();
			
			LoggerFactory.getLogger(GraphPathRecoTool.class.getName()).info(
					"Will load the Lucene index.");
			// The reader opened here stays open for the lifetime of the class until close releases
			// it.
			m_indexReader = DirectoryReader.open(new SimpleFSDirectory(new File(
					GlobalConstants.strHorstGraphLuceneIndexPath)));
			m_slowCompositeReaderWrapper = SlowCompositeReaderWrapper
					.wrap(m_indexReader);
			// Reading the doc values through the slow wrapper gives one view over every segment.
			// It can then be addressed with the top-level doc numbers that IndexSearcher and the
			// collector produce.
			m_nodeIndexDocValues = m_slowCompositeReaderWrapper.getNumericDocValues("nodeIndex");
			m_indexSearcher = new IndexSearcher(m_indexReader);
			m_queryParserAnalyzer = FieldsConfig4MusicBrainz.getSingleton().createAnalyzer();
			// Because name is the default field, unqualified terms in getNodeIds4Name are searched
			// in node names.
			m_queryParser = new QueryParser(org.apache.lucene.util.Version.LUCENE_43, "name", m_queryParserAnalyzer);

			LoggerFactory.getLogger(GraphPathRecoTool.class.getName()).info(
					"...finished");
			LoggerFactory.getLogger(GraphPathRecoTool.class.getName()).info(
					"Will load the graph");
			long startTime = System.currentTimeMillis();
			// The box returns the vertex count as its first value and the edge count as its
			// second; the log message below formats both.
			TwoValuesBox<Integer, Integer> verticesCount2EdgeCount = m_graph
					.load(GlobalConstants.strHorstGraphPath);
			LoggerFactory
					.getLogger(GraphPathRecoTool.class.getName())
					.info("Loaded {} nodes with {} relationships. Needed {}.", new Object[] {
							StringUtils.beautifyNumber(verticesCount2EdgeCount.getFirst()),
							StringUtils.beautifyNumber(verticesCount2EdgeCount.getSecond()),
							StopWatch.formatTimeDistance(System.currentTimeMillis() - startTime) });
			
			startTime = System.currentTimeMillis();
			LoggerFactory.getLogger(GraphPathRecoTool.class.getName()).info(
					"Will search for nodes with types that should be blocked");
			HashSet<Integer> nodeIds2Filter = new HashSet<Integer>();
			// Throwaway instances are used because the singleton does not exist yet, and every
			// field these calls read is static. Integer.MAX_VALUE puts no cap on each query beyond
			// the collector's own limit.
			nodeIds2Filter.addAll(new GraphPathRecoTool().getNodeIds4Name("various artists",
					"other", Integer.MAX_VALUE));
			nodeIds2Filter.addAll(new GraphPathRecoTool().getNodeIds4Name("various artists",
					"artist", Integer.MAX_VALUE));
			nodeIds2Filter.addAll(new GraphPathRecoTool().getNodeIds4Name("unknown", "other",
					Integer.MAX_VALUE));
			nodeIds2Filter.addAll(new GraphPathRecoTool().getNodeIds4Name("anonymous", "other",
					Integer.MAX_VALUE));
			nodeIds2Filter.addAll(new GraphPathRecoTool().getNodeIds4Name("data", "other",
					Integer.MAX_VALUE));
			nodeIds2Filter.addAll(new GraphPathRecoTool().getNodeIds4Name("dialogue", "other",
					Integer.MAX_VALUE));
			nodeIds2Filter.addAll(new GraphPathRecoTool().getNodeIds4Name("no artist", "other",
					Integer.MAX_VALUE));
			nodeIds2Filter.addAll(new GraphPathRecoTool().getNodeIds4Name("traditional", "other",
					Integer.MAX_VALUE));
			nodeIds2Filter.addAll(new GraphPathRecoTool().getNodeIds4Name("christmas music",
					"other", Integer.MAX_VALUE));
			nodeIds2Filter.addAll(new GraphPathRecoTool().getNodeIds4Name("classical music",
					"other", Integer.MAX_VALUE));
			nodeIds2Filter.addAll(new GraphPathRecoTool().getNodeIds4Name("disney", "other",
					Integer.MAX_VALUE));
			nodeIds2Filter.addAll(new GraphPathRecoTool().getNodeIds4Name("musical theater",
					"other", Integer.MAX_VALUE));
			nodeIds2Filter.addAll(new GraphPathRecoTool().getNodeIds4Name("religious music", "other",
					Integer.MAX_VALUE));
			nodeIds2Filter.addAll(new GraphPathRecoTool().getNodeIds4Name("soundtrack", "other",
					Integer.MAX_VALUE));
			nodeIds2Filter.addAll(new GraphPathRecoTool().getNodeIds4Name("church chimes",
					"other", Integer.MAX_VALUE));
			nodeIds2Filter.addAll(new GraphPathRecoTool().getNodeIds4Name("language instruction",
					"other", Integer.MAX_VALUE));
			nodeIds2Filter.addAll(new GraphPathRecoTool().getNodeIds4Name("nature sounds",
					"other", Integer.MAX_VALUE));
			nodeIds2Filter.addAll(new GraphPathRecoTool().getNodeIds4Name("news report",
					"other", Integer.MAX_VALUE));

			// The backslashes escape the square brackets, which the classic query parser would
			// otherwise read as range query syntax.
			nodeIds2Filter.addAll(new GraphPathRecoTool().getNodeIds4Name("\\[no label\\]",
					"label", Integer.MAX_VALUE));
			nodeIds2Filter.addAll(new GraphPathRecoTool().getNodeIds4Name("\\[unknown\\]",
					"label", Integer.MAX_VALUE));
			nodeIds2Filter.addAll(new GraphPathRecoTool().getNodeIds4Name("Copyright Control Shares",
					"label", Integer.MAX_VALUE));
			
			LoggerFactory.getLogger(GraphPathRecoTool.class.getName()).info(
					"will filter nodes "+nodeIds2Filter);
					
			for (Integer vertexId : nodeIds2Filter)
			{
				// These vertex objects are new instances with only their index set; they are not
				// fetched from the graph.
				TypedVertex vertex2filter = new TypedVertex();
				vertex2filter.setIndex(vertexId);
				m_hsVertices2Filter.add(vertex2filter);
			}
			m_weightCalculator = new PathLengthShrinkingWeightCalculator(m_hsVertices2Filter);
			m_weightCalculator.setFilterDoubleNodeEntryGraphs(true);
			m_weightCalculator.setFuzzyFilterDistance(1, ShrinkingWeightCalculator.SimilarityType.LEVENSHTEIN_EDIT_DISTANCE);
			
			// Its return value becomes the start time that times the weight assignment below.
			startTime = StopWatch.stopAndLogDistance(startTime, GraphPathRecoTool.class);
			
			LoggerFactory.getLogger(GraphPathRecoTool.class.getName()).info(
					"Will set the weights");
			// Remembers link types that were already warned about, so each missing relevancy is
			// logged once rather than once per edge of that type.
			HashSet<Short> hsNonDefinedLinkTypes = new HashSet<Short>();
			int i = 0;
			// Every edge gets its weight here, before the singleton is created and before any
			// search can run.
			for (TypedWeightedEdge edge : m_graph.getEdges())
			{
				short sLinkTypeId = edge.getType();
				// This initial value is overwritten on both paths below: by the configured
				// relevancy, or by 0 in the catch block.
				double dLinkTypeRelevancy = 666;
				try
				{
					dLinkTypeRelevancy = GlobalConstants.staticRelationTypeId2RelationRelevancy
							.getFirstAsDouble(String.valueOf(sLinkTypeId));
				}
				catch (Exception bla)
				{
					if (!hsNonDefinedLinkTypes.contains(sLinkTypeId))
					{
						LoggerFactory
								.getLogger(GraphPathRecoTool.class.getName())
								.warn("No relevance definition found for relation type " + sLinkTypeId
								+ ". Will set a default relevancy of 0, define one inside config/relationRelevancies.conf");
						hsNonDefinedLinkTypes.add(sLinkTypeId);
					}
					dLinkTypeRelevancy = 0;
				}
				// Turns a relevancy divided by 100 into a cost. A relevancy of 80 gives 1 - 0.8 =
				// 0.2, and an undefined type with relevancy 0 gives 1.0, so more relevant relation
				// types are cheaper to walk.
				edge.setWeight((float) (1 - (dLinkTypeRelevancy / 100)));
				// i++ compares the count before incrementing. The first message therefore comes at
				// the first edge and reports 0, and later messages come at 5,000,000, 10,000,000
				// and so on.
				if (i++ % 5000000 == 0)
				{
					LoggerFactory.getLogger(GraphPathRecoTool.class.getName()).info(
							StringUtils.beautifyNumber(i - 1) + " relations processed");
				}
			}
			LoggerFactory.getLogger(GraphPathRecoTool.class.getName()).info(
					"{} relations processed", StringUtils.beautifyNumber(i));
			StopWatch.stopAndLogDistance(startTime, GraphPathRecoTool.class);
			LoggerFactory.getLogger(GraphPathRecoTool.class.getName()).info(
					"...finished");
			
			m_singleton = new GraphPathRecoTool();
		}
		catch (Throwable e)
		{
			LoggerFactory.getLogger(GraphPathRecoTool.class.getName()).error("Error",
					e);
		}
	}
		
	/**
	 * Releases the Lucene readers and drops the graph reference. It runs from the shutdown hook
	 * and, through the annotation, from any container that honours it. The wrapper is closed
	 * before the reader it wraps, and each field is null-checked so a failed static load can still
	 * be closed. Exceptions are logged, not rethrown.
	 */
	@PreDestroy
	public static void close()
	{
		try
		{
			if (m_slowCompositeReaderWrapper != null)
				m_slowCompositeReaderWrapper.close();
			if (m_indexReader != null)
				m_indexReader.close();
			if (m_graph != null)
				m_graph = null;
		}
		catch (Exception e)
		{
			LoggerFactory.getLogger(CheckSimfyMusicbrainzDBs.class.getName()).error("Error",
					e);
		}
	}
	/**
	 * Returns null when the static initializer failed, because the instance is only created after
	 * every loading step succeeded.
	 */
	@Documentation(hide = true)
	public static GraphPathRecoTool getSingleton()
	{
		return m_singleton;
	}
	/**
	 * The hook thread calls close when the JVM shuts down normally.
	 */
	@Documentation(hide = true)
	protected static void registerShutdownHook()
	{
		Runtime.getRuntime().addShutdownHook(new Thread()
		{
			@Override
			public void run()
			{
				close();
			}
		});
	}
	/**
	 * Writes one semicolon-separated line: timestamp, thumb, then two fields per path element. For
	 * [node, relation, node] the line reads timestamp;1;mbidA;artist;42;7;mbidB;release; and ends
	 * with a trailing semicolon before the newline. Malformed JSON or a missing key throws inside
	 * the try and is logged, and nothing is written, because appending to the file is the last
	 * step.
	 */
	@Documentation("<br>Stores a thumb feedback according to a path on the server.<br><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> thumb:</span> <span style=\"font-size:0.9em\"> [0,1] zero for thumbs down, thumbs up for 1</span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> path:</span> <span style=\"font-size:0.9em\"> the path as JSON String. [node, relation, node, relation, node, ...] a node has properties nodeIndex, musicBrainzId and nodeType, a relation has</span><br><span style=\"font-size:0.9em\">           relationIndex and linkTypeId</span>")
	public void addPathFeedback(int thumb, String path)
	{	
		try
		{
			LoggerFactory.getLogger(GraphPathRecoTool.class.getName()).info(
					"Got a path feedback: Thumb "+thumb+",  " + path);
			
			JsonElement pathElement = new JsonParser().parse(path);
			
			StringBuilder strbLine4CSV = new StringBuilder();
			// SimpleDateFormat uses the default time zone here and gives second precision.
			strbLine4CSV.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).append(';');
			strbLine4CSV.append(thumb).append(';');
			// The two leading fields are already built, but returning here writes nothing at all.
			if (pathElement == null)
				return;
			for (JsonElement nodeOrRelationElement : pathElement.getAsJsonArray())
			{
				JsonObject jsNodeOrRelation = nodeOrRelationElement.getAsJsonObject();
				// Only the presence of nodeIndex decides the branch; its value is never written to
				// the line.
				if (jsNodeOrRelation.get("nodeIndex")!= null)
				{
					strbLine4CSV.append(jsNodeOrRelation.get("musicBrainzId").getAsString()).append(';');
					strbLine4CSV.append(jsNodeOrRelation.get("nodeType").getAsString()).append(';');
				}
				else
				{
					strbLine4CSV.append(jsNodeOrRelation.get("relationIndex").getAsString()).append(';');
					strbLine4CSV.append(jsNodeOrRelation.get("linkTypeId").getAsString()).append(';');
				}
			}
			strbLine4CSV.append('\n');
			
			FileUtils.append2File(strbLine4CSV.toString(), GlobalConstants.strFeedbackCSVPath,
					"UTF-8");
		}
		catch (Exception e)
		{
			LoggerFactory.getLogger(GraphPathRecoTool.class.getName()).error("Error",
					e);
		}
	}

	/**
	 * Resolves both vertex indices, runs the single-path search and converts the path with
	 * Simplifier, giving it node1 as the starting point. The result holds one string map per node
	 * or relation, taken from each MultiValueHashMap through internalHashMap.
	 */
	@Documentation("<br>Gets the cheapest path between two nodes inside the graph. This method uses the relationship weights defined by the simRec project.<br><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> nodeId1:</span> <span style=\"font-size:0.9em\"> the graph db id of the start node</span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> nodeId2:</span> <span style=\"font-size:0.9em\"> the graph db id of the end node</span><br><span style=\"font-size:0.9em\"></span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">return </span> <span style=\"font-size:0.9em\">the cheapest path, according to the relationship weights defined by the simRec project</span><br><span style=\"font-size:0.9em\"></span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">throws </span> <span style=\"font-size:0.9em\">IOException</span>")
	public LinkedList<Map<String, Collection<String>>> getCheapestPathBetween(int nodeId1,
			int nodeId2) throws IOException
	{
		TypedVertex node1 = m_graph.getVertex(nodeId1);
		TypedVertex node2 = m_graph.getVertex(nodeId2);

		SubGraph<TypedVertex, TypedWeightedEdge> cheapestPathBetween = getCheapestPathBetween(
				node1, node2);
		LinkedList<MultiValueHashMap<String, String>> pathSimpleStrings = Simplifier.path2SimpleStrings(
				cheapestPathBetween, node1, m_indexSearcher);
		LinkedList<Map<String, Collection<String>>> finalPathAsMapWithCollection = new LinkedList<Map<String, Collection<String>>>();
		for (MultiValueHashMap<String, String> path : pathSimpleStrings)
			finalPathAsMapWithCollection.add(path.internalHashMap());

		return finalPathAsMapWithCollection;
	}
	/**
	 * Works like the vertex-index overload, but resolves both endpoints through
	 * getNodeObj4MusicBrainzId. That method gives null for a null or unknown id, and the null is
	 * passed on unchanged to the search.
	 */
	@Documentation("<br>Gets the cheapest path between two nodes inside the graph. This method uses the relationship weights defined by the simRec project.<br><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> musicBrainzId1:</span> <span style=\"font-size:0.9em\"> the musicbrainz id of the start node. Note that this is the musicbrainz recordingId for tracks, and the musicbrainz releasegroupId for</span><br><span style=\"font-size:0.9em\">           releases</span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> musicBrainzId2:</span> <span style=\"font-size:0.9em\"> the musicbrainz id of the end node. Note that this is the musicbrainz recordingId for tracks, and the musicbrainz releasegroupId for releases</span><br><span style=\"font-size:0.9em\"></span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">return </span> <span style=\"font-size:0.9em\">the cheapest path, according to the relationship weights defined by the simRec project</span><br><span style=\"font-size:0.9em\"></span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">throws </span> <span style=\"font-size:0.9em\">CorruptIndexException</span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">throws </span> <span style=\"font-size:0.9em\">IOException</span>")
	public LinkedList<Map<String, Collection<String>>> getCheapestPathBetween(String musicBrainzId1,
			String musicBrainzId2) throws CorruptIndexException, IOException
	{
		TypedVertex node1 = getNodeObj4MusicBrainzId(musicBrainzId1);
		TypedVertex node2 = getNodeObj4MusicBrainzId(musicBrainzId2);

		SubGraph<TypedVertex, TypedWeightedEdge> cheapestPathBetween = getCheapestPathBetween(
				node1, node2);
		LinkedList<MultiValueHashMap<String, String>> pathSimpleStrings = Simplifier.path2SimpleStrings(
				cheapestPathBetween, node1, m_indexSearcher);
		LinkedList<Map<String, Collection<String>>> finalPathAsMapWithCollection = new LinkedList<Map<String, Collection<String>>>();
		for (MultiValueHashMap<String, String> path : pathSimpleStrings)
			finalPathAsMapWithCollection.add(path.internalHashMap());

		return finalPathAsMapWithCollection;
	}
	/**
	 * Builds a new MultiSteinerTree for each call over the shared graph and weight calculator. Its
	 * interrupt configuration uses a result count of 1 and the walked-paths limit. Returns the
	 * first element in the sort order of the result set, or null when the search found nothing.
	 */
	@Documentation("<br>Gets the cheapest path between two nodes inside the graph. This method uses the relationship weights defined by the simRec project.<br><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> node1:</span> <span style=\"font-size:0.9em\"> the start node</span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> node2:</span> <span style=\"font-size:0.9em\"> the end node</span><br><span style=\"font-size:0.9em\"></span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">return </span> <span style=\"font-size:0.9em\">the cheapest path, according to the relationship weights defined by the simRec project</span>")
	protected SubGraph<TypedVertex, TypedWeightedEdge> getCheapestPathBetween(TypedVertex node1,
			TypedVertex node2)
	{
		WalkedPathsInterruptConfig interruptConfig = new WalkedPathsInterruptConfig(1,
				m_iWalkedPathsCount4Interrupt);
		MultiSteinerTree<TypedVertex, TypedWeightedEdge> multiSteinerTree = new MultiSteinerTree<TypedVertex, TypedWeightedEdge>(
				m_graph, m_weightCalculator, interruptConfig);
		SortedSet<SubGraph<TypedVertex, TypedWeightedEdge>> cheapestPathsBetween = multiSteinerTree
				.search(new TypedVertex[]
				{ node1, node2 });

		return cheapestPathsBetween.size() == 0 ? null : cheapestPathsBetween.first();
	}
	/**
	 * Converts each path found, as getCheapestPathBetween does, and stops once maxResults lists
	 * are collected. The stop is an equality test, so a maxResults of 0 or below never ends the
	 * loop and every path the search returned is kept. The log takes the start and end names from
	 * the name entries of the first and last maps of the first path, and logs only the raw ids
	 * when there is no result.
	 */
	@Documentation("<br>Gets the top cheapest paths between two nodes inside the graph. This method uses the relationship weights defined by the simRec project.<br><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> nodeId1:</span> <span style=\"font-size:0.9em\"> the graph db id of the start node</span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> nodeId2:</span> <span style=\"font-size:0.9em\"> the graph db id of the end node</span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> maxResults:</span> <span style=\"font-size:0.9em\"> the maximum number of results to return</span><br><span style=\"font-size:0.9em\"></span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">return </span> <span style=\"font-size:0.9em\">the top cheapest paths, according to the relationship weights defined by the simRec project</span><br><span style=\"font-size:0.9em\"></span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">throws </span> <span style=\"font-size:0.9em\">IOException</span>")
	public List<List<Map<String, Collection<String>>>> getCheapestPathsBetween(int nodeId1,
			int nodeId2, int maxResults) throws IOException
	{
		long lStartTime = System.currentTimeMillis();

		TypedVertex node1 = m_graph.getVertex(nodeId1);
		TypedVertex node2 = m_graph.getVertex(nodeId2);

		StringBuilder strbMessage = new StringBuilder();
		strbMessage.append("Searched for cheapest paths between ");

		List<List<Map<String, Collection<String>>>> lResultPaths = new LinkedList<List<Map<String, Collection<String>>>>();

		for (SubGraph<TypedVertex, TypedWeightedEdge> cheapestPath : getCheapestPathsBetween(node1,
				node2))
		{
			LinkedList<MultiValueHashMap<String, String>> pathSimpleStrings = Simplifier.path2SimpleStrings(
					cheapestPath, node1, m_indexSearcher);
			LinkedList<Map<String, Collection<String>>> finalPathAsMapWithCollection = new LinkedList<Map<String, Collection<String>>>();
			for (MultiValueHashMap<String, String> path : pathSimpleStrings)
				finalPathAsMapWithCollection.add(path.internalHashMap());
			lResultPaths.add(finalPathAsMapWithCollection);
			
			if (lResultPaths.size() == maxResults)
				break;
		}

		String strTimeDiff = StopWatch.formatTimeDistance(System.currentTimeMillis() - lStartTime);
		if (lResultPaths.size() == 0)
		{
			strbMessage.append("nodeIds ").append(nodeId1).append(" and ").append(nodeId2)
					.append(". No results. Needed ").append(strTimeDiff);
		}
		else
		{
			// more specific info
			Map<String, Collection<String>> startNode = lResultPaths.get(0).get(0);
			// The last map of the first path stands for the end node, just as its first map stands
			// for the start node.
			Map<String, Collection<String>> endNode = lResultPaths.get(0).get(
					lResultPaths.get(0).size() - 1);
			strbMessage.append(startNode.get("name")).append("(node ").append(nodeId1)
					.append(") ");
			strbMessage.append("and ").append(endNode.get("name")).append("(node ")
					.append(nodeId2).append(")");
			strbMessage.append(". ").append(lResultPaths.size()).append(" results. Needed ")
					.append(strTimeDiff);
		}

		LoggerFactory.getLogger(GraphPathRecoTool.class.getName()).info(
				strbMessage.toString());

		return lResultPaths;
	}
	/**
	 * Musicbrainz id version of the method above. When paths are found, the log reports the
	 * resolved vertex indices instead of the ids.
	 */
	@Documentation("<br>Gets the top cheapest paths between two nodes inside the graph. This method uses the relationship weights defined by the simRec project.<br><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> musicBrainzId1:</span> <span style=\"font-size:0.9em\"> the musicbrainz id of the start node. Note that this is the musicbrainz recordingId for tracks, and the musicbrainz releasegroupId for</span><br><span style=\"font-size:0.9em\">           releases</span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> musicBrainzId2:</span> <span style=\"font-size:0.9em\"> the musicbrainz id of the end node. Note that this is the musicbrainz recordingId for tracks, and the musicbrainz releasegroupId for releases</span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> maxResults:</span> <span style=\"font-size:0.9em\"> the maximum number of results to return</span><br><span style=\"font-size:0.9em\"></span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">return </span> <span style=\"font-size:0.9em\">the top cheapest paths, according to the relationship weights defined by the simRec project</span><br><span style=\"font-size:0.9em\"></span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">throws </span> <span style=\"font-size:0.9em\">CorruptIndexException</span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">throws </span> <span style=\"font-size:0.9em\">IOException</span>")
	public List<List<Map<String, Collection<String>>>> getCheapestPathsBetween(String musicBrainzId1,
			String musicBrainzId2, int maxResults) throws CorruptIndexException, IOException
	{
		long lStartTime = System.currentTimeMillis();

		TypedVertex node1 = getNodeObj4MusicBrainzId(musicBrainzId1);
		TypedVertex node2 = getNodeObj4MusicBrainzId(musicBrainzId2);
		
		StringBuilder strbMessage = new StringBuilder();
		strbMessage.append("Searched for cheapest paths between ");

		List<List<Map<String, Collection<String>>>> lResultPaths = new LinkedList<List<Map<String, Collection<String>>>>();

		for (SubGraph<TypedVertex, TypedWeightedEdge> cheapestPath : getCheapestPathsBetween(node1,
				node2))
		{
			LinkedList<MultiValueHashMap<String, String>> pathSimpleStrings = Simplifier.path2SimpleStrings(
					cheapestPath, node1, m_indexSearcher);
			LinkedList<Map<String, Collection<String>>> finalPathAsMapWithCollection = new LinkedList<Map<String, Collection<String>>>();
			for (MultiValueHashMap<String, String> path : pathSimpleStrings)
				finalPathAsMapWithCollection.add(path.internalHashMap());
			lResultPaths.add(finalPathAsMapWithCollection);
			
			if (lResultPaths.size() == maxResults)
				break;
		}
		
		String strTimeDiff = StopWatch.formatTimeDistance(System.currentTimeMillis() - lStartTime);
		if (lResultPaths.size() == 0)
		{
			// The message uses the musicbrainz ids the caller sent, since an unknown one resolves
			// to no node.
			strbMessage.append("musicBrainzIds ").append(musicBrainzId1).append(" and ").append(musicBrainzId2)
					.append(". No results. Needed ").append(strTimeDiff);
		}
		else
		{
			// more specific info
			Map<String, Collection<String>> startNode = lResultPaths.get(0).get(0);
			Map<String, Collection<String>> endNode = lResultPaths.get(0).get(
					lResultPaths.get(0).size() - 1);
			strbMessage.append(startNode.get("name")).append("(node ").append(node1.getIndex())
					.append(") ");
			strbMessage.append("and ").append(endNode.get("name")).append("(node ")
					.append(node2.getIndex()).append(")");
			strbMessage.append(". ").append(lResultPaths.size()).append(" results. Needed ")
					.append(strTimeDiff);
		}

		LoggerFactory.getLogger(GraphPathRecoTool.class.getName()).info(
				strbMessage.toString());

		return lResultPaths;
	}
	/**
	 * Uses the same search setup as the single-path method, except that the interrupt
	 * configuration carries m_iResultCount4Interrupt, which is 7, as the result count. The whole
	 * sorted set is returned, possibly empty, and the public callers trim it to their own
	 * maxResults.
	 */
	@Documentation("<br>Gets the cheapest paths between two nodes inside the graph. This method uses the relationship weights defined by the simRec project.<br><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> node1:</span> <span style=\"font-size:0.9em\"> the start node. Note that this is the recordingId for tracks, and the releasegroupId for releases</span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> node2:</span> <span style=\"font-size:0.9em\"> the end node. Note that this is the recordingId for tracks, and the releasegroupId for releases</span><br><span style=\"font-size:0.9em\"></span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">return </span> <span style=\"font-size:0.9em\">the cheapest paths, according to the relationship weights defined by the simRec project.</span>")
	protected SortedSet<SubGraph<TypedVertex, TypedWeightedEdge>> getCheapestPathsBetween(TypedVertex node1,
			TypedVertex node2)
	{
		WalkedPathsInterruptConfig interruptConfig = new WalkedPathsInterruptConfig(
				m_iResultCount4Interrupt, m_iWalkedPathsCount4Interrupt);
		MultiSteinerTree<TypedVertex, TypedWeightedEdge> multiSteinerTree = new MultiSteinerTree<TypedVertex, TypedWeightedEdge>(
				m_graph, m_weightCalculator, interruptConfig);
		SortedSet<SubGraph<TypedVertex, TypedWeightedEdge>> cheapestPathsBetween = multiSteinerTree
				.search(new TypedVertex[]
				{ node1, node2 });

		return cheapestPathsBetween;
	}
	
	/**
	 * Delegates to MusicBrainzUtilz and touches neither the graph nor the index.
	 */
	@Documentation("<br>Tries to find an URL to the last.fm page for this musicbrainz id. The node type can be specified, nevertheless it is optional - specify it if you have it because<br>of performance reasons (otherwise the method had to try out different URLs).<br><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> musicBrainzId:</span> <span style=\"font-size:0.9em\"> the musicbrainz id you want to have the last.fm page for</span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> nodeType:</span> <span style=\"font-size:0.9em\"> the node type (optional, good for performance). Possible values are [artist, group, label, other, person, recording, release, releasegroup, url,</span><br><span style=\"font-size:0.9em\">           work]</span><br><span style=\"font-size:0.9em\"></span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">return </span> <span style=\"font-size:0.9em\">an URL according to the given mbid, if available and found</span>")
	public String getLastFmUrl4MusicBrainzId(String musicBrainzId, String nodeType)
	{
		return MusicBrainzUtilz.getLastFmUrl4MusicBrainzId(musicBrainzId, nodeType);
	}
	
	/**
	 * Resolves the id, converts the vertex with the index searcher and adds relationCount, the
	 * number of incoming plus outgoing edges; 3 incoming and 5 outgoing edges give 8. Returns null
	 * for a null or unknown id.
	 */
	@Documentation("<br>Gets the graph node to a given musicbrainz id.<br><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> musicBrainzId:</span> <span style=\"font-size:0.9em\"> the musicbrainz id of the node. Note that this is the musicbrainz recordingId for tracks, and the musicbrainz releasegroupId for releases</span><br><span style=\"font-size:0.9em\"></span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">return </span> <span style=\"font-size:0.9em\">the according node from the graph database</span><br><span style=\"font-size:0.9em\"></span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">throws </span> <span style=\"font-size:0.9em\">CorruptIndexException</span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">throws </span> <span style=\"font-size:0.9em\">IOException</span>")
	public Map<String, Collection<String>> getNode4MusicBrainzId(String musicBrainzId)
			throws CorruptIndexException, IOException
	{
		TypedVertex vertex = getNodeObj4MusicBrainzId(musicBrainzId);
		if (vertex == null)
			return null;
		MultiValueHashMap<String, String> nodeSimpleStrings = Simplifier.node2SimpleStrings(vertex,
				m_indexSearcher);
		
		int iRelationCount = m_graph.getEdgesWithTarget(vertex.getIndex()).size();
		iRelationCount += m_graph.getEdgesWithSource(vertex.getIndex()).size();
		nodeSimpleStrings.add("relationCount", String.valueOf(iRelationCount));
		
		return nodeSimpleStrings.internalHashMap();
	}
	/**
	 * Same as the musicbrainz id version but goes through getNodeObj4NodeId, so a negative id
	 * gives null.
	 */
	@Documentation("<br>Gets the graph node to its graph id.<br><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> nodeId:</span> <span style=\"font-size:0.9em\"> the id of the node inside the graph</span><br><span style=\"font-size:0.9em\"></span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">return </span> <span style=\"font-size:0.9em\">the according node</span><br><span style=\"font-size:0.9em\"></span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">throws </span> <span style=\"font-size:0.9em\">IOException</span>")
	public Map<String, Collection<String>> getNode4NodeId(int nodeId) throws IOException
	{
		TypedVertex vertex = getNodeObj4NodeId(nodeId);
		if (vertex == null)
			return null;
		MultiValueHashMap<String, String> nodeSimpleStrings = Simplifier.node2SimpleStrings(
				vertex, m_indexSearcher);
		
		int iRelationCount = m_graph.getEdgesWithTarget(vertex.getIndex()).size();
		iRelationCount += m_graph.getEdgesWithSource(vertex.getIndex()).size();
		nodeSimpleStrings.add("relationCount", String.valueOf(iRelationCount));
		
		return nodeSimpleStrings.internalHashMap();
	}
	/**
	 * Maps a null or unknown id to -1, which getNodeObj4NodeId in turn rejects as negative.
	 */
	@Documentation("<br>Gets the graph node id to a given musicbrainz id.<br><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> musicBrainzId:</span> <span style=\"font-size:0.9em\"> the musicbrainz id of the node. Note that this is the musicbrainz recordingId for tracks, and the musicbrainz releasegroupId for releases</span><br><span style=\"font-size:0.9em\"></span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">return </span> <span style=\"font-size:0.9em\">the according node id inside the graph, -1 in the case the musicbrainz id was not found</span><br><span style=\"font-size:0.9em\"></span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">throws </span> <span style=\"font-size:0.9em\">CorruptIndexException</span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">throws </span> <span style=\"font-size:0.9em\">IOException</span>")
	public int getNodeId4MusicBrainzId(String musicBrainzId) throws CorruptIndexException,
			IOException
	{
		TypedVertex nodeObj4MusicBrainzId = getNodeObj4MusicBrainzId(musicBrainzId);
		if (nodeObj4MusicBrainzId == null)
			return -1;
		else
			return nodeObj4MusicBrainzId.getIndex();
	}
	/**
	 * Builds one or more boolean queries and runs each with TopConnectedNodeDocsCollector. It
	 * concatenates the per-query lists, each ordered by edge count with the largest first. A blank
	 * nodeType gives one query with no type filter. Any other value except maxResults4All adds an
	 * exact nodeType term. maxResults4All runs six grouped queries, each capped at maxResults, so
	 * with maxResults 5 up to 30 ids can come back.
	 */
	@Documentation("<br>Gets the graph db node ids for all nodes that have a given value inside their name properties. The nodes will be sorted according to their relationship count.<br><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> name:</span> <span style=\"font-size:0.9em\"> the value that should be searched inside the name properties</span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> nodeType:</span> <span style=\"font-size:0.9em\"> the type of the nodes that should be considered. Possible values are [artist, group, label, other, person, recording, release, releasegroup, url,</span><br><span style=\"font-size:0.9em\">           work]. Null matches everything, still returning a result count of maxResults. In the case you specify <b>maxResults4All</b>, every type will be matched,</span><br><span style=\"font-size:0.9em\">           but maxResults is considered for every single type, so the maximum result count is the count of nodeTypes * maxResults</span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> maxResults:</span> <span style=\"font-size:0.9em\"> the maximum count of results to return</span><br><span style=\"font-size:0.9em\"></span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">return </span> <span style=\"font-size:0.9em\">the resulting node ids</span><br><span style=\"font-size:0.9em\"></span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">throws </span> <span style=\"font-size:0.9em\">IOException</span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">throws </span> <span style=\"font-size:0.9em\">ParseException</span>")
	public Collection<Integer> getNodeIds4Name(String name, String nodeType, int maxResults)
			throws IOException, ParseException
	{
		// optimization
		if (StringUtils.nullOrWhitespace(name))
			return new LinkedList<Integer>();
		// Returns before parsing when the analyzer leaves no tokens, so the parser never receives
		// a name that analyzes to nothing.
		if (LuceneUtilz.isEmptyAfterAnalyze("name", name, m_queryParserAnalyzer))
			return new LinkedList<Integer>();

		long lStart = System.currentTimeMillis();

		// if nodeType is null we will match everything but return a result count of maxResults
		List<BooleanQuery> lQueries = new LinkedList<BooleanQuery>();
		if (StringUtils.nullOrWhitespace(nodeType))
		{
			BooleanQuery boolQuery = new BooleanQuery();
			Query query4Name = m_queryParser.parse(name);
			// Setting MUST on the sub clauses of the parsed query makes a name like no artist
			// require both terms instead of matching either one.
			for (BooleanClause clause : LuceneUtilz.getSubClauses(query4Name))
				clause.setOccur(Occur.MUST);
			boolQuery.add(query4Name, Occur.MUST);
			lQueries.add(boolQuery);					
		}
		else
		{
			// maxResults4All is a sentinel value for nodeType, not a stored node type.
			if (!"maxResults4All".equals(nodeType))
			{
				BooleanQuery boolQuery = new BooleanQuery();
				Query query4Name = m_queryParser.parse(name);
				for (BooleanClause clause : LuceneUtilz.getSubClauses(query4Name))
					clause.setOccur(Occur.MUST);
				boolQuery.add(query4Name, Occur.MUST);
				boolQuery.add(new TermQuery(new Term("nodeType", nodeType)), Occur.MUST);
				lQueries.add(boolQuery);
			}
			else
			{
				// Each inner list becomes one query. Its type clause accepts any of the listed
				// types through SHOULD sub clauses, and the whole type clause is wrapped in a
				// MUST. Types outside these lists are not matched in this mode.
				List<List<String>> llNodeTypesList = new LinkedList<List<String>>();
				llNodeTypesList.add(Arrays.asList("artist", "group"));
				llNodeTypesList.add(Arrays.asList("label"));
				llNodeTypesList.add(Arrays.asList("recording", "work"));
				llNodeTypesList.add(Arrays.asList("release", "releasegroup"));
				llNodeTypesList.add(Arrays.asList("url"));
				llNodeTypesList.add(Arrays.asList("person"));
			
				for (List<String> lNodeTypes : llNodeTypesList)
				{
					BooleanQuery boolQuery = new BooleanQuery();
					Query query4Name = m_queryParser.parse(name);
					for (BooleanClause clause : LuceneUtilz.getSubClauses(query4Name))
						clause.setOccur(Occur.MUST);
					boolQuery.add(query4Name, Occur.MUST);
					
					BooleanQuery subQuery4Types = new BooleanQuery();
					for (String strNodeType : lNodeTypes)
						subQuery4Types.add(new TermQuery(new Term("nodeType", strNodeType)),
								Occur.SHOULD);
					boolQuery.add(subQuery4Types, Occur.MUST);
					
					lQueries.add(boolQuery);
				}
			}
		}

		LinkedList<Integer> llFinalNodeIds = new LinkedList<Integer>();
		for (BooleanQuery boolQuery : lQueries)
		{
			// A fresh map per query, keyed by relation count under Collections.reverseOrder, so
			// iterating its values visits the most connected nodes first. Nodes with the same
			// count share one key in a LinkedList.
			MultiValueTreeMap<Integer, Integer> hsRelationCount2NodeId = new MultiValueTreeMap<Integer, Integer>(
					Collections.reverseOrder(), LinkedList.class);
			m_indexSearcher.search(boolQuery, new TopConnectedNodeDocsCollector(
					hsRelationCount2NodeId));

			LinkedList<Integer> llNodes = new LinkedList<Integer>();
			for (Integer iNodeId : hsRelationCount2NodeId.values())
			{
				llNodes.add(iNodeId);
				// This is an equality test, so a maxResults of 0 or below never triggers it. All
				// ids the collector kept for that query are then returned.
				if (llNodes.size() == maxResults)
					break;
			}
			// Ids from later groups are appended after earlier ones, so the combined list is
			// ordered by group first and by edge count only within each group.
			llFinalNodeIds.addAll(llNodes);
		}
		
		StringBuilder strbMessageText = new StringBuilder();
		strbMessageText.append("Searched node ids for ").append(name);
		if (!StringUtils.nullOrWhitespace(nodeType))
			strbMessageText.append("(").append(nodeType).append(")");
		strbMessageText.append(" needed ")
				.append(StopWatch.formatTimeDistance(System.currentTimeMillis() - lStart));
		strbMessageText.append(' ').append(llFinalNodeIds.size()).append(" results returned");

		LoggerFactory.getLogger(GraphPathRecoTool.class.getName()).info(
				strbMessageText.toString());

		return llFinalNodeIds;
	}
	/**
	 * A negative id resolves to null, and this method then returns null rather than an empty list.
	 */
	@Documentation("<br>Gets all related, directly neighboured nodes of a starting node, together with the according relationships. A node and a relationship will be represented as a map<br>of key=>value pairs<br><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> startNodeId:</span> <span style=\"font-size:0.9em\"> the node id of the starting node</span><br><span style=\"font-size:0.9em\"></span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">return </span> <span style=\"font-size:0.9em\">a map, key: relation-node, value: related node. Each is represented as map of property key=>value pairs</span><br><span style=\"font-size:0.9em\"></span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">throws </span> <span style=\"font-size:0.9em\">IOException</span>")
	public List<RelationWithNode<Map<String, Collection<String>>, Map<String, Collection<String>>>> getNodeNeighbours(
			int startNodeId) throws IOException
	{
		TypedVertex node = getNodeObj4NodeId(startNodeId);
		return getNodeNeighbours(node);
	}
	/**
	 * A null or unknown musicbrainz id also yields null.
	 */
	@Documentation("<br>Gets all related, directly neighboured nodes of a starting node, together with the according relationships. A node and a relationship will be represented as a map<br>of key=>value pairs<br><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> musicBrainzId:</span> <span style=\"font-size:0.9em\"> the musicbrainz id of the starting node. Note that this is the musicbrainz recordingId for tracks, and the musicbrainz releasegroupId for</span><br><span style=\"font-size:0.9em\">           releases</span><br><span style=\"font-size:0.9em\"></span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">return </span> <span style=\"font-size:0.9em\">a map, key: relation-node, value: related node. Each is represented as map of property key=>value pairs</span><br><span style=\"font-size:0.9em\"></span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">throws </span> <span style=\"font-size:0.9em\">CorruptIndexException</span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">throws </span> <span style=\"font-size:0.9em\">IOException</span>")
	public List<RelationWithNode<Map<String, Collection<String>>, Map<String, Collection<String>>>> getNodeNeighbours(
			String musicBrainzId) throws CorruptIndexException, IOException
	{
		TypedVertex node = getNodeObj4MusicBrainzId(musicBrainzId);
		return getNodeNeighbours(node);
	}
	
	/**
	 * Collects the edges starting at the node, then those ending there, into one list. Each
	 * relation's string map is paired with the string map of the vertex at its other end, so
	 * outgoing neighbours come before incoming ones.
	 */
	@Documentation(hide = true)
	protected List<RelationWithNode<Map<String, Collection<String>>, Map<String, Collection<String>>>> getNodeNeighbours(
			TypedVertex startNode) throws IOException
	{
		if (startNode == null)
			return null;
		List<RelationWithNode<Map<String, Collection<String>>, Map<String, Collection<String>>>> llRelation2NodeTuples = new LinkedList<RelationWithNode<Map<String, Collection<String>>, Map<String, Collection<String>>>>();
		List<TypedWeightedEdge> lNeighbourEdges = m_graph.getEdgesWithSource(startNode);
		lNeighbourEdges.addAll(m_graph.getEdgesWithTarget(startNode));
		for (TypedWeightedEdge relation : lNeighbourEdges)
		{
			MultiValueHashMap<String, String> hsRelation = Simplifier.relation2SimpleStrings(
					relation, m_indexSearcher);
			MultiValueHashMap<String, String> hsNode = Simplifier.node2SimpleStrings(relation
					.getOtherVertex(startNode), m_indexSearcher);
			llRelation2NodeTuples.add(new RelationWithNode<Map<String, Collection<String>>, Map<String, Collection<String>>>(
					hsRelation.internalHashMap(), hsNode.internalHashMap()));
		}

		return llRelation2NodeTuples;
	}

	/**
	 * The exact TermQuery on musicBrainzId is not analyzed, so the id must match the indexed term
	 * verbatim. Only the top hit is fetched, but totalHits still counts every match, which the
	 * duplicate warning relies on. The hit's doc number is top-level and therefore fits the doc
	 * values read through the slow wrapper.
	 */
	@Documentation(hide = true)
	protected TypedVertex getNodeObj4MusicBrainzId(String strMusicBrainzId)
			throws CorruptIndexException, IOException
	{
		if (strMusicBrainzId == null)
			return null;

		TopDocs topDocs = m_indexSearcher.search(new TermQuery(new Term("musicBrainzId",
				strMusicBrainzId)), 1);
		if (topDocs.totalHits < 1)
			return null;
		if (topDocs.totalHits > 1)
		{
			LoggerFactory
					.getLogger(GraphPathRecoTool.class.getName())
					.warn("Illegal state? There is more than one node in the graph for a specific musicbrainz id. Will return the first one.");
		}

		// The doc value comes back as a long and is narrowed to the int vertex index the graph
		// uses.
		int iNodeIndex = (int) m_nodeIndexDocValues.get(topDocs.scoreDocs[0].doc);
		return m_graph.getVertex(iNodeIndex);
	}
	/**
	 * Rejects negative ids, so -1 from getNodeId4MusicBrainzId maps back to null. Non-negative ids
	 * go straight to the graph.
	 */
	@Documentation(hide = true)
	protected TypedVertex getNodeObj4NodeId(int iNodeId)
	{
		if (iNodeId < 0)
			return null;

		return m_graph.getVertex(iNodeId);
	}
	/**
	 * Unlike getNodeIds4Name, a null name yields null rather than an empty list. Otherwise the ids
	 * are turned into graph vertices in the same order.
	 */
	@Documentation(hide = true)
	protected List<TypedVertex> getNodeObjects4Name(String strName, String strNodeType,
			int iMaxResults) throws IOException, ParseException
	{
		if (strName == null)
			return null;

		Collection<Integer> colNodeIds = getNodeIds4Name(strName, strNodeType, iMaxResults);

		LinkedList<TypedVertex> llNodes4Name = new LinkedList<TypedVertex>();
		for (Integer iNodeId : colNodeIds)
			llNodes4Name.add(m_graph.getVertex(iNodeId));

		return llNodes4Name;
	}
	/**
	 * Runs the id search, then builds each node's map through getNode4NodeId, so every entry
	 * carries relationCount. The timing logged here covers only this metadata step, not the
	 * search.
	 */
	@Documentation("<br>Gets the graph db nodes for all nodes that have a given value inside their name properties. The values will be sorted according to their relationship count.<br><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> name:</span> <span style=\"font-size:0.9em\"> the value that should be searched inside the name properties</span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> nodeType:</span> <span style=\"font-size:0.9em\"> the type of the nodes that should be considered. Possible values are [artist, group, label, other, person, recording, release, releasegroup, url,</span><br><span style=\"font-size:0.9em\">           work]. Null matches everything, still returning a result count of maxResults. In the case you specify <b>maxResults4All</b>, every type will be matched,</span><br><span style=\"font-size:0.9em\">           but maxResults is considered for every single type, so the maximun result count is the count of nodeTypes * maxResults</span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> maxResults:</span> <span style=\"font-size:0.9em\"> the maximum number of results to return</span><br><span style=\"font-size:0.9em\"></span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">return </span> <span style=\"font-size:0.9em\">the according nodes from the graph db</span><br><span style=\"font-size:0.9em\"></span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">throws </span> <span style=\"font-size:0.9em\">IOException</span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">throws </span> <span style=\"font-size:0.9em\">ParseException</span>")
	public Collection<Map<String, Collection<String>>> getNodes4Name(String name, String nodeType,
			int maxResults) throws IOException, ParseException
	{
		Collection<Integer> colNodeIds4Name = getNodeIds4Name(name, nodeType, maxResults);

		long lStart = System.currentTimeMillis();
		LinkedList<Map<String, Collection<String>>> llNodes4Name = new LinkedList<Map<String, Collection<String>>>();
		for (Integer iNodeId : colNodeIds4Name)
		{
			llNodes4Name.add(getNode4NodeId(iNodeId));
		}
		LoggerFactory.getLogger(GraphPathRecoTool.class.getName()).info(
				"time needed for node ids metadata lookup "
				+ StopWatch.formatTimeDistance(System.currentTimeMillis() - lStart));

		return llNodes4Name;
	}
	/**
	 * Pure delegation, like the last.fm lookup; neither the graph nor the index is consulted here.
	 */
	@Documentation("<br>Tries to find an URL to a picture, representing the given musicbrainz Id. The node type can be specified, nevertheless it is optional - specify it if you have it<br>because of performance reasons (otherwise the method had to try out different URLs).<br><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> musicBrainzId:</span> <span style=\"font-size:0.9em\"> the musicbrainz id you want to have a picture for</span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> nodeType:</span> <span style=\"font-size:0.9em\"> the node type (optional, good for performance). Possible values are [artist, group, label, other, person, recording, release, releasegroup, url,</span><br><span style=\"font-size:0.9em\">           work]</span><br><span style=\"font-size:0.9em\"></span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">return </span> <span style=\"font-size:0.9em\">an URL to a related picture, if found</span>")
	public String getPictureArtUrl4MusicBrainzId(String musicBrainzId, String nodeType)
	{
		return MusicBrainzUtilz.getPictureArtUrl4MusicBrainzId(musicBrainzId, nodeType);
	}
	/**
	 * Looks up the vertex by index and lets MusicBrainzUtilz derive the picture URL with the help
	 * of the index searcher.
	 */
	@Documentation("<br>Tries to find an URL to a picture, representing the given node.<br><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> nodeId:</span> <span style=\"font-size:0.9em\"> the node id you want to have a picture for</span><br><span style=\"font-size:0.9em\"></span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">return </span> <span style=\"font-size:0.9em\">an URL to a related picture, if found</span><br><span style=\"font-size:0.9em\"></span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">throws </span> <span style=\"font-size:0.9em\">IOException</span>")
	public String getPictureArtUrl4NodeId(int nodeId) throws IOException
	{
		TypedVertex vertex = m_graph.getVertex(nodeId);
		return MusicBrainzUtilz.getPictureArtUrl4NodeId(vertex, m_indexSearcher);
	}
	/**
	 * Searches the edges that end at the vertex first, then the edges that start there, comparing
	 * edge indices, and converts the first match. Returns null when neither list contains
	 * relationIndex. Passing nodeId confines the scan to that vertex's edges instead of the whole
	 * graph.
	 */
	@Documentation("<br>Gets a relation from the graph<br><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> nodeId:</span> <span style=\"font-size:0.9em\"> this is the graph id of a node that is part of this relation. You can recieve this eg. with <b>getNodeNeighbours</b>. You must specify this parameter</span><br><span style=\"font-size:0.9em\">           for performance reasons.</span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> relationIndex:</span> <span style=\"font-size:0.9em\"> this is the id/index of a relation that is source or target edge for nodeId. You can recieve this eg. with <b>getNodeNeighbours</b></span><br><span style=\"font-size:0.9em\"></span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">return </span> <span style=\"font-size:0.9em\">the according relation from the graph</span><br><span style=\"font-size:0.9em\"></span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">throws </span> <span style=\"font-size:0.9em\">IOException</span>")
	public Map<String, Collection<String>> getRelation4RelationId(int nodeId, int relationIndex)
			throws IOException
	{
		TypedVertex vertex = m_graph.getVertex(nodeId);
		List<TypedWeightedEdge> sourceEdges = m_graph.getEdgesWithTarget(vertex);
		List<TypedWeightedEdge> targetEdges = m_graph.getEdgesWithSource(vertex);

		TypedWeightedEdge ourRelation = null;
		for (TypedWeightedEdge sourceEdge : sourceEdges)
		{
			if (sourceEdge.getIndex() == relationIndex)
			{
				ourRelation = sourceEdge;
				break;
			}
		}

		if (ourRelation != null)
			return Simplifier.relation2SimpleStrings(ourRelation, m_indexSearcher).internalHashMap();

		for (TypedWeightedEdge targetEdge : targetEdges)
		{
			if (targetEdge.getIndex() == relationIndex)
			{
				ourRelation = targetEdge;
				break;
			}
		}
		if (ourRelation != null)
			return Simplifier.relation2SimpleStrings(ourRelation, m_indexSearcher).internalHashMap();

		return null;
	}
	
	/**
	 * Echoes its argument, so a client can check that the service is reachable and answering.
	 */
	public int isAlive(int ping)
	{
		return ping;
	}
	
	/**
	 * Turns the id set into vertices and runs a VertexRecommender over the shared graph. It
	 * returns pairs of vertex index and weight in the iteration order of the result set. The stop
	 * test is an equality check on the pre-incremented counter, so a maxResultCount of 0 or below
	 * returns everything the recommender found.
	 */
	@Documentation("<br>Recommends related nodes that are in a cheap neighbourhood to some starting nodes. You can specify the type of nodes you want to have as recommendation, e.g.<br>artist or release. This method makes use of the relationship weights defined by the simRec project.<br><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> nodeIds:</span> <span style=\"font-size:0.9em\"> the nodeIds that will be used as a starting point</span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> nodeTypes4Results:</span> <span style=\"font-size:0.9em\"> the node types you want to have as recommendations. Possible values are [artist, group, label, other, person, recording, release,</span><br><span style=\"font-size:0.9em\">           releasegroup, url, work].</span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> maxResultCount:</span> <span style=\"font-size:0.9em\"> the maximum number of results you want to have</span><br><span style=\"font-size:0.9em\"></span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">return </span> <span style=\"font-size:0.9em\">the cheap neighbour nodes, which will be considered as recommendations. As list of list with length two, each with first the nodeId, second the calculated</span><br><span style=\"font-size:0.9em\">        path(s) cost to recieve this node. This represents the score, smaller values better.</span>")
	public LinkedList<LinkedList<Number>> recommend(Set<Integer> nodeIds, Set<String> nodeTypes4Results, int maxResultCount)
	{
		LoggerFactory.getLogger(GraphPathRecoTool.class.getName()).info(
				"Will recomment nodes for nodeIds " + nodeIds + ". Result type is " + nodeTypes4Results);
		
		ArrayList<TypedVertex> alNodes = new ArrayList<TypedVertex>(nodeIds.size());
		for (Integer nodeId : nodeIds)
			alNodes.add(m_graph.getVertex(nodeId));
		
		// Requests at least 123 results, which is 7 + 116. A maxResultCount of 20 still gives 123,
		// while 500 gives 500.
		WalkedPathsInterruptConfig interruptConfig = new WalkedPathsInterruptConfig(
				Math.max(m_iResultCount4Interrupt + 116, maxResultCount),
				m_iWalkedPathsCount4Interrupt);
		// A new calculator is built for each call because the wanted result types differ per
		// request. It shares the filter set with the path searches.
		TypePickingWeightCalculator weightCalculator = new TypePickingWeightCalculator(nodeTypes4Results, m_hsVertices2Filter);
		VertexRecommender<TypedVertex, TypedWeightedEdge> recommender = new VertexRecommender<TypedVertex, TypedWeightedEdge>(
				m_graph, weightCalculator, interruptConfig);
		
		SortedSet<WeightedEntityContainer<TypedVertex>> recoNodes = recommender
				.search(alNodes.toArray(new TypedVertex[0]));
		
		LinkedList<LinkedList<Number>> llRecommendationFinal = new LinkedList<LinkedList<Number>>();
		
		int i = 0;
		for (WeightedEntityContainer<TypedVertex> recoNodeContainer : recoNodes)
		{
			LinkedList<Number> llNodeIdAndcost = new LinkedList<Number>();
			
			// The inner list mixes an int index with the container's weight, hence the Number
			// element type.
			llNodeIdAndcost.add(recoNodeContainer.getEntity().getIndex());
			llNodeIdAndcost.add(recoNodeContainer.getWeight());
			llRecommendationFinal.add(llNodeIdAndcost);
			
			if (++i == maxResultCount)
				break;
		}
		
		return llRecommendationFinal;
	}
	
	/**
	 * Ranks matches by vertex connectivity instead of Lucene score. For each matching document it
	 * looks up the vertex index and stores it under that vertex's incoming plus outgoing edge
	 * count, in the map handed in by getNodeIds4Name.
	 */
	protected static class TopConnectedNodeDocsCollector extends Collector
	{
		/**
		 * Start of the current segment's doc numbers within the whole index. setNextReader sets it
		 * before that segment's documents are collected.
		 */
		int iDocBase = 0;
		private final MultiValueTreeMap<Integer, Integer> m_hsRelationCount2NodeId;
		/**
		 * Counts every document passed to collect, including those skipped by the cap.
		 */
		private int m_iCollectedDocNo = 0;
		
		protected TopConnectedNodeDocsCollector(
				MultiValueTreeMap<Integer, Integer> hsRelationCount2NodeId)
		{
			m_hsRelationCount2NodeId = hsRelationCount2NodeId;
		}
		@Override
		public boolean acceptsDocsOutOfOrder()
		{
			// Arrival order does not matter because the ranking comes from the sorted map.
			return true;
		}
		@Override
		public void collect(int docNo) throws IOException
		{
			// Converts the segment-relative number into the top-level number that
			// m_nodeIndexDocValues is addressed with. Without it, every segment after the first
			// would read the wrong vertex.
			docNo += iDocBase;
			// Incremented before the check, so the 1000th document and all later ones are skipped
			// and at most 999 are stored.
			m_iCollectedDocNo++;
			// hard upper limit: every result after 1000 is ignored
			if (m_iCollectedDocNo >= 1000)
				return;
			int iNodeIndex = (int) m_nodeIndexDocValues.get(docNo);
			// Edge counting reads the static graph, so the collector only works once the graph has
			// been loaded.
			int iRelationCount = m_graph.getEdgesWithTarget(iNodeIndex).size();
			iRelationCount += m_graph.getEdgesWithSource(iNodeIndex).size();
			m_hsRelationCount2NodeId.add(iRelationCount, iNodeIndex);
		}
		@Override
		public void setNextReader(AtomicReaderContext context) throws IOException
		{
			iDocBase = context.docBase;
		}
		/**
		 * Scores are not used for ranking, so the scorer is ignored.
		 */
		@Override
		public void setScorer(Scorer scorer) throws IOException
		{}
	}
}
