/*
 * Measures how far the artist and track catalogues of a MySQL database and a MusicBrainz
 * PostgreSQL database overlap, by exact match of normalised names. A static initialiser opens both
 * JDBC connections and a temporary memory-mapped MapDB file once per JVM, and every instance
 * method reads these shared static handles. Each loader streams one query, trims and lowercases
 * each name, and collects it in a set; tracks are keyed as "artist: title" and kept in MapDB tree
 * sets rather than on the heap. The two overlap printers load both sides, count the members of one
 * set found in the other, and print that count as a share of each set. A shutdown hook closes the
 * connections and the MapDB file when the JVM exits.
 */
package dfki.km.simrec.util;

import de.dfki.inquisitor.file.FileUtils;
import de.dfki.inquisitor.processes.StopWatch;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.NavigableSet;
import java.util.Properties;
import java.util.Set;

import org.junit.Test;
import org.mapdb.DB;
import org.mapdb.DBMaker;
import org.mapdb.Serializer;
import org.slf4j.LoggerFactory;

public class CheckSimfyMusicbrainzDBs {
	protected static Connection simFyMySqlConnection;
	protected static Connection musicbrainzSqlConnection;
	protected static DB jdbmDB;

	static{

		// One Properties object serves both connections; the second pair of puts overwrites user
		// and password before the MySQL connection is opened.
		Properties connectionProps = new Properties();
		try {
			// Each connection is set by system properties; the given values are the defaults.
			connectionProps.put("user", System.getProperty("musicbrainzOldDbUserName", "reporting_account"));
			connectionProps.put("password", System.getProperty("musicbrainzOldDbPassword", "<POSTGRES_PASSWORD>"));
			musicbrainzSqlConnection =  DriverManager.getConnection(
					System.getProperty("musicbrainzOldDbConnectionURL", "jdbc:postgresql://postgres-host.example:5432/musicbrainz_db"),  connectionProps);
			// With auto-commit off, the PostgreSQL driver honours the fetch size of 1000 set in
			// the MusicBrainz loaders and reads rows through a cursor in batches instead of
			// loading the whole result at once.
			musicbrainzSqlConnection.setAutoCommit(false);
			System.out.println("postgres connection established");

			// Loads the MySQL driver class so that DriverManager can resolve the jdbc:mysql URL
			// below.
			Class.forName("com.mysql.jdbc.Driver").newInstance();
			connectionProps.put("user", System.getProperty("simfyDbUserName", "analytics_account"));
			connectionProps.put("password", System.getProperty("simfyDbPassword", "<MYSQL_PASSWORD>"));
			simFyMySqlConnection = DriverManager.getConnection(System.getProperty("simfyDbConnectionURL", "jdbc:mysql://mysql-host.example/simfyItemSimilarities"),  connectionProps);
			System.out.println("mysql connection established");
			// The MapDB file sits in the application directory, is memory-mapped without
			// pre-clearing and is deleted once the DB is closed, so the track sets it holds do not
			// outlast a run.
			jdbmDB = DBMaker.fileDB(FileUtils.getAppDirectory() + "/mapDbTemp")
					.concurrencyDisable()
					.closeOnJvmShutdown()
					.fileDeleteAfterClose()
					.fileLockDisable()
					.fileMmapEnable()
					.fileMmapPreclearDisable()
					.make(); 
			// Registered last, so the hook runs only if every resource above opened. If one fails,
			// the error is logged and the class does not load, so the run fails with that cause.
			registerShutdownHook();
		} catch (Exception e) {
			LoggerFactory.getLogger(CheckSimfyMusicbrainzDBs.class.getName()).error("Error", e);
			throw new RuntimeException(e);
		}
	}

	public static void main(String[] args) throws Exception {
		// Artists run before tracks; both calls use the static connections opened when the class
		// loaded.
		CheckSimfyMusicbrainzDBs.printlnSimfyMusicbrainzArtistOverlap();
		CheckSimfyMusicbrainzDBs.printlnSimfyMusicbrainzTracksOverlap();
	}

	
	public static void printlnSimfyMusicbrainzArtistOverlap() throws Exception {
		// The instance carries no state of its own; it is created only to call the instance
		// loaders.
		CheckSimfyMusicbrainzDBs dBs = new CheckSimfyMusicbrainzDBs();
		System.out.println("will get artists from simfy");
		long lStart = StopWatch.startAndLogTime(CheckSimfyMusicbrainzDBs.class);
		HashSet<String> hsSimfyArtists = dBs.getSimfyArtists();
		lStart = StopWatch.stopAndPrintDistance(lStart);
		System.out.println(hsSimfyArtists.size() + " artists found");

		System.out.println("will get artists from musicbrainz");
		HashSet<String> hsMusicBrainzArtists = dBs.getMusicBrainzArtists();
		lStart = StopWatch.stopAndPrintDistance(lStart);
		System.out.println(hsMusicBrainzArtists.size() + " artists found");

		System.out.println("will count common artists");
		lStart = StopWatch.startAndLogTime(CheckSimfyMusicbrainzDBs.class);
		int iSimfyArtistInMusicBrainzArtistsCount = 0;
		// Names match only if they are equal after trimming and lowercasing on both sides, so "The
		// Beatles " and "the beatles" count as one, while "Beatles, The" does not.
		for (String simfyArtist : hsSimfyArtists) {
			if(hsMusicBrainzArtists.contains(simfyArtist)){
				iSimfyArtistInMusicBrainzArtistsCount++;
			}
		}
		lStart = StopWatch.stopAndPrintDistance(lStart);
		System.out.println("Common artist names: " + iSimfyArtistInMusicBrainzArtistsCount + 
				" overall musicbrainz: " + hsMusicBrainzArtists.size() + " overall simfy: " + hsSimfyArtists.size());
		// Multiplying by 100. makes the division floating point: 300 common names over 1000
		// MusicBrainz names prints 30.0. An empty set gives a zero divisor, which prints Infinity
		// or NaN instead of throwing.
		System.out.println("percentage inside Musicbrainz: " + iSimfyArtistInMusicBrainzArtistsCount*100./hsMusicBrainzArtists.size());
		System.out.println("percentage inside Simfy: " + iSimfyArtistInMusicBrainzArtistsCount*100./hsSimfyArtists.size());

	}
	
	public static void printlnSimfyMusicbrainzTracksOverlap() throws Exception {
		CheckSimfyMusicbrainzDBs dBs = new CheckSimfyMusicbrainzDBs();
		System.out.println("will get tracks from simfy");
		long lStart = StopWatch.startAndLogTime(CheckSimfyMusicbrainzDBs.class);
		Set<String> hsSimfyTracks = dBs.getSimfyTracks();
		lStart = StopWatch.stopAndPrintDistance(lStart);
		System.out.println(hsSimfyTracks.size() + " tracks found");

		System.out.println("will get tracks from musicbrainz");
		Set<String> hsMusicBrainzTracks = dBs.getMusicBrainzTracks();
		lStart = StopWatch.stopAndPrintDistance(lStart);
		System.out.println(hsMusicBrainzTracks.size() + " tracks found");

		System.out.println("will count common tracks");
		lStart = StopWatch.startAndLogTime(CheckSimfyMusicbrainzDBs.class);
		int iSimfyArtistInMusicBrainzTrackCount = 0;
		// Both sets hold "artist: title" keys, so a track counts as common only when artist and
		// title both match after normalising.
		for (String strSimfyTrack : hsSimfyTracks) {
			if(hsMusicBrainzTracks.contains(strSimfyTrack)){
				iSimfyArtistInMusicBrainzTrackCount++;
			}
		}
		lStart = StopWatch.stopAndPrintDistance(lStart);
		System.out.println("Common track names: " + iSimfyArtistInMusicBrainzTrackCount + 
				" overall musicbrainz: " + hsMusicBrainzTracks.size() + " overall simfy: " + hsSimfyTracks.size());
		System.out.println("percentage inside Musicbrainz: " + iSimfyArtistInMusicBrainzTrackCount*100./hsMusicBrainzTracks.size());
		System.out.println("percentage inside Simfy: " + iSimfyArtistInMusicBrainzTrackCount*100./hsSimfyTracks.size());

	}

	protected static void registerShutdownHook() {
		// One try covers all three closes, so an exception from one skips closing the ones after
		// it; the error is only logged.
		Runtime.getRuntime().addShutdownHook(new Thread(){
			@Override
			public void run() {
				try {
					if(simFyMySqlConnection!=null){
						simFyMySqlConnection.close();
					}
					if(musicbrainzSqlConnection!=null){
						musicbrainzSqlConnection.close();
					}
					if(jdbmDB!=null){
						jdbmDB.close();
					}
				} catch (Exception e) {
					LoggerFactory.getLogger(CheckSimfyMusicbrainzDBs.class.getName()).error("Error", e);
				}
			}
		});
	}

	public HashSet<String> getMusicBrainzArtists() throws SQLException{
		HashSet<String> hsArtistNames = new HashSet<String>();

		// Forward-only, read-only statements let the driver stream rows instead of building a
		// scrollable result.
		PreparedStatement pstmt = musicbrainzSqlConnection.prepareStatement(
				"SELECT name FROM musicbrainz.artist_name", 
				ResultSet.TYPE_FORWARD_ONLY, 
				ResultSet.CONCUR_READ_ONLY);
		pstmt.setFetchSize(1000); // MIN_VALUE for mysql, 1000 otherwise
		pstmt.execute();
		ResultSet resultSet = pstmt.getResultSet();

		while(resultSet.next()){
			String strArtistName = resultSet.getString("name");
			// Names equal after trimming and lowercasing collapse in the set, so the printed size
			// counts distinct normalised names, not rows.
			hsArtistNames.add(strArtistName.trim().toLowerCase());
		}
		System.out.println("found " + hsArtistNames.size() + " musicbrainz artists");
		resultSet.close();
		pstmt.close();

		return hsArtistNames;
	}

	public int getMusicBrainzArtistsCount() throws SQLException{
		PreparedStatement pstmt = musicbrainzSqlConnection.prepareStatement(
				"SELECT COUNT(*) FROM musicbrainz.artist_name", 
				ResultSet.TYPE_FORWARD_ONLY, 
				ResultSet.CONCUR_READ_ONLY);
		pstmt.setFetchSize(1000); // MIN_VALUE for mysql, 1000 otherwise
		pstmt.execute();
		ResultSet resultSet = pstmt.getResultSet();

		// Stays -1 if the query returns no row; otherwise the last row's first column wins, which
		// for COUNT(*) is its single row.
		int iCount=-1;
		while(resultSet.next()){
			iCount = resultSet.getInt(1);
		}
		resultSet.close();
		pstmt.close();

		return iCount;
	}

	public Set<String> getMusicBrainzTracks() throws SQLException{
		// A file-backed sorted set keeps the possibly large collection of track keys in the MapDB
		// file rather than on the heap; the name identifies the set inside that file.
		NavigableSet<String> hsTrackNames = jdbmDB.treeSet("musicbrainzTracks", Serializer.STRING).create();

		// Joins each track to its title through track_name and to its credited artist name through
		// artist_credit and artist_name, giving one row per track.
		PreparedStatement pstmt = musicbrainzSqlConnection.prepareStatement(
				"SELECT an.name AS artistname, tn.name AS trackname FROM musicbrainz.track AS t, musicbrainz.track_name AS tn, musicbrainz.artist_credit AS ac, musicbrainz.artist_name AS an WHERE tn.id=t.name AND t.artist_credit=ac.id AND ac.name=an.id",
				ResultSet.TYPE_FORWARD_ONLY, 
				ResultSet.CONCUR_READ_ONLY);
		pstmt.setFetchSize(1000); // MIN_VALUE for mysql, 1000 otherwise
		pstmt.execute();
		ResultSet resultSet = pstmt.getResultSet();

		System.out.println("will iterate over musicbrainz tracks");
		int i=0;
		while(resultSet.next()){
			String strArtistName = resultSet.getString("artistname");
			String strTitle = resultSet.getString("trackname");
			// Key example: artist " Queen " and title "Bohemian Rhapsody" become "queen: bohemian
			// rhapsody", the same form getSimfyTracks builds.
			hsTrackNames.add(strArtistName.trim().toLowerCase() + ": " + strTitle.trim().toLowerCase());
			i++;
			// The counter rises before the check, so progress prints 100000, 200000 and so on.
			if(i%100000==0){
				System.out.println(i);
			}
		}
		System.out.println("found " + hsTrackNames.size() + " musicbrainz tracks (artist+title)");
		resultSet.close();
		pstmt.close();

		return hsTrackNames;
	}

	public HashSet<String> getSimfyArtists() throws SQLException{
		HashSet<String> hsArtistNames = new HashSet<String>();

		// DISTINCT removes exact duplicates in the database; names differing only in case or
		// surrounding spaces merge later in the set.
		PreparedStatement pstmt = simFyMySqlConnection.prepareStatement(
				"SELECT distinct artist_name from Artists", 
				ResultSet.TYPE_FORWARD_ONLY, 
				ResultSet.CONCUR_READ_ONLY);
		// With Integer.MIN_VALUE on a forward-only read-only statement, the MySQL driver streams
		// one row at a time, and the connection cannot run another statement until this result set
		// is closed.
		pstmt.setFetchSize(Integer.MIN_VALUE); // MIN_VALUE for mysql, 1000 otherwise
		pstmt.execute();
		ResultSet resultSet = pstmt.getResultSet();

		while(resultSet.next()){
			String strArtistName = resultSet.getString("artist_name");
			hsArtistNames.add(strArtistName.trim().toLowerCase());
		}
		System.out.println("found " + hsArtistNames.size() + " simfy artists");
		resultSet.close();
		pstmt.close();

		return hsArtistNames;
	}

	public int getSimfyArtistsCount() throws SQLException{
		PreparedStatement pstmt = simFyMySqlConnection.prepareStatement(
				"SELECT COUNT(*) FROM Artists", 
				ResultSet.TYPE_FORWARD_ONLY, 
				ResultSet.CONCUR_READ_ONLY);
		pstmt.setFetchSize(Integer.MIN_VALUE); // MIN_VALUE for mysql, 1000 otherwise
		pstmt.execute();
		ResultSet resultSet = pstmt.getResultSet();

		// Same -1 default as the MusicBrainz count when no row comes back.
		int iCount=-1;
		while(resultSet.next()){
			iCount = resultSet.getInt(1);
		}
		resultSet.close();
		pstmt.close();

		return iCount;
	}

	public Set<String> getSimfyTracks() throws SQLException{
		// Named apart from the MusicBrainz set, so both sets can live side by side in the one
		// MapDB file.
		NavigableSet<String> hsTrackNames = jdbmDB.treeSet("simfyTracks", Serializer.STRING).create();

		PreparedStatement pstmt = simFyMySqlConnection.prepareStatement(
				"SELECT artist_name, title from Tracks", 
				ResultSet.TYPE_FORWARD_ONLY, 
				ResultSet.CONCUR_READ_ONLY);
		pstmt.setFetchSize(Integer.MIN_VALUE); // MIN_VALUE for mysql, 1000 otherwise
		pstmt.execute();
		ResultSet resultSet = pstmt.getResultSet();

		System.out.println("will iterate over simfy tracks");
		int i=0;
		while(resultSet.next()){
			String strArtistName = resultSet.getString("artist_name");
			String strTitle = resultSet.getString("title");
			hsTrackNames.add(strArtistName.trim().toLowerCase() + ": " + strTitle.trim().toLowerCase());
			// The check runs before the increment, so progress prints 0 first, then 100000, 200000
			// and so on.
			if(i%100000==0){
				System.out.println(i);
			}
			i++;
		}
		System.out.println("found " + hsTrackNames.size() + " simfy tracks (artist+title)");
		resultSet.close();
		pstmt.close();

		return hsTrackNames;
	}
	
	/**
	 * Running this as a JUnit test loads the class, so the static initialiser opens all
	 * connections and the MapDB file first.
	 */
	@Test
	public void getSimfyTracks4TestCase() throws Exception{
		PreparedStatement pstmt = simFyMySqlConnection.prepareStatement(
				"SELECT artist_name, title from Tracks", 
				ResultSet.TYPE_FORWARD_ONLY, 
				ResultSet.CONCUR_READ_ONLY);
		pstmt.setFetchSize(Integer.MIN_VALUE); // MIN_VALUE for mysql, 1000 otherwise
		pstmt.execute();
		ResultSet resultSet = pstmt.getResultSet();

		System.out.println("will iterate over simfy tracks");
		int i=0;
		while(resultSet.next()){
			String strArtistName = resultSet.getString("artist_name");
			String strTitle = resultSet.getString("title");
			String strArtistWithTitle = strArtistName.trim().toLowerCase() + ": " + strTitle.trim().toLowerCase();
			// Each row is passed to append2File for artistsWithTrackName.txt in UTF-8; nothing
			// here clears that file before the loop.
			FileUtils.append2File(strArtistWithTitle + "\n", "artistsWithTrackName.txt", "UTF-8");
			// Progress is printed every 10000 rows, starting at row 0.
			if(i%10000==0){
				System.out.println(i);
			}
			i++;
		}
		resultSet.close();
		pstmt.close();
		System.out.println("finished");
	}
}
