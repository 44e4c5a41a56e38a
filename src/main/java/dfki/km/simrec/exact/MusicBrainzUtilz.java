package dfki.km.simrec.exact;

import de.dfki.inquisitor.collections.MultiValueHashMap;
import de.dfki.inquisitor.text.StringUtils;

import dfki.km.simrec.exact.graph.search.Graph;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.apache.lucene.search.IndexSearcher;
import org.slf4j.LoggerFactory;

/**
 * Finds the web pages of MusicBrainz entities by trying the URLs they may have: the last.fm page
 * and the front cover picture of the Cover Art Archive. The base URLs are the System Properties
 * 'lastFmUrl' and 'coverArtArchiveUrl' (default: the public sites).
 */
public class MusicBrainzUtilz {

	/**
	 * Both base URLs are read once, when the class loads; setting the properties later has no
	 * effect.
	 */
	public static String strLastFmUrl = System.getProperty("lastFmUrl",
			"https://www.last.fm");
	public static String strCoverArtArchiveUrl = System.getProperty(
			"coverArtArchiveUrl", "https://coverartarchive.org");

	/**
	 * The last.fm page for the MusicBrainz id (last.fm finds artists, albums and tracks by it
	 * under /mbid/), null if there is none.
	 */
	public static String getLastFmUrl4MusicBrainzId(String strMusicBrainzId,
			String strNodeType) {
		// Only one candidate is tried, whatever the node type.
		return getFirstFoundUrl(strLastFmUrl + "/mbid/" + strMusicBrainzId);
	}

	/**
	 * The front cover picture of a release or release group, tried as both unless the node type
	 * says which; null if there is none.
	 */
	public static String getPictureArtUrl4MusicBrainzId(
			String strMusicBrainzId, String strNodeType) {
		List<String> lCandidates = new LinkedList<String>();
		// A blank type tries the release first, then the release group. Any other type gives no
		// candidate, so the result is null without any request.
		if (StringUtils.nullOrWhitespace(strNodeType) || "release".equals(strNodeType))
			lCandidates.add(strCoverArtArchiveUrl + "/release/" + strMusicBrainzId + "/front");
		if (StringUtils.nullOrWhitespace(strNodeType) || "releasegroup".equals(strNodeType))
			lCandidates.add(strCoverArtArchiveUrl + "/release-group/" + strMusicBrainzId + "/front");
		return getFirstFoundUrl(lCandidates.toArray(new String[lCandidates.size()]));
	}

	/**
	 * The front cover picture of the node, by its MusicBrainz id and node type.
	 */
	public static String getPictureArtUrl4NodeId(int iNodeId, Graph graph,
			IndexSearcher indexSearcher) throws IOException {
		MultiValueHashMap<String, String> node = Simplifier
				.nodeOrRelation2SimpleStrings(graph.getVertexByIndex(iNodeId),
						indexSearcher);
		if (node == null)
			return null;
		return getPictureArtUrl4MusicBrainzId(node.getFirst("musicBrainzId"),
				node.getFirst("nodeType"));
	}

	/**
	 * The first URL answering 'found' (HTTP 200, after redirects), null if none does.
	 */
	protected static String getFirstFoundUrl(String... straCandidateUrls) {
		for (String strUrl : straCandidateUrls) {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(strUrl)
						.openConnection();
				// HEAD asks for the status code only, without downloading the picture or page.
				connection.setRequestMethod("HEAD");
				int iResponseCode = connection.getResponseCode();
				connection.disconnect();
				// Any other code, including a redirect that is not followed, moves on to the next
				// candidate.
				if (iResponseCode == HttpURLConnection.HTTP_OK)
					return strUrl;
			} catch (IOException e) {
				LoggerFactory.getLogger(MusicBrainzUtilz.class.getName()).warn(
						"Could not check " + strUrl + ": " + e);
			}
		}
		return null;
	}
}
