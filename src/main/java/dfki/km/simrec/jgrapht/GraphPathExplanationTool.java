/*
 * Loads a Lucene index of graph nodes and a weighted SimRecGraph once, in the static initializer,
 * and answers lookups over both through one shared instance. Nodes are found by MusicBrainz id or
 * by a name query against the index, whose numeric "nodeIndex" doc value gives the graph vertex
 * id. Graph searches (Dijkstra or k-shortest paths) run on those ids, and Simplifier and
 * Beautifier turn vertices and edges back into string maps read from the index. Edge weights come
 * from per-link-type relevancies, so more relevant relations are cheaper to cross. All state is
 * static and set during class initialization, so every public method relies on that load having
 * finished.
 */
package dfki.km.simrec.jgrapht;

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

import dfki.km.simrec.GlobalConstants;
import dfki.km.simrec.exact.CombinedSearchControl;
import dfki.km.simrec.exact.Recommender;
import dfki.km.simrec.musicbrainz.FieldsConfig4MusicBrainz;
import dfki.km.simrec.util.CheckSimfyMusicbrainzDBs;

import java.io.File;
import java.io.IOException;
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
import org.jgrapht.GraphPath;
import org.jgrapht.alg.DijkstraShortestPath;
import org.jgrapht.alg.KShortestPaths;
import org.slf4j.LoggerFactory;

public class GraphPathExplanationTool
{
    public static CombinedSearchControl m_combinedSearchControlTemplate;

    /**
     * Starts as an empty graph and is replaced by the graph loaded in the static initializer; all
     * searches and relation counts read this field.
     */
    public static SimRecGraph m_graph = new SimRecGraph();

    /**
     * Top-level reader over the node index; the searcher and the doc-values wrapper are both built
     * on it, so their document numbers line up.
     */
    public static CompositeReader m_indexReader;

    public static IndexSearcher m_indexSearcher;

    /**
     * Per-document "nodeIndex" values read through the slow composite wrapper, so they are
     * addressed by top-level document numbers, the same numbers the searcher returns in
     * ScoreDoc.doc.
     */
    public static NumericDocValues m_nodeIndexDocValues;

    /**
     * Parses free-text names against the "name" field with the MusicBrainz analyzer; the name
     * searches force each parsed sub-clause to MUST after parsing.
     */
    protected static QueryParser m_queryParser;

    protected static Recommender m_recommender = new Recommender();

    protected static GraphPathExplanationTool m_singleton;

    public static AtomicReader m_slowCompositeReaderWrapper;

    /**
     * Runs once, when the class is first used; steps run in dependency order: global config,
     * shutdown hook, Lucene index, graph, then the name lookups, which need both the index and the
     * graph.
     */
    static
    {
        try
        {
            GlobalConstants.globalInit();
            // Registered before the readers are opened, which is why the hook checks them for
            // null.
            registerShutdownHook();
            // ///////////////////////////////
            // Load lucene
            // ///////////////////////////////
            LoggerFactory.getLogger(GraphPathExplanationTool.class.getName()).info("Will load the Lucene index.");
            m_indexReader = DirectoryReader.open(new SimpleFSDirectory(new File(GlobalConstants.strJGraphTLuceneIndexPath)));
            m_slowCompositeReaderWrapper = SlowCompositeReaderWrapper.wrap(m_indexReader);
            // Reading doc values from the wrapped composite reader gives one view over all
            // segments, so a top-level document number can be looked up directly.
            m_nodeIndexDocValues = m_slowCompositeReaderWrapper.getNumericDocValues("nodeIndex");
            m_indexSearcher = new IndexSearcher(m_indexReader);
            m_queryParser =
                new QueryParser(Version.LUCENE_43, "name", FieldsConfig4MusicBrainz.getSingleton().createAnalyzer());
            LoggerFactory.getLogger(GraphPathExplanationTool.class.getName()).info("...finished");

            // ///////////////////////////////
            // LOAD GRAPH
            // ///////////////////////////////
            LoggerFactory.getLogger(GraphPathExplanationTool.class.getName()).info("Will load the simRec graph.");
            long startAndLogTime = StopWatch.startAndLogTime(GraphPathExplanationTool.class);

            final HashSet<Short> hsNonDefinedLinkTypes = new HashSet<>();
            final ValueBox<Integer> iHolder = new ValueBox<>(0);
            // Each edge read from the JSON file gets its weight from this callback; the set and
            // counter are final locals so the anonymous class can use them.
            m_graph = SimRecGraph.loadFromJsonFile(GlobalConstants.strJGraphTPath,
                new SimRecGraph.GetWeightCallback()
                {
                    @Override
                    public double getEdgeWeight(int iSource, int iTarget, int iIndex, short sType)
                    {
                        double dLinkTypeRelevancy = 666;
                        try
                        {
                            // The relevancy is looked up by the relation type as a string key; any
                            // exception, including a missing key, falls into the catch and gives
                            // relevancy 0.
                            dLinkTypeRelevancy =
                                GlobalConstants.staticRelationTypeId2RelationRelevancy.getFirstAsDouble(String.valueOf(sType));
                        }
                        catch (Exception bla)
                        {
                            // The set makes the warning appear once per undefined type, however
                            // many edges of that type follow.
                            if (!hsNonDefinedLinkTypes.contains(sType))
                            {
                                LoggerFactory.getLogger(GraphPathExplanationTool.class.getName()).warn(
                                    "No relevance definition found for relation type " + sType
                                        + ". Will set a default relevancy of 0, define one inside config/relationRelevancies.conf.");
                                hsNonDefinedLinkTypes.add(sType);
                            }
                            dLinkTypeRelevancy = 0;
                        }

                        // Maps relevancy on a 0–100 scale to a cost: relevancy 80 gives weight 1 -
                        // 0.8 = 0.2, an undefined type (relevancy 0) gives 1.0, so Dijkstra and
                        // k-shortest paths prefer relevant relations.
                        double dWeight = 1d - (dLinkTypeRelevancy / 100d);

                        iHolder.setValue(iHolder.getValue() + 1);
                        // Logs progress only at each multiple of 5,000,000 edges, e.g. at
                        // 5,000,000 and 10,000,000, to keep the load log short.
                        if (iHolder.getValue() % 5000000 == 0)
                            LoggerFactory.getLogger(GraphPathExplanationTool.class.getName()).info(iHolder.getValue() + " relations processed");
                        return dWeight;
                    }
                });

            // Logs the final total, which the periodic message misses unless it is an exact
            // multiple.
            LoggerFactory.getLogger(GraphPathExplanationTool.class.getName()).info(iHolder.getValue() + " relations processed");

            // These lookups go through getNodeIds4Name, which uses m_queryParser, m_indexSearcher,
            // m_nodeIndexDocValues and m_graph, so they must stay after both the index and the
            // graph are loaded.
            Collection<Integer> nodeIds2Filter =
                new GraphPathExplanationTool().getNodeIds4Name("various artists", "artist", 1000);
            nodeIds2Filter.addAll(new GraphPathExplanationTool().getNodeIds4Name("unknown", "artist", 1000));
            for (Integer integer : nodeIds2Filter)
            {
            }

            StopWatch.stopAndLogDistance(startAndLogTime, GraphPathExplanationTool.class);
            LoggerFactory.getLogger(GraphPathExplanationTool.class.getName()).info("...finished");
            // ///////////////////////////////
            // After we loaded the graph etc. let's instantiate
            // ///////////////////////////////
            m_singleton = new GraphPathExplanationTool();
        }
        catch (Exception e)
        {
            // A failed load stops the class from loading, so no caller works on static fields
            // such as m_indexReader or m_graph left null or partially loaded.
            LoggerFactory.getLogger(GraphPathExplanationTool.class.getName()).error("Error", e);
            throw new ExceptionInInitializerError(e);
        }
    }

    public static GraphPathExplanationTool getSingleton()
    {
        return m_singleton;
    }

    protected static void registerShutdownHook()
    {
        // Closes the wrapper before the reader it wraps; any exception is logged so shutdown goes
        // on.
        Runtime.getRuntime().addShutdownHook(new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    if (m_slowCompositeReaderWrapper != null)
                        m_slowCompositeReaderWrapper.close();
                    if (m_indexReader != null)
                        m_indexReader.close();
                }
                catch (Exception e)
                {
                    LoggerFactory.getLogger(CheckSimfyMusicbrainzDBs.class.getName()).error("Error", e);
                }
            }
        });
    }

    /**
     * Writes one CSV line per feedback: time, thumb, then two fields per path element. A node
     * element {"nodeIndex":5,"nodeType":"artist"} adds "5;artist;", a relation
     * {"relationIndex":9,"linkTypeId":3} adds "9;3;". Any parse or file error is logged and not
     * thrown, so the caller gets no failure signal.
     */
    public void addPathFeedback(int thumb, String path)
    {
        try
        {
            LoggerFactory.getLogger(GraphPathExplanationTool.class.getName()).info("Got a path feedback: Thumb " + thumb + ",  " + path);
            JsonElement pathElement = new JsonParser().parse(path);
            StringBuilder strbLine4CSV = new StringBuilder();
            strbLine4CSV.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).append(';');
            strbLine4CSV.append(thumb).append(';');
            if (pathElement == null)
                return;
            for (JsonElement nodeOrRelationElement : pathElement.getAsJsonArray())
            {
                JsonObject jsNodeOrRelation = nodeOrRelationElement.getAsJsonObject();
                // An element counts as a node only if it has "nodeIndex"; every other element is
                // read as a relation and must carry "relationIndex" and "linkTypeId", else
                // getAsString fails and the line is not written.
                if (jsNodeOrRelation.get("nodeIndex") != null)
                {
                    // Node
                    strbLine4CSV.append(jsNodeOrRelation.get("nodeIndex").getAsString()).append(';');
                    strbLine4CSV.append(jsNodeOrRelation.get("nodeType").getAsString()).append(';');
                }
                else
                {
                    // Relation
                    strbLine4CSV.append(jsNodeOrRelation.get("relationIndex").getAsString()).append(';');
                    strbLine4CSV.append(jsNodeOrRelation.get("linkTypeId").getAsString()).append(';');
                }
            }
            strbLine4CSV.append('\n');
            // The line is written only after the whole path has been turned into text, so a
            // malformed element leaves the file unchanged.
            FileUtils.append2File(strbLine4CSV.toString(), GlobalConstants.strFeedbackCSVPath, "UTF-8");
        }
        catch (Exception e)
        {
            LoggerFactory.getLogger(GraphPathExplanationTool.class.getName()).error("Error", e);
        }
    }

    public List<Map<String, Collection<String>>> getCheapestPathBetween(int nodeId1, int nodeId2)
        throws IOException
    {
        // The fourth argument is JGraphT's search radius, so paths whose total weight exceeds 23
        // are not found and the method returns null for them.
        DijkstraShortestPath<Integer, SimRecEdge> dijkstraShortestPath =
            new DijkstraShortestPath<>(m_graph, nodeId1, nodeId2, 23);
        List<SimRecEdge> pathEdgeList = dijkstraShortestPath.getPathEdgeList();
        System.out.println(pathEdgeList);
        // Returns null, like the MusicBrainz id variant, when no path exists.
        if (pathEdgeList == null)
            return null;
        System.out.println(pathEdgeList.size());
        // Simplifier turns the path into one multi-value map per vertex and edge, read from the
        // index; each is then exposed as its plain backing map.
        LinkedList<MultiValueHashMap<String, String>> pathSimpleStrings =
            Simplifier.path2SimpleStrings(dijkstraShortestPath.getPath(), m_graph, m_indexSearcher);
        LinkedList<Map<String, Collection<String>>> finalPath = new LinkedList<>();
        for (MultiValueHashMap<String, String> pathElement : pathSimpleStrings)
            finalPath.add(pathElement.internalHashMap());
        return finalPath;
    }

    /**
     * Same result shape as the node-id variant, but finds the path with KShortestPaths limited to
     * one path instead of Dijkstra, with no radius limit.
     */
    public LinkedList<Map<String, Collection<String>>> getCheapestPathBetween(String musicBrainzId1,
            String musicBrainzId2) throws CorruptIndexException, IOException
    {
        Integer nodeId1 = getNodeId4MusicBrainzId(musicBrainzId1);
        Integer nodeId2 = getNodeId4MusicBrainzId(musicBrainzId2);
        // An id that is not in the index has no path either.
        if (nodeId1 == null || nodeId2 == null)
            return null;
        // Searching for the path
        KShortestPaths<Integer, SimRecEdge> kShortestPaths = new KShortestPaths<>(m_graph, nodeId1, 1);
        List<GraphPath<Integer, SimRecEdge>> paths = kShortestPaths.getPaths(nodeId2);
        if (paths == null || paths.size() == 0)
            return null;
        LinkedList<MultiValueHashMap<String, String>> pathSimpleStrings =
            Simplifier.path2SimpleStrings(paths.get(0), m_graph, m_indexSearcher);
        LinkedList<Map<String, Collection<String>>> finalPath = new LinkedList<>();
        for (MultiValueHashMap<String, String> pathElement : pathSimpleStrings)
            finalPath.add(pathElement.internalHashMap());
        return finalPath;
    }

    /**
     * Returns up to maxResults paths, cheapest first, as KShortestPaths orders them; each path is
     * a list of element maps from Simplifier.
     */
    public List<List<Map<String, Collection<String>>>> getCheapestPathsBetween(int nodeId1, int nodeId2, int maxResults)
        throws IOException
    {
        long lStartTime = System.currentTimeMillis();
        StringBuilder strbMessage = new StringBuilder();
        strbMessage.append("Searched for cheapest paths between ");

        List<List<Map<String, Collection<String>>>> lPaths = new LinkedList<>();
        // Searching for the path
        KShortestPaths<Integer, SimRecEdge> kShortestPaths = new KShortestPaths<>(m_graph, nodeId1, maxResults);
        List<GraphPath<Integer, SimRecEdge>> paths = kShortestPaths.getPaths(nodeId2);
        // getPaths gives null when no path exists.
        if (paths == null)
            paths = new LinkedList<>();
        for (GraphPath<Integer, SimRecEdge> path : paths)
        {
            LinkedList<MultiValueHashMap<String, String>> pathSimpleStrings =
                Simplifier.path2SimpleStrings(path, m_graph, m_indexSearcher);
            LinkedList<Map<String, Collection<String>>> finalPath = new LinkedList<>();
            for (MultiValueHashMap<String, String> pathElement : pathSimpleStrings)
                finalPath.add(pathElement.internalHashMap());
            lPaths.add(finalPath);
            if (lPaths.size() == maxResults)
                break;
        }
        String strTimeDiff = StopWatch.formatTimeDistance(System.currentTimeMillis() - lStartTime);
        if (lPaths.size() == 0)
        {
            strbMessage.append("nodeIds ").append(nodeId1).append(" and ").append(nodeId2);
            strbMessage.append(". No results. Needed ").append(strTimeDiff);
        }
        else
        {
            // The log names come from the first and last element of the first path, which are the
            // start and end vertices; get("name") yields a collection, so it prints in collection
            // form.
            Map<String, Collection<String>> startNode = lPaths.get(0).get(0);
            Map<String, Collection<String>> endNode = lPaths.get(0).get(lPaths.get(0).size() - 1);
            strbMessage.append(startNode.get("name")).append("(node ").append(nodeId1).append(") ");
            strbMessage.append("and ").append(endNode.get("name")).append("(node ").append(nodeId2).append(")");
            strbMessage.append(". ").append(lPaths.size()).append(" results. Needed ").append(strTimeDiff);
        }
        LoggerFactory.getLogger(GraphPathExplanationTool.class.getName()).info(strbMessage.toString());
        return lPaths;
    }

    /**
     * Resolves both MusicBrainz ids to vertex ids and hands over to the node-id variant; an
     * unknown id gives an empty list, not null.
     */
    public List<List<Map<String, Collection<String>>>> getCheapestPathsBetween(String musicBrainzId1,
            String musicBrainzId2, int maxResults) throws CorruptIndexException, IOException
    {
        Integer nodeId1 = getNodeId4MusicBrainzId(musicBrainzId1);
        Integer nodeId2 = getNodeId4MusicBrainzId(musicBrainzId2);
        // An id that is not in the index has no paths.
        if (nodeId1 == null || nodeId2 == null)
            return new LinkedList<>();
        return getCheapestPathsBetween(nodeId1, nodeId2, maxResults);
    }

    public String getLastFmUrl4MusicBrainzId(String musicBrainzId, String nodeType)
    {
        return MusicBrainzUtilz.getLastFmUrl4MusicBrainzId(musicBrainzId, nodeType);
    }

    /**
     * Looks the node up by MusicBrainz id, then adds a relation-count entry from the graph before
     * returning the backing map; null when Simplifier finds no node.
     */
    public Map<String, Collection<String>> getNode4MusicBrainzId(String musicBrainzId) throws CorruptIndexException,
            IOException
    {
        MultiValueHashMap<String, String> node =
            Simplifier.nodeOrRelation2SimpleStrings(getNodeId4MusicBrainzId(musicBrainzId), m_indexSearcher);
        if (node == null)
            return null;
        Beautifier.addRelationCountEntry2Node(node, m_graph);
        return node.internalHashMap();
    }

    /**
     * Same as the MusicBrainz variant but starts from a vertex id; the relation count comes from
     * the in-memory graph, the other fields from the index.
     */
    public Map<String, Collection<String>> getNode4NodeId(int nodeId) throws IOException
    {
        MultiValueHashMap<String, String> node = Simplifier.nodeOrRelation2SimpleStrings(nodeId, m_indexSearcher);
        if (node == null)
            return null;
        Beautifier.addRelationCountEntry2Node(node, m_graph);
        return node.internalHashMap();
    }

    /**
     * Matches the id exactly with a TermQuery, without the analyzer, and reads the vertex id from
     * the top hit's "nodeIndex" doc value. Returns null for a null id, no hit, or a failing
     * doc-value read.
     */
    public Integer getNodeId4MusicBrainzId(String musicBrainzId) throws CorruptIndexException, IOException
    {
        if (musicBrainzId == null)
            return null;
        // TODO: BUG because there might be more than one entry
        TopDocs topDocs = m_indexSearcher.search(new TermQuery(new Term("musicBrainzId", musicBrainzId)), 1);
        // totalHits counts every match even though only one is fetched, which is what lets the
        // check below see duplicates.
        if (topDocs.totalHits < 1)
            return null;
        if (topDocs.totalHits > 1)
            LoggerFactory.getLogger(GraphPathExplanationTool.class.getName()).warn("Illegal state? There is more than one node in the graph for a specific musicbrainz id. Will return the first one.");
        Long lNodeIndex = null;
        try
        {
            lNodeIndex = m_nodeIndexDocValues.get(topDocs.scoreDocs[0].doc);
        }
        catch (Exception e)
        {
            return null;
        }
        if (lNodeIndex == null)
            return null;
        return lNodeIndex.intValue();
    }

    /**
     * Builds one query per type group and returns, for each group, up to maxResults vertex ids
     * ordered by relation count. A blank nodeType searches all types, "maxResults4All" searches
     * six groups and concatenates them (up to 6 × maxResults ids), and any other value filters on
     * that single type.
     */
    public Collection<Integer> getNodeIds4Name(String name, String nodeType, int maxResults) throws IOException,
            ParseException
    {
        List<BooleanQuery> lQueries = new LinkedList<>();
        if (StringUtils.nullOrWhitespace(nodeType))
        {
            BooleanQuery boolQuery;
            boolQuery = new BooleanQuery();
            // Forcing each sub-clause to MUST makes every term of the name required, so "various
            // artists" matches only nodes whose name has both terms.
            Query query4Name = m_queryParser.parse(name);
            for (BooleanClause clause : LuceneUtilz.getSubClauses(query4Name))
                clause.setOccur(BooleanClause.Occur.MUST);
            boolQuery.add(query4Name, BooleanClause.Occur.MUST);
            lQueries.add(boolQuery);
        }
        else if ("maxResults4All".equals(nodeType))
        {
            List<List<String>> llNodeTypesList = new LinkedList<>();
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
                    clause.setOccur(BooleanClause.Occur.MUST);
                boolQuery.add(query4Name, BooleanClause.Occur.MUST);
                // The types in one group are SHOULD inside a MUST sub-query, so a hit must have at
                // least one of them, e.g. "artist" or "group".
                BooleanQuery subQuery4Types = new BooleanQuery();
                for (String strNodeType : lNodeTypes)
                    subQuery4Types.add(new TermQuery(new Term("nodeType", strNodeType)), BooleanClause.Occur.SHOULD);
                boolQuery.add(subQuery4Types, BooleanClause.Occur.MUST);
                lQueries.add(boolQuery);
            }
        }
        else
        {
            BooleanQuery boolQuery = new BooleanQuery();
            Query query4Name = m_queryParser.parse(name);
            for (BooleanClause clause : LuceneUtilz.getSubClauses(query4Name))
                clause.setOccur(BooleanClause.Occur.MUST);
            boolQuery.add(query4Name, BooleanClause.Occur.MUST);
            boolQuery.add(new TermQuery(new Term("nodeType", nodeType)), BooleanClause.Occur.MUST);
            lQueries.add(boolQuery);
        }
        LinkedList<Integer> llFinalNodes = new LinkedList<>();
        for (BooleanQuery boolQuery : lQueries)
        {
            // Sort for the most popular artist
            MultiValueTreeMap<Integer, Integer> hsRelationCount2NodeId =
                new MultiValueTreeMap<>(Collections.reverseOrder(), LinkedList.class);
            // Only the 1000 best-scoring hits are ranked, so a popular node scored below them is
            // never seen.
            TopDocs topDocs = m_indexSearcher.search(boolQuery, 1000);
            if (topDocs.totalHits < 1)
                new LinkedList<>();
            for (ScoreDoc scoreDoc : topDocs.scoreDocs)
            {
                int iNodeIndex = ((Long) m_nodeIndexDocValues.get(scoreDoc.doc)).intValue();
                // Popularity is the number of edges touching the vertex in the loaded graph.
                // Example with maxResults 2: hits with counts 5, 12, 5 return the 12-edge vertex,
                // then the first 5-edge hit.
                int iRelationCount = m_graph.edgesOf(iNodeIndex).size();
                hsRelationCount2NodeId.add(iRelationCount, iNodeIndex);
            }
            LinkedList<Integer> llNodes = new LinkedList<>();
            for (Integer iNodeId : hsRelationCount2NodeId.values())
            {
                llNodes.add(iNodeId);
                if (llNodes.size() == maxResults)
                    break;
            }
            llFinalNodes.addAll(llNodes);
        }
        return llFinalNodes;
    }

    /**
     * Returns the edges touching the vertex, taken from the graph, not vertex ids.
     */
    public Set<SimRecEdge> getNodeNeighbourIds(int nodeId) throws IOException
    {
        return m_graph.edgesOf(nodeId);
    }

    /**
     * Resolves the MusicBrainz id first, then returns the same edge set as the node-id variant.
     */
    public Set<SimRecEdge> getNodeNeighbourIds(String musicBrainzId) throws CorruptIndexException, IOException
    {
        Integer iNodeId = getNodeId4MusicBrainzId(musicBrainzId);
        // A MusicBrainz id that is not in the index gives null instead of an unboxing error.
        if (iNodeId == null)
            return null;
        return getNodeNeighbourIds(iNodeId);
    }

    /**
     * Resolves ids through getNodeIds4Name, then loads each node's string map. The loop stops at
     * maxResults in total, so for "maxResults4All" only the first groups' nodes come back. A node
     * Simplifier cannot resolve adds a null entry.
     */
    public Collection<Map<String, Collection<String>>> getNodes4Name(String name, String nodeType, int maxResults)
            throws IOException, ParseException
    {
        if (name == null)
            return new LinkedList<>();
        long lStart = System.currentTimeMillis();
        Collection<Integer> colNodeIds4Name = getNodeIds4Name(name, nodeType, maxResults);
        LinkedList<Map<String, Collection<String>>> llNodes = new LinkedList<>();
        for (Integer iNodeId : colNodeIds4Name)
        {
            llNodes.add(getNode4NodeId(iNodeId));
            if (llNodes.size() == maxResults)
                break;
        }
        StringBuilder strbMessageText = new StringBuilder();
        strbMessageText.append("Searched nodes for ").append(name);
        if (!StringUtils.nullOrWhitespace(nodeType))
            strbMessageText.append("(").append(nodeType).append(")");
        strbMessageText.append(" needed ").append(StopWatch.formatTimeDistance(System.currentTimeMillis() - lStart));
        LoggerFactory.getLogger(GraphPathExplanationTool.class.getName()).info(strbMessageText.toString());
        return llNodes;
    }

    /**
     * Same three query modes as getNodeIds4Name, but gathers hits with a Collector instead of the
     * 1000 top-scored ones. Per group it keeps the first maxResults collected hits, ranks them by
     * edge count, and returns their node maps.
     */
    public Collection<Map<String, Collection<String>>> getNodes4NameUnsorted(String name, String nodeType,
            int maxResults) throws IOException, ParseException
    {
        if (name == null)
            return new LinkedList<>();
        long lStart = System.currentTimeMillis();
        List<BooleanQuery> lQueries = new LinkedList<>();
        if (StringUtils.nullOrWhitespace(nodeType))
        {
            BooleanQuery boolQuery;
            boolQuery = new BooleanQuery();
            Query query4Name = m_queryParser.parse(name);
            for (BooleanClause clause : LuceneUtilz.getSubClauses(query4Name))
                clause.setOccur(BooleanClause.Occur.MUST);
            boolQuery.add(query4Name, BooleanClause.Occur.MUST);
            lQueries.add(boolQuery);
        }
        else if ("maxResults4All".equals(nodeType))
        {
            List<List<String>> llNodeTypesList = new LinkedList<>();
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
                    clause.setOccur(BooleanClause.Occur.MUST);
                boolQuery.add(query4Name, BooleanClause.Occur.MUST);
                BooleanQuery subQuery4Types = new BooleanQuery();
                for (String strNodeType : lNodeTypes)
                    subQuery4Types.add(new TermQuery(new Term("nodeType", strNodeType)), BooleanClause.Occur.SHOULD);
                boolQuery.add(subQuery4Types, BooleanClause.Occur.MUST);
                lQueries.add(boolQuery);
            }
        }
        else
        {
            BooleanQuery boolQuery = new BooleanQuery();
            Query query4Name = m_queryParser.parse(name);
            for (BooleanClause clause : LuceneUtilz.getSubClauses(query4Name))
                clause.setOccur(BooleanClause.Occur.MUST);
            boolQuery.add(query4Name, BooleanClause.Occur.MUST);
            boolQuery.add(new TermQuery(new Term("nodeType", nodeType)), BooleanClause.Occur.MUST);
            lQueries.add(boolQuery);
        }
        LinkedList<Map<String, Collection<String>>> llFinalNodes = new LinkedList<>();
        for (BooleanQuery boolQuery : lQueries)
        {
            // Sort for the most popular artist
            MultiValueTreeMap<Integer, Integer> hsRelationCount2NodeId =
                new MultiValueTreeMap<>(Collections.reverseOrder(), HashSet.class);

            final ValueBox<Integer> ivCollectedDocNo = new ValueBox<>(0);
            m_indexSearcher.search(boolQuery, new Collector()
            {
                int iDocBase = 0;

                @Override
                public boolean acceptsDocsOutOfOrder()
                {
                    return true;
                }

                @Override
                public void collect(int docNo) throws IOException
                {
                    // Collect gets segment-local document numbers; adding the segment's docBase
                    // gives the top-level number that m_nodeIndexDocValues is addressed by.
                    docNo += iDocBase;
                    ivCollectedDocNo.setValue(ivCollectedDocNo.getValue() + 1);
                    // The counter is raised before the check, so the first maxResults collected
                    // hits are kept. Because acceptsDocsOutOfOrder() returns true, which hits
                    // those are follows collection order, not score.
                    if (ivCollectedDocNo.getValue() > maxResults)
                        return;
                    int iNodeIndex = ((Long) m_nodeIndexDocValues.get(docNo)).intValue();
                    int iRelationCount = m_graph.edgesOf(iNodeIndex).size();
                    hsRelationCount2NodeId.add(iRelationCount, iNodeIndex);
                }

                @Override
                public void setNextReader(AtomicReaderContext context) throws IOException
                {
                    // Called before each segment's hits, so iDocBase always matches the segment
                    // being collected.
                    iDocBase = context.docBase;
                }

                // Scores are not needed, because ranking is by edge count only.
                @Override
                public void setScorer(Scorer scorer) throws IOException
                {
                }
            });
            LinkedList<Map<String, Collection<String>>> llNodes = new LinkedList<>();
            for (Integer iNodeId : hsRelationCount2NodeId.values())
            {
                llNodes.add(getNode4NodeId(iNodeId));
                // The earlier cap already limits each group to maxResults hits, so this break
                // matters only if that limit is changed.
                if (llNodes.size() == maxResults)
                    break;
            }
            llFinalNodes.addAll(llNodes);
        }
        StringBuilder strbMessageText = new StringBuilder();
        strbMessageText.append("Searched nodes for ").append(name);
        if (!StringUtils.nullOrWhitespace(nodeType))
            strbMessageText.append("(").append(nodeType).append(")");
        strbMessageText.append(" needed ").append(StopWatch.formatTimeDistance(System.currentTimeMillis() - lStart));
        LoggerFactory.getLogger(GraphPathExplanationTool.class.getName()).info(strbMessageText.toString());
        return llFinalNodes;
    }

    public String getPictureArtUrl4MusicBrainzId(String musicBrainzId, String nodeType)
    {
        return MusicBrainzUtilz.getPictureArtUrl4MusicBrainzId(musicBrainzId, nodeType);
    }

    public String getPictureArtUrl4NodeId(int nodeId) throws IOException
    {
        return MusicBrainzUtilz.getPictureArtUrl4NodeId(nodeId, m_graph, m_indexSearcher);
    }

    /**
     * Builds an edge holding only the relation index, which is all Simplifier needs to find the
     * relation's document in the index.
     */
    public Map<String, Collection<String>> getRelation4RelationId(int relationIndex) throws IOException
    {

        SimRecEdge ourRelation = new SimRecEdge();
        ourRelation.index = relationIndex;
        return Simplifier.nodeOrRelation2SimpleStrings(ourRelation, m_indexSearcher).internalHashMap();
    }

    /**
     * Echoes the argument unchanged, so a caller can check the service answers.
     */
    public int isAlive(int ping)
    {
        return ping;
    }

    /**
     * Flattens each recommendation entry into a two-element list [nodeId, cost], e.g. 42 → 0.7
     * becomes [42, 0.7], keeping the order the Recommender returns.
     */
    public LinkedList<LinkedList<Number>> recommend(int nodeId, String nodeType4Results, int maxResultCount)
    {
        LinkedList<LinkedList<Number>> llRecommendationFinal = new LinkedList<>();
        List<Map.Entry<Integer, Double>> recommendation = m_recommender.recommend(nodeId, nodeType4Results, maxResultCount);
        for (Map.Entry<Integer, Double> nodeId2cost : recommendation)
        {
            LinkedList<Number> llNodeIdAndcost = new LinkedList<>();
            llNodeIdAndcost.add(nodeId2cost.getKey());
            llNodeIdAndcost.add(nodeId2cost.getValue());
            llRecommendationFinal.add(llNodeIdAndcost);
        }
        return llRecommendationFinal;
    }

    /**
     * Same flattening as the single-node variant, but the Recommender starts from a set of vertex
     * ids.
     */
    public LinkedList<LinkedList<Number>> recommend(Set<Integer> nodeIds, String nodeType4Results, int maxResultCount)
    {
        LinkedList<LinkedList<Number>> llRecommendationFinal = new LinkedList<>();
        List<Map.Entry<Integer, Double>> recommendation = m_recommender.recommend(nodeIds, nodeType4Results, maxResultCount);
        for (Map.Entry<Integer, Double> nodeId2cost : recommendation)
        {
            LinkedList<Number> llNodeIdAndcost = new LinkedList<>();
            llNodeIdAndcost.add(nodeId2cost.getKey());
            llNodeIdAndcost.add(nodeId2cost.getValue());
            llRecommendationFinal.add(llNodeIdAndcost);
        }
        return llRecommendationFinal;
    }
}
