package dfki.km.simrec.musicbrainz;

import de.dfki.inquisitor.collections.MultiValueHashMap;

import dfki.km.simrec.GlobalConstants;
import dfki.km.simrec.jgrapht.SimRecEdge;
import dfki.km.simrec.jgrapht.SimRecGraph;
import dfki.km.simrec.lucene.FieldFactory;
import dfki.km.simrec.util.CheckSimfyMusicbrainzDBs;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.AtomicReader;
import org.apache.lucene.index.AtomicReaderContext;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.DocsEnum;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.SimpleFSDirectory;
import org.apache.lucene.util.Version;
import org.slf4j.LoggerFactory;

/**
 * This class copies a MusicBrainz database into a JGraphT graph, with the node and relation metadata stored in a
 * Lucene index.
 */
public class MusicBrainzDB2JGraphTGraph extends MusicBrainzDB2Graph
{
	/**
	 * Static, so the shutdown hook and main's finally block both reach the same graph when saving.
	 */
	protected static SimRecGraph	m_graph			= new SimRecGraph();
	
	protected static IndexWriter	m_indexWriter	= null;

	public static void main(String[] args) throws Throwable
	{
		try {
			if ( new File(GlobalConstants.strJGraphTPath).exists() )
			{
				LoggerFactory.getLogger(MusicBrainzDB2JGraphTGraph.class.getName()).warn(
						"Found an existing jGraphT graph. Please delete an old one before you create a new one.");
				bDataDirWasThere = true;
				return;
			}

			new MusicBrainzDB2JGraphTGraph().loadAll();
		}
		finally {
			shutdown();
		}
	}

	static {
		// Runs when the class loads, before main checks for an existing graph, so the writer is
		// only opened (in OpenMode.CREATE) when there is no graph yet, leaving an existing index as it is.
		try {
			// create the Lucene indexer from scratch
			if ( !new File(GlobalConstants.strJGraphTPath).exists() )
			{
				IndexWriterConfig config = new IndexWriterConfig(Version.LUCENE_CURRENT, FieldsConfig4MusicBrainz.getSingleton().createAnalyzer());
				config.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
				m_indexWriter = new IndexWriter(new SimpleFSDirectory(new File(GlobalConstants.strJGraphTLuceneIndexPath)), config);
			}

			// Registered unless creating the writer throws; then the class does not load and the
			// run fails with the cause.
			registerShutdownHook();

		}
		catch (Exception e) {
			LoggerFactory.getLogger(CheckSimfyMusicbrainzDBs.class.getName()).error("Error", e);;
			throw new RuntimeException(e);
		}
	}

	protected static void registerShutdownHook()
	{
		// Registers a shutdown hook so that the graph is saved and the Lucene index is closed
		// when the VM exits (even if you "Ctrl-C" the running application).
		Runtime.getRuntime().addShutdownHook(new Thread() {

			@Override
			public void run()
			{
				shutdown();
			}
		});
	}

	/**
	 * Runs twice, from main's finally block and again from the hook. Nulling the writer after
	 * close makes the second close a no-op, but the graph is saved again on each call while
	 * bDataDirWasThere is false.
	 */
	protected static void shutdown()
	{
		try {
			// Keeps an existing graph file from being overwritten by the empty graph when main
			// returned early.
			if ( !bDataDirWasThere )
			{
				if ( m_graph != null )
				{
					// Creates the parent directories first, since save2JsonFile writes into a
					// directory that may not exist yet.
					new File(GlobalConstants.strJGraphTPath).getParentFile().mkdirs();
					m_graph.save2JsonFile(GlobalConstants.strJGraphTPath);
				}
			}
		}
		catch (Exception e) {
			LoggerFactory.getLogger(CheckSimfyMusicbrainzDBs.class.getName()).error("Error", e);;
		}

		// The writer is closed even if saving the graph failed.
		try {
			if ( m_indexWriter != null )
			{
				LoggerFactory.getLogger(MusicBrainzDB2JGraphTGraph.class.getName()).info("Will close Lucene IndexWriter");
				m_indexWriter.close(true);
				m_indexWriter = null;
				LoggerFactory.getLogger(MusicBrainzDB2JGraphTGraph.class.getName()).info("...finished");
			}
		}
		catch (Exception e) {
			LoggerFactory.getLogger(CheckSimfyMusicbrainzDBs.class.getName()).error("Error", e);;
		}
	}

	/**
	 * Starts at -1 so the first pre-increment yields 0; edge and node indices run densely from 0.
	 */
	protected int	m_currentEdgeIndex	= -1;

	protected int	m_currentNodeIndex	= -1;

	@Override
	protected void addAdditionalMetadata(HashMap<Long, MultiValueHashMap<String, String>> hsNodeId2AttValuePairs)
	{
		IndexReader reader = null;
		try {
			// The near-real-time reader sees documents added by the writer but not yet committed;
			// without it, nodes created in this run would not be found. Applying the deletes hides the
			// copies an earlier call replaced, so their metadata is kept.
			reader = DirectoryReader.open(m_indexWriter, true);
			for (Map.Entry<Long, MultiValueHashMap<String, String>> nodeId2AttValuePairs : hsNodeId2AttValuePairs.entrySet())
			{
				final Long lNodeId = nodeId2AttValuePairs.getKey();
				final MultiValueHashMap<String, String> hsAttValues = nodeId2AttValuePairs.getValue();
				// Must match the "nodeIndex" field value written in createNode, the decimal string
				// of the vertex number.
				final Term idTerm = new Term("nodeIndex", String.valueOf(lNodeId));

				for (AtomicReaderContext atomicReaderContext : reader.getContext().leaves())
				{
					// Look for node document
					AtomicReader atomicReader = atomicReaderContext.reader();
					DocsEnum nodeDocs = atomicReader.termDocsEnum(idTerm);
					// The node's term is absent from this segment, so try the next one; ids with
					// no document are skipped silently.
					if ( nodeDocs == null ) continue;

					// only a replaced copy of the node is in this segment
					int iDoc = nodeDocs.nextDoc();
					if ( iDoc == DocsEnum.NO_MORE_DOCS ) continue;

					// found the node document
					// so add new attribute-value pairs to the Lucene document for the node
					Document nodeDoc = atomicReader.document(iDoc);

					for (Map.Entry<String, String> attName2attValue : hsAttValues.entryList())
					{
						addDocumentFields(nodeDoc, FieldFactory.createFields(attName2attValue.getKey(),
								attName2attValue.getValue(), FieldsConfig4MusicBrainz.getSingleton()));
					}

					// the stored copy holds nodeIndex only as a keyword: add its int and doc value fields again
					nodeDoc.removeFields("nodeIndex");
					addDocumentFields(nodeDoc, FieldFactory.createFields("nodeIndex", String.valueOf(lNodeId),
							FieldsConfig4MusicBrainz.getSingleton()));

					// update the node's Lucene document
					m_indexWriter.updateDocument(idTerm, nodeDoc);
					// don't search the next atomic readers (segments) because
					// we found our node document
					break;
				}
			}
		}
		catch (Exception e) {
			LoggerFactory.getLogger(MusicBrainzDB2JGraphTGraph.class.getName()).error("Error", e);;
			// a failed pass aborts the load instead of leaving the remaining nodes without metadata
			throw new RuntimeException(e);
		}
		finally {
			if ( reader != null )
			{
				try {
					reader.close();
				}
				catch (IOException e) {
					LoggerFactory.getLogger(MusicBrainzDB2JGraphTGraph.class.getName()).error("Error", e);;
				}
			}
		}
	}

	protected void addDocumentFields(Document doc, Set<Field> fields)
	{
		for (Field field : fields)
		{
			doc.add(field);
		}
	}

	@Override
	protected Long createNode(String strGlobalMusicBrainzId, String strMusicBrainzTableId, String strNodeType,
			String strName, MultiValueHashMap<String, String> hsAtt2Values)
	{
		try {
			// Register new vertex in the graph
			m_currentNodeIndex++;
			// The vertex id equals the Lucene nodeIndex and the returned id, so graph and index
			// can be joined on it.
			m_graph.addVertex(m_currentNodeIndex);

			// insert the newly created node into the Lucene index
			final Document doc4Node = new Document();
			addDocumentFields(doc4Node, FieldFactory.createFields("nodeType", strNodeType,
					FieldsConfig4MusicBrainz.getSingleton()));
			addDocumentFields(doc4Node, FieldFactory.createFields("name", strName,
					FieldsConfig4MusicBrainz.getSingleton()));
			addDocumentFields(doc4Node, FieldFactory.createFields("musicBrainzId",
					strGlobalMusicBrainzId, FieldsConfig4MusicBrainz.getSingleton()));
			
			// component needed for to retrieve the added metadata afterwards 
			// from the Lucene index
			addDocumentFields(doc4Node, FieldFactory.createFields("nodeIndex",
					String.valueOf(m_currentNodeIndex), FieldsConfig4MusicBrainz.getSingleton()));
			for (Map.Entry<String, String> attName2attValue : hsAtt2Values.entryList())
				addDocumentFields(doc4Node, FieldFactory.createFields(attName2attValue.getKey(), attName2attValue.getValue(),
						FieldsConfig4MusicBrainz.getSingleton()));
			
			m_indexWriter.addDocument(doc4Node);

			// The int counter is widened to long. createRelationship narrows it back with
			// intValue, so ids must stay within int range.
			return (long) m_currentNodeIndex;
		}
		catch (Exception e) {
			LoggerFactory.getLogger(MusicBrainzDB2JGraphTGraph.class.getName()).error("Error", e);;
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void createRelationship(Long nodeId0, Long nodeId1, long lLinkTypeId, String strShortLinkPhrase)
	{
		try {
			// Self-loops are dropped before the edge counter advances, so edge indices stay dense.
			if ( nodeId0.equals(nodeId1) ) return;

			m_currentEdgeIndex++;
			SimRecEdge simRecEdge = m_graph.addEdge(nodeId0.intValue(), nodeId1.intValue());
			simRecEdge.index = m_currentEdgeIndex;
			m_graph.setEdgeWeight(simRecEdge, 0.0d);
			// Narrowed to short, so link type ids above 32767 wrap around.
			simRecEdge.type = (short) lLinkTypeId;

			final Document doc4Node = new Document();
			addDocumentFields(doc4Node, FieldFactory.createFields("linkTypeId",
					String.valueOf(lLinkTypeId), FieldsConfig4MusicBrainz.getSingleton()));
			addDocumentFields(doc4Node, FieldFactory.createFields("shortLinkPhrase",
					strShortLinkPhrase, FieldsConfig4MusicBrainz.getSingleton()));
			// Matches simRecEdge.index, so an edge can be looked up in the index by its relation
			// number.
			addDocumentFields(doc4Node, FieldFactory.createFields("relationIndex",
					String.valueOf(simRecEdge.index), FieldsConfig4MusicBrainz.getSingleton()));
			addDocumentFields(doc4Node, FieldFactory.createFields("sourceNode",
					String.valueOf(nodeId0), FieldsConfig4MusicBrainz.getSingleton()));
			addDocumentFields(doc4Node, FieldFactory.createFields("targetNode",
					String.valueOf(nodeId1), FieldsConfig4MusicBrainz.getSingleton()));

			m_indexWriter.addDocument(doc4Node);
		}
		catch (Exception e) {
			LoggerFactory.getLogger(MusicBrainzDB2JGraphTGraph.class.getName()).error("Error", e);;
			throw new RuntimeException(e);
		}
	}
}
