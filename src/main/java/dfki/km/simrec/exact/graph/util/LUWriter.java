/*
 * Builds a Lucene index on a given directory. The constructors only store the directory and
 * analyzer; `create()` or `open()` then builds the `IndexWriter` that `add()` and `close()` use.
 * `add()` counts each document, logs at a fixed interval and commits every `m_CommitIndex`
 * documents. `close()` commits whatever is left. The static helpers build the field kinds that
 * callers put into documents.
 */
package dfki.km.simrec.exact.graph.util;

import java.io.File;
import java.io.Reader;
import java.io.StringReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.util.CharArraySet;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

public class LUWriter implements DEFAULT
{
	private static final Logger 	s_Logger 			= Logger.getLogger(LUWriter.class.getName());	
	
   /**
    * Stays null until `create()`, `open()` or `setIndexWriter()` runs, so one of these must come
    * before `add()` or `close()`.
    */
   private IndexWriter  m_IndexWriter;
   /**
    * Counts every call to `add`, including one whose `addDocument` then fails, because it is
    * incremented first; `getSize()` returns it.
    */
   private int          m_DocumentIndex  = 0;
   private int          m_LogIndex       = 50000;
   /**
    * With 1000, documents 1000, 2000 and so on trigger a commit. Documents after the last multiple
    * are committed only by `close()`.
    */
   private int          m_CommitIndex    = 1000;
   
   private Analyzer     m_Analyzer;
   private Directory    m_Directory;
   
   public LUWriter(String directory) throws Exception
   {
      // An empty stop-word set means no word, however common, is dropped from analyzed fields.
      this(directory,new StandardAnalyzer(Version.LUCENE_31,CharArraySet.EMPTY_SET));
   }
   public LUWriter(String directory,Analyzer analyzer) throws Exception
   {
      this(FSDirectory.open(new File(directory)),analyzer);
   }
   public LUWriter(Directory directory) throws Exception
   {
      this(directory,new StandardAnalyzer(Version.LUCENE_31,CharArraySet.EMPTY_SET));
   }
   public LUWriter(Directory directory,Analyzer analyzer) throws Exception
   {
      // No index is touched here; the directory is opened for writing only by `create()` or
      // `open()`.
      m_Analyzer  = analyzer;
      m_Directory = directory;
   }
   public void add(Document document)
   {
      try
      {
         m_DocumentIndex++;
         m_IndexWriter.addDocument(document);
         // With the default interval of 50000, the document and running count are logged on
         // documents 50000, 100000 and so on; a zero interval makes this modulo throw.
         if(m_DocumentIndex % m_LogIndex == 0)
         {
            s_Logger.info(document.toString());
            s_Logger.info("document: "+m_DocumentIndex);
         }
         if(m_DocumentIndex % m_CommitIndex == 0) m_IndexWriter.commit();
      }
      catch(Exception exception)
      {
         // A document that cannot be added stops the caller, so none goes missing unnoticed.
         s_Logger.log(Level.SEVERE, exception.getMessage());
         throw new IllegalStateException(exception);
      }
   }
   public final void close()
   {
      try
      {
         // The commit runs before `close` so the documents added since the last 1000-step commit
         // are written. Any failure is only logged, so the caller is not told.
         m_IndexWriter.commit();
         m_IndexWriter.close();
      }
      catch(Exception exception)
      {
         s_Logger.log(Level.SEVERE, exception.getMessage());
      }
   }
   public void setAnalyzer(Analyzer analyzer)
   {
      // Takes effect only for a writer built by a later `create()` or `open()`, since the config
      // reads `m_Analyzer` there.
      m_Analyzer = analyzer;
   }
   public final void create() throws Exception
   {
      try
      {
         IndexWriterConfig config = new IndexWriterConfig(Version.LUCENE_31,m_Analyzer);
         // CREATE replaces any index already in the directory.
         config.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
         m_IndexWriter = new IndexWriter(m_Directory,config);         
      }
      catch(Exception exception)
      {
         s_Logger.log(Level.SEVERE, exception.getMessage());
         throw exception;
      }
   }
   public final void open() throws Exception
   {
      try
      {
         IndexWriterConfig config = new IndexWriterConfig(Version.LUCENE_31,m_Analyzer);
         // APPEND needs an existing index in the directory. If Lucene cannot open one, the
         // exception is logged and rethrown.
         config.setOpenMode(IndexWriterConfig.OpenMode.APPEND);
         m_IndexWriter = new IndexWriter(m_Directory,config);
      }
      catch(Exception exception)
      {
         s_Logger.log(Level.SEVERE, exception.getMessage());
         throw exception;
      }
   }
   public final void setLogIndex(int logIndex)
   {
      this.m_LogIndex = logIndex;
   }
   public final void setCommitIndex(int documentIndex)
   {
      this.m_DocumentIndex = documentIndex;
   }
   public final void setIndexWriter(IndexWriter indexWriter)
   {
      this.m_IndexWriter = indexWriter;
   }
   public final int getSize()
   {
      return m_DocumentIndex;
   }

   protected final static Field getField(String field,Reader reader)
   {
      // A field built from a Reader is tokenized by the analyzer but not stored, so it can be
      // searched but is not returned with hits.
      return new Field(field,reader);
   }
   protected final static Field getField(String field,String value)
   {
      return getField(field,new StringReader(value));
   }
   public final static Field getStoredAnalyzedField(String field,String value)
   {
      // Stored and analyzed, so the text is searchable word by word and returned with each hit.
      return new Field(field,value,Field.Store.YES,Field.Index.ANALYZED);
   }
   public final static Field getStoredNonAnalyzedField(String field,String value)
   {
      // Not analyzed, so the whole value is one exact term; this suits type names, URIs and
      // numeric ids.
      return new Field(field,value,Field.Store.YES,Field.Index.NOT_ANALYZED);
   }
}
