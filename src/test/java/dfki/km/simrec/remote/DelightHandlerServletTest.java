package dfki.km.simrec.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import de.dfki.delight.common.ParameterInfo;
import de.dfki.delight.common.ParameterValue;

import dfki.km.simrec.JobRunner;
import dfki.km.simrec.musicbrainz.MusicBrainzDB2JadeGraph;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.eclipse.jetty.http.HttpException;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.xml.XmlConfiguration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** the REST service as config/jetty.xml starts it, on a free loopback port, over the jade tool's data from the stand-in database */
public class DelightHandlerServletTest
{
	static final String NINA_VALE = "aaaaaaaa-0000-4000-8000-000000000001";
	static final String JONAS_REED = "aaaaaaaa-0000-4000-8000-000000000004";

	static Server m_server;
	static String m_strUrl;

	@BeforeClass
	public static void startServiceOverJadeData() throws Exception
	{
		File fData = new File(JobRunner.freshDir("rest"), "data");
		JobRunner.run(fData.getParentFile(), null, MusicBrainzDB2JadeGraph.class.getName(), "-DsimrecDataPath=" + fData);
		System.setProperty("simrecDataPath", fData.getPath());
		// Port 0 lets the system pick a free port. The real port can only be read from the
		// connector after start.
		System.setProperty("jetty.port", "0");
		// The path is relative to the working directory, so the test must run from the folder that
		// holds config/jetty.xml.
		m_server = (Server) new XmlConfiguration(new File("config/jetty.xml").toURI().toURL()).configure();
		m_server.start();
		m_strUrl = "http://127.0.0.1:" + m_server.getConnectors()[0].getLocalPort() + "/delight";
	}

	@AfterClass
	public static void stopService() throws Exception
	{
		m_server.stop();
	}

	@Test
	public void servesTheJadeToolAndTheClientGetsTheSameAnswer() throws Throwable
	{
		assertEquals("42", get("/RestJson/GraphPathExplanationTool/isAlive?ping=42", "application/json"));
		String strNode = get("/GraphPathExplanationTool/getNode4MusicBrainzId?musicBrainzId=" + NINA_VALE, "application/json");
		assertEquals("[\"Nina Vale\"]", JsonParser.parseString(strNode).getAsJsonObject().get("name").toString());
		// a value with a percent sign arrives as sent: the name search "nina%" finds Nina Vale
		assertEquals("[" + get("/GraphPathExplanationTool/getNodeId4MusicBrainzId?musicBrainzId=" + NINA_VALE, null) + "]",
				get("/GraphPathExplanationTool/getNodeIds4Name?name=nina%25&nodeType=person&maxResults=3", "application/json"));

		String strPath = get("/GraphPathExplanationTool/getCheapestPathBetween?musicBrainzId1=" + NINA_VALE + "&musicBrainzId2=" + JONAS_REED,
				"application/json");
		JsonArray path = JsonParser.parseString(strPath).getAsJsonArray();
		assertEquals("[\"" + NINA_VALE + "\"]", path.get(0).getAsJsonObject().get("musicBrainzId").toString());
		assertEquals("[\"" + JONAS_REED + "\"]", path.get(path.size() - 1).getAsJsonObject().get("musicBrainzId").toString());
		// The client's answer must be the exact string the plain GET returned.
		assertEquals(strPath, new RestMethodCallSender().sendMethodCall("GraphPathExplanationTool", "getCheapestPathBetween",
				Arrays.asList(value("musicBrainzId1", NINA_VALE), value("musicBrainzId2", JONAS_REED)), m_strUrl).getValue());
		// the client raises an error answer (a method the handler does not have) instead of returning its page
		HttpException error = assertThrows(HttpException.class, () -> new RestMethodCallSender().sendMethodCall("GraphPathExplanationTool",
				"getNoSuchThing", Arrays.asList(value("musicBrainzId", "no-such-id")), m_strUrl));
		assertEquals(500, error.getStatus());

		// both tools are listed: the Neo4j one under its own name
		String strHandlers = get("/GraphPathExplanationTool", null);
		// The header line ends with \r\n and each handler line with \n; both are checked exactly.
		assertTrue(strHandlers.startsWith("Welcome to the delight handler servlet. Available handlers:\r\n"));
		assertTrue(strHandlers.contains("/RestJson/GraphPathExplanationTool\n") && strHandlers.contains("/RestJson/Neo4jGraphPathExplanationTool\n"));
		// handlers naming their server type in another letter case are all kept
		assertTrue(strHandlers.contains("/XmlRPC/XmlRpcHandlerA\n") && strHandlers.contains("/XmlRPC/XmlRpcHandlerB\n"));
	}

	@Test
	public void sameArityOverloadsAreToldApartByParameterNames() throws Exception
	{
		String strNodeId1 = get("/GraphPathExplanationTool/getNodeId4MusicBrainzId?musicBrainzId=" + NINA_VALE, null);
		String strNodeId2 = get("/GraphPathExplanationTool/getNodeId4MusicBrainzId?musicBrainzId=" + JONAS_REED, null);
		// the names, not the order in the query, give each value its place: both paths start at node 1
		String strPath = get("/GraphPathExplanationTool/getCheapestPathBetween?nodeId2=" + strNodeId2 + "&nodeId1=" + strNodeId1, null);
		assertEquals("[\"" + NINA_VALE + "\"]", JsonParser.parseString(strPath).getAsJsonArray().get(0).getAsJsonObject().get("musicBrainzId").toString());
		// The overload taking MusicBrainz ids, also sent in swapped order, must give the identical
		// path.
		assertEquals(strPath, get("/GraphPathExplanationTool/getCheapestPathBetween?musicBrainzId2=" + JONAS_REED + "&musicBrainzId1=" + NINA_VALE, null));
	}

	/** two handlers that spell the server type XmlRPC in lower case */
	@DelightHandler(serverTypes = "xmlrpc")
	public static class XmlRpcHandlerA
	{
	}

	@DelightHandler(serverTypes = "xmlrpc")
	public static class XmlRpcHandlerB
	{
	}

	/**
	 * This parameter carries only a name and no type, which is enough for the handler to match
	 * values by name.
	 */
	static ParameterValue value(String strName, String strValue)
	{
		ParameterInfo parameterInfo = new ParameterInfo();
		parameterInfo.setParameterName(strName);
		return new ParameterValue(parameterInfo, strValue);
	}

	/** the body of a GET answered with 200 (and the content type, if given) */
	static String get(String strPath, String strContentType) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(m_strUrl + strPath).openConnection();
		// The path serves as the assertion message, so a failing status shows which call it was.
		assertEquals(strPath, 200, connection.getResponseCode());
		if (strContentType != null)
			assertEquals(strContentType + "; charset=utf-8", connection.getContentType().toLowerCase());
		return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
