/*
 * Builds evaluation pairs from Last.fm chart data: getHypedArtistsMbIds pages through the
 * hyped-artists chart until about 5000 MusicBrainz ids are collected, and for each id
 * getSimilarArtistMbIds asks for up to 13 similar artists. Both ids of every pair are mapped to
 * graph node ids through the shared GraphPathExplanationTool singleton, pairs with a negative node
 * id are dropped, and the rest are gathered in memory and written in one go to the CSV file, which
 * is deleted first. An error for one hyped artist is logged and skipped, so the run goes on with
 * the next.
 */
package dfki.km.simrec.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.dfki.inquisitor.file.FileUtils;
import de.dfki.inquisitor.text.StringUtils;

import dfki.km.simrec.exact.GraphPathExplanationTool;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.fluent.Request;
import org.slf4j.LoggerFactory;

/**
 * Builds a CSV of graph node id pairs (hyped artist, similar artist) from the Last.fm charts. The
 * Last.fm web API's address is the System Property 'lastFmApiUrl'.
 */
public class EvaluationDataCreator {
	static GraphPathExplanationTool m_graphExplanationTool = GraphPathExplanationTool.getSingleton();
	static String strLastFmApiUrl = System.getProperty("lastFmApiUrl", "http://ws.audioscrobbler.com/2.0/");

	public static void main(String[] args) throws Exception {
		EvaluationDataCreator edc = new EvaluationDataCreator();
		edc.createEvaluationData();
	}

	public void createEvaluationData() throws Exception {
		String strFileName = "evaluationData4JMeter.csv";
		// Removes the previous run's output; the new file is written only at the end, so a run
		// that throws before then leaves no file.
		new File(strFileName).delete();
		StringBuilder strbOurFinalCSV = new StringBuilder();
		strbOurFinalCSV.append("nodeId1,nodeId2\n");

		List<String> lHypedArtistMbIds = getHypedArtistsMbIds(5000);

		int i=0;
		for (String strHypedArtistMbId : lHypedArtistMbIds) {
			try {
				// A continue here or below skips the i++ at the end, so blank ids and hyped
				// artists without a node do not advance the printed counter.
				if(StringUtils.nullOrWhitespace(strHypedArtistMbId)) continue;
				System.out.println("get similar artists for hyped artist no " + i);
				List<String> lSimilarArtistMbIds = getSimilarArtistMbIds(strHypedArtistMbId, 13);
				int iNodeId4HypedArtist = m_graphExplanationTool.getNodeId4MusicBrainzId(strHypedArtistMbId);
				// Checked after the similar-artist request, so that request is made even when the
				// hyped artist has no node.
				if(iNodeId4HypedArtist<0) continue;

				for (String strSimilarArtistMbId : lSimilarArtistMbIds) {
					int iNodeId4SimilarArtist = m_graphExplanationTool.getNodeId4MusicBrainzId(strSimilarArtistMbId); 

					if(iNodeId4SimilarArtist<0) continue;
					// Hyped node 17 with similar nodes 42 and 99 adds the lines "17,42" and
					// "17,99".
					strbOurFinalCSV.append(iNodeId4HypedArtist).append(",").append(iNodeId4SimilarArtist).append("\n");
				}
			} catch (Exception e) {
				LoggerFactory.getLogger(EvaluationDataCreator.class.getName()).error("Error", e);
			}
			i++;
		}
		
		FileUtils.string2File(strbOurFinalCSV.toString(), strFileName);
	}

	public List<String> getHypedArtistsMbIds(int iResultCount4Interrupt) throws Exception {
		LinkedList<String> llHypedArtists = new LinkedList<String>();
		// z counts artists across all pages, not per page.
		int z=0;
		// Pages of up to 50 are fetched, from page 1 on, until at least the requested count is
		// collected or a page comes back empty. The list can overshoot, for example by up to 49
		// when 5000 is not a page multiple.
		for(int i=1; i<Integer.MAX_VALUE; i++){
			// the key is encoded: the placeholder's '<' and '>' may not stand in a URL
			String strQuery = strLastFmApiUrl + "?method=chart.getHypedArtists&limit=50&api_key=" + URLEncoder.encode("<LASTFM_API_KEY>", StandardCharsets.UTF_8) + "&format=json";
			strQuery += "&page=" + i;
			String strJsonResponse = Request.Get(strQuery).execute().returnContent().asString();

			JsonElement jsonResponseElement = new JsonParser().parse(strJsonResponse);
			JsonObject jsonResponse = jsonResponseElement.getAsJsonObject();
			JsonObject jsArtists = jsonResponse.getAsJsonObject("artists");
			JsonArray jsaArtists = jsArtists.getAsJsonArray("artist");
			// An empty page means the chart ran out before the requested count was reached.
			if(jsaArtists.size() == 0) break;

			for (JsonElement artist : jsaArtists) {
				String strMbId = artist.getAsJsonObject().get("mbid").getAsString();
				String strName = artist.getAsJsonObject().get("name").getAsString();
				llHypedArtists.add(strMbId);
				System.out.println(z + ": " + strName);
				z++;
			}
			if(z>=iResultCount4Interrupt) break;
		}
		return llHypedArtists;
	}

	/**
	 * Keeps the similar artists in the order the response lists them and stops after iMaxResults.
	 */
	List<String> getSimilarArtistMbIds(String strMbId, int iMaxResults) throws ClientProtocolException, IOException {
		LinkedList<String> llSimilarMbIds = new LinkedList<String>();
		String strQuery = strLastFmApiUrl + "?method=artist.getsimilar&mbid="+strMbId+"&api_key=" + URLEncoder.encode("<LASTFM_API_KEY>", StandardCharsets.UTF_8) + "&format=json";
		String strJsonResponse = Request.Get(strQuery).execute().returnContent().asString();

		JsonElement jsonResponseElement = new JsonParser().parse(strJsonResponse);
		JsonObject jsonResponse = jsonResponseElement.getAsJsonObject();
		JsonObject jsArtists = jsonResponse.getAsJsonObject("similarartists");
		// A response without "similarartists", such as an error reply, yields an empty list, so
		// the caller adds no pairs for this artist.
		if(jsArtists == null) {
			return llSimilarMbIds;
		}
		JsonArray jsaArtists = jsArtists.getAsJsonArray("artist");

		int z=0;
		StringBuilder strbSimilarMbIds = new StringBuilder();
		for (JsonElement artist : jsaArtists) {
			String strMbId4Similar = artist.getAsJsonObject().get("mbid").getAsString();
			String strName4Similar = artist.getAsJsonObject().get("name").getAsString();
			llSimilarMbIds.add(strMbId4Similar);
			strbSimilarMbIds.append(strName4Similar).append(",");
			z++;
			// With iMaxResults 13 and 50 listed artists, only the first 13 ids are kept.
			if(z>=iMaxResults) break;
		}
		System.out.println(z + "("+ strMbId +"): " + strbSimilarMbIds);
		return llSimilarMbIds;
	}
}
