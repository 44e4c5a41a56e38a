/*
 * Stand-in for outside servers: the last.fm site (a page per MusicBrainz id at /mbid/<id>), the
 * Last.fm web API (/2.0/?method=chart.getHypedArtists, paged by limit and page, and
 * ?method=artist.getsimilar&mbid=<id>, as JSON) and the Cover Art Archive
 * (/release/<id>/front, /release-group/<id>/front). Serves them on 127.0.0.1 from a small data
 * file (stubs/lastfm.tsv, which describes its lines), answering found (200) or not found (404).
 */
package dfki.km.simrec.standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class LastFmStandIn
{
	/** mbid => name, hyped flag, similar artists' mbids; in file order */
	protected final Map<String, String[]> m_hsMbId2Artist = new LinkedHashMap<String, String[]>();
	/** "release/<mbid>" or "release-group/<mbid>" of each front cover */
	protected final Set<String> m_hsCovers = new HashSet<String>();
	protected HttpServer m_server;

	public LastFmStandIn(String strDataFile) throws IOException
	{
		int iNoMbId = 0;
		for (String strLine : Files.readAllLines(Paths.get(strDataFile), StandardCharsets.UTF_8))
		{
			if( strLine.startsWith("#") || strLine.trim().isEmpty() )
				continue;
			String[] straColumns = strLine.split("\t", -1);
			if( "artist".equals(straColumns[0]) )
				// artists without mbid get a key of their own; they are served with an empty mbid
				m_hsMbId2Artist.put("-".equals(straColumns[1]) ? "-" + iNoMbId++ : straColumns[1],
						new String[] { straColumns[2], straColumns[3], straColumns[4] });
			else if( "cover".equals(straColumns[0]) )
				m_hsCovers.add(straColumns[1] + "/" + straColumns[2]);
		}
	}

	/** starts serving on 127.0.0.1 at the port, 0 for a free one; returns the port */
	public int start(int iPort) throws IOException
	{
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), iPort), 0);
		m_server.createContext("/", this::handle);
		m_server.start();
		return m_server.getAddress().getPort();
	}

	public void stop()
	{
		m_server.stop(0);
	}

	protected void handle(HttpExchange exchange) throws IOException
	{
		String[] straPath = exchange.getRequestURI().getPath().split("/");
		if( straPath.length == 2 && "2.0".equals(straPath[1]) )
			answerJson(exchange, answerApi(getParameters(exchange.getRequestURI().getRawQuery())));
		else if( straPath.length == 3 && "mbid".equals(straPath[1]) )
			answerFound(exchange, !straPath[2].startsWith("-") && m_hsMbId2Artist.containsKey(straPath[2]));
		else if( straPath.length == 4 && "front".equals(straPath[3]) )
			answerFound(exchange, m_hsCovers.contains(straPath[1] + "/" + straPath[2]));
		else
			answerFound(exchange, false);
	}

	/**
	 * Always answers JSON and never checks api_key, unlike the Last.fm API, which answers XML
	 * unless format=json is given and rejects a request without a valid api_key.
	 */
	protected JsonObject answerApi(Map<String, String> hsParameters)
	{
		JsonObject jsAnswer = new JsonObject();
		JsonArray jsaArtists = new JsonArray();
		if( "chart.getHypedArtists".equals(hsParameters.get("method")) )
		{
			// pages count from 1; a page past the end, or before the first, is empty
			int iLimit = Integer.parseInt(hsParameters.getOrDefault("limit", "50"));
			int iFrom = (Integer.parseInt(hsParameters.getOrDefault("page", "1")) - 1) * iLimit;
			int i = 0;
			for (Map.Entry<String, String[]> mbId2Artist : m_hsMbId2Artist.entrySet())
			{
				if( !"hyped".equals(mbId2Artist.getValue()[1]) )
					continue;
				if( iFrom >= 0 && i >= iFrom && i < iFrom + iLimit )
					jsaArtists.add(artist2Json(mbId2Artist.getKey()));
				i++;
			}
			JsonObject jsArtists = new JsonObject();
			jsArtists.add("artist", jsaArtists);
			jsAnswer.add("artists", jsArtists);
		}
		else if( "artist.getsimilar".equals(hsParameters.get("method")) )
		{
			String[] straArtist = m_hsMbId2Artist.get(hsParameters.get("mbid"));
			if( straArtist == null )
			{
				jsAnswer.addProperty("error", 6);
				jsAnswer.addProperty("message", "The artist you supplied could not be found");
				return jsAnswer;
			}
			for (String strSimilarMbId : straArtist[2].split(","))
				jsaArtists.add(artist2Json(strSimilarMbId));
			JsonObject jsSimilarArtists = new JsonObject();
			jsSimilarArtists.add("artist", jsaArtists);
			jsAnswer.add("similarartists", jsSimilarArtists);
		}
		else
		{
			jsAnswer.addProperty("error", 3);
			jsAnswer.addProperty("message", "Invalid Method - No method with that name in this package");
		}
		return jsAnswer;
	}

	/** name and mbid of an artist; one unknown here gets its mbid as name */
	protected JsonObject artist2Json(String strMbId)
	{
		String[] straArtist = m_hsMbId2Artist.get(strMbId);
		JsonObject jsArtist = new JsonObject();
		jsArtist.addProperty("name", straArtist == null ? strMbId : straArtist[0]);
		jsArtist.addProperty("mbid", strMbId.startsWith("-") ? "" : strMbId);
		return jsArtist;
	}

	protected static Map<String, String> getParameters(String strRawQuery)
	{
		Map<String, String> hsParameters = new HashMap<String, String>();
		if( strRawQuery != null )
			for (String strParameter : strRawQuery.split("&"))
			{
				String[] straNameValue = strParameter.split("=", 2);
				hsParameters.put(URLDecoder.decode(straNameValue[0], StandardCharsets.UTF_8),
						straNameValue.length < 2 ? "" : URLDecoder.decode(straNameValue[1], StandardCharsets.UTF_8));
			}
		return hsParameters;
	}

	protected static void answerJson(HttpExchange exchange, JsonObject jsAnswer) throws IOException
	{
		byte[] baAnswer = jsAnswer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, baAnswer.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(baAnswer);
		}
	}

	protected static void answerFound(HttpExchange exchange, boolean bFound) throws IOException
	{
		// A found cover gets 200 with an empty body here, while the Cover Art Archive answers with
		// a redirect to the image.
		exchange.sendResponseHeaders(bFound ? 200 : 404, -1);
		exchange.close();
	}

	/** LastFmStandIn [port, default 8089] [data file, default stubs/lastfm.tsv] */
	public static void main(String[] args) throws Exception
	{
		int iPort = new LastFmStandIn(args.length > 1 ? args[1] : "stubs/lastfm.tsv").start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Last.fm, Last.fm web API and Cover Art Archive stand-in on http://127.0.0.1:" + iPort);
	}
}
