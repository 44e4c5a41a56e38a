/*
 * Builds a typed, weighted graph in memory and a Lucene index with one document per vertex and one
 * per edge, filled through the createNode, createRelationship and addAdditionalMetadata callbacks
 * that loadAll drives. The static block opens the index writer before main runs and registers a
 * shutdown hook. Both main's finally block and the hook call shutdown, which saves the graph first
 * and then closes the writer, nulling each so a second call does nothing. Vertex documents carry
 * the vertex index in nodeIndex, and edge documents carry a counter kept here in relationIndex;
 * later metadata is merged by finding a node through nodeIndex and replacing its document.
 */
package dfki.km.simrec.musicbrainz;

import de.dfki.inquisitor.collections.MultiValueHashMap;
import de.dfki.inquisitor.processes.StopWatch;
import de.dfki.inquisitor.text.StringUtils;
import de.dfki.km.horst.graph.core.CoreWeightedEdge;
import de.dfki.km.horst.graph.core.GraphEntitiesContainer;

import dfki.km.simrec.GlobalConstants;
import dfki.km.simrec.horstgraph.TypedVertex;
import dfki.km.simrec.horstgraph.TypedWeightedEdge;
import dfki.km.simrec.lucene.FieldFactory;
import dfki.km.simrec.util.CheckSimfyMusicbrainzDBs;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.SimpleFSDirectory;
import org.apache.lucene.util.Version;
import org.slf4j.LoggerFactory;

/**
 * Creates an horst graph for the given Musicbrainz SQL server.
 */
public class MusicBrainzDB2HorstGraph extends MusicBrainzDB2Graph {

	/**
	 * Opened only in the static block when the index directory is absent, otherwise null; static,
	 * so shared by every instance.
	 */
	protected static IndexWriter m_indexWriter;

	/**
	 * Holds every vertex and edge until shutdown saves it to disk and then drops the reference.
	 */
	protected static GraphEntitiesContainer<TypedVertex, CoreWeightedEdge<TypedVertex>> m_simpleGraph = new GraphEntitiesContainer<TypedVertex, CoreWeightedEdge<TypedVertex>>();

	public static void main(final String astArgs[]) throws Throwable {
		try {
			// The inherited flag stops the run before anything is written; shutdown still runs
			// through finally but skips saving for the same flag.
			if (MusicBrainzDB2HorstGraph.bDataDirWasThere) {
				LoggerFactory.getLogger(MusicBrainzDB2HorstGraph.class.getName()).warn("Found an existing data directory. Please delete an old one before you create a new one.");
				return;
			}

			MusicBrainzDB2HorstGraph musicBrainzDB2HorstGraph = new MusicBrainzDB2HorstGraph();
			// The optional first argument caps how many SQL results are handled; a non-numeric
			// value throws from Integer.valueOf before loading starts, and shutdown still runs.
			if (astArgs.length != 0) {
				final int iMaxSqlResultCount = Integer.valueOf(astArgs[0]);
				musicBrainzDB2HorstGraph.setMaxSQLResults2HandleCount(iMaxSqlResultCount);
			}
			musicBrainzDB2HorstGraph.loadAll();
			
		} finally {
			MusicBrainzDB2HorstGraph.shutdown();
		}
	}

	/**
	 * Covers a JVM that exits without reaching main's finally block; after main's own call, the
	 * nulled fields turn the hook into a no-op.
	 */
	protected static void registerShutdownHook() {
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				shutdown();
			}
		});
	}

	protected static void shutdown() {
		try {
			// The graph is saved only for a fresh run and only once, since the field is nulled
			// right after saving.
			if (!bDataDirWasThere && (m_simpleGraph != null)) {

				LoggerFactory.getLogger(MusicBrainzDB2HorstGraph.class.getName()).info("Starting to serialize horst graph");
				m_simpleGraph.save(GlobalConstants.strHorstGraphPath);
				m_simpleGraph = null;
				LoggerFactory.getLogger(MusicBrainzDB2HorstGraph.class.getName()).info("...finished");
			}
		} catch (final Exception e) {
			LoggerFactory.getLogger(MusicBrainzDB2HorstGraph.class.getName()).error("Error", e);
		}

		// The writer is closed even if saving the graph failed.
		try {
			if (m_indexWriter != null) {
				LoggerFactory.getLogger(MusicBrainzDB2HorstGraph.class.getName()).info("Will close Lucene IndexWriter");
				m_indexWriter.close(true);
				m_indexWriter = null;

				LoggerFactory.getLogger(MusicBrainzDB2HorstGraph.class.getName()).info("...finished");
			}

		} catch (final Exception e) {
			LoggerFactory.getLogger(MusicBrainzDB2HorstGraph.class.getName()).error("Error", e);
		}
	}

	/**
	 * Next edge index, so edges are numbered 0, 1, 2, … in creation order; unlike the static
	 * graph, it belongs to one instance.
	 */
	protected int m_iCurrentRelationCount = 0;

	static {
		try {
			// The index is only created when its directory does not exist yet; if it does exist,
			// m_indexWriter stays null.
			final File fLuceneIndexPath = new File(GlobalConstants.strHorstGraphLuceneIndexPath);
			if (!fLuceneIndexPath.exists()) {
				final IndexWriterConfig indexWriterConfig = new IndexWriterConfig(Version.LUCENE_CURRENT, FieldsConfig4MusicBrainz.getSingleton().createAnalyzer());
				indexWriterConfig.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
				m_indexWriter = new IndexWriter(new SimpleFSDirectory(fLuceneIndexPath), indexWriterConfig);
			}

			MusicBrainzDB2HorstGraph.registerShutdownHook();
		} catch (final Exception exc) {
			LoggerFactory.getLogger(CheckSimfyMusicbrainzDBs.class.getName()).error("Error", exc);
			// A writer that cannot be opened stops the class from loading, with its cause.
			throw new RuntimeException(exc);
		}
	}

	/**
	 * Replaces each listed node's document with a copy that also carries the extra attributes.
	 * Exactly one document must match each id, or an exception stops the pass and the load.
	 */
	@Override
	protected void addAdditionalMetadata(final HashMap<Long, MultiValueHashMap<String, String>> hsNodeId2AttValuePairs) {
		IndexReader indexReader = null;
		try {
			LoggerFactory.getLogger(MusicBrainzDB2HorstGraph.class.getName()).info("Will add additional metadata to {} nodes", StringUtils.beautifyNumber(hsNodeId2AttValuePairs.size()));
			
			// Commits the node documents added so far before the update pass begins.
			m_indexWriter.commit();
			final StopWatch stopWatch = new StopWatch(this.getClass()).setEstimatedEventCount(hsNodeId2AttValuePairs.size(), true).setPrevix4report("Add additional metadata:");
			
			// Near-real-time reader with deletes applied; it is a snapshot, so documents added
			// inside the loop are not seen by it.
			indexReader = DirectoryReader.open(m_indexWriter, true);
			final IndexSearcher searcher = new IndexSearcher(indexReader);
			int iUpdatesCount = 0;
			for (final Map.Entry<Long, MultiValueHashMap<String, String>> nodeId2AttValuePairs : hsNodeId2AttValuePairs.entrySet()) {
				final Long lNodeId = nodeId2AttValuePairs.getKey();
				final MultiValueHashMap<String, String> hsAttValues = nodeId2AttValuePairs.getValue();

				// Exact match on the numeric field, with both bounds equal to the id and
				// inclusive; for id 42 this is the range [42, 42].
				final NumericRangeQuery<Integer> query4Id = NumericRangeQuery.newIntRange("nodeIndex", lNodeId.intValue(), lNodeId.intValue(), true, true);

				// Two hits are enough to tell none, one or several apart, while totalHits still
				// counts every match.
				final TopDocs topDocs = searcher.search(query4Id, 2);
				if ((topDocs == null) || (topDocs.totalHits == 0)) {
					throw new IllegalStateException("Didn't found any Lucene documents for docId " + lNodeId);
				}
				if (topDocs.totalHits > 1) {
					throw new IllegalStateException("Found more than one Lucene document for docId " + lNodeId);
				}

				// Only stored fields come back in this copy, and the new attribute fields are
				// appended to it.
				final Document nodeDoc = searcher.doc(topDocs.scoreDocs[0].doc);

				for (final Map.Entry<String, String> attName2attValue : hsAttValues.entryList()) {
					addDocumentFields(nodeDoc, FieldFactory.createFields(attName2attValue.getKey(), attName2attValue.getValue(), FieldsConfig4MusicBrainz.getSingleton()));
				}

				// Delete-then-add replaces the document; deleting by the same query removes every
				// match for the id.
				m_indexWriter.deleteDocuments(new Query[] { query4Id });

				// Removing the old nodeIndex before adding it again keeps a single value;
				// rebuilding it through FieldFactory gives the form that the numeric query above
				// looks up.
				nodeDoc.removeFields("nodeIndex");

				addDocumentFields(nodeDoc,
						FieldFactory.createFields("nodeIndex", String.valueOf(lNodeId.intValue()), FieldsConfig4MusicBrainz.getSingleton()));
				m_indexWriter.addDocument(nodeDoc); // add the updated document

				++iUpdatesCount;
				stopWatch.notifyEvent();
			}
			stopWatch.logReport();
			final int iDidntFound = hsNodeId2AttValuePairs.size() - iUpdatesCount;
			if (iDidntFound > 0) {
				throw new IllegalStateException("Didn't found " + iDidntFound + " nodes that should be updated");
			}
		} catch (final Exception e) {
			LoggerFactory.getLogger(MusicBrainzDB2HorstGraph.class.getName()).error("Error", e);
			throw new RuntimeException(e);
		} finally {
			if (indexReader != null) {
				try {
					indexReader.close();
					// This commit runs after both success and failure, so whatever replacements
					// were made before an exception are still made durable.
					m_indexWriter.commit();
				} catch (final Exception e) {
					LoggerFactory.getLogger(MusicBrainzDB2HorstGraph.class.getName()).error("Error", e);
				}
			}
		}
	}

	/**
	 * Appends each field in the set to the document; an empty set leaves the document unchanged.
	 */
	protected void addDocumentFields(final Document doc, final Set<Field> fields) {
		for (final Field field : fields) {
			doc.add(field);
		}
	}

	@Override
	protected Long createNode(final String strGlobalMusicBrainzId, final String strMusicBrainzTableId, final String strNodeType, final String strName,
			final MultiValueHashMap<String, String> hsAtt2Values) {

		try {
			// Maps the type name to a short id from GlobalConstants; an unknown name is logged.
			final Short sNodeTypeId = GlobalConstants.NodeTypes.hsNodeTypeName2Id.get(strNodeType);
			if (sNodeTypeId == null) {
				LoggerFactory.getLogger(MusicBrainzDB2HorstGraph.class.getName()).warn("unknown nodetype: " + strNodeType + ". Specify an according node type id.");
			}
			final TypedVertex vertex = new TypedVertex(sNodeTypeId.shortValue());
			// The vertex index read below becomes the id returned to the caller, and later the
			// nodeId for createRelationship and addAdditionalMetadata.
			m_simpleGraph.addVertex(vertex);

			final Document doc4Node = new Document();
			addDocumentFields(doc4Node, FieldFactory.createFields("nodeType", strNodeType, FieldsConfig4MusicBrainz
					.getSingleton()));
			addDocumentFields(doc4Node, FieldFactory.createFields("name", strName, FieldsConfig4MusicBrainz.getSingleton()));
			addDocumentFields(doc4Node, FieldFactory.createFields("musicBrainzId", strGlobalMusicBrainzId, FieldsConfig4MusicBrainz
					.getSingleton()));
			addDocumentFields(doc4Node, FieldFactory.createFields("nodeIndex", String.valueOf(vertex.getIndex()),
					FieldsConfig4MusicBrainz.getSingleton()));

			// entryList gives one entry per value, so an attribute with several values adds fields
			// for each one.
			for (final Map.Entry<String, String> attName2attValue : hsAtt2Values.entryList()) {
				addDocumentFields(doc4Node, FieldFactory.createFields(attName2attValue.getKey(), attName2attValue.getValue(), FieldsConfig4MusicBrainz.getSingleton()));
			}

			m_indexWriter.addDocument(doc4Node);
			// The returned id equals the value stored in nodeIndex, which is how
			// addAdditionalMetadata finds this document again.
			return (long) vertex.getIndex();
		} catch (final Exception exc) {
			LoggerFactory.getLogger(MusicBrainzDB2HorstGraph.class.getName()).error("Error", exc);
			throw new RuntimeException(exc);
		}
	}

	@Override
	protected void createRelationship(final Long nodeId0, final Long nodeId1, final long lLinkTypeId, final String strShortLinkPhrase) {

		try {
			// Ids are those returned by createNode, narrowed back to int for the vertex lookup.
			final TypedVertex vertex0 = m_simpleGraph.getVertex(nodeId0.intValue());
			final TypedVertex vertex1 = m_simpleGraph.getVertex(nodeId1.intValue());
			// Weight is fixed at 0 and the link type id is cast to short, so values outside the
			// short range wrap around.
			final TypedWeightedEdge edge = new TypedWeightedEdge(vertex0, vertex1, 0f, (short) lLinkTypeId);
			// Post-increment: the first edge gets index 0, and the counter then holds the next
			// free index.
			edge.setIndex(m_iCurrentRelationCount++);
			m_simpleGraph.addEdge(edge);

			final Document doc4Edge = new Document();
			addDocumentFields(doc4Edge, FieldFactory.createFields("linkTypeId", String.valueOf(lLinkTypeId), FieldsConfig4MusicBrainz
					.getSingleton()));
			addDocumentFields(doc4Edge, FieldFactory.createFields("shortLinkPhrase", strShortLinkPhrase, FieldsConfig4MusicBrainz
					.getSingleton()));
			// relationIndex ties this document to the edge index just set in the graph.
			addDocumentFields(doc4Edge, FieldFactory.createFields("relationIndex", String.valueOf(edge.getIndex()),
					FieldsConfig4MusicBrainz.getSingleton()));

			m_indexWriter.addDocument(doc4Edge);

		} catch (final Exception exc) {
			LoggerFactory.getLogger(MusicBrainzDB2HorstGraph.class.getName()).error("Error", exc);
			throw new RuntimeException(exc);
		}
	}
}
