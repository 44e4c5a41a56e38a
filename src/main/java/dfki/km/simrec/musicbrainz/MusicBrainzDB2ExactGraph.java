package dfki.km.simrec.musicbrainz;

import de.dfki.inquisitor.collections.MultiValueHashMap;
import dfki.km.simrec.exact.graph.api.EUEdge;
import dfki.km.simrec.exact.graph.api.EUVertex;
import dfki.km.simrec.exact.graph.impl.EUBiGraphImpl;
import dfki.km.simrec.exact.graph.impl.EUGraphHandlerLight;
import dfki.km.simrec.exact.graph.impl.EUGraphLightIO;

import dfki.km.simrec.GlobalConstants;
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
 * Creates an exact graph for the given Musicbrainz SQL server.
 */
public class MusicBrainzDB2ExactGraph extends MusicBrainzDB2Graph {

	/**
	 * Graph under construction; set to null after serialization so a second shutdown call does not
	 * write it again.
	 */
	protected static EUGraphHandlerLight m_graphHandlerLight = new EUGraphHandlerLight();
	protected static IndexWriter m_indexWriter;

	static {
		try {
			// OpenMode.CREATE wipes any index already at the path, so every run starts an empty
			// Lucene index; it is only opened when there is no data directory yet, leaving an
			// existing index as it is.
			if (!bDataDirWasThere) {
				final IndexWriterConfig indexWriterConfig = new IndexWriterConfig(Version.LUCENE_CURRENT, FieldsConfig4MusicBrainz.getSingleton().createAnalyzer());
				indexWriterConfig.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
				m_indexWriter = new IndexWriter(new SimpleFSDirectory(new File(GlobalConstants.strExactLuceneIndexPath)), indexWriterConfig);
			}

			// The hook repeats shutdown() at JVM exit; shutdown() nulls what it has finished, so
			// running it twice does no duplicate work.
			MusicBrainzDB2ExactGraph.registerShutdownHook();
		} catch (final Exception exc) {
			// A failure here stops the class from loading, so the run fails with its cause rather
			// than later on a null m_indexWriter.
			LoggerFactory.getLogger(CheckSimfyMusicbrainzDBs.class.getName()).error("Error", exc);
			throw new RuntimeException(exc);
		}
	}

	public static void main(final String astArgs[]) throws Throwable {
		try {
			// bDataDirWasThere is checked before loading so an existing data directory is never
			// overwritten; shutdown() checks it too and skips serializing.
			if (MusicBrainzDB2ExactGraph.bDataDirWasThere) {
				LoggerFactory.getLogger(MusicBrainzDB2ExactGraph.class.getName()).warn("Found an existing data directory. Please delete an old one before you create a new one.");
				return;
			}

			(new MusicBrainzDB2ExactGraph()).loadAll();
		} finally {
			// Runs even if loadAll throws, so the partial graph is still serialized and the index
			// closed.
			MusicBrainzDB2ExactGraph.shutdown();
		}
	}

	protected static void registerShutdownHook() {
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				shutdown();
			}
		});
	}

	/**
	 * Serializes the graph before closing the writer; each resource is nulled once done, so a
	 * second call (main, then the hook) is a no-op. The writer is closed even if serializing
	 * fails.
	 */
	protected static void shutdown() {
		try {
			if (!bDataDirWasThere && (m_graphHandlerLight != null)) {
				LoggerFactory.getLogger(MusicBrainzDB2ExactGraph.class.getName()).info("Will create Exact graph.");
				final EUBiGraphImpl biGraph = (EUBiGraphImpl) m_graphHandlerLight.getBiGraph();

				LoggerFactory.getLogger(MusicBrainzDB2ExactGraph.class.getName()).info("Starting to serialize Exact graph.");
				EUGraphLightIO.serialize(GlobalConstants.strExactPath, biGraph);

				m_graphHandlerLight = null;
				LoggerFactory.getLogger(MusicBrainzDB2ExactGraph.class.getName()).info("...finished");
			}
		} catch (final Exception e) {
			LoggerFactory.getLogger(CheckSimfyMusicbrainzDBs.class.getName()).error("Error", e);
		}

		try {
			if (m_indexWriter != null) {
				LoggerFactory.getLogger(MusicBrainzDB2ExactGraph.class.getName()).info("Will close Lucene IndexWriter");
				// close(true) waits for pending merges before releasing the index.
				m_indexWriter.close(true);
				m_indexWriter = null;
				LoggerFactory.getLogger(MusicBrainzDB2ExactGraph.class.getName()).info("...finished");
			}

		} catch (final Exception e) {
			LoggerFactory.getLogger(CheckSimfyMusicbrainzDBs.class.getName()).error("Error", e);
		}
	}

	/**
	 * Adds the given attributes to the Lucene document of each node, matched by its "nodeIndex"
	 * term. Nodes with no matching document are skipped silently.
	 */
	@Override
	protected void addAdditionalMetadata(final HashMap<Long, MultiValueHashMap<String, String>> hsNodeId2AttValuePairs) {
		IndexReader indexReader = null;
		try {
			// Reader with applied deletes, so a document replaced in an earlier call is not read
			// again; it still sees documents added since the last commit.
			indexReader = DirectoryReader.open(m_indexWriter, true);

			for (final Map.Entry<Long, MultiValueHashMap<String, String>> nodeId2AttValuePairs : hsNodeId2AttValuePairs.entrySet()) {
				final Long lNodeId = nodeId2AttValuePairs.getKey();
				final MultiValueHashMap<String, String> hsAttValues = nodeId2AttValuePairs.getValue();

				final Term idTerm = new Term("nodeIndex", String.valueOf(lNodeId));
				// Searches segment by segment; the first segment holding the id wins and the loop
				// stops there.
				for (final AtomicReaderContext atomicReaderContext : indexReader.getContext().leaves()) {

					final AtomicReader atomicReader = atomicReaderContext.reader();
					final DocsEnum nodeDocs = atomicReader.termDocsEnum(idTerm);
					if (nodeDocs == null || nodeDocs.nextDoc() == DocsEnum.NO_MORE_DOCS) {
						continue;
					}
					// Takes only the first live matching document; any further matches for the same
					// id are ignored.
					final Document nodeDoc = atomicReader.document(nodeDocs.docID());

					for (final Map.Entry<String, String> attName2attValue : hsAttValues.entryList()) {
						addDocumentFields(nodeDoc, FieldFactory.createFields(attName2attValue.getKey(), attName2attValue.getValue(), FieldsConfig4MusicBrainz
								.getSingleton()));
					}

					// The stored copy holds nodeIndex only as a keyword: add its int and doc value
					// fields again.
					nodeDoc.removeFields("nodeIndex");
					addDocumentFields(nodeDoc, FieldFactory.createFields("nodeIndex", String.valueOf(lNodeId), FieldsConfig4MusicBrainz.getSingleton()));

					// Replaces every document holding idTerm with the enriched copy.
					m_indexWriter.updateDocument(idTerm, nodeDoc);
					break;
				}
			}
		} catch (final Exception e) {
			LoggerFactory.getLogger(MusicBrainzDB2ExactGraph.class.getName()).error("Error", e);
			// Rethrown so a failed metadata pass aborts the load instead of leaving the remaining
			// nodes without their metadata.
			throw new RuntimeException(e);
		} finally {
			if (indexReader != null) {
				try {
					indexReader.close();
				} catch (final IOException e) {
					LoggerFactory.getLogger(MusicBrainzDB2ExactGraph.class.getName()).error("Error", e);
				}
			}
		}
	}

	protected void addDocumentFields(final Document doc, final Set<Field> fields) {
		for (final Field field : fields) {
			doc.add(field);
		}
	}

	/**
	 * Adds a vertex and one Lucene document for it; the vertex index is both the returned node id
	 * and the "nodeIndex" field, which ties the graph to the index.
	 */
	@Override
	protected Long createNode(final String strGlobalMusicBrainzId, final String strMusicBrainzTableId, final String strNodeType, final String strName,
			final MultiValueHashMap<String, String> hsAtt2Values) {

		try {
			final EUVertex euVertex = m_graphHandlerLight.addVertex();
			// Vertex weight starts at 0.
			euVertex.setWeight(0);

			final Document doc4Node = new Document();
			addDocumentFields(doc4Node, FieldFactory.createFields("nodeType", strNodeType, FieldsConfig4MusicBrainz
					.getSingleton()));
			addDocumentFields(doc4Node, FieldFactory.createFields("name", strName, FieldsConfig4MusicBrainz.getSingleton()));
			addDocumentFields(doc4Node, FieldFactory.createFields("musicBrainzId", strGlobalMusicBrainzId, FieldsConfig4MusicBrainz
					.getSingleton()));
			addDocumentFields(doc4Node, FieldFactory.createFields("nodeIndex", String.valueOf(euVertex.getIndex()),
					FieldsConfig4MusicBrainz.getSingleton()));

			for (final Map.Entry<String, String> attName2attValue : hsAtt2Values.entryList()) {
				addDocumentFields(doc4Node, FieldFactory.createFields(attName2attValue.getKey(), attName2attValue.getValue(), FieldsConfig4MusicBrainz.getSingleton()));
			}

			m_indexWriter.addDocument(doc4Node);
			return (long) euVertex.getIndex();
		} catch (final Exception exc) {
			LoggerFactory.getLogger(MusicBrainzDB2ExactGraph.class.getName()).error("Error", exc);
			// Rethrown so a failed node aborts the load and no unindexed vertex id is returned.
			throw new RuntimeException(exc);
		}
	}

	@Override
	protected void createRelationship(final Long nodeId0, final Long nodeId1, final long lLinkTypeId, final String strShortLinkPhrase) {

		try {
			// Node ids are vertex indices returned by createNode, narrowed back to int.
			final EUVertex vertex0 = m_graphHandlerLight.getVertexByIndex(nodeId0.intValue());
			final EUVertex vertex1 = m_graphHandlerLight.getVertexByIndex(nodeId1.intValue());
			final EUEdge euEdge = m_graphHandlerLight.addEdge(vertex0, vertex1);
			euEdge.setWeight(0);
			// The link type id is cut to a short; ids above 32767 wrap to other values.
			euEdge.setType((short) lLinkTypeId);

			final Document doc4Node = new Document();
			addDocumentFields(doc4Node, FieldFactory.createFields("linkTypeId", String.valueOf(lLinkTypeId), FieldsConfig4MusicBrainz
					.getSingleton()));
			addDocumentFields(doc4Node, FieldFactory.createFields("shortLinkPhrase", strShortLinkPhrase, FieldsConfig4MusicBrainz
					.getSingleton()));
			// Edge documents use "relationIndex", not "nodeIndex", so node lookups never match
			// them.
			addDocumentFields(doc4Node, FieldFactory.createFields("relationIndex", String.valueOf(euEdge.getIndex()),
					FieldsConfig4MusicBrainz.getSingleton()));

			m_indexWriter.addDocument(doc4Node);
		} catch (final Exception exc) {
			LoggerFactory.getLogger(MusicBrainzDB2ExactGraph.class.getName()).error("Error", exc);
			throw new RuntimeException(exc);
		}
	}
}
