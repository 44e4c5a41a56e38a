/*
 * Hooks into a loader that walks database rows and builds a graph and a Lucene label index side by
 * side. `createNode` turns a table id and node type into a URI, adds one vertex per URI, indexes
 * its name, and records the vertex index against the URI in a jdbm hash map. `createRelationship`
 * resolves both ids through that map, adds an edge and indexes its phrase. `main` runs the load,
 * then closes the index, serializes the graph and closes the store, in that order.
 */
package dfki.km.simrec.exact.graph.util;

import de.dfki.inquisitor.collections.MultiValueHashMap;

import dfki.km.simrec.GlobalConstants;
import dfki.km.simrec.exact.graph.api.EUEdge;
import dfki.km.simrec.exact.graph.api.EUGraphList;
import dfki.km.simrec.exact.graph.api.EUVertex;
import dfki.km.simrec.exact.graph.impl.EUGraphHandlerLight;
import dfki.km.simrec.musicbrainz.MusicBrainzDB2Graph;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.jdbm.DB;
import org.apache.jdbm.DBMaker;
import org.apache.lucene.document.Document;
import org.slf4j.LoggerFactory;

public class SimRecWriter extends MusicBrainzDB2Graph{

	/**
	 * Counts only newly added vertices; `eSize` does the same for edges. Both drive progress
	 * messages every 100000.
	 */
	private int vSize = 0;
	private int eSize = 0;

	/**
	 * Built when the object is constructed, on the fixed path data/koios/index.
	 */
	private LUWriter mLUWriter = new LUWriter("data/koios/index");
	private DB jdbmDB;
	private EUGraphHandlerLight mHandler;
	private Map<Long,String> mId2UriMap;


	public SimRecWriter() throws Exception{
		super();
		mLUWriter.setLogIndex(100000);
		// `create()` replaces any index already at that path.
		mLUWriter.create();

		// memory-mapped files fail on writes with current Java, so the store is written through a
		// random access file
		new File(GlobalConstants.strJDBMPath).getParentFile().mkdirs();
		jdbmDB = DBMaker.openFile(GlobalConstants.strJDBMPath).disableTransactions().useRandomAccessFile().make();
		mHandler = new EUGraphHandlerLight(true, jdbmDB);
		// The vertex-index-to-URI map is kept in the jdbm store under this name.
		mId2UriMap = jdbmDB.createHashMap("koios-id-2-uri-map");
	}

	public void build(){
		// The list is obtained before the handler is reset. The reset and the collection hint then
		// run before the list is written to data/koios/graph.out.
		EUGraphList list = mHandler.getGraphList(true);
		mHandler.reset();
		System.gc();
		list.serialize("data/koios/graph.out");
	}

	@Override
	protected void createRelationship(Long nodeId0, Long nodeId1,
			long lLinkTypeId, String strShortLinkPhrase) {

		// Ids come from createNode, which returns vertex indexes, so they resolve through the
		// id-to-URI map.
		EUVertex source = mHandler.getVertex(mId2UriMap.get(nodeId0));
		EUVertex target = mHandler.getVertex(mId2UriMap.get(nodeId1));

		// If either end has no vertex, the edge is skipped and not counted.
		if(source!=null && target!=null){
			EUEdge e = mHandler.addEdge(lLinkTypeId, strShortLinkPhrase, source, target);
			// The edge's own index goes into the document's vertexIndex field; the type "edge" is
			// what tells it apart from vertex documents.
			add2Lucene(e.getIndex(), strShortLinkPhrase);
			eSize ++;
			if(eSize % 100000 ==0){
				EULogger.info(eSize + " edges were added...");
			}
		}		
	}

	private String getURI(String strMusicBrainzTableId, String strNodeType) {
		// Prefix plus type plus id; for example, type "artist" and id "42" end in "artist42", so
		// equal ids of different types get distinct URIs.
		return "http://research.example/graph#"+strNodeType+strMusicBrainzTableId;
	}
	

	/**
	 * The index holds the labels only, so the metadata the parent collects is not needed.
	 */
	@Override
	protected void addAdditionalMetadata(HashMap<Long, MultiValueHashMap<String, String>> hsAdditionalMetadata4nodes) {
	}

	@Override
	protected Long createNode(String strGlobalMusicBrainzId, String strMusicBrainzTableId, String strNodeType, String strName,
			MultiValueHashMap<String, String> hsSomeAtt2Value) {
		String uri = getURI(strMusicBrainzTableId, strNodeType);
		Long toReturn; 
		// A repeated type and table id returns the existing vertex's index and adds no second
		// index document.
		if(!mHandler.getVertexMap().containsKey(uri)){
			EUVertex vertex = mHandler.addVertex(uri);
			add2Lucene(vertex.getIndex(), uri, strName);
			// The vertex index is returned as the node id, which is the value `createRelationship`
			// later receives.
			toReturn = (long) vertex.getIndex();
			mId2UriMap.put(toReturn, uri);
			vSize++;
			if(vSize % 100000 ==0){
				EULogger.info(vSize + " vertices were added...");
			}
		}else{
			toReturn = (long) mHandler.getVertex(uri).getIndex(); 
		}
		return toReturn;

	}

	private void add2Lucene(int index, String uri, String label){

		// Vertex documents carry an analyzed label for search, plus exact type, uri and
		// vertexIndex terms to map a hit back to the graph.
		Document d = new Document();
		d.add(LUWriter.getStoredAnalyzedField("label", label));
		d.add(LUWriter.getStoredNonAnalyzedField("type", "vertex"));
		d.add(LUWriter.getStoredNonAnalyzedField("uri", uri));
		d.add(LUWriter.getStoredNonAnalyzedField("vertexIndex", String.valueOf(index)));
		mLUWriter.add(d);
	}
	
	private void add2Lucene(int index, String label){

		Document d = new Document();
		d.add(LUWriter.getStoredAnalyzedField("label", label));
		d.add(LUWriter.getStoredNonAnalyzedField("type", "edge"));
		d.add(LUWriter.getStoredNonAnalyzedField("vertexIndex", String.valueOf(index)));
		mLUWriter.add(d);
	}


	public static void main(String[] args) throws Exception {
		// `bDataDirWasThere` comes from the parent class; when set, the run stops before any
		// writer is created.
		if (bDataDirWasThere) {
			LoggerFactory.getLogger(SimRecWriter.class.getName()).warn(
					"Found an existing data directory. Please delete an old one before you create a new one.");
			return;
		}
		SimRecWriter writer = new SimRecWriter();
		writer.loadAll();
		// The index is closed first, which commits its last documents, before the graph is
		// serialized.
		writer.mLUWriter.close();
		writer.build();
		// closing is what writes the jdbm store to disk
		writer.jdbmDB.close();
		shutdown();
	}

}
