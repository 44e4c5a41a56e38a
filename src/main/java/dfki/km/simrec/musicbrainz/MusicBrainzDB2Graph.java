/*
 * Builds a graph from a MusicBrainz PostgreSQL database. Each loader runs one SQL join, turns both
 * ends of every row into nodes through getOrCreateNode and links them through
 * createRelationshipGeneral. Subclasses do the actual node, relationship and metadata writes.
 * Class loading opens the connection and a temporary MapDB store for the shared static maps,
 * unless the data directory already exists. loadAll runs the loaders in a fixed order, because
 * later loaders read what earlier ones stored, then writes the collected metadata and calls
 * shutdown.
 */
package dfki.km.simrec.musicbrainz;

import de.dfki.inquisitor.collections.MultiValueBalancedTreeMap;
import de.dfki.inquisitor.collections.MultiValueHashMap;
import de.dfki.inquisitor.file.FileUtils;
import de.dfki.inquisitor.processes.StopWatch;
import de.dfki.inquisitor.text.StringUtils;

import dfki.km.simrec.GlobalConstants;
import dfki.km.simrec.util.CheckSimfyMusicbrainzDBs;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.mapdb.BTreeMap;
import org.mapdb.DB;
import org.mapdb.DBMaker;
import org.mapdb.Serializer;
import org.slf4j.LoggerFactory;

/**
 *
 * Transforms the MusicBrainz database into a graph. Inheriting classes create the
 * nodes and relationships.
 *
 */

public abstract class MusicBrainzDB2Graph
{
	/** dataPath does already exist? */
	public static boolean bDataDirWasThere = false;
	/**
	 * Keyed by artist graph node id, holding the recording node ids that loadArtists_Tracks and
	 * loadL_artist_recording have already linked to that artist. loadReleaseArtists_Tracks checks
	 * it to skip its own relation for the same pair. createRelationshipGeneral alone would not
	 * catch that pair, because the two relations carry different link type ids. shutdown closes
	 * the map and sets the field to null.
	 */
	public static MultiValueHashMap<Long, Long> hsArtistId2RecordingIds = 
			(MultiValueHashMap<Long, Long>) new MultiValueBalancedTreeMap(HashSet.class);
	/**
	 * Filled by loadArtistTypes from musicbrainz.artist_type and read by every loader that creates
	 * artist nodes. An id with no entry, or with a blank name, falls back to the node type
	 * 'artist'. It must be loaded before those loaders, which is why loadAll calls loadArtistTypes
	 * first.
	 */
	public static HashMap<Integer, String> hsArtistTypeId2ArtistTypeName = new HashMap<Integer, String>();
	/**
	 * Ids of every relationship already passed to createRelationship, so a repeated source, link
	 * type and target triple is created once. It lives in the temporary MapDB file rather than on
	 * the heap.
	 */
	public static Set<String> hsCreatedRelationIds;
	/**
	 * Link id to the link phrase with its attribute placeholders already filled in, built by
	 * loadLinkPhrases. Only links that have attribute rows get an entry. For other links the
	 * lookup gives null, and the relation loaders then call formatLinkPhrase with no attribute
	 * map.
	 */
	public static BTreeMap<Integer, String> hsLinkId2BeautyLinkPhrase;
	/** maps: NodeType + "_" + MusicBrainzID => NodeID */
	public static BTreeMap<String, Long> hsType_MusicBrainzTableId2NodeId;
	/**
	 * Temporary file-backed MapDB store created in the static initialiser. It holds the three tree
	 * maps and the tree set; closing it in shutdown also deletes its file.
	 */
	protected static DB mapDBTemp;
	/** maps a recording musicbrainz table id to the corresponding reference node id */
	public static BTreeMap<Long, Long> m_hsRecordingTableId2ReferenceNodeId;
	/**
	 * The single connection shared by every loader, with autocommit off. It is opened only in the
	 * static initialiser and closed and nulled by shutdown, so the loaders work only between class
	 * loading and the end of loadAll.
	 */
	public static Connection musicbrainzSqlConnection;
	
	static 
	{
		try
		{
			GlobalConstants.globalInit();
			// The hook is registered before anything is opened. It checks each resource for null
			// before closing it. If initialisation fails, the class does not load and the hook
			// cannot run shutdown(); the JVM's exit then releases what was opened.
			registerShutdownHook();

			// The existence of the data directory decides the whole setup. If it is there, no
			// database connection and no temporary maps are opened, and bDataDirWasThere turns
			// shutdown into a no-op. Otherwise the connection and all MapDB-backed fields are
			// created below, and the loaders depend on that.
			if( (new File(GlobalConstants.strDataPath)).exists() )
				bDataDirWasThere = true;
			else
			{
				Properties connectionProps = new Properties();

				// Each of the three connection settings is read from a system property. When the
				// property is missing or only whitespace, a built-in default replaces it and an
				// info log names the property to set.
				String strMusicbrainzDbUserName = System.getProperty("musicbrainzDbUserName");
				if( StringUtils.nullOrWhitespace(strMusicbrainzDbUserName) )
				{
					strMusicbrainzDbUserName = "musicbrainz";
					LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("musicbrainz database username not configured. Will set it " +
																				"to default '{}'. Set it as System Property 'musicbrainzDbUserName'", strMusicbrainzDbUserName);	
				}
				
				// The password default is logged without its value, unlike the defaults for the
				// user name and the URL.
				String strMusicbrainzDbPassword = System.getProperty("musicbrainzDbPassword");
				if( StringUtils.nullOrWhitespace(strMusicbrainzDbPassword) )
				{
					strMusicbrainzDbPassword = "musicbrainz";
					LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("musicbrainz database password not configured. Will set it " +
																				"to default. Set it as System Property 'musicbrainzDbPassword'");	
				}
				
				// The fallback is a PostgreSQL JDBC URL; every query in this class targets the
				// musicbrainz schema of that database.
				String strMusicbrainzDbConnectionURL = System.getProperty("musicbrainzDbConnectionURL");
				if( StringUtils.nullOrWhitespace(strMusicbrainzDbConnectionURL) )
				{
					strMusicbrainzDbConnectionURL = "jdbc:postgresql://db.example:5432/musicbrainz";
					LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("musicbrainz database connection url not configured. Will set it " +
																				"to default '{}'. Set it as System Property 'musicbrainzDbConnectionURL'", strMusicbrainzDbConnectionURL);							
				}
				
				
				// DriverManager passes these two properties to the JDBC driver as the login
				// credentials.
				connectionProps.put("user", strMusicbrainzDbUserName);
				connectionProps.put("password", strMusicbrainzDbPassword);
				// Only this step creates the connection. If it throws, the catch below logs the
				// error and fails the class initialisation with it.
				musicbrainzSqlConnection = DriverManager.getConnection(strMusicbrainzDbConnectionURL, connectionProps);
				// Autocommit off keeps the session inside one transaction. The PostgreSQL driver
				// streams a result in fetch-size batches only in that mode, and every loader
				// relies on that through setFetchSize(10000). The 'set local' in loadAll also
				// lasts only within a transaction.
				musicbrainzSqlConnection.setAutoCommit(false);

				LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("postgres connection established");

				(new File(GlobalConstants.strDataPath)).getParentFile().mkdirs();
				// MapDB store for the large lookup maps. It is a file in the app directory with a
				// random unique name, used single-threaded and memory-mapped. It is closed on JVM
				// exit and deleted after close, so nothing from it survives the run.
				mapDBTemp = DBMaker
						.fileDB(FileUtils.getAppDirectory() + "/mapDbTemp" + FileUtils.getRandomUniqueFilename())
						.concurrencyDisable()
						.closeOnJvmShutdown()
						.fileDeleteAfterClose()
						.fileLockDisable()
						.fileMmapEnable()
						.fileMmapPreclearDisable()
						.make();
				
				// The key is the lowercased node type, '_' and the MusicBrainz table id (not the
				// global gid), e.g. 'work_123'. The value is the graph node id that createNode
				// returned. Only getOrCreateNode writes it; getNodeId4MusicBrainzTableId reads it.
				hsType_MusicBrainzTableId2NodeId = 
						mapDBTemp
						.treeMap("musicBrainzIdWithType2GraphId", Serializer.STRING, Serializer.LONG)
						.create();
				// Maps a recording table id to the node that stands in for that recording. That is
				// a work node, put by loadL_recording_work, or the first same-named recording of
				// the artist, put by loadArtists_Tracks. getOrCreateNode returns that node for
				// every later request of the recording.
				m_hsRecordingTableId2ReferenceNodeId =
						mapDBTemp
						.treeMap("recordingNodeId2WorkNodeId", Serializer.LONG, Serializer.LONG)
						.create();
				// Relation ids are strings of the form "node0_linkType_node1", as built in
				// createRelationshipGeneral.
				hsCreatedRelationIds =
						mapDBTemp
						.treeSet("createdRelationIds", Serializer.STRING)
						.create();
				// Filled by loadLinkPhrases, which loadAll runs before any relation loader reads
				// this map.
				hsLinkId2BeautyLinkPhrase = 
						mapDBTemp
						.treeMap("linkId2BeautyLinkPhrase", Serializer.INTEGER, Serializer.STRING)
						.create();
			}
		}
		catch(Exception e)
		{
			// A setup failure stops the class from loading, so a run fails here with its cause
			// rather than later on null fields.
			LoggerFactory.getLogger(CheckSimfyMusicbrainzDBs.class.getName()).error("Error", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Closes the temporary store and the database connection and drops references to the shared
	 * maps. loadAll calls it at its end, and the shutdown hook calls it again at JVM exit. The
	 * second call finds every handle null and only sets fields to null once more. Exceptions are
	 * logged and not rethrown.
	 */
	protected static void shutdown() 
	{ 
		try
		{
			// nothing was opened if the data dir already existed
			if( bDataDirWasThere )
				return;
			
			if( mapDBTemp != null )
			{
				LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("Will close mapDb temporary stuff");
				// Closing the store also deletes its file, so the maps it backs cannot be used
				// afterwards. Several of them are therefore nulled below.
				mapDBTemp.close();
				mapDBTemp = null;
				LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("...finished");
			}

			if( musicbrainzSqlConnection != null )
			{
				LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("Will close database connection");
				// Nulled right after closing, so a repeated shutdown skips the connection.
				musicbrainzSqlConnection.close();
				musicbrainzSqlConnection = null;
			}
			
			// The artist-recording map is closed only when it is the balanced tree implementation
			// it was created as; the null test covers a repeated shutdown.
			if( hsArtistId2RecordingIds != null && hsArtistId2RecordingIds instanceof MultiValueBalancedTreeMap )
					((MultiValueBalancedTreeMap)hsArtistId2RecordingIds).close();
			
			hsArtistId2RecordingIds = null;
			hsType_MusicBrainzTableId2NodeId = null;
			m_hsRecordingTableId2ReferenceNodeId = null;
			hsCreatedRelationIds = null;
		}
		catch(Exception e)
		{
			LoggerFactory.getLogger(CheckSimfyMusicbrainzDBs.class.getName()).error("Error", e);
		}
	}

	/**
	 * Registers an anonymous thread that calls shutdown when the JVM exits. This releases the
	 * connection and the temporary store even when loadAll never reaches its own shutdown call.
	 */
	protected static void registerShutdownHook()
	{
		Runtime.getRuntime().addShutdownHook(new Thread() 
			{
				public void run() 
				{ 
					MusicBrainzDB2Graph.shutdown(); 
				}
			});
	}

	/**
	 * creates a new node
	 * @param strMusicBrainzTableId
	 * @param hsSomeAtt2Value
	 * @return node id
	 */
	protected abstract Long createNode(String strGlobalMusicBrainzId, String strMusicBrainzTableId, String strNodeType, 
									String strName, MultiValueHashMap<String,String> hsSomeAtt2Value);
	
	/**
	 * need to re-implemented in inheriting classes
	 * @param lNodeId0
	 * @param lNodeId1
	 * @param lLinkTypeId
	 * @param strLongLinkPhrase
	 */
	protected abstract void createRelationship( Long lNodeId0, Long lNodeId1, 
											long lLinkTypeId, String strLongLinkPhrase );
	
	/**
	 * creates a relationship, if not exists
	 * @param lNodeId0
	 * @param lNodeId1
	 * @param lLinkTypeId
	 * @param strLongLinkPhrase
	 */
	protected void createRelationshipGeneral( Long lNodeId0, Long lNodeId1, 
											long lLinkTypeId, String strLongLinkPhrase )
	{
		// check, if relationship is already there
		StringBuilder strbRelationId = new StringBuilder();
		// The id joins source node, link type and target node with '_'. For example, nodes 5 and
		// 17 with link type -2 give '5_-2_17'. Direction counts: '17_-2_5' is a different
		// relation. The link phrase is not part of the id, so two phrases with the same link type
		// between the same two nodes yield a single relation.
		strbRelationId.append(lNodeId0).append("_").append(lLinkTypeId)
					.append("_").append(lNodeId1);

		// not yet there => create it
		boolean bWasThere = !hsCreatedRelationIds.add(strbRelationId.toString());
		
		// Set.add returns false when the id is already present. Only the first call for a triple
		// therefore reaches the counter and createRelationship.
		if( bWasThere )
			return;
		
		// Because of the check above, m_lRelationshipCount counts distinct relations, and loadAll
		// reports that number.
		m_lRelationshipCount++;
		createRelationship( lNodeId0, lNodeId1, lLinkTypeId, strLongLinkPhrase );
	}
	
	/**
	 * Buffers metadata gathered across loaders: the artist names of works from loadL_artist_work
	 * and loadL_recording_work. loadAll writes the buffer once through addAdditionalMetadata,
	 * after all nodes exist.
	 */
	protected AdditionalMetadataHashMap m_additionalMetadata4nodes = new AdditionalMetadataHashMap();
	
	/**
	 * Adds some additional meta data to a node (like if work is added, add additionally the performer)
	 * @param hsAdditionalMetadata4nodes maps nodeId to a Map mapping AttributeName to Attribute Value (probably multiple)
	 */
	protected abstract void addAdditionalMetadata( HashMap<Long, MultiValueHashMap<String,String>> hsAdditionalMetadata4nodes );
	
	/**
	 * Replaces each '{name}', '{name:synonym}' or '{name|default}' placeholder in a link phrase.
	 * When a placeholder's name matches a root name in the map, it becomes the matching attribute
	 * names, or the synonym with '%' replaced by them. Otherwise it becomes its default text, or
	 * nothing. Example: '{instrument:played %|performed} on' with guitar mapped to instrument
	 * gives 'played guitar on'. The same phrase with a null map gives 'performed on'.
	 */
	protected String formatLinkPhrase(String strLongLinkPhrase, Map<String, String> hsAttName2AttTypeRootName4Link)
	{
		StringBuilder strbBeautyPhrase = new StringBuilder();
		
		while(true)
		{
			// Both indexes are searched from the start of the remaining text. Each pass therefore
			// handles the first placeholder and then drops everything up to the first closing
			// brace.
			int iIndexOpenBrack = strLongLinkPhrase.indexOf("{");
			int iIndexCloseBrack = strLongLinkPhrase.indexOf("}");

			// When no placeholder is left, the rest of the text is copied unchanged and the loop
			// ends.
			if( iIndexOpenBrack < 0 )
			{
				strbBeautyPhrase.append(strLongLinkPhrase);
				break;
			}

			String strAttName;

			// Literal text before the brace is kept as it is.
			strbBeautyPhrase.append(strLongLinkPhrase.substring(0, iIndexOpenBrack));

			// find attribute name and eventually also synonymous text
			int iIndexEndOfAttName = iIndexOpenBrack + StringUtils.findFirst("[:|}]", strLongLinkPhrase.substring(iIndexOpenBrack)).start();
			strAttName = strLongLinkPhrase.substring(iIndexOpenBrack+1, iIndexEndOfAttName);

			// Stays null when the map is null or when no attribute has this root name; that
			// selects the default branch below.
			String strNewAttName = null;

			/*
			 * single attribute name could have multiple root elements using different synonyms, 
			 * so make it more complex 
			 */
			if( hsAttName2AttTypeRootName4Link != null )
				for( Map.Entry<String, String> attName2AttTypeRootName4Link : hsAttName2AttTypeRootName4Link.entrySet() )
				{
					// Each map entry is attribute name to root name, so the match is on the value.
					// Several attributes under one root, such as guitar and bass under instrument,
					// are joined as 'guitar,bass'. Their order follows the map's iteration order.
					if( attName2AttTypeRootName4Link.getValue().equals(strAttName) )
					{
						if( strNewAttName == null )
							strNewAttName = attName2AttTypeRootName4Link.getKey();
						else strNewAttName += (',' + attName2AttTypeRootName4Link.getKey());
					}
				}

			// Matched attribute names replace the placeholder, either inside the synonym template
			// or on their own.
			if( strNewAttName != null )
			{
				// synonym for attribute specified?
				if( strLongLinkPhrase.charAt(iIndexEndOfAttName) == ':' )
				{
					// The first '|' or '}' after the opening brace ends the synonym text.
					int iIndexEndOfSynonym = iIndexOpenBrack + StringUtils.findFirst("[|}]", strLongLinkPhrase.substring(iIndexOpenBrack)).start();
					// In the example the synonym runs from after the ':' up to the '|' at offset
					// 20, giving 'played %'. Every '%' in it then becomes the attribute names,
					// giving 'played guitar'.
					String strSynonym = strLongLinkPhrase.substring(iIndexEndOfAttName+1, iIndexEndOfSynonym);

					strSynonym = strSynonym.replace("%", strNewAttName);
					strbBeautyPhrase.append(strSynonym);
				}
				else // use existing attribute name
					strbBeautyPhrase.append(strNewAttName);
			}
			else // default 
			{
				// find if default non-attribute text was specified
				int iIndexStartOfDefault = iIndexOpenBrack + StringUtils.findFirst("[|}]", strLongLinkPhrase.substring(iIndexOpenBrack)).start();
				// When the first '|' or '}' is the closing brace itself, there is no default text
				// and the placeholder vanishes. For example, '{additional} vocals' gives '
				// vocals', which the final trim turns into 'vocals'. With '{instrument:played
				// %|performed}' the '|' at 20 differs from the brace at 30, so 'performed' is
				// appended.
				if( iIndexStartOfDefault != iIndexCloseBrack )
					strbBeautyPhrase.append(strLongLinkPhrase.substring(iIndexStartOfDefault+1, iIndexCloseBrack));
			}

			// Continues after the closing brace. The indexes of the next pass refer to this
			// shortened string.
			strLongLinkPhrase = strLongLinkPhrase.substring(iIndexCloseBrack+1);
		}

		// Vanished placeholders leave doubled or edge spaces. Collapsing every whitespace run to a
		// single space and trimming the ends removes them.
		return strbBeautyPhrase.toString().trim().replaceAll("\\s+", " ");
	}
	
	/**
	 * Returns the per-loader row limit. It is Integer.MAX_VALUE unless
	 * setMaxSQLResults2HandleCount changed it, which in effect means no limit.
	 */
	public int getMaxSQLResults2HandleCount() 
	{
		return m_iMaxSQLResults2HandleCount;
	}

	/**
	 * find and return the graph id for the given Musicbrainz Id and the given nodeType
	 * @param strMusicBrainzId
	 * @param strNodeType
	 * @return or <code>null</code>, if not exists
	 */
	public Long getNodeId4MusicBrainzTableId(String strMusicBrainzId, String strNodeType)
	{
		// A null id has no node. Returning early also avoids building a key such as 'work_null'.
		if( strMusicBrainzId == null )
			return null;

		// The key is built as in getOrCreateNode but without lowercasing the type. Callers must
		// therefore pass the lowercase node type, e.g. 'releasegroup'.
		String strKey = strNodeType + "_" + strMusicBrainzId;
		Long lNodeId = hsType_MusicBrainzTableId2NodeId.get(strKey);
		return lNodeId;
	}
	
	/**
	 * create and return  a node with given parameters, or retrieve already existing node
	 * 
	 * @param strGlobalMusicBrainzId
	 * @param strMusicBrainzTableId
	 * @param strNodeType
	 * @param strName
	 * @param hsSomeAtt2Value
	 * @return node id
	 */
	protected Long getOrCreateNode(	String strGlobalMusicBrainzId, String strMusicBrainzTableId, String strNodeType, 
									String strName, MultiValueHashMap<String,String> hsSomeAtt2Value )
	{
		// Node types are stored in lowercase. An artist type name such as 'Person' becomes
		// 'person', and table id 42 then gets the key 'person_42'.
		strNodeType = strNodeType.toLowerCase();
		
		// Recordings may be redirected. If loadL_recording_work or loadArtists_Tracks stored a
		// reference node for this table id, that node is returned and no recording node is
		// created. The passed name and attributes are then ignored. The table id must parse as a
		// long on this path.
		if( "recording".equals(strNodeType) )
		{
			Long lReferenceNodeId4Recording = m_hsRecordingTableId2ReferenceNodeId.get(Long.valueOf(strMusicBrainzTableId));
			if( lReferenceNodeId4Recording != null )
				return lReferenceNodeId4Recording;
		}

		// Identity is the lowercase type plus the table id; the global MusicBrainz id plays no
		// part in it.
		Long lNodeId = getNodeId4MusicBrainzTableId(strMusicBrainzTableId, strNodeType);
		if( lNodeId  == null )
		{
			// Counts only the nodes that are actually created; loadAll reports this count.
			m_lNodeCount++;

			// createNode always receives a non-null attribute map. Attributes reach a node only
			// when it is created, so the first loader that creates a node decides its artistName.
			if( hsSomeAtt2Value == null )
				hsSomeAtt2Value = new MultiValueHashMap<>();

			lNodeId = createNode(strGlobalMusicBrainzId, strMusicBrainzTableId, strNodeType, strName, hsSomeAtt2Value);

			String strKey = strNodeType + "_" + strMusicBrainzTableId;
			// Stored once createNode returns, so later calls for the same type and table id get
			// this node instead of creating another.
			hsType_MusicBrainzTableId2NodeId.put(strKey, lNodeId);
		}
		return lNodeId;
	}
	
	/**
	 * Public counters of created nodes and distinct relations. getOrCreateNode and
	 * createRelationshipGeneral increment them, and loadAll logs them at its end.
	 */
	public long m_lNodeCount = 0;
	public long m_lRelationshipCount = 0;
	/**
	 * The row limit applied by most loaders. The check '++i >= limit' runs after a row is handled,
	 * so a limit of 3 handles exactly rows 1 to 3. A limit of 0 or less still handles one row.
	 */
	public int m_iMaxSQLResults2HandleCount = Integer.MAX_VALUE;

	/**
	 * Per-node metadata buffer that maps node id to attribute name to values. Because it is a
	 * HashMap of that shape, it can be passed straight to addAdditionalMetadata.
	 */
	protected class AdditionalMetadataHashMap extends HashMap<Long, MultiValueHashMap<String, String>>
	{
		private static final long serialVersionUID = 4345875729773010799L;

		public void addAdditionalMetadataEntry(Long lNodeId, String strAttName, String strAttValue)
		{
			// Creates the inner map on first use for a node, so callers can add values without
			// checking. For example, two artist names added for work node 7 both end up under 7,
			// artistName.
			MultiValueHashMap<String, String> hsAttName2Value4node = get(lNodeId);
			if( hsAttName2Value4node == null )
			{
				hsAttName2Value4node = new MultiValueHashMap<>(HashSet.class);
				put(lNodeId, hsAttName2Value4node);
			}
			hsAttName2Value4node.add(strAttName, strAttValue);
		}
	}

	/**
	 * loads the complete graph
	 *
	 * @throws java.sql.SQLException
	 */
	public void loadAll() throws SQLException
	{
		// Runs every loader on the shared connection in a fixed order and then calls shutdown.
		// shutdown nulls the connection and the shared maps, so loadAll can complete only once per
		// JVM.
		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("Will start loading all musicbrainz relations");
		// Integer division floors to whole gigabytes. A heap of 10.9 GB gives 10 and triggers the
		// warning, which is only logged; loading continues.
		long lMaxMemory = Runtime.getRuntime().maxMemory() / 1024 / 1024 / 1024;
		if( lMaxMemory < 11 )
			LoggerFactory.getLogger(MusicBrainzDB2Graph.class).warn("CAUTION: Memory max size of {}GB is probably too low, conversion in 2018 needed at least 11GB RAM.",
																lMaxMemory);

		
		// Start time for the total duration that is logged at the end.
		long lStartTime = StopWatch.startAndLogTime(getClass());
		
		// Turns off sequential scans in PostgreSQL for the current transaction only, which steers
		// the planner towards indexes for the joins below. It depends on autocommit being off.
		Statement statement = musicbrainzSqlConnection.createStatement();
		statement.execute("set local enable_seqscan = false;");

		// These two fill the lookup tables that the other loaders read: artist type names and
		// formatted link phrases.
		loadArtistTypes();
		loadLinkPhrases();

		// Must run before every loader that creates recording nodes. It fills the
		// recording-to-work reference map that getOrCreateNode consults. Running it later would
		// leave separate recording nodes that had already been created.
		loadL_recording_work();
		// Also fills hsArtistId2RecordingIds and the same-name recording references before any
		// release-based loader creates recording nodes.
		loadArtists_Tracks();
		
		// Relations built from plain joins rather than l_* link tables carry fixed negative link
		// type ids. They are -1 for artist to release group, -3 for recording to release group and
		// -5 for label to release group. The artist-track loaders use -2 and -4.
		loadArtists_Releases();
		loadTracks_Releases();
		loadLabels_Releases();
		
		// Each link-table loader reads one musicbrainz l_* table and uses that table's link type
		// id and formatted link phrase.
		loadL_artist_artist();
		loadL_artist_label();
		loadL_artist_recording();
		loadL_artist_release();
		loadL_artist_release_group();
		loadL_artist_work();
		
		loadL_label_label();
		loadL_label_recording();
		loadL_label_release();
		loadL_label_work();
		
		loadL_recording_recording();
		loadL_recording_release();
		loadL_recording_url();
		
		loadL_release_group_release_group();
		loadL_release_release();
		
		loadL_url_work();
		loadL_work_work();
		
		// Runs after loadArtists_Tracks and loadL_artist_recording, so it can skip
		// artist-recording pairs those loaders already linked.
		loadReleaseArtists_Tracks();
		// Runs last among the loaders because it only attaches release ids to release group nodes
		// that already exist.
		loadReleaseIds2ReleaseGroupIds();
		
		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("Will write some additional metadata that was collected during the process for some nodes." );

		// Writes the metadata gathered in m_additionalMetadata4nodes before shutdown closes the
		// shared maps.
		addAdditionalMetadata(m_additionalMetadata4nodes);
		
		// Closes the connection and the temporary store. The counters logged next are instance
		// fields and stay readable.
		shutdown();
		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info(
				"..finished. Created "+StringUtils.beautifyNumber(m_lNodeCount)+" nodes with "+
				StringUtils.beautifyNumber(m_lRelationshipCount)+" relations. Needed ");
		StopWatch.stopAndLogDistance(lStartTime, getClass());
	}

	/**
	 * Links every artist named on a release group's artist credit to that release group, with link
	 * type -1 and the phrase 'created the release'. The release group takes the artist's name as
	 * artistName when this call creates it.
	 */
	public void loadArtists_Releases() throws SQLException
	{
		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("will load artist=>release relations");
		PreparedStatement pstmt =
				musicbrainzSqlConnection.prepareStatement(
						"SELECT distinct a.gid AS artistId0, a.id AS artistTableId0, a.name AS artistName0, a.type as artistTypeId0, rg.gid AS releaseGroupId1,  "
							+ "rg.id AS releaseGroupTableId1, rg.name AS releaseGroupName1 "
							+ "FROM musicbrainz.artist AS a, musicbrainz.release_group as rg, "
							+ "musicbrainz.artist_credit AS ac, musicbrainz.artist_credit_name AS acn "
							+ "WHERE acn.artist=a.id AND acn.artist_credit=ac.id AND ac.id=rg.artist_credit",
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		// With autocommit off and a forward-only result, the PostgreSQL driver fetches 10000 rows
		// per round trip instead of loading the whole result. Every loader uses the same setting.
		pstmt.setFetchSize(10000);
		pstmt.execute();

		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("database select processing finished");

		ResultSet resultSet = pstmt.getResultSet();

		// The estimated count only feeds progress reporting; it does not limit the loop.
		StopWatch stopWatch = new StopWatch(getClass()).setEstimatedEventCount(2000000, true).setPrevix4report("loadArtists_Releases:");

		String strArtistName0, strArtistType0, strArtistId0, strArtistTableId0,
					  strLongLinkPhrase,
				 strReleaseGroupName1, strReleaseGroupId1, strReleaseGroupTableId1;
		long lLinkTypeId;
		Integer i = 0;
		MultiValueHashMap<String, String> hsAtt2Value;
		while( resultSet.next() )
		{
			strArtistName0 = resultSet.getString("artistName0");
			// getInt yields 0 for a NULL type column. Any id without a non-blank name in the type
			// map gives the node type 'artist'.
			strArtistType0 = hsArtistTypeId2ArtistTypeName.get(resultSet.getInt("artistTypeId0"));
			if( StringUtils.nullOrWhitespace(strArtistType0) )
				strArtistType0 = "artist";
			strArtistId0 = resultSet.getString("artistId0");
			strArtistTableId0 = resultSet.getString("artistTableId0");

			strLongLinkPhrase = "created the release";
			lLinkTypeId = -1;

			strReleaseGroupName1 = resultSet.getString("releaseGroupName1");
			strReleaseGroupId1 = resultSet.getString("releaseGroupId1");
			strReleaseGroupTableId1 = resultSet.getString("releaseGroupTableId1");
			
			// Artist nodes are keyed under their type name. Each row takes the type from the
			// artist's own row, so one artist resolves to the same key every time.
			Long lNodeId0 = getOrCreateNode(strArtistId0, strArtistTableId0, strArtistType0, strArtistName0, null);
			hsAtt2Value = new MultiValueHashMap<>();
			hsAtt2Value.add("artistName", strArtistName0);
			// Release groups use the node type 'releasegroup'. The artist name is stored only if
			// this call creates the node.
			Long lNodeId1 = getOrCreateNode(strReleaseGroupId1, strReleaseGroupTableId1, "releasegroup", strReleaseGroupName1, hsAtt2Value);
			
			// The SQL uses distinct and createRelationshipGeneral drops repeated triples, so an
			// artist credited more than once on one release group still gets one relation.
			createRelationshipGeneral(lNodeId0, lNodeId1, lLinkTypeId, strLongLinkPhrase);

			stopWatch.notifyEvent();
			// Stops once the row limit is reached; with the default limit every row is read.
			if( ++i >= m_iMaxSQLResults2HandleCount )
				break;
		}
		stopWatch.logReport();

		resultSet.close();
		pstmt.close();
	}

	/**
	 * Links each artist on a recording's artist credit to the recording, with link type -2 and the
	 * phrase 'performed the track'. It folds one artist's recordings that share a trimmed,
	 * case-insensitive name into one node. The MusicBrainz ids of the folded recordings are handed
	 * to addAdditionalMetadata for that node after the loop.
	 */
	public void loadArtists_Tracks() throws SQLException
	{
		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("Will load artist=>track relations");
		PreparedStatement pstmt =
				musicbrainzSqlConnection.prepareStatement(
						"SELECT a.gid AS artistId0, a.id AS artistTableId0, a.name AS artistName0, a.type as artistTypeId0, r.gid AS recordingId1, "
							+ "r.id AS recordingTableId1, "
							+ "r.name AS trackName1 "
							+ "FROM musicbrainz.artist AS a, musicbrainz.recording as r,  "
							+ "musicbrainz.artist_credit AS ac, musicbrainz.artist_credit_name AS acn "
							+ "WHERE a.id=acn.artist AND acn.artist_credit=ac.id AND ac.id=r.artist_credit",
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		pstmt.setFetchSize(10000);
		pstmt.execute();

		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("database select processing finished");

		ResultSet resultSet = pstmt.getResultSet();

		StopWatch stopWatch = new StopWatch(getClass()).setEstimatedEventCount(25000000, true).setPrevix4report("loadArtists_Tracks:");

		// Maps a node id to the extra 'musicBrainzId' values of the recordings folded into that
		// node. It is local to this loader and flushed after the loop.
		HashMap<Long, MultiValueHashMap<String,String>> hsNodeId2MusicBrainzIds = new HashMap<>();
		// The key is the artist table id, '_' and the trimmed lowercase track name, so artist 42
		// with ' Intro ' gives '42_intro'. The value is the first recording node for that key. The
		// map lives only for this call, so folding happens only among this loader's rows.
		HashMap<String, Long> hsArtist_trackName2FirstRecordingNodeId = new HashMap<>();
		String strArtistName0, strArtistType0, strArtistId0, strArtistTableId0, strLongLinkPhrase, 
				strTrackName1, strRecordingId1;
		Long lRecordingTableId1;
		long lLinkTypeId;
		Integer i = 0;
		while( resultSet.next() )
		{
			strArtistName0 = resultSet.getString("artistName0");
			strArtistType0 = hsArtistTypeId2ArtistTypeName.get(resultSet.getInt("artistTypeId0"));
			if( StringUtils.nullOrWhitespace(strArtistType0) )
				strArtistType0 = "artist";
			strArtistId0 = resultSet.getString("artistId0");
			strArtistTableId0 = resultSet.getString("artistTableId0");

			strLongLinkPhrase = "performed the track";
			lLinkTypeId = -2;

			strTrackName1 = resultSet.getString("trackName1");
			strRecordingId1 = resultSet.getString("recordingId1");
			// getLong gives the table id as a number, which matches the Long keys of the reference
			// map.
			lRecordingTableId1 = resultSet.getLong("recordingTableId1");
			
			Long lNodeId0 = getOrCreateNode(strArtistId0, strArtistTableId0, strArtistType0, strArtistName0, null);
			
			/*
			* same-named recordings from the same artist are grouped into one node;
			* recordings already mapped to a reference node reuse it
			*/
			Long lNodeId1 = m_hsRecordingTableId2ReferenceNodeId.get(lRecordingTableId1);
			// A recording that was already redirected, to a work or to an earlier same-named
			// recording, keeps that target and skips the name folding.
			if( lNodeId1 == null )
			{
				// look up the first recording with this name from this artist
				String strKey = strArtistTableId0 + "_" + strTrackName1.trim().toLowerCase();
				lNodeId1 = hsArtist_trackName2FirstRecordingNodeId.get(strKey);
				if( lNodeId1 == null ) // first record with this name from this artist => use this as reference
				{
					MultiValueHashMap<String,String> hsAtt2Value = new MultiValueHashMap<>();
					hsAtt2Value.add("artistName", strArtistName0);
					// getOrCreateNode can still return an existing node if an earlier loader
					// created this recording. Either way, the node becomes the reference for the
					// name key.
					lNodeId1 = getOrCreateNode(strRecordingId1, String.valueOf(lRecordingTableId1), "recording", strTrackName1, hsAtt2Value);
	
					// remember the first record as reference for the following same-named ones
					hsArtist_trackName2FirstRecordingNodeId.put(strKey, lNodeId1);
				}
				else
				{
					// shift reference
					m_hsRecordingTableId2ReferenceNodeId.put(lRecordingTableId1, lNodeId1);
					// The later recording gets no node of its own. Its table id now points at the
					// reference node, so every later getOrCreateNode for it returns that node, and
					// its gid is kept as an extra musicBrainzId. Example: recordings 100 and 205
					// both give '42_intro'. Recording 100 gets node 9, and 205 maps to node 9 with
					// its gid added to it.
					MultiValueHashMap<String,String> hsMbIds4Node = hsNodeId2MusicBrainzIds.get(lNodeId1);
					if( hsMbIds4Node == null )
					{
						hsMbIds4Node = new MultiValueHashMap<>();
						hsNodeId2MusicBrainzIds.put(lNodeId1, hsMbIds4Node);
					}
					hsMbIds4Node.add("musicBrainzId", strRecordingId1);
				}
			}
			// The relation targets the reference node, so the folded recordings of one artist
			// produce a single 'performed the track' relation.
			createRelationshipGeneral( lNodeId0, lNodeId1, lLinkTypeId, strLongLinkPhrase );

			// Recorded so that loadReleaseArtists_Tracks later skips its -4 relation for this
			// artist-recording pair.
			hsArtistId2RecordingIds.add(lNodeId0, lNodeId1);

			stopWatch.notifyEvent();
			if( ++i >= m_iMaxSQLResults2HandleCount )
				break;
		}
		stopWatch.logReport();
		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("Will add additional recording node musicbrainz Ids from associated (same-named from same author) recordings");
		// Handed over after the loop, once all folds are known; the local map is dropped
		// afterwards.
		addAdditionalMetadata(hsNodeId2MusicBrainzIds);
		hsNodeId2MusicBrainzIds = null;
		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("...finished");

		resultSet.close();
		pstmt.close();
	}

	/**
	 * Reads every artist type id and name into hsArtistTypeId2ArtistTypeName. It ignores the row
	 * limit, and a repeated id keeps the last name.
	 */
	public void loadArtistTypes() throws SQLException
	{
		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("will load artist types");
		PreparedStatement pstmt =
				musicbrainzSqlConnection.prepareStatement(
						"SELECT at.id AS artistTypeId, at.name AS artistTypeName "
							+ "FROM musicbrainz.artist_type AS at",
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		pstmt.setFetchSize(10000);
		pstmt.execute();

		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("database select processing finished");

		ResultSet resultSet = pstmt.getResultSet();

		StopWatch stopWatch = new StopWatch(getClass()).setEstimatedEventCount(6, true).setPrevix4report("loadArtistTypes:");

		String strArtistTypeName;
		Integer iArtistTypeId;
		Integer i = 0;
		while( resultSet.next() )
		{
			iArtistTypeId = resultSet.getInt("artistTypeId");
			strArtistTypeName = resultSet.getString("artistTypeName");

			hsArtistTypeId2ArtistTypeName.put(iArtistTypeId, strArtistTypeName);

			stopWatch.notifyEvent();
			i++;
		}
		stopWatch.logReport();

		resultSet.close();
		pstmt.close();
	}
	
	/**
	 * loads the artist => artist relations
	 * @throws SQLException 
	 */
	public void loadL_artist_artist() throws SQLException
	{
		// Loads artist-to-artist links from l_artist_artist. entity0 becomes the source node and
		// entity1 the target, so each relation keeps the table's direction. Each end takes its
		// node type from its own artist type.
		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("Will load l_artist_artist");
		PreparedStatement pstmt =
				musicbrainzSqlConnection.prepareStatement(
						"SELECT a0.gid AS artistId0, a0.id AS artistTableId0, a0.name AS artistName0, a0.type as artistTypeId0, l.id AS linkId, lt.long_link_phrase AS shortLinkPhrase, lt.id AS linkTypeId, a1.gid AS artistId1, a1.id AS artistTableId1, a1.name AS artistName1, a1.type as artistTypeId1 "
							+ "FROM musicbrainz.l_artist_artist AS l_a_a, musicbrainz.link AS l, musicbrainz.link_type AS lt, "
							+ "musicbrainz.artist AS a0, musicbrainz.artist AS a1 WHERE l_a_a.link=l.id AND l.link_type=lt.id AND l_a_a.entity0=a0.id "
							+ "AND l_a_a.entity1=a1.id",
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		pstmt.setFetchSize(10000);
		pstmt.execute();

		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("database select processing finished");

		ResultSet resultSet = pstmt.getResultSet();

		StopWatch stopWatch = new StopWatch(getClass()).setEstimatedEventCount(350000, true).setPrevix4report("loadL_artist_artist:");

		String strArtistName0, strArtistType0, strArtistId0, strArtistTableId0, strLongLinkPhrase, 
		strArtistName1, strArtistType1, strArtistId1, strArtistTableId1;
		Integer iLinkId;
		long lLinkTypeId;
		Integer i = 0;
		while( resultSet.next() )
		{
			strArtistName0 = resultSet.getString("artistName0");
			strArtistType0 = hsArtistTypeId2ArtistTypeName.get(resultSet.getInt("artistTypeId0"));
			if( StringUtils.nullOrWhitespace(strArtistType0) )
				strArtistType0 = "artist";
			strArtistId0 = resultSet.getString("artistId0");
			strArtistTableId0 = resultSet.getString("artistTableId0");

			iLinkId = resultSet.getInt("linkId");
			// Links with attributes get their prepared phrase from loadLinkPhrases. For the
			// others, the link type's phrase is formatted here with no attribute map, so each
			// placeholder falls back to its default text. The column aliased shortLinkPhrase holds
			// link_type.long_link_phrase.
			strLongLinkPhrase = hsLinkId2BeautyLinkPhrase.get(iLinkId);
			
			if( StringUtils.nullOrWhitespace(strLongLinkPhrase) )
				strLongLinkPhrase = formatLinkPhrase( resultSet.getString("shortLinkPhrase"), null );

			// The database link type id is part of the relation id, so the same two artists can be
			// linked once per link type.
			lLinkTypeId = resultSet.getLong("linkTypeId");

			strArtistName1 = resultSet.getString("artistName1");
			strArtistType1 = hsArtistTypeId2ArtistTypeName.get(resultSet.getInt("artistTypeId1"));
			if( StringUtils.nullOrWhitespace(strArtistType1) )
				strArtistType1 = "artist";
			strArtistId1 = resultSet.getString("artistId1");
			strArtistTableId1 = resultSet.getString("artistTableId1");
			
			Long lNodeId0 = getOrCreateNode(strArtistId0, strArtistTableId0, strArtistType0, strArtistName0, null);
			Long lNodeId1 = getOrCreateNode(strArtistId1, strArtistTableId1, strArtistType1, strArtistName1, null);
			
			createRelationshipGeneral(lNodeId0, lNodeId1, lLinkTypeId, strLongLinkPhrase);

			stopWatch.notifyEvent();
			if( ++i >= m_iMaxSQLResults2HandleCount )
				break;
		}
		stopWatch.logReport();

		resultSet.close();
		pstmt.close();
	}
	
	/**
	 * loads the artist => label relations
	 * @throws SQLException 
	 */
	public void loadL_artist_label() throws SQLException
	{
		// Artist-to-label links. Labels use the node type 'label' and are created without
		// attributes.
		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("Will load l_artist_label");
		PreparedStatement pstmt =
				musicbrainzSqlConnection.prepareStatement(
						"SELECT a.gid AS artistId0, a.id AS artistTableId0, a.name AS artistName0, a.type as artistTypeId0, l.id AS linkId, lt.long_link_phrase AS shortLinkPhrase, lt.id AS linkTypeId, la.gid AS labelId1, "
							+ "la.id AS labelTableId1, la.name AS labelName1 "
							+ "FROM musicbrainz.l_artist_label AS l_a_l, musicbrainz.link AS l, musicbrainz.link_type AS lt, "
							+ "musicbrainz.artist AS a, musicbrainz.label AS la WHERE l_a_l.link=l.id AND l.link_type=lt.id AND l_a_l.entity0=a.id "
							+ "AND l_a_l.entity1=la.id",
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		pstmt.setFetchSize(10000);
		pstmt.execute();

		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("database select processing finished");

		ResultSet resultSet = pstmt.getResultSet();

		StopWatch stopWatch = new StopWatch(getClass()).setEstimatedEventCount(18000, true).setPrevix4report("loadL_artist_label:");

		String strArtistName0, strArtistType0, strArtistId0, strArtistTableId0, strLongLinkPhrase, 
		strLabelName1, strLabelId1, strLabelTableId1;
		Integer iLinkId;
		long lLinkTypeId;
		Integer i = 0;
		while( resultSet.next() )
		{
			strArtistName0 = resultSet.getString("artistName0");
			strArtistType0 = hsArtistTypeId2ArtistTypeName.get(resultSet.getInt("artistTypeId0"));
			if( StringUtils.nullOrWhitespace(strArtistType0) )
				strArtistType0 = "artist";
			strArtistId0 = resultSet.getString("artistId0");
			strArtistTableId0 = resultSet.getString("artistTableId0");

			iLinkId = resultSet.getInt("linkId");
			strLongLinkPhrase = hsLinkId2BeautyLinkPhrase.get(iLinkId);
			
			if( StringUtils.nullOrWhitespace(strLongLinkPhrase) )
				strLongLinkPhrase = formatLinkPhrase( resultSet.getString("shortLinkPhrase"), null );

			lLinkTypeId = resultSet.getLong("linkTypeId");

			strLabelName1 = resultSet.getString("labelName1");
			strLabelId1 = resultSet.getString("labelId1");
			strLabelTableId1 = resultSet.getString("labelTableId1");
			
			Long lNodeId0 = getOrCreateNode(strArtistId0, strArtistTableId0, strArtistType0, strArtistName0, null);
			Long lNodeId1 = getOrCreateNode(strLabelId1, strLabelTableId1, "label", strLabelName1, null);
			
			createRelationshipGeneral(lNodeId0, lNodeId1, lLinkTypeId, strLongLinkPhrase);

			stopWatch.notifyEvent();
			if( ++i >= m_iMaxSQLResults2HandleCount )
				break;
		}
		stopWatch.logReport();

		resultSet.close();
		pstmt.close();
	}
	
	/**
	 * loads the artist => recording relations
	 * @throws SQLException 
	 */
	public void loadL_artist_recording() throws SQLException
	{
		// Artist-to-recording links from l_artist_recording. Requests for recordings go through
		// the reference map, so a recording folded into a work or into a same-named recording
		// links the artist to that node instead.
		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("Will load l_artist_recording");
		PreparedStatement pstmt =
				musicbrainzSqlConnection.prepareStatement(
						"SELECT a.gid AS artistId0, a.id AS artistTableId0, a.name AS artistName0, a.type as artistTypeId0, l.id AS linkId, lt.long_link_phrase AS shortLinkPhrase, lt.id AS linkTypeId, r.gid AS recordingId1, "
							+ "r.id AS recordingTableId1, "
							+ "r.name AS trackName1 "
							+ "FROM musicbrainz.l_artist_recording AS l_a_r, musicbrainz.link AS l, musicbrainz.link_type AS lt, "
							+ "musicbrainz.artist AS a, musicbrainz.recording AS r WHERE l_a_r.link=l.id AND l.link_type=lt.id AND l_a_r.entity0=a.id "
							+ "AND l_a_r.entity1=r.id",
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		pstmt.setFetchSize(10000);
		pstmt.execute();

		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("database select processing finished");

		ResultSet resultSet = pstmt.getResultSet();

		StopWatch stopWatch = new StopWatch(getClass()).setEstimatedEventCount(6800000, true).setPrevix4report("loadL_artist_recording:");

		String strArtistName0, strArtistType0, strArtistId0, strArtistTableId0, strLongLinkPhrase, 
		strTrackName1, strRecordingId1, strRecordingTableId1;
		Integer iLinkId;
		long lLinkTypeId;
		Integer i = 0;
		while( resultSet.next() )
		{
			strArtistName0 = resultSet.getString("artistName0");
			strArtistType0 = hsArtistTypeId2ArtistTypeName.get(resultSet.getInt("artistTypeId0"));
			if( StringUtils.nullOrWhitespace(strArtistType0) )
				strArtistType0 = "artist";
			strArtistId0 = resultSet.getString("artistId0");
			strArtistTableId0 = resultSet.getString("artistTableId0");

			lLinkTypeId = resultSet.getLong("linkTypeId");
			
			iLinkId = resultSet.getInt("linkId");
			strLongLinkPhrase = hsLinkId2BeautyLinkPhrase.get(iLinkId);
			
			if( StringUtils.nullOrWhitespace(strLongLinkPhrase) )
				strLongLinkPhrase = formatLinkPhrase( resultSet.getString("shortLinkPhrase"), null );

			strTrackName1 = resultSet.getString("trackName1");
			strRecordingId1 = resultSet.getString("recordingId1");
			strRecordingTableId1 = resultSet.getString("recordingTableId1");

			Long lNodeId0 = getOrCreateNode(strArtistId0, strArtistTableId0, strArtistType0, strArtistName0, null);
			MultiValueHashMap<String, String> hsAtt2Value = new MultiValueHashMap<>();
			hsAtt2Value.add("artistName", strArtistName0);
			Long lNodeId1 = getOrCreateNode(strRecordingId1, strRecordingTableId1, "recording", strTrackName1, hsAtt2Value);
			
			createRelationshipGeneral(lNodeId0, lNodeId1, lLinkTypeId, strLongLinkPhrase);
			
			// Registers the pair so the later release-based artist-track loader does not add a
			// second relation between them.
			hsArtistId2RecordingIds.add(lNodeId0, lNodeId1);

			stopWatch.notifyEvent();
			if( ++i >= m_iMaxSQLResults2HandleCount )
				break;
		}
		stopWatch.logReport();

		resultSet.close();
		pstmt.close();
	}
	
	/**
	 * loads the artist => release relations
	 * @throws SQLException 
	 */
	public void loadL_artist_release() throws SQLException
	{
		// Artist-to-release links are attached to the release's group. The SQL joins release to
		// release_group and only the group becomes a node, so links to several releases of one
		// group collapse into one relation per link type.
		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("Will load l_artist_release");
		PreparedStatement pstmt =
				musicbrainzSqlConnection.prepareStatement(
						"SELECT a.gid AS artistId0, a.id AS artistTableId0, a.name AS artistName0, a.type as artistTypeId0, l.id AS linkId, lt.long_link_phrase AS shortLinkPhrase, lt.id AS linkTypeId, rg.gid AS releaseGroupId1, "
							+ "rg.id AS releaseGroupTableId1, rg.name AS releaseGroupName1 "
							+ "FROM musicbrainz.l_artist_release AS l_a_r, musicbrainz.link AS l, musicbrainz.link_type AS lt, "
							+ "musicbrainz.artist AS a, musicbrainz.release AS r, musicbrainz.release_group AS rg WHERE l_a_r.link=l.id AND l.link_type=lt.id AND l_a_r.entity0=a.id "
							+ "AND l_a_r.entity1=r.id AND r.release_group=rg.id",
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		pstmt.setFetchSize(10000);
		pstmt.execute();

		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("database select processing finished");

		ResultSet resultSet = pstmt.getResultSet();

		StopWatch stopWatch = new StopWatch(getClass()).setEstimatedEventCount(560000, true).setPrevix4report("loadL_artist_release:");

		String strArtistName0, strArtistType0, strArtistId0, strArtistTableId0, strLongLinkPhrase,
			 strReleaseGroupName1, strReleaseGroupId1, strReleaseGroupTableId1;
		Integer iLinkId;
		long lLinkTypeId;

		Integer i = 0;
		while( resultSet.next() )
		{
			strArtistName0 = resultSet.getString("artistName0");
			strArtistType0 = hsArtistTypeId2ArtistTypeName.get(resultSet.getInt("artistTypeId0"));
			if( StringUtils.nullOrWhitespace(strArtistType0) )
				strArtistType0 = "artist";
			strArtistId0 = resultSet.getString("artistId0");
			strArtistTableId0 = resultSet.getString("artistTableId0");
			
			iLinkId = resultSet.getInt("linkId");
			strLongLinkPhrase = hsLinkId2BeautyLinkPhrase.get(iLinkId);
			
			if( StringUtils.nullOrWhitespace(strLongLinkPhrase) )
				strLongLinkPhrase = formatLinkPhrase( resultSet.getString("shortLinkPhrase"), null );

			lLinkTypeId = resultSet.getLong("linkTypeId");
			
			strReleaseGroupName1 = resultSet.getString("releaseGroupName1");
			strReleaseGroupId1 = resultSet.getString("releaseGroupId1");
			strReleaseGroupTableId1 = resultSet.getString("releaseGroupTableId1");

			Long lNodeId0 = getOrCreateNode(strArtistId0, strArtistTableId0, strArtistType0, strArtistName0, null);
			MultiValueHashMap<String, String> hsAtt2Value = new MultiValueHashMap<>();
			hsAtt2Value.add("artistName", strArtistName0);
			Long lNodeId1 = getOrCreateNode(strReleaseGroupId1, strReleaseGroupTableId1, "releasegroup", strReleaseGroupName1, hsAtt2Value);
			
			createRelationshipGeneral(lNodeId0, lNodeId1, lLinkTypeId, strLongLinkPhrase);

			stopWatch.notifyEvent();
			if( ++i >= m_iMaxSQLResults2HandleCount )
				break;
		}
		stopWatch.logReport();

		resultSet.close();
		pstmt.close();
	}

	/**
	 * loads the artist => release_group relations
	 * @throws SQLException 
	 */
	public void loadL_artist_release_group() throws SQLException
	{
		// Artist-to-release-group links. They use the same node type 'releasegroup' as the
		// release-based loaders, so both kinds of link meet in one node per group.
		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("Will load l_artist_release_group");
		PreparedStatement pstmt =
				musicbrainzSqlConnection.prepareStatement(
						"SELECT a.gid AS artistId0, a.id AS artistTableId0, a.name AS artistName0, a.type as artistTypeId0, l.id AS linkId, lt.long_link_phrase AS shortLinkPhrase, lt.id AS linkTypeId, rg.gid AS releaseGroupId1, "
							+ "rg.id AS releaseGroupTableId1, rg.name AS releaseName1 "
							+ "FROM musicbrainz.l_artist_release_group AS l_a_rg, musicbrainz.link AS l, musicbrainz.link_type AS lt, "
							+ "musicbrainz.artist AS a, musicbrainz.release_group AS rg WHERE l_a_rg.link=l.id AND l.link_type=lt.id AND l_a_rg.entity0=a.id "
							+ "AND l_a_rg.entity1=rg.id",
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		pstmt.setFetchSize(10000);
		pstmt.execute();

		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("database select processing finished");

		ResultSet resultSet = pstmt.getResultSet();

		StopWatch stopWatch = new StopWatch(getClass()).setEstimatedEventCount(6200, true).setPrevix4report("loadL_artist_release_group:");

		String strArtistName0, strArtistType0, strArtistId0, strArtistTableId0, strLongLinkPhrase,
			 strReleaseName1, strReleaseGroupId1, strReleaseGroupTableId1;
		Integer iLinkId;
		long lLinkTypeId;

		Integer i = 0;
		while( resultSet.next() )
		{
			strArtistName0 = resultSet.getString("artistName0");
			strArtistType0 = hsArtistTypeId2ArtistTypeName.get(resultSet.getInt("artistTypeId0"));
			if( StringUtils.nullOrWhitespace(strArtistType0) )
				strArtistType0 = "artist";
			strArtistId0 = resultSet.getString("artistId0");
			strArtistTableId0 = resultSet.getString("artistTableId0");
			
			iLinkId = resultSet.getInt("linkId");
			strLongLinkPhrase = hsLinkId2BeautyLinkPhrase.get(iLinkId);
			
			if( StringUtils.nullOrWhitespace(strLongLinkPhrase) )
				strLongLinkPhrase = formatLinkPhrase( resultSet.getString("shortLinkPhrase"), null );

			lLinkTypeId = resultSet.getLong("linkTypeId");
			
			strReleaseName1 = resultSet.getString("releaseName1");
			strReleaseGroupId1 = resultSet.getString("releaseGroupId1");
			strReleaseGroupTableId1 = resultSet.getString("releaseGroupTableId1");

			Long lNodeId0 = getOrCreateNode(strArtistId0, strArtistTableId0, strArtistType0, strArtistName0, null);
			MultiValueHashMap<String, String> hsAtt2Value = new MultiValueHashMap<>();
			hsAtt2Value.add("artistName", strArtistName0);
			Long lNodeId1 = getOrCreateNode(strReleaseGroupId1, strReleaseGroupTableId1, "releasegroup", strReleaseName1, hsAtt2Value);
			
			createRelationshipGeneral(lNodeId0, lNodeId1, lLinkTypeId, strLongLinkPhrase);

			stopWatch.notifyEvent();
			if( ++i >= m_iMaxSQLResults2HandleCount )
				break;
		}
		stopWatch.logReport();

		resultSet.close();
		pstmt.close();
	}
	
	/**
	 * loads the artist => work relations
	 * @throws SQLException 
	 */
	public void loadL_artist_work() throws SQLException
	{
		// Artist-to-work links. Work nodes are created without attributes here, so the artist name
		// goes through the shared metadata buffer instead.
		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("Will load l_artist_work");
		PreparedStatement pstmt =
				musicbrainzSqlConnection.prepareStatement(
						"SELECT  a.gid AS artistId0, a.id AS artistTableId0, a.name AS artistName0, a.type as artistTypeId0, l.id AS linkId, lt.long_link_phrase AS shortLinkPhrase, lt.id AS linkTypeId, w.gid AS workId1, "
							+ "w.id AS workTableId1, w.name AS workName1 "
							+ "FROM musicbrainz.l_artist_work AS l_a_w, musicbrainz.link AS l, musicbrainz.link_type AS lt, "
							+ "musicbrainz.artist AS a, musicbrainz.work AS w WHERE l_a_w.link=l.id AND l.link_type=lt.id AND l_a_w.entity0=a.id "
							+ "AND l_a_w.entity1=w.id",
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		pstmt.setFetchSize(10000);
		pstmt.execute();

		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("database select processing finished");

		ResultSet resultSet = pstmt.getResultSet();

		StopWatch stopWatch = new StopWatch(getClass()).setEstimatedEventCount(1700000, true).setPrevix4report("loadL_artist_work:");

		String strArtistName0, strArtistType0, strArtistId0, strArtistTableId0, strLongLinkPhrase, strWorkName1, strWorkId1, strWorkTableId1;

		Integer iLinkId;
		long lLinkTypeId;
		Integer i = 0;
		while( resultSet.next() )
		{
			strArtistName0 = resultSet.getString("artistName0");
			strArtistType0 = hsArtistTypeId2ArtistTypeName.get(resultSet.getInt("artistTypeId0"));
			if( StringUtils.nullOrWhitespace(strArtistType0) )
				strArtistType0 = "artist";
			strArtistId0 = resultSet.getString("artistId0");
			strArtistTableId0 = resultSet.getString("artistTableId0");
			
			iLinkId = resultSet.getInt("linkId");
			strLongLinkPhrase = hsLinkId2BeautyLinkPhrase.get(iLinkId);
			
			if( StringUtils.nullOrWhitespace(strLongLinkPhrase) )
				strLongLinkPhrase = formatLinkPhrase( resultSet.getString("shortLinkPhrase"), null );

			lLinkTypeId = resultSet.getLong("linkTypeId");
			strWorkName1 = resultSet.getString("workName1");
			strWorkId1 = resultSet.getString("workId1");
			strWorkTableId1 = resultSet.getString("workTableId1");

			Long lNodeId0 = getOrCreateNode(strArtistId0, strArtistTableId0, strArtistType0, strArtistName0, null);
			Long lNodeId1 = getOrCreateNode(strWorkId1, strWorkTableId1, "work", strWorkName1, null);
			// Added on every row, not only when the node is created, so a work linked to several
			// artists collects every name. addAdditionalMetadata writes them at the end of
			// loadAll.
			m_additionalMetadata4nodes.addAdditionalMetadataEntry(lNodeId1, "artistName", strArtistName0);
			
			createRelationshipGeneral(lNodeId0, lNodeId1, lLinkTypeId, strLongLinkPhrase);

			stopWatch.notifyEvent();
			if( ++i >= m_iMaxSQLResults2HandleCount )
				break;
		}
		stopWatch.logReport();

		resultSet.close();
		pstmt.close();
	}

	/**
	 * loads the label => label relations
	 * @throws SQLException 
	 */
	public void loadL_label_label() throws SQLException
	{
		// Label-to-label links; both ends resolve in the 'label' key space.
		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("Will load l_label_label");
		PreparedStatement pstmt =
				musicbrainzSqlConnection.prepareStatement(
						"SELECT la0.gid AS labelId0, la0.id AS labelTableId0, la0.name AS labelName0, l.id AS linkId, lt.long_link_phrase AS shortLinkPhrase, lt.id AS linkTypeId, la1.gid AS labelId1, la1.id AS labelTableId1, la1.name AS labelName1 "
							+ "FROM musicbrainz.l_label_label AS l_l_l, musicbrainz.link AS l, musicbrainz.link_type AS lt, "
							+ "musicbrainz.label AS la0, musicbrainz.label AS la1 WHERE l_l_l.link=l.id AND l.link_type=lt.id AND l_l_l.entity0=la0.id "
							+ "AND l_l_l.entity1=la1.id",
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		pstmt.setFetchSize(10000);
		pstmt.execute();

		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("database select processing finished");

		ResultSet resultSet = pstmt.getResultSet();

		StopWatch stopWatch = new StopWatch(getClass()).setEstimatedEventCount(15000, true).setPrevix4report("loadL_label_label:");

		String strLabelName0, strLabelId0, strLabelTableId0, strLongLinkPhrase, 
		strLabelName1, strLabelId1, strLabelTableId1;
		Integer iLinkId;
		long lLinkTypeId;
		Integer i = 0;
		while( resultSet.next() )
		{
			strLabelName0 = resultSet.getString("labelName0");
			strLabelId0 = resultSet.getString("labelId0");
			strLabelTableId0 = resultSet.getString("labelTableId0");

			iLinkId = resultSet.getInt("linkId");
			strLongLinkPhrase = hsLinkId2BeautyLinkPhrase.get(iLinkId);
			
			if( StringUtils.nullOrWhitespace(strLongLinkPhrase) )
				strLongLinkPhrase = formatLinkPhrase( resultSet.getString("shortLinkPhrase"), null );

			lLinkTypeId = resultSet.getLong("linkTypeId");

			strLabelName1 = resultSet.getString("labelName1");
			strLabelId1 = resultSet.getString("labelId1");
			strLabelTableId1 = resultSet.getString("labelTableId1");
			
			Long lNodeId0 = getOrCreateNode(strLabelId0, strLabelTableId0, "label", strLabelName0, null);
			Long lNodeId1 = getOrCreateNode(strLabelId1, strLabelTableId1, "label", strLabelName1, null);
			
			createRelationshipGeneral(lNodeId0, lNodeId1, lLinkTypeId, strLongLinkPhrase);

			stopWatch.notifyEvent();
			if( ++i >= m_iMaxSQLResults2HandleCount )
				break;
		}
		stopWatch.logReport();

		resultSet.close();
		pstmt.close();
	}
	
	/**
	 * loads the label => recording relations
	 * @throws SQLException 
	 */
	public void loadL_label_recording() throws SQLException
	{
		// Label-to-recording links. The recording's artist credit name becomes its artistName when
		// this call creates the node, and folded recordings resolve to their reference node.
		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("Will load l_label_recording");
		PreparedStatement pstmt =
				musicbrainzSqlConnection.prepareStatement(
						"SELECT la.gid AS labelId0, la.id AS labelTableId0, la.name AS labelName0, l.id AS linkId, lt.long_link_phrase AS shortLinkPhrase, lt.id AS linkTypeId, r.gid AS recordingId1, "
							+ "r.id AS recordingTableId1, "
							+ "r.name AS trackName1, ac.name as artistName1 "
							+ "FROM musicbrainz.l_label_recording AS l_l_r, musicbrainz.link AS l, musicbrainz.link_type AS lt, "
							+ "musicbrainz.label AS la, musicbrainz.recording AS r, musicbrainz.artist_credit AS ac WHERE l_l_r.link=l.id AND l.link_type=lt.id AND l_l_r.entity0=la.id "
							+ "AND l_l_r.entity1=r.id AND r.artist_credit=ac.id",
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		pstmt.setFetchSize(10000);
		pstmt.execute();

		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("database select processing finished");

		ResultSet resultSet = pstmt.getResultSet();

		StopWatch stopWatch = new StopWatch(getClass()).setEstimatedEventCount(130000, true).setPrevix4report("loadL_label_recording:");

		String strLabelName0, strLabelId0, strLabelTableId0, strLongLinkPhrase, strTrackName1, strRecordingId1, strRecordingTableId1,
			strArtistName;
		Integer iLinkId;
		long lLinkTypeId;
		Integer i = 0;
		while( resultSet.next() )
		{
			strLabelName0 = resultSet.getString("labelName0");
			strLabelId0 = resultSet.getString("labelId0");
			strLabelTableId0 = resultSet.getString("labelTableId0");

			iLinkId = resultSet.getInt("linkId");
			strLongLinkPhrase = hsLinkId2BeautyLinkPhrase.get(iLinkId);
			
			if( StringUtils.nullOrWhitespace(strLongLinkPhrase) )
				strLongLinkPhrase = formatLinkPhrase( resultSet.getString("shortLinkPhrase"), null );
			
			lLinkTypeId = resultSet.getLong("linkTypeId");
			strTrackName1 = resultSet.getString("trackName1");
			strRecordingId1 = resultSet.getString("recordingId1");
			strRecordingTableId1 = resultSet.getString("recordingTableId1");
			strArtistName = resultSet.getString("artistName1");

			Long lNodeId0 = getOrCreateNode(strLabelId0, strLabelTableId0, "label", strLabelName0, null);
			MultiValueHashMap<String, String> hsAtt2Value = new MultiValueHashMap<>();
			hsAtt2Value.add("artistName", strArtistName);
			Long lNodeId1 = getOrCreateNode(strRecordingId1, strRecordingTableId1, "recording", strTrackName1, hsAtt2Value);
			createRelationshipGeneral(lNodeId0, lNodeId1, lLinkTypeId, strLongLinkPhrase);

			stopWatch.notifyEvent();
			if( ++i >= m_iMaxSQLResults2HandleCount )
				break;
		}
		stopWatch.logReport();

		resultSet.close();
		pstmt.close();
	}
	
	/**
	 * loads the label => release relations
	 * @throws SQLException 
	 */
	public void loadL_label_release() throws SQLException
	{
		// Label-to-release links, attached to the release's group as in loadL_artist_release. The
		// group's artist credit name supplies artistName.
		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("Will load l_label_release");
		PreparedStatement pstmt =
				musicbrainzSqlConnection.prepareStatement(
						"SELECT la.gid AS labelId0, la.id AS labelTableId0, la.name AS labelName0, l.id AS linkId, lt.long_link_phrase AS shortLinkPhrase, lt.id AS linkTypeId, rg.gid AS releaseGroupId1, "
							+ "rg.id AS releaseGroupTableId1, rg.name AS releaseGroupName1, ac.name as artistName1 "
							+ "FROM musicbrainz.l_label_release AS l_l_r, musicbrainz.link AS l, musicbrainz.link_type AS lt, "
							+ "musicbrainz.label AS la, musicbrainz.release AS r, musicbrainz.release_group AS rg, "
							+ "musicbrainz.artist_credit AS ac WHERE l_l_r.link=l.id AND l.link_type=lt.id AND l_l_r.entity0=la.id "
							+ "AND l_l_r.entity1=r.id AND r.release_group=rg.id AND rg.artist_credit=ac.id",
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		pstmt.setFetchSize(10000);
		pstmt.execute();

		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("database select processing finished");

		ResultSet resultSet = pstmt.getResultSet();

		StopWatch stopWatch = new StopWatch(getClass()).setEstimatedEventCount(67000, true).setPrevix4report("loadL_label_release:");

		String strLabelName0, strLabelId0, strLabelTableId0, strLongLinkPhrase, strReleaseGroupName1, strReleaseGroupId1,
			 strReleaseGroupTableId1, strArtistName1;
		Integer iLinkId;
		long lLinkTypeId;
		Integer i = 0;
		while( resultSet.next() )
		{
			strLabelName0 = resultSet.getString("labelName0");
			strLabelId0 = resultSet.getString("labelId0");
			strLabelTableId0 = resultSet.getString("labelTableId0");

			iLinkId = resultSet.getInt("linkId");
			strLongLinkPhrase = hsLinkId2BeautyLinkPhrase.get(iLinkId);
			
			if( StringUtils.nullOrWhitespace(strLongLinkPhrase) )
				strLongLinkPhrase = formatLinkPhrase( resultSet.getString("shortLinkPhrase"), null );

			lLinkTypeId = resultSet.getLong("linkTypeId");
			
			strReleaseGroupName1 = resultSet.getString("releaseGroupName1");
			strReleaseGroupId1 = resultSet.getString("releaseGroupId1");
			strReleaseGroupTableId1 = resultSet.getString("releaseGroupTableId1");
			strArtistName1 = resultSet.getString("artistName1");

			Long lNodeId0 = getOrCreateNode(strLabelId0, strLabelTableId0, "label", strLabelName0, null);
			MultiValueHashMap<String, String> hsAtt2Value = new MultiValueHashMap<>();
			hsAtt2Value.add("artistName", strArtistName1);
			Long lNodeId1 = getOrCreateNode(strReleaseGroupId1, strReleaseGroupTableId1, "releasegroup", strReleaseGroupName1, hsAtt2Value);
			
			createRelationshipGeneral(lNodeId0, lNodeId1, lLinkTypeId, strLongLinkPhrase);

			stopWatch.notifyEvent();
			if( ++i >= m_iMaxSQLResults2HandleCount )
				break;
		}
		stopWatch.logReport();

		resultSet.close();
		pstmt.close();
	}
	
	/**
	 * loads the label => work relations
	 * @throws SQLException 
	 */
	public void loadL_label_work() throws SQLException
	{
		// Label-to-work links; both nodes are created without attributes.
		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("Will load l_label_work");
		PreparedStatement pstmt =
				musicbrainzSqlConnection.prepareStatement(
						"SELECT la0.gid AS labelId0, la0.id AS labelTableId0, la0.name AS labelName0, l.id AS linkId, lt.long_link_phrase AS shortLinkPhrase, lt.id AS linkTypeId, w.gid AS workId1, w.id AS workTableId1, w.name AS workName1 "
							+ "FROM musicbrainz.l_label_work AS l_l_w, musicbrainz.link AS l, musicbrainz.link_type AS lt, "
							+ "musicbrainz.label AS la0, musicbrainz.work AS w WHERE l_l_w.link=l.id AND l.link_type=lt.id AND l_l_w.entity0=la0.id "
							+ "AND l_l_w.entity1=w.id",
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		pstmt.setFetchSize(10000);
		pstmt.execute();

		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("database select processing finished");

		ResultSet resultSet = pstmt.getResultSet();

		StopWatch stopWatch = new StopWatch(getClass()).setEstimatedEventCount(153000, true).setPrevix4report("loadL_label_work:");

		String strLabelName0, strLabelId0, strLabelTableId0, strLongLinkPhrase, strWorkName1, strWorkId1, strWorkTableId1;
		Integer iLinkId;
		long lLinkTypeId;
		Integer i = 0;
		while( resultSet.next() )
		{
			strLabelName0 = resultSet.getString("labelName0");
			strLabelId0 = resultSet.getString("labelId0");
			strLabelTableId0 = resultSet.getString("labelTableId0");

			iLinkId = resultSet.getInt("linkId");
			strLongLinkPhrase = hsLinkId2BeautyLinkPhrase.get(iLinkId);
			
			if( StringUtils.nullOrWhitespace(strLongLinkPhrase) )
				strLongLinkPhrase = formatLinkPhrase( resultSet.getString("shortLinkPhrase"), null );

			lLinkTypeId = resultSet.getLong("linkTypeId");
			strWorkName1 = resultSet.getString("workName1");
			strWorkId1 = resultSet.getString("workId1");
			strWorkTableId1 = resultSet.getString("workTableId1");
			
			Long lNodeId0 = getOrCreateNode(strLabelId0, strLabelTableId0, "label", strLabelName0, null);
			Long lNodeId1 = getOrCreateNode(strWorkId1, strWorkTableId1, "work", strWorkName1, null);
			
			createRelationshipGeneral(lNodeId0, lNodeId1, lLinkTypeId, strLongLinkPhrase);

			stopWatch.notifyEvent();
			if( ++i >= m_iMaxSQLResults2HandleCount )
				break;
		}
		stopWatch.logReport();

		resultSet.close();
		pstmt.close();
	}

	/**
	 * loads the recording => recording relations
	 * @throws SQLException 
	 */
	public void loadL_recording_recording() throws SQLException
	{
		// Recording-to-recording links. Each end carries its own artist credit name, and each end
		// passes through the reference map on its own.
		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("Will load l_recording_recording");
		PreparedStatement pstmt =
				musicbrainzSqlConnection.prepareStatement(
						"SELECT r0.gid AS recordingId0, r0.id AS recordingTableId0, r0.name AS trackName0, l.id AS linkId, lt.long_link_phrase AS shortLinkPhrase, lt.id AS linkTypeId, r1.gid AS recordingId1, "
							+ "r1.id AS recordingTableId1, "
							+ "r1.name AS trackName1, ac0.name as artistName0, ac1.name as artistName1 "
							+ "FROM musicbrainz.l_recording_recording AS l_r_r, musicbrainz.link AS l, musicbrainz.link_type AS lt, "
							+ "musicbrainz.recording AS r0, musicbrainz.recording AS r1, musicbrainz.artist_credit AS ac0, musicbrainz.artist_credit AS ac1 "
							+ "WHERE l_r_r.link=l.id AND l.link_type=lt.id AND l_r_r.entity0=r0.id "
							+ "AND l_r_r.entity1=r1.id AND r0.artist_credit=ac0.id AND r1.artist_credit=ac1.id",
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		pstmt.setFetchSize(10000);
		pstmt.execute();

		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("database select processing finished");

		ResultSet resultSet = pstmt.getResultSet();

		StopWatch stopWatch = new StopWatch(getClass()).setEstimatedEventCount(81000, true).setPrevix4report("loadL_recording_recording:");

		String strTrackName0, strRecordingId0, strRecordingTableId0, 
			strLongLinkPhrase, strTrackName1, strRecordingId1, strRecordingTableId1,
			strArtistName0, strArtistName1;
		Integer iLinkId;
		long lLinkTypeId;
		Integer i = 0;
		while( resultSet.next() )
		{
			strTrackName0 = resultSet.getString("trackName0");
			strRecordingId0 = resultSet.getString("recordingId0");
			strRecordingTableId0 = resultSet.getString("recordingTableId0");
			strArtistName0 = resultSet.getString("artistName0");

			iLinkId = resultSet.getInt("linkId");
			strLongLinkPhrase = hsLinkId2BeautyLinkPhrase.get(iLinkId);
			
			if( StringUtils.nullOrWhitespace(strLongLinkPhrase) )
				strLongLinkPhrase = formatLinkPhrase( resultSet.getString("shortLinkPhrase"), null );

			lLinkTypeId = resultSet.getLong("linkTypeId");
			strTrackName1 = resultSet.getString("trackName1");
			strRecordingId1 = resultSet.getString("recordingId1");
			strRecordingTableId1 = resultSet.getString("recordingTableId1");
			strArtistName1 = resultSet.getString("artistName1");

			// A separate attribute map is built for each end because each node needs its own
			// artist name.
			MultiValueHashMap<String, String> hsAtt2Value = new MultiValueHashMap<>();
			hsAtt2Value.add("artistName", strArtistName0);
			Long lNodeId0 = getOrCreateNode(strRecordingId0, strRecordingTableId0, "recording", strTrackName0, hsAtt2Value);
			hsAtt2Value = new MultiValueHashMap<>();
			hsAtt2Value.add("artistName", strArtistName1);
			Long lNodeId1 = getOrCreateNode(strRecordingId1, strRecordingTableId1, "recording", strTrackName1, hsAtt2Value);
			
			createRelationshipGeneral(lNodeId0, lNodeId1, lLinkTypeId, strLongLinkPhrase);

			stopWatch.notifyEvent();
			if( ++i >= m_iMaxSQLResults2HandleCount )
				break;
		}
		stopWatch.logReport();

		resultSet.close();
		pstmt.close();
	}
	
	/**
	 * loads the recording => release relations
	 * @throws SQLException 
	 */
	public void loadL_recording_release() throws SQLException
	{
		// Recording-to-release links, attached to the release's group. The recording's credit name
		// and the group's credit name supply the two artistName values.
		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("Will load l_recording_release");
		PreparedStatement pstmt =
				musicbrainzSqlConnection.prepareStatement(
						"SELECT rec.gid AS recordingId0, rec.id AS recordingTableId0, rec.name AS trackName0, l.id AS linkId, lt.long_link_phrase AS shortLinkPhrase, lt.id AS linkTypeId, rg.gid AS releaseGroupId1, "
							+ "rg.id AS releaseGroupTableId1, rg.name AS releaseGroupName1, ac0.name as artistName0, ac1.name as artistName1 "
							+ "FROM musicbrainz.l_recording_release AS l_r_r, musicbrainz.link AS l, musicbrainz.link_type AS lt, "
							+ "musicbrainz.recording AS rec, musicbrainz.release AS r, musicbrainz.release_group AS rg, "
							+ "musicbrainz.artist_credit AS ac0, musicbrainz.artist_credit AS ac1 "
							+ "WHERE l_r_r.link=l.id AND l.link_type=lt.id AND l_r_r.entity0=rec.id "
							+ "AND l_r_r.entity1=r.id AND r.release_group=rg.id AND rec.artist_credit=ac0.id "
							+ "AND rg.artist_credit=ac1.id",
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		pstmt.setFetchSize(10000);
		pstmt.execute();

		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("database select processing finished");

		ResultSet resultSet = pstmt.getResultSet();

		StopWatch stopWatch = new StopWatch(getClass()).setEstimatedEventCount(323, true).setPrevix4report("loadL_recording_release:");

		String strTrackName0, strRecordingId0, strRecordingTableId0, strArtistName0,
			strLongLinkPhrase, strReleaseGroupName1, strReleaseGroupId1,
			 strReleaseGroupTableId1, strArtistName1;
		Integer iLinkId;
		long lLinkTypeId;
		Integer i = 0;
		while( resultSet.next() )
		{
			strTrackName0 = resultSet.getString("trackName0");
			strRecordingId0 = resultSet.getString("recordingId0");
			strRecordingTableId0 = resultSet.getString("recordingTableId0");
			strArtistName0 = resultSet.getString("artistName0");

			iLinkId = resultSet.getInt("linkId");
			strLongLinkPhrase = hsLinkId2BeautyLinkPhrase.get(iLinkId);
			
			if( StringUtils.nullOrWhitespace(strLongLinkPhrase) )
				strLongLinkPhrase = formatLinkPhrase( resultSet.getString("shortLinkPhrase"), null );

			lLinkTypeId = resultSet.getLong("linkTypeId");
			
			strReleaseGroupName1 = resultSet.getString("releaseGroupName1");
			strReleaseGroupId1 = resultSet.getString("releaseGroupId1");
			strReleaseGroupTableId1 = resultSet.getString("releaseGroupTableId1");
			strArtistName1 = resultSet.getString("artistName1");

			MultiValueHashMap<String, String> hsAtt2Value = new MultiValueHashMap<>();
			hsAtt2Value.add("artistName", strArtistName0);
			Long lNodeId0 = getOrCreateNode(strRecordingId0, strRecordingTableId0, "recording", strTrackName0, hsAtt2Value);
			hsAtt2Value = new MultiValueHashMap<>();
			hsAtt2Value.add("artistName", strArtistName1);
			
			Long lNodeId1 = getOrCreateNode(strReleaseGroupId1, strReleaseGroupTableId1, "releasegroup", strReleaseGroupName1, hsAtt2Value);
			
			createRelationshipGeneral(lNodeId0, lNodeId1, lLinkTypeId, strLongLinkPhrase);

			stopWatch.notifyEvent();
			if( ++i >= m_iMaxSQLResults2HandleCount )
				break;
		}
		stopWatch.logReport();

		resultSet.close();
		pstmt.close();
	}
	
	/**
	 * loads the recording => url relations
	 * @throws SQLException 
	 */
	public void loadL_recording_url() throws SQLException
	{
		// Recording-to-URL links. URL nodes use the URL text as their name and are created without
		// attributes.
		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("Will load recording_url");
		PreparedStatement pstmt =
				musicbrainzSqlConnection.prepareStatement(
						"SELECT r.gid AS recordingId0, r.id AS recordingTableId0, r.name AS trackName0, l.id AS linkId, lt.long_link_phrase AS shortLinkPhrase, lt.id AS linkTypeId, u.gid AS urlId1, u.id AS urlTableId1, u.url AS url, "
							+ "ac.name as artistName0 "
							+ "FROM musicbrainz.l_recording_url AS l_r_u, musicbrainz.link AS l, musicbrainz.link_type AS lt, "
							+ "musicbrainz.recording AS r, musicbrainz.url AS u, musicbrainz.artist_credit AS ac WHERE l_r_u.link=l.id AND l.link_type=lt.id AND l_r_u.entity0=r.id "
							+ "AND l_r_u.entity1=u.id AND r.artist_credit=ac.id",
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		pstmt.setFetchSize(10000);
		pstmt.execute();

		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("database select processing finished");

		ResultSet resultSet = pstmt.getResultSet();

		StopWatch stopWatch = new StopWatch(getClass()).setEstimatedEventCount(72000, true).setPrevix4report("loadL_recording_url:");

		String strTrackName0, strRecordingId0, strRecordingTableId0, strLongLinkPhrase, strUrl, strUrlId1, strUrlTableId1,
			 strArtistName0;
		Integer iLinkId;
		long lLinkTypeId;
		Integer i = 0;
		while( resultSet.next() )
		{
			strTrackName0 = resultSet.getString("trackName0");
			strRecordingId0 = resultSet.getString("recordingId0");
			strRecordingTableId0 = resultSet.getString("recordingTableId0");
			strArtistName0 = resultSet.getString("artistName0");

			iLinkId = resultSet.getInt("linkId");
			strLongLinkPhrase = hsLinkId2BeautyLinkPhrase.get(iLinkId);
			
			if( StringUtils.nullOrWhitespace(strLongLinkPhrase) )
				strLongLinkPhrase = formatLinkPhrase( resultSet.getString("shortLinkPhrase"), null );

			lLinkTypeId = resultSet.getLong("linkTypeId");
			strUrl = resultSet.getString("url");
			strUrlId1 = resultSet.getString("urlId1");
			strUrlTableId1 = resultSet.getString("urlTableId1");

			MultiValueHashMap<String, String> hsAtt2Value = new MultiValueHashMap<>();
			hsAtt2Value.add("artistName", strArtistName0);
			Long lNodeId0 = getOrCreateNode(strRecordingId0, strRecordingTableId0, "recording", strTrackName0, hsAtt2Value);
			Long lNodeId1 = getOrCreateNode(strUrlId1, strUrlTableId1, "url", strUrl, null);
			
			createRelationshipGeneral(lNodeId0, lNodeId1, lLinkTypeId, strLongLinkPhrase);

			stopWatch.notifyEvent();
			if( ++i >= m_iMaxSQLResults2HandleCount )
				break;
		}
		stopWatch.logReport();

		resultSet.close();
		pstmt.close();
	}

	/**
	 * loads the recording => work relations. Recordings linked with link type 278 are mapped onto
	 * their work node instead of getting an own node.
	 * 
	 * @throws SQLException 
	 */
	public void loadL_recording_work() throws SQLException
	{
		// Every row first gets or creates the work node and records the recording's artist credit
		// name for it. The link type then decides whether the recording becomes its own node or is
		// folded into the work.
		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("Will load l_recording_work");
		PreparedStatement pstmt =
				musicbrainzSqlConnection.prepareStatement(
						"SELECT r.gid AS recordingId0, r.id AS recordingTableId0, r.name AS trackName0, l.id AS linkId, lt.long_link_phrase AS shortLinkPhrase, lt.id AS linkTypeId, w.gid AS workId1, "
							+ "w.id AS workTableId1, w.name AS workName1, ac.name as artistName0 "
							+ "FROM musicbrainz.l_recording_work AS l_r_w, musicbrainz.link AS l, musicbrainz.link_type AS lt, "
							+ "musicbrainz.recording AS r, musicbrainz.work AS w, musicbrainz.artist_credit AS ac WHERE l_r_w.link=l.id AND l.link_type=lt.id AND l_r_w.entity0=r.id "
							+ "AND l_r_w.entity1=w.id AND r.artist_credit=ac.id",
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		pstmt.setFetchSize(10000);
		pstmt.execute();

		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("database select processing finished");

		ResultSet resultSet = pstmt.getResultSet();

		StopWatch stopWatch = new StopWatch(getClass()).setEstimatedEventCount(2800000, true).setPrevix4report("loadL_recording_work:");

		String strTrackName0, strRecordingId0, strLongLinkPhrase, strWorkName1, strWorkId1, strWorkTableId1,
		strArtistName0;
		Long lRecordingTableId0;
		Integer iLinkId;
		long lLinkTypeId;
		// Maps a work node id to the gids of the recordings folded into it; flushed after the
		// loop.
		HashMap<Long,MultiValueHashMap<String, String>> hsNodeId2MusicBrainzIds = new HashMap<>();
		Integer i = 0;
		while( resultSet.next() )
		{
			strTrackName0 = resultSet.getString("trackName0");
			strRecordingId0 = resultSet.getString("recordingId0");
			// Kept as a Long so it can key the reference map directly. String.valueOf turns it
			// back into the table id string for getOrCreateNode.
			lRecordingTableId0 = resultSet.getLong("recordingTableId0");
			strArtistName0 = resultSet.getString("artistName0");

			iLinkId = resultSet.getInt("linkId");
			strLongLinkPhrase = hsLinkId2BeautyLinkPhrase.get(iLinkId);
			
			if( StringUtils.nullOrWhitespace(strLongLinkPhrase) )
				strLongLinkPhrase = formatLinkPhrase( resultSet.getString("shortLinkPhrase"), null );

			lLinkTypeId = resultSet.getLong("linkTypeId");
			strWorkName1 = resultSet.getString("workName1");
			strWorkId1 = resultSet.getString("workId1");
			strWorkTableId1 = resultSet.getString("workTableId1");

			Long lNodeId1 = getOrCreateNode(strWorkId1, strWorkTableId1, "work", strWorkName1, null);
			// Every row, whatever its link type, adds the artist name to the work's buffered
			// metadata.
			m_additionalMetadata4nodes.addAdditionalMetadataEntry(lNodeId1, "artistName", strArtistName0);
			
			// other link types than 278 get an own recording node and a relationship to the work
			if( lLinkTypeId != 278 )
			{
				MultiValueHashMap<String, String> hsAtt2Value = new MultiValueHashMap<>();
				hsAtt2Value.add("artistName", strArtistName0);

				// Recordings reached through other link types get their own node. A recording seen
				// here first keeps that node even if a later row folds it, but every request after
				// the fold is redirected to the work.
				Long lNodeId0 = getOrCreateNode(strRecordingId0, String.valueOf(lRecordingTableId0), "recording", strTrackName0, hsAtt2Value);
				createRelationshipGeneral(lNodeId0, lNodeId1, lLinkTypeId, strLongLinkPhrase);
			}
			else
			{
				// remember, the node for this work will be the reference for the recording
				m_hsRecordingTableId2ReferenceNodeId.put(lRecordingTableId0, lNodeId1);
				// The recording's gid is kept as an extra musicBrainzId of the work node.
				MultiValueHashMap<String,String> hsMbIds4Node = hsNodeId2MusicBrainzIds.get(lNodeId1);
				if( hsMbIds4Node == null )
				{
					 hsMbIds4Node = new MultiValueHashMap<>();
					 hsNodeId2MusicBrainzIds.put(lNodeId1, hsMbIds4Node);
				}
				hsMbIds4Node.add("musicBrainzId", strRecordingId0);
			}
			stopWatch.notifyEvent();
			if( ++i >= m_iMaxSQLResults2HandleCount )
				break;
		}
		stopWatch.logReport();
		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("Will add additional work node musicbrainz Ids from associated recordings");
		// Flushed here, before loadArtists_Tracks runs, once every row of this loader has been
		// read.
		addAdditionalMetadata(hsNodeId2MusicBrainzIds);
		hsNodeId2MusicBrainzIds = null;
		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("...finished");

		resultSet.close();
		pstmt.close();
	}

	/**
	 * loads the release_group => release_group relations
	 * @throws SQLException 
	 */
	public void loadL_release_group_release_group() throws SQLException
	{
		// Release-group-to-release-group links. Each end carries its own artist credit name.
		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("Will load l_releasegrooup_releasegroup");
		PreparedStatement pstmt =
				musicbrainzSqlConnection.prepareStatement(
						"SELECT rg0.gid AS releaseGroupId0, rg0.id AS releaseGroupTableId0, rg0.name AS releaseName0, l.id AS linkId, lt.long_link_phrase AS shortLinkPhrase, lt.id AS linkTypeId, rg1.gid AS releaseGroupId1, rg1.id AS releaseGroupTableId1, rg1.name AS releaseName1, "
							+ "ac0.name as artistName0, ac1.name as artistName1 "
							+ "FROM musicbrainz.l_release_group_release_group AS l_rg_rg, musicbrainz.link AS l, musicbrainz.link_type AS lt, "
							+ "musicbrainz.release_group AS rg0, musicbrainz.release_group AS rg1, "
							+ "musicbrainz.artist_credit AS ac0, musicbrainz.artist_credit AS ac1 "
							+ "WHERE l_rg_rg.link=l.id AND l.link_type=lt.id AND l_rg_rg.entity0=rg0.id "
							+ "AND l_rg_rg.entity1=rg1.id AND rg0.artist_credit=ac0.id AND rg1.artist_credit=ac1.id",
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		pstmt.setFetchSize(10000);
		pstmt.execute();

		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("database select processing finished");

		ResultSet resultSet = pstmt.getResultSet();

		StopWatch stopWatch = new StopWatch(getClass()).setEstimatedEventCount(27000, true).setPrevix4report("loadL_release_group_release_group:");

		String strReleaseName0, strReleaseId0, strReleaseTableId0, strLongLinkPhrase, 
		strReleaseName1, strReleaseId1, strReleaseTableId1, strArtistName0, strArtistName1;
		Integer iLinkId;
		long lLinkTypeId;
		Integer i = 0;
		while( resultSet.next() )
		{
			strReleaseName0 = resultSet.getString("releaseName0");
			strReleaseId0 = resultSet.getString("releaseGroupId0");
			strReleaseTableId0 = resultSet.getString("releaseGroupTableId0");
			strArtistName0 = resultSet.getString("artistName0");

			iLinkId = resultSet.getInt("linkId");
			strLongLinkPhrase = hsLinkId2BeautyLinkPhrase.get(iLinkId);
			
			if( StringUtils.nullOrWhitespace(strLongLinkPhrase) )
				strLongLinkPhrase = formatLinkPhrase( resultSet.getString("shortLinkPhrase"), null );

			lLinkTypeId = resultSet.getLong("linkTypeId");
			strReleaseName1 = resultSet.getString("releaseName1");
			strReleaseId1 = resultSet.getString("releaseGroupId1");
			strReleaseTableId1 = resultSet.getString("releaseGroupTableId1");
			strArtistName1 = resultSet.getString("artistName1");

			MultiValueHashMap<String, String> hsAtt2Value = new MultiValueHashMap<>();
			hsAtt2Value.add("artistName", strArtistName0);
			Long lNodeId0 = getOrCreateNode(strReleaseId0, strReleaseTableId0, "releasegroup", strReleaseName0, hsAtt2Value);
			hsAtt2Value = new MultiValueHashMap<>();
			hsAtt2Value.add("artistName", strArtistName1);
			Long lNodeId1 = getOrCreateNode(strReleaseId1, strReleaseTableId1, "releasegroup", strReleaseName1, hsAtt2Value);
			
			createRelationshipGeneral(lNodeId0, lNodeId1, lLinkTypeId, strLongLinkPhrase);

			stopWatch.notifyEvent();
			if( ++i >= m_iMaxSQLResults2HandleCount )
				break;
		}
		stopWatch.logReport();

		resultSet.close();
		pstmt.close();
	}
	

	/**
	 * loads the release => release relations
	 * @throws SQLException 
	 */
	public void loadL_release_release() throws SQLException
	{
		// Release-to-release links, mapped to the releases' groups. Pairs whose two releases
		// belong to one group are skipped.
		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("Will load l_release_release");
		PreparedStatement pstmt =
				musicbrainzSqlConnection.prepareStatement(
						"SELECT rg0.gid AS releaseGroupId0, rg0.id AS releaseGroupTableId0, rg0.name AS releaseGroupName0, l.id AS linkId, lt.long_link_phrase AS shortLinkPhrase, lt.id AS linkTypeId, rg1.gid AS releaseGroupId1, rg1.id AS releaseGroupTableId1, rg1.name AS releaseGroupName1, "
							+ "ac0.name as artistName0, ac1.name as artistName1 "
							+ "FROM musicbrainz.l_release_release AS l_r_r, musicbrainz.link AS l, musicbrainz.link_type AS lt, "
							+ "musicbrainz.release AS r0, musicbrainz.release_group AS rg0, "
							+ "musicbrainz.release AS r1, musicbrainz.release_group AS rg1, "
							+ "musicbrainz.artist_credit AS ac0, musicbrainz.artist_credit AS ac1 "
							+ "WHERE l_r_r.link=l.id AND l.link_type=lt.id AND l_r_r.entity0=r0.id "
							+ "AND r0.release_group=rg0.id AND l_r_r.entity1=r1.id AND r1.release_group=rg1.id AND rg0.artist_credit=ac0.id AND rg1.artist_credit=ac1.id",
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		pstmt.setFetchSize(10000);
		pstmt.execute();

		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("database select processing finished");

		ResultSet resultSet = pstmt.getResultSet();

		StopWatch stopWatch = new StopWatch(getClass()).setEstimatedEventCount(17000, true).setPrevix4report("loadL_release_release:");

		String strReleaseName0, strReleaseId0, strReleaseTableId0, strLongLinkPhrase, 
		strReleaseName1, strReleaseId1, strReleaseTableId1,
		strArtistName0, strArtistName1;
		Integer iLinkId;
		long lLinkTypeId;
		Integer i = 0;
		while( resultSet.next() )
		{
			strReleaseName0 = resultSet.getString("releaseGroupName0");
			strReleaseId0 = resultSet.getString("releaseGroupId0");
			strReleaseTableId0 = resultSet.getString("releaseGroupTableId0");
			strArtistName0 = resultSet.getString("artistName0");

			iLinkId = resultSet.getInt("linkId");
			strLongLinkPhrase = hsLinkId2BeautyLinkPhrase.get(iLinkId);
			
			if( StringUtils.nullOrWhitespace(strLongLinkPhrase) )
				strLongLinkPhrase = formatLinkPhrase( resultSet.getString("shortLinkPhrase"), null );

			lLinkTypeId = resultSet.getLong("linkTypeId");
			strReleaseName1 = resultSet.getString("releaseGroupName1");
			strReleaseId1 = resultSet.getString("releaseGroupId1");
			strReleaseTableId1 = resultSet.getString("releaseGroupTableId1");
			strArtistName1 = resultSet.getString("artistName1");

			// Rows are counted before the skip, so skipped rows count toward the row limit. The
			// limit is checked only after a relation is created, so a skipped row never ends the
			// loop.
			stopWatch.notifyEvent();
			i++;

			// The compared values are release group gids. Equal gids would give a relation from a
			// group node to itself.
			if( strReleaseId0.equals(strReleaseId1) )
				continue;
			
			MultiValueHashMap<String, String> hsAtt2Value = new MultiValueHashMap<>();
			hsAtt2Value.add("artistName", strArtistName0);
			Long lNodeId0 = getOrCreateNode(strReleaseId0, strReleaseTableId0, "releasegroup", strReleaseName0, hsAtt2Value);
			hsAtt2Value = new MultiValueHashMap<>();
			hsAtt2Value.add("artistName", strArtistName1);
			Long lNodeId1 = getOrCreateNode(strReleaseId1, strReleaseTableId1, "releasegroup", strReleaseName1, hsAtt2Value);
			
			createRelationshipGeneral(lNodeId0, lNodeId1, lLinkTypeId, strLongLinkPhrase);

			if( i >= m_iMaxSQLResults2HandleCount )
				break;
		}
		stopWatch.logReport();

		resultSet.close();
		pstmt.close();
	}

	/**
	 * loads the url => work relations
	 * @throws SQLException 
	 */
	public void loadL_url_work() throws SQLException
	{
		// URL-to-work links. The URL text names the URL node, and the work is created without
		// attributes.
		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("Will load l_url_work");
		PreparedStatement pstmt =
				musicbrainzSqlConnection.prepareStatement(
						"SELECT u.gid AS urlId0, u.id AS urlTableId0, u.url AS url0, l.id AS linkId, lt.long_link_phrase AS shortLinkPhrase, lt.id AS linkTypeId, w.gid AS workId1, "
							+ "w.id AS workTableId1, w.name AS workName1 "
							+ "FROM musicbrainz.l_url_work AS l_u_w, musicbrainz.link AS l, musicbrainz.link_type AS lt, "
							+ "musicbrainz.url AS u, musicbrainz.work AS w WHERE l_u_w.link=l.id AND l.link_type=lt.id AND l_u_w.entity0=u.id "
							+ "AND l_u_w.entity1=w.id",
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		pstmt.setFetchSize(10000);
		pstmt.execute();

		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("database select processing finished");

		ResultSet resultSet = pstmt.getResultSet();

		StopWatch stopWatch = new StopWatch(getClass()).setEstimatedEventCount(130000, true).setPrevix4report("loadL_url_work:");

		String strUrl0, strUrlId0, strUrlTableId0, strLongLinkPhrase, strWorkName1, strWorkId1, strWorkTableId1;
		Integer iLinkId;
		long lLinkTypeId;
		Integer i = 0;
		while( resultSet.next() )
		{
			strUrl0 = resultSet.getString("url0");
			strUrlId0 = resultSet.getString("urlId0");
			strUrlTableId0 = resultSet.getString("urlTableId0");

			iLinkId = resultSet.getInt("linkId");
			strLongLinkPhrase = hsLinkId2BeautyLinkPhrase.get(iLinkId);
			
			if( StringUtils.nullOrWhitespace(strLongLinkPhrase) )
				strLongLinkPhrase = formatLinkPhrase( resultSet.getString("shortLinkPhrase"), null );

			lLinkTypeId = resultSet.getLong("linkTypeId");
			strWorkName1 = resultSet.getString("workName1");
			strWorkId1 = resultSet.getString("workId1");
			strWorkTableId1 = resultSet.getString("workTableId1");

			Long lNodeId0 = getOrCreateNode(strUrlId0, strUrlTableId0, "url", strUrl0, null);
			Long lNodeId1 = getOrCreateNode(strWorkId1, strWorkTableId1, "work", strWorkName1, null);
			
			createRelationshipGeneral(lNodeId0, lNodeId1, lLinkTypeId, strLongLinkPhrase);

			stopWatch.notifyEvent();
			if( ++i >= m_iMaxSQLResults2HandleCount )
				break;
		}
		stopWatch.logReport();

		resultSet.close();
		pstmt.close();
	}
	
	/**
	 * loads the work => work relations
	 * @throws SQLException 
	 */
	public void loadL_work_work() throws SQLException
	{
		// Work-to-work links from l_work_work, keeping the entity0-to-entity1 direction.
		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("Will load l_work_work");
		PreparedStatement pstmt =
				musicbrainzSqlConnection.prepareStatement(
						"SELECT w0.gid AS workId0, w0.id AS workTableId0, w0.name AS workName0, l.id AS linkId, lt.long_link_phrase AS shortLinkPhrase, lt.id AS linkTypeId, w1.gid AS workId1, w1.id AS workTableId1, w1.name AS workName1 "
							+ "FROM musicbrainz.l_work_work AS l_w_w, musicbrainz.link AS l, musicbrainz.link_type AS lt, "
							+ "musicbrainz.work AS w0, musicbrainz.work AS w1 WHERE l_w_w.link=l.id AND l.link_type=lt.id AND l_w_w.entity0=w0.id "
							+ "AND l_w_w.entity1=w1.id",
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		pstmt.setFetchSize(10000);
		pstmt.execute();

		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("database select processing finished");

		ResultSet resultSet = pstmt.getResultSet();

		StopWatch stopWatch = new StopWatch(getClass()).setEstimatedEventCount(223000, true).setPrevix4report("loadL_work_work:");

		String strWorkName0, strWorkId0, strWorkTableId0, strLongLinkPhrase, strWorkName1, strWorkId1, strWorkTableId1;
		Integer iLinkId;
		long lLinkTypeId;
		Integer i = 0;
		while( resultSet.next() )
		{
			strWorkName0 = resultSet.getString("workName0");
			strWorkId0 = resultSet.getString("workId0");
			strWorkTableId0 = resultSet.getString("workTableId0");

			iLinkId = resultSet.getInt("linkId");
			strLongLinkPhrase = hsLinkId2BeautyLinkPhrase.get(iLinkId);
			
			if( StringUtils.nullOrWhitespace(strLongLinkPhrase) )
				strLongLinkPhrase = formatLinkPhrase( resultSet.getString("shortLinkPhrase"), null );

			lLinkTypeId = resultSet.getLong("linkTypeId");
			strWorkName1 = resultSet.getString("workName1");
			strWorkId1 = resultSet.getString("workId1");
			strWorkTableId1 = resultSet.getString("workTableId1");
			
			Long lNodeId0 = getOrCreateNode(strWorkId0, strWorkTableId0, "work", strWorkName0, null);
			Long lNodeId1 = getOrCreateNode(strWorkId1, strWorkTableId1, "work", strWorkName1, null);
			
			createRelationshipGeneral(lNodeId0, lNodeId1, lLinkTypeId, strLongLinkPhrase);

			stopWatch.notifyEvent();
			if( ++i >= m_iMaxSQLResults2HandleCount )
				break;
		}
		stopWatch.logReport();

		resultSet.close();
		pstmt.close();
	}
	
	/**
	 * Label-to-release-group relations from release_label, with the fixed link type -5 and the
	 * phrase 'produced'. Several releases of one group on one label collapse into one relation.
	 */
	public void loadLabels_Releases() throws SQLException
	{
		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("will load label=>release relations");
		PreparedStatement pstmt =
				musicbrainzSqlConnection.prepareStatement(
						"SELECT la.gid AS labelId0, la.id AS labelTableId0, la.name AS labelName0, rg.gid AS releaseGroupId1, "
							+ "rg.id AS releaseGroupTableId1, rg.name AS releaseGroupName1, ac.name AS artistName1 "
							+ "FROM musicbrainz.label AS la, musicbrainz.release_label AS rl, musicbrainz.release_group as rg, "
							+ "musicbrainz.release AS r, musicbrainz.artist_credit AS ac "
							+ "WHERE rl.label=la.id AND rl.release=r.id AND r.release_group=rg.id AND rg.artist_credit=ac.id",
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		pstmt.setFetchSize(10000);
		pstmt.execute();

		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("database select processing finished");

		ResultSet resultSet = pstmt.getResultSet();

		StopWatch stopWatch = new StopWatch(getClass()).setEstimatedEventCount(1600000, true).setPrevix4report("loadLabels_Releases:");

		String strLabelName0, strLabelId0, strLabelTableId0, strLongLinkPhrase,
			 strReleaseGroupName1, strReleaseGroupId1, strReleaseGroupTableId1, strArtistName1;
		long lLinkTypeId;
		Integer i = 0;
		MultiValueHashMap<String, String> hsAtt2Value;
		while( resultSet.next() )
		{
			strLabelName0 = resultSet.getString("labelName0");
			strLabelId0 = resultSet.getString("labelId0");
			strLabelTableId0 = resultSet.getString("labelTableId0");

			strLongLinkPhrase = "produced";
			lLinkTypeId = -5;

			strReleaseGroupName1 = resultSet.getString("releaseGroupName1");
			strReleaseGroupId1 = resultSet.getString("releaseGroupId1");
			strReleaseGroupTableId1 = resultSet.getString("releaseGroupTableId1");
			strArtistName1 = resultSet.getString("artistName1");
			
			Long lNodeId0 = getOrCreateNode(strLabelId0, strLabelTableId0, "label", strLabelName0, null);
			hsAtt2Value = new MultiValueHashMap<>();
			hsAtt2Value.add("artistName", strArtistName1);
			Long lNodeId1 = getOrCreateNode(strReleaseGroupId1, strReleaseGroupTableId1, "releasegroup", strReleaseGroupName1, hsAtt2Value);
			
			createRelationshipGeneral(lNodeId0, lNodeId1, lLinkTypeId, strLongLinkPhrase);

			stopWatch.notifyEvent();
			if( ++i >= m_iMaxSQLResults2HandleCount )
				break;
		}
		stopWatch.logReport();

		resultSet.close();
		pstmt.close();
	}
	
	/**
	 * Builds hsLinkId2BeautyLinkPhrase in two passes. The first pass reads the name of every link
	 * attribute type. The second reads all link attribute rows ordered by link id and groups them
	 * per link. For each link it maps attribute names to root type names and formats the link
	 * type's phrase with that map, so placeholders named after a root type show the link's
	 * attribute names.
	 */
	protected void loadLinkPhrases() throws SQLException
	{
		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("will load link=>phrases table");
		PreparedStatement pstmt =
				musicbrainzSqlConnection.prepareStatement(
						"SELECT lat.id AS linkAttTypeId, lat.name AS linkAttTypeName FROM musicbrainz.link_attribute_type as lat",
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		pstmt.setFetchSize(10000);
		pstmt.execute();

		ResultSet resultSet = pstmt.getResultSet();

		StopWatch stopWatch = new StopWatch(getClass()).setEstimatedEventCount(312317, true).setPrevix4report("loadLinkPhrases:");

		// Maps an attribute type id to its name; used to turn each attribute's root id into a root
		// name.
		HashMap<Integer, String> hsAttTypeId2AttTypeName = new HashMap<>();
		Integer iAttTypeId, i;
		String strAttTypeName;
		while( resultSet.next() )
		{
			iAttTypeId = resultSet.getInt("linkAttTypeId");
			strAttTypeName = resultSet.getString("linkAttTypeName");
			hsAttTypeId2AttTypeName.put(iAttTypeId, strAttTypeName);
		}
		resultSet.close();
		pstmt.close();
		
		// Ordered by link id, so that all attribute rows of one link come one after the other.
		pstmt = 
			musicbrainzSqlConnection
			.prepareStatement(
					"SELECT l.id AS linkId, lat.name, lt.long_link_phrase AS shortLinkPhrase, lat.root AS attTypeRootId FROM "
						+ "musicbrainz.link as l, musicbrainz.link_type as lt, musicbrainz.link_attribute as la, musicbrainz.link_attribute_type as lat "
						+ "WHERE l.link_type=lt.id and l.id=la.link and la.attribute_type=lat.id ORDER BY l.id",
					ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		pstmt.setFetchSize(10000);
		pstmt.execute();
		
		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("database select processing finished");

		resultSet = pstmt.getResultSet();
		i = 0;
	
		Integer iId4CurrentNames, iRootId, iLinkId;
		String strLongLinkPhrase4CurrentNames;
		// Starts at Integer.MIN_VALUE so the first row opens a new group. The map is empty at that
		// point, so nothing is flushed.
		iId4CurrentNames = Integer.MIN_VALUE;
		strLongLinkPhrase4CurrentNames = null;
		
		// attribute name => root attribute type name, collected for the current link
		Map<String,String> hsAttName2AttTypeRootName4Link = new HashMap<>();
		String strBeautyLinkPhrase, strAttributeName, strRootName; 
		while( resultSet.next() )
		{
			iLinkId = resultSet.getInt("linkId");
			iRootId = resultSet.getInt("attTypeRootId");
			strAttributeName = resultSet.getString("name");
		
			// A new link id ends the previous link's group: its collected attributes are formatted
			// and stored, the map is cleared, and the new link's phrase is kept. This depends on
			// the ORDER BY. Without it, one link's rows could be split into several groups, and
			// the last group would overwrite the earlier phrases.
			if( !iLinkId.equals(iId4CurrentNames) )
			{
				// remember link phrase
				if( !hsAttName2AttTypeRootName4Link.isEmpty() )
				{
					strBeautyLinkPhrase = formatLinkPhrase( strLongLinkPhrase4CurrentNames, hsAttName2AttTypeRootName4Link );
					hsLinkId2BeautyLinkPhrase.put(iId4CurrentNames, strBeautyLinkPhrase);
				}
		
				hsAttName2AttTypeRootName4Link.clear();
		
				iId4CurrentNames = iLinkId;
		
				strLongLinkPhrase4CurrentNames = resultSet.getString("shortLinkPhrase");
			}
		
			// getInt gives 0 for a NULL root. A root id without a non-blank name falls back to the
			// attribute's own name, so that attribute then matches only a placeholder carrying its
			// own name.
			strRootName = hsAttTypeId2AttTypeName.get(iRootId);
			
		
			if( StringUtils.nullOrWhitespace(strRootName) )
				strRootName = strAttributeName;
			// A repeated attribute name within one link keeps the last root name.
			hsAttName2AttTypeRootName4Link.put(strAttributeName, strRootName);
		
			stopWatch.notifyEvent();
			i++;
		}
		
		// remember link phrase of last element
		if( !hsAttName2AttTypeRootName4Link.isEmpty() )
		{
			// Without this flush, the last link of the result would get no phrase.
			strBeautyLinkPhrase = formatLinkPhrase( strLongLinkPhrase4CurrentNames, hsAttName2AttTypeRootName4Link );
			hsLinkId2BeautyLinkPhrase.put(iId4CurrentNames, strBeautyLinkPhrase);
		}

		stopWatch.logReport();

		resultSet.close();
		pstmt.close();
	}
	
	/**
	 * Links the artists credited on a release to every recording on its media, with link type -4
	 * and a phrase that names the release. The artist name is the credited name from
	 * artist_credit_name. Pairs that the performer loaders already linked are skipped.
	 */
	public void loadReleaseArtists_Tracks() throws SQLException
	{
		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("Will load release artist=>track relations");
		PreparedStatement pstmt =
				musicbrainzSqlConnection.prepareStatement(
						"SELECT acn.name AS artistname, a.gid AS artistId, a.id AS artistTableId, a.type as artistTypeId, "
							+ "rec.name AS trackname, rec.gid AS recordingId, rec.id AS recordingTableId, rel.name as releaseName "
							+ "FROM  musicbrainz.artist AS a, musicbrainz.artist_credit AS ac,  musicbrainz.artist_credit_name AS acn, "
							+ "musicbrainz.release AS rel, musicbrainz.medium AS m, musicbrainz.track AS t, "
							+ "musicbrainz.recording AS rec WHERE rel.artist_credit=ac.id AND acn.artist_credit=ac.id AND acn.artist=a.id AND m.release=rel.id AND m.id=t.medium AND "
							+ "t.recording=rec.id",
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		pstmt.setFetchSize(10000);
		pstmt.execute();

		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("database select processing finished");

		ResultSet resultSet = pstmt.getResultSet();

		StopWatch stopWatch = new StopWatch(getClass()).setEstimatedEventCount(29000000, true).setPrevix4report("loadReleaseArtists_Tracks:");

		String strArtistname, strArtistType, strArtistId, strArtistTableId, strReleaseName,
			 strLongLinkPhrase, strTrackname, strRecordingId, strRecordingTableId;
		long lLinkTypeId;
		Integer i = 0;
		MultiValueHashMap<String, String> hsAtt2Value;
		while( resultSet.next() )
		{
			strArtistname = resultSet.getString("artistname");
			strArtistType = hsArtistTypeId2ArtistTypeName.get(resultSet.getInt("artistTypeId"));
			if( StringUtils.nullOrWhitespace(strArtistType) )
				strArtistType = "artist";
			strArtistId = resultSet.getString("artistId");
			strArtistTableId = resultSet.getString("artistTableId");

			strReleaseName = resultSet.getString("releaseName");
			
			// The phrase depends on the release, but the relation id does not. For an artist and a
			// recording found on several releases, only the first release's phrase is kept, e.g.
			// "created the release 'A' with the track".
			strLongLinkPhrase = "created the release '"+strReleaseName+"' with the track";
			lLinkTypeId = -4;

			strTrackname = resultSet.getString("trackname");
			strRecordingId = resultSet.getString("recordingId");
			strRecordingTableId = resultSet.getString("recordingTableId");

			Long lNodeId0 = getOrCreateNode(strArtistId, strArtistTableId, strArtistType, strArtistname, null);
			hsAtt2Value = new MultiValueHashMap<>();
			hsAtt2Value.add("artistName", strArtistname);
			Long lNodeId1 = getOrCreateNode(strRecordingId, strRecordingTableId, "recording", strTrackname, hsAtt2Value);
			// The check compares node ids, so a redirected recording is compared as its target
			// node.
			boolean bBetterRelationExists = hsArtistId2RecordingIds.containsValue(lNodeId0, lNodeId1);
			if( !bBetterRelationExists )
				createRelationshipGeneral(lNodeId0, lNodeId1, lLinkTypeId, strLongLinkPhrase);

			stopWatch.notifyEvent();
			if( ++i >= m_iMaxSQLResults2HandleCount )
				break;
		}
		// Logs only the row count; this loader ends without a StopWatch report.
		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info(i.toString());

		resultSet.close();
		pstmt.close();
	}
	
	/**
	 * releases can have releaseId's and releasegroup id's. We need the
	 * mapping to be able to look up authors etc.
	 * @throws SQLException 
	 */
	public void loadReleaseIds2ReleaseGroupIds() throws SQLException
	{
		// Attaches each release's gid as an extra 'musicBrainzId' to the node of its release
		// group, as created earlier by the release loaders. It creates no nodes or relations and
		// ignores the row limit.
		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("will load releaseId=>releaseGroupId mappings");
		PreparedStatement pstmt =
				musicbrainzSqlConnection.prepareStatement(
						"SELECT r.gid as releaseId, rg.gid as releasegroupId, rg.id as releasegroupTableId FROM musicbrainz.release as r, musicbrainz.release_group as rg " +
							"WHERE r.release_group=rg.id",
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		pstmt.setFetchSize(10000);
		pstmt.execute();

		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("database select processing finished");

		ResultSet resultSet = pstmt.getResultSet();

		StopWatch stopWatch = new StopWatch(getClass()).setEstimatedEventCount(2020000, true).setPrevix4report("loadReleaseIds2ReleaseGroupIds:");
		HashMap<Long,MultiValueHashMap<String, String>> hsNodeId2MusicBrainzIds = new HashMap<>();
		String strReleaseId, strReleaseGroupId, strReleaseGroupTableId;
		Integer i = 0;
		MultiValueHashMap<String, String> hsMbIds4Node;
		while( resultSet.next() )
		{
			strReleaseId = resultSet.getString("releaseId");
			strReleaseGroupId = resultSet.getString("releasegroupId");
			strReleaseGroupTableId = resultSet.getString("releasegroupTableId");

			stopWatch.notifyEvent();
			i++;
			
			// ignore reference to itself
			if( strReleaseId.equals(strReleaseGroupId) )
				continue;
					
			// a release group that never got a node has nothing to carry the ids
			Long lNodeId = getNodeId4MusicBrainzTableId(strReleaseGroupTableId, "releasegroup");
			// The lookup uses the lowercase type 'releasegroup' and the group's table id, which
			// matches the keys that getOrCreateNode wrote.
			if( lNodeId == null )
				continue;
			hsMbIds4Node = hsNodeId2MusicBrainzIds.get(lNodeId);
			if( hsMbIds4Node == null )
			{
				hsMbIds4Node = new MultiValueHashMap<>();
				hsNodeId2MusicBrainzIds.put(lNodeId, hsMbIds4Node);
			}
			hsMbIds4Node.add("musicBrainzId", strReleaseId);
		}
		
		// All collected release ids are handed over in one call after the loop.
		addAdditionalMetadata(hsNodeId2MusicBrainzIds);
		hsNodeId2MusicBrainzIds = null;
		
		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info(i.toString());

		resultSet.close();
		pstmt.close();
	}

	/**
	 * Links each recording on any medium of a release to the release's group, with link type -3
	 * and the phrase 'is on release'. distinct merges repeats of one recording across the media
	 * and releases of the same group into one row.
	 */
	public void loadTracks_Releases() throws SQLException
	{
		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("Will load release=>track relations");
		PreparedStatement pstmt =
				musicbrainzSqlConnection.prepareStatement(
						"SELECT distinct rec.gid AS recordingId0, rec.id AS recordingTableId0, rec.name AS trackName0, rg.gid AS releaseGroupId1, rg.id AS releaseGroupTableId1, rg.name AS releaseGroupName1, ac0.name as artistName0, ac1.name as artistName1 "
							+ "FROM musicbrainz.release AS r, musicbrainz.release_group AS rg, musicbrainz.track AS t, "
							+ "musicbrainz.medium AS m, musicbrainz.recording AS rec, "
							+ "musicbrainz.artist_credit AS ac0, musicbrainz.artist_credit AS ac1 "
							+ "WHERE r.release_group=rg.id AND r.id=m.release AND m.id=t.medium AND t.recording=rec.id "
							+ "AND rec.artist_credit=ac0.id AND rg.artist_credit=ac1.id",
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		pstmt.setFetchSize(10000);
		pstmt.execute();

		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info("database select processing finished");

		ResultSet resultSet = pstmt.getResultSet();

		StopWatch stopWatch = new StopWatch(getClass()).setEstimatedEventCount(25000000, true).setPrevix4report("loadTracks_Releases:");

		String strTrackName0, strRecordingId0, strRecordingTableId0, 
		strLongLinkPhrase, 
		strReleaseGroupName1, strReleaseGroupId1, strReleaseGroupTableId1, strArtistName0, strArtistName1;
		long lLinkTypeId;
		Integer i = 0;
		MultiValueHashMap<String, String> hsAtt2Value;
		while( resultSet.next() )
		{
			strTrackName0 = resultSet.getString("trackName0");
			strRecordingId0 = resultSet.getString("recordingId0");
			strRecordingTableId0 = resultSet.getString("recordingTableId0");
			strArtistName0 = resultSet.getString("artistName0");

			strLongLinkPhrase = "is on release";
			lLinkTypeId = -3;

			strReleaseGroupName1 = resultSet.getString("releaseGroupName1");
			strReleaseGroupId1 = resultSet.getString("releaseGroupId1");
			strReleaseGroupTableId1 = resultSet.getString("releaseGroupTableId1");
			strArtistName1 = resultSet.getString("artistName1");

			hsAtt2Value = new MultiValueHashMap<>();
			hsAtt2Value.add("artistName", strArtistName0);
			Long lNodeId0 = getOrCreateNode(strRecordingId0, strRecordingTableId0, "recording", strTrackName0, hsAtt2Value);
			hsAtt2Value = new MultiValueHashMap<>();
			hsAtt2Value.add("artistName", strArtistName1);
			// The recording end goes through the reference map, so a recording folded into a work
			// links that work to the release group.
			Long lNodeId1 = getOrCreateNode(strReleaseGroupId1, strReleaseGroupTableId1, "releasegroup", strReleaseGroupName1, hsAtt2Value);			
			createRelationshipGeneral(lNodeId0, lNodeId1, lLinkTypeId, strLongLinkPhrase);

			stopWatch.notifyEvent();
			if( ++i >= m_iMaxSQLResults2HandleCount )
				break;
		}
		LoggerFactory.getLogger(MusicBrainzDB2Graph.class.getName()).info(i.toString());

		resultSet.close();
		pstmt.close();
	}
	
	/**
	 * Sets the row limit used by the loaders that check it. loadArtistTypes, loadLinkPhrases and
	 * loadReleaseIds2ReleaseGroupIds do not check it.
	 */
	public void setMaxSQLResults2HandleCount(int maxSQLResults2HandleCount) 
	{
		this.m_iMaxSQLResults2HandleCount = maxSQLResults2HandleCount;
	}
}
