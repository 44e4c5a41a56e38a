/*
 * Builds the jade graph from MusicBrainz data and writes a Lucene document for every node and
 * relation into one index. Three overridden hooks do the writing: createNode adds a typed vertex
 * and a node document, createRelationship adds a typed edge and a relation document, and
 * addAdditionalMetadata extends node documents already written. The static initializer opens the
 * index writer and registers a shutdown hook. shutdown is called from main's finally and again
 * from that hook; each field is nulled after its step succeeds, so the second call skips what the
 * first finished.
 */
package dfki.km.simrec.musicbrainz;

import de.dfki.inquisitor.collections.MultiValueHashMap;
import de.dfki.km.horst.graph.core.CoreWeightedEdge;
import de.dfki.km.horst.graph.core.GraphEntitiesContainer;

import dfki.km.simrec.GlobalConstants;
import dfki.km.simrec.jade.TypedVertex;
import dfki.km.simrec.jade.TypedWeightedEdge;
import dfki.km.simrec.lucene.FieldFactory;
import dfki.km.simrec.util.CheckSimfyMusicbrainzDBs;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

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

/**
 * entry point: load MusicBrainz DB to jade graph and index the attribute meta data
 * 
 */
public class MusicBrainzDB2JadeGraph extends MusicBrainzDB2Graph
{
  /**
   * Runs at class load. A writer is created only when the index directory does not exist yet, in
   * CREATE mode with the MusicBrainz field analyzer; otherwise m_indexWriter stays null. The hook
   * is registered either way.
   */
  static
  {
    try
    {
      File fLuceneIndexPath = new File( GlobalConstants.strJadeLuceneIndexPath );
      if( !fLuceneIndexPath.exists() )
      {
        IndexWriterConfig config = new IndexWriterConfig( Version.LUCENE_CURRENT,
                                                          FieldsConfig4MusicBrainz.getSingleton()
                                                                    .createAnalyzer() );
        config.setOpenMode( IndexWriterConfig.OpenMode.CREATE );
        m_indexWriter = new IndexWriter( new SimpleFSDirectory( fLuceneIndexPath ), config );
      }
      registerShutdownHook();
    }
    catch( Exception e )
    {
      Logger.getLogger( CheckSimfyMusicbrainzDBs.class.getName() ).log( Level.SEVERE, "Error", e );
      // The class does not load without its writer, so the run fails here with the cause.
      throw new RuntimeException( e );
    }
  }

  public static void main( String[] args ) throws Throwable
  {
    try
    {
      // An existing data directory stops the run; the finally still calls shutdown, which then
      // saves no graph.
      if( bDataDirWasThere )
      {
        Logger.getLogger( MusicBrainzDB2JadeGraph.class.getName() )
                  .warning( "Found an existing data directory. Please delete an old one before you create a new one." );
        return;
      }

      MusicBrainzDB2JadeGraph musicBrainzDB2JadeGraph = new MusicBrainzDB2JadeGraph();
      // An optional first argument is passed to setMaxSQLResults2HandleCount; a non-numeric value
      // throws NumberFormatException before loading starts.
      if( args.length != 0 )
      {
        int iMaxSqlResultCount = Integer.valueOf( args[0] );
        musicBrainzDB2JadeGraph.setMaxSQLResults2HandleCount( iMaxSqlResultCount );
      }
      musicBrainzDB2JadeGraph.loadAll();
    }
    finally
    {
      // Also called by the shutdown hook when the JVM exits.
      shutdown();
    }
  }

  protected static void registerShutdownHook()
  {
    // The hook also covers an exit through System.exit or an interrupt signal, where main's
    // finally would not run.
    Runtime.getRuntime().addShutdownHook( new Thread()
    {
      @Override
      public void run()
      {
        MusicBrainzDB2JadeGraph.shutdown();
      }
    } );
  }

  protected static void shutdown()
  {
    try
    {
      // The graph is saved only on a fresh run; nulling it after the save makes the hook's later
      // call skip it.
      if( !bDataDirWasThere && m_simpleGraph != null )
      {
        Logger.getLogger( MusicBrainzDB2JadeGraph.class.getName() ).info( "Starting to serialize jade graph" );
        m_simpleGraph.save( GlobalConstants.strJadePath );
        m_simpleGraph = null;
        Logger.getLogger( MusicBrainzDB2JadeGraph.class.getName() ).info( "...finished" );
      }
    }
    catch( Exception e )
    {
      Logger.getLogger( CheckSimfyMusicbrainzDBs.class.getName() ).log( Level.SEVERE, "Error", e );
    }

    // The writer is closed even if saving the graph failed, so its documents are committed and
    // its lock released.
    try
    {
      if( m_indexWriter != null )
      {
        Logger.getLogger( MusicBrainzDB2JadeGraph.class.getName() ).info( "Will close Lucene IndexWriter" );
        // true waits for running merges before closing; nulling the field keeps the hook's later
        // call from closing it twice.
        m_indexWriter.close( true );
        m_indexWriter = null;
        Logger.getLogger( MusicBrainzDB2JadeGraph.class.getName() ).info( "...finished" );
      }
    }
    catch( Exception e )
    {
      Logger.getLogger( CheckSimfyMusicbrainzDBs.class.getName() ).log( Level.SEVERE, "Error", e );
    }
  }

  /**
   * Set by the static initializer only when the index directory did not exist; one writer is
   * shared by all instances.
   */
  protected static IndexWriter                                m_indexWriter;
  /**
   * In-memory graph that the hooks add vertices and edges to; shutdown saves it to strJadePath.
   */
  protected static GraphEntitiesContainer<TypedVertex, CoreWeightedEdge<TypedVertex>> m_simpleGraph                 = new GraphEntitiesContainer<TypedVertex, CoreWeightedEdge<TypedVertex>>();
  /**
   * Next edge index: edges get 0, 1, 2, ... in creation order on this instance, and the same
   * number is stored as relationIndex.
   */
  protected int                                               m_iCurrentRelationCount = 0;

  @Override
  protected void addAdditionalMetadata( HashMap<Long, MultiValueHashMap<String, String>> hsNodeId2AttValuePairs )
  {
    // add additional attributes as lucene document fields to nodes
    IndexReader reader = null;
    try
    {
      // A near-real-time reader over the uncommitted writer, so documents added during this run
      // are visible; true applies the deletes, so a document replaced in an earlier call is not
      // read again.
      reader = DirectoryReader.open( m_indexWriter, true );
      Long lNodeId;
      MultiValueHashMap<String, String> hsAttValues;
      Term idTerm;
      Document nodeDoc;
      for( Map.Entry<Long, MultiValueHashMap<String, String>> nodeId2AttValuePairs : hsNodeId2AttValuePairs.entrySet() )
      {
        lNodeId = nodeId2AttValuePairs.getKey();
        hsAttValues = nodeId2AttValuePairs.getValue();
        // Each key is matched against the nodeIndex keyword of node documents.
        idTerm = new Term( "nodeIndex", String.valueOf( lNodeId ) );
        // Node documents are looked up by their nodeIndex keyword; only the first segment holding
        // a live document with the id is used, and that document is the one extended and
        // replaced.
        for( AtomicReaderContext atomicReaderContext : reader.getContext().leaves() )
        {
          AtomicReader atomicReader = atomicReaderContext.reader();
          DocsEnum nodeDocs = atomicReader.termDocsEnum( idTerm );
          // A segment without a live match is skipped, so a node id that has no document anywhere
          // is passed over without an error.
          if( nodeDocs == null || nodeDocs.nextDoc() == DocsEnum.NO_MORE_DOCS ) continue;
          nodeDoc = atomicReader.document( nodeDocs.docID() );
          // One entry per attribute value, so an attribute with two values yields fields for both.
          for( Map.Entry<String, String> attName2attValue : hsAttValues.entryList() )
          {
            addDocumentFields( nodeDoc,
                               FieldFactory.createFields( attName2attValue.getKey(),
                                                          attName2attValue.getValue(),
                                                          FieldsConfig4MusicBrainz.getSingleton() ) );
          }
          // The document read back holds only the stored nodeIndex: it gets its int and doc value
          // fields again, so the node stays findable by range query and keeps its doc value.
          nodeDoc.removeFields( "nodeIndex" );
          addDocumentFields( nodeDoc, FieldFactory.createFields( "nodeIndex", String.valueOf( lNodeId ), FieldsConfig4MusicBrainz.getSingleton() ) );
          // updateDocument deletes the documents holding this term and adds the extended one; the
          // reader opened above keeps seeing the old version.
          m_indexWriter.updateDocument( idTerm, nodeDoc ); // replace old
          // document
          break;
        }
      }
    }
    catch( Exception e )
    {
      Logger.getLogger( MusicBrainzDB2JadeGraph.class.getName() ).log( Level.SEVERE, "Error", e );
      // A failed pass aborts the load instead of leaving the remaining nodes without metadata.
      throw new RuntimeException( e );
    }
    finally
    {
      // A close failure is only logged, so it does not hide an exception from the try block.
      if( reader != null )
        try
        {
          reader.close();
        }
        catch( IOException e )
        {
          Logger.getLogger( MusicBrainzDB2JadeGraph.class.getName() ).log( Level.SEVERE, "Error", e );
        }
    }
  }

  /**
   * FieldFactory may return several fields for one attribute; all of them are appended to the
   * document.
   */
  protected void addDocumentFields( Document doc, Set<Field> fields )
  {
    for( Field f : fields )
      doc.add( f );
  }

  @Override
  protected Long createNode( String strGlobalMusicBrainzId, String strMusicBrainzTableId, String strNodeType, String strName, MultiValueHashMap<String, String> hsAtt2Values )
  {
    try
    {
      // An unknown type is logged, and unboxing the null id below then throws; the catch turns
      // that into a RuntimeException, so the load stops.
      Short sNodeTypeId = GlobalConstants.NodeTypes.hsNodeTypeName2Id.get( strNodeType );
      if( sNodeTypeId == null )
        Logger.getLogger( MusicBrainzDB2JadeGraph.class.getName() )
                  .warning( "unknown nodetype: " + strNodeType + ". Specify an according node type id." );
      TypedVertex vertex = new TypedVertex( sNodeTypeId.shortValue() );

      // The vertex is added before its document is built. Its index, read after addVertex, becomes
      // both the nodeIndex field and the return value.
      m_simpleGraph.addVertex( vertex );

      // nodes in graph == docs in filesystem
      Document doc4Node = new Document();
      // add fields
      addDocumentFields( doc4Node, FieldFactory.createFields( "nodeType", strNodeType, FieldsConfig4MusicBrainz
                .getSingleton() ) );
      addDocumentFields( doc4Node, FieldFactory.createFields( "name", strName, FieldsConfig4MusicBrainz
                .getSingleton() ) );
      addDocumentFields( doc4Node,
                         FieldFactory
                                   .createFields( "musicBrainzId",
                                                  strGlobalMusicBrainzId,
                                                  FieldsConfig4MusicBrainz.getSingleton() ) );
      addDocumentFields( doc4Node, FieldFactory
                .createFields( "nodeIndex", String.valueOf( vertex.getIndex() ), FieldsConfig4MusicBrainz
                          .getSingleton() ) );
      // add additional fields
      for( Map.Entry<String, String> attName2attValue : hsAtt2Values.entryList() )
      {
        addDocumentFields( doc4Node,
                           FieldFactory.createFields( attName2attValue.getKey(),
                                                      attName2attValue.getValue(),
                                                      FieldsConfig4MusicBrainz.getSingleton() ) );
      }
      // Added without a commit: the document becomes durable when shutdown closes the writer, and
      // addAdditionalMetadata sees it through its near-real-time reader.
      m_indexWriter.addDocument( doc4Node );

      return (long)vertex.getIndex();
    }
    catch( Exception e )
    {
      Logger.getLogger( MusicBrainzDB2JadeGraph.class.getName() ).log( Level.SEVERE, "Error", e );
      // Any failure stops the load.
      throw new RuntimeException( e );
    }
  }

  @Override
  protected void createRelationship( Long nodeId0, Long nodeId1, long lLinkTypeId, String strShortLinkPhrase )
  {
    try
    {
      // The ids are looked up as vertex indices, narrowed with intValue().
      TypedVertex vertex0 = m_simpleGraph.getVertex( nodeId0.intValue() );
      TypedVertex vertex1 = m_simpleGraph.getVertex( nodeId1.intValue() );

      // Edges start with weight 0.0F. The link type id is narrowed to short, so a value above
      // 32767 wraps; for example, 40000 becomes -25536.
      TypedWeightedEdge edge = new TypedWeightedEdge( vertex0, vertex1, 0.0F, (short)lLinkTypeId );
      edge.setIndex( m_iCurrentRelationCount++ );
      m_simpleGraph.addEdge( edge );

      // relations as docs in lucene
      Document doc4Node = new Document();
      // add fields
      addDocumentFields( doc4Node, FieldFactory.createFields( "linkTypeId", String.valueOf( lLinkTypeId ), FieldsConfig4MusicBrainz
                .getSingleton() ) );
      addDocumentFields( doc4Node, FieldFactory.createFields( "shortLinkPhrase", strShortLinkPhrase, FieldsConfig4MusicBrainz
                .getSingleton() ) );
      addDocumentFields( doc4Node, FieldFactory
                .createFields( "relationIndex", String.valueOf( edge.getIndex() ), FieldsConfig4MusicBrainz
                          .getSingleton() ) );
      // Like node documents, this one stays uncommitted until the writer is closed.
      m_indexWriter.addDocument( doc4Node );
    }
    catch( Exception e )
    {
      Logger.getLogger( MusicBrainzDB2JadeGraph.class.getName() ).log( Level.SEVERE, "Error", e );
      throw new RuntimeException( e );
    }
  }
}
