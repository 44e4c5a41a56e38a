/*
 * Exposes every class marked with DelightHandler over HTTP GET. A static initializer scans the
 * classpath once, creates one instance per handler class, and registers it in one DelightConfig
 * per canonical server type. doGet picks the config from the first path segment and, for REST-JSON
 * calls, parses the handler name, method name and query parameters. It then passes the call to
 * that config's invocation manager and writes the result as plain text or JSON. An empty or
 * malformed path gets a listing of the registered handlers instead.
 */
package dfki.km.simrec.remote;

import de.dfki.delight.Delight;
import de.dfki.delight.DelightConfig;
import de.dfki.delight.common.ParameterInfo;
import de.dfki.delight.common.ParameterValue;
import de.dfki.delight.server.DefaultInvocationManager;
import de.dfki.delight.server.InvocationManager;

import de.dfki.inquisitor.text.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.reflections.Reflections;

public class DelightHandlerServlet extends HttpServlet
{
	/**
	 * Keyed only by the three canonical server-type names. It is filled once by the static
	 * initializer and then only read by doGet and the handler listing, so it is shared by every
	 * servlet instance.
	 */
	protected static Map<String, DelightConfig>	hsServerType2DelightConfig	= new HashMap<String, DelightConfig>();
	static
	{
		// get all handlers per reflection and their corresponding servertypes
		try
		{
			Reflections reflections = new Reflections("");
			Set<Class<?>> hsHandlersClasses = reflections.getTypesAnnotatedWith(DelightHandler.class);

			for (final Class<?> handlerClass : hsHandlersClasses)
			{
				DelightHandler annotation = handlerClass.getAnnotation(DelightHandler.class);
				String strHandlerName = handlerClass.getSimpleName();
				// A blank or whitespace-only annotation name falls back to the simple class name.
				if (!StringUtils.nullOrWhitespace(annotation.name()))
					strHandlerName = annotation.name();
				// One instance per handler class, shared by every server type it lists and needs a
				// public no-arg constructor; a class without one is skipped.
				Object handlerInstance;
				try
				{
					handlerInstance = handlerClass.newInstance();
				} catch (Exception e)
				{
					Logger.getLogger(DelightHandlerServlet.class.getName()).log(Level.SEVERE, "Error", e);
					continue;
				}
				for (String strServerType : annotation.serverTypes())
				{
					// The config is kept under the canonical key, whatever the annotation's spelling.
					String strServerTypeKey = DelightHandler.XmlRPC.equalsIgnoreCase(strServerType) ? DelightHandler.XmlRPC
							: DelightHandler.JsonRPC.equalsIgnoreCase(strServerType) ? DelightHandler.JsonRPC : DelightHandler.RestJson;
					DelightConfig delightConfig = hsServerType2DelightConfig.get(strServerTypeKey);
					// Configs are created lazily, so a server type that no handler lists has no
					// entry in the map.
					if (delightConfig == null)
					{
						// Only RestJson gets the REST/JSON config with its JSON parameter
						// conversion; the other types get a plain DelightConfig.
						delightConfig = DelightHandler.RestJson.equals(strServerTypeKey) ? new RestJsonDelightConfig() : new DelightConfig();
						hsServerType2DelightConfig.put(strServerTypeKey, delightConfig);
					}
					delightConfig.getInvocationManager().addHandler(strHandlerName, handlerInstance);
				}
			}

		} catch (Exception e)
		{
			// Any other failure stops registration of the remaining handlers, and the map keeps
			// only what was added so far.
			Logger.getLogger(DelightHandlerServlet.class.getName()).log(Level.SEVERE, "Error", e);
		}

	}
	private static final long	serialVersionUID	= 9000187626289239689L;

	/**
	 * Diagnostic entry point that runs the same scan as the static initializer and prints the
	 * classes it finds, without registering them.
	 */
	public static void main(String[] args) throws Throwable
	{
		Reflections reflections = new Reflections("");
		Set<Class<?>> hsHandlersClasses = reflections.getTypesAnnotatedWith(DelightHandler.class);
		System.out.println(hsHandlersClasses);

	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		// Lets browser pages from any origin read the responses.
		resp.addHeader("Access-Control-Allow-Origin", "*");

		String strPathInfo = req.getPathInfo();
		if (StringUtils.nullOrWhitespace(strPathInfo))
		{
			printWrongSubPathMessage(resp);
			return;
		}
		// The slash is removed first so the server-type prefix checks compare against the start of
		// the first segment.
		if (strPathInfo.startsWith("/"))
		{
			strPathInfo = strPathInfo.substring(1);
		}
		String strHandlerName = "";
		String strMethodName = "";
		List<ParameterValue> llParameters = new LinkedList<ParameterValue>();
		DelightConfig delightConfig;
		// check type
		if (strPathInfo.toLowerCase().startsWith(DelightHandler.XmlRPC.toLowerCase()))
		{
			// The prefix match ignores case and is not bounded by a slash, so a path such as
			// "xmlrpcX" also selects XmlRPC.
			delightConfig = hsServerType2DelightConfig.get(DelightHandler.XmlRPC);
		} else if (strPathInfo.toLowerCase().startsWith(DelightHandler.JsonRPC.toLowerCase()))
		{
			delightConfig = hsServerType2DelightConfig.get(DelightHandler.JsonRPC);
		} else
		{
			// Every path without an XmlRPC or JsonRPC prefix is handled as RestJson, whether or
			// not it starts with "RestJson".
			delightConfig = hsServerType2DelightConfig.get(DelightHandler.RestJson);

			if (strPathInfo.toLowerCase().startsWith(DelightHandler.RestJson.toLowerCase()))
			{
				strPathInfo = strPathInfo.substring(DelightHandler.RestJson.length());
			}
			if (strPathInfo.startsWith("/"))
			{
				strPathInfo = strPathInfo.substring(1);
			}
			if (strPathInfo.endsWith("/"))
			{
				strPathInfo = strPathInfo.substring(0, strPathInfo.length() - 1);
			}
			// The remainder must be exactly "handler/method". For example,
			// "RestJson/MyHandler/doIt/" loses its prefix, then its leading and trailing slash,
			// and becomes "MyHandler/doIt". A path such as "MyHandler" or "a/b/c" gets the listing
			// instead.
			if (StringUtils.nullOrWhitespace(strPathInfo) || strPathInfo.indexOf("/") == -1 || strPathInfo.indexOf("/") != strPathInfo.lastIndexOf("/"))
			{
				printWrongSubPathMessage(resp);
				return;
			}
			String[] split = strPathInfo.split("/");
			strHandlerName = split[0];
			strMethodName = split[1];

			for (Object objParamName2Value : req.getParameterMap().entrySet())
			{
				@SuppressWarnings("unchecked")
				Map.Entry<String, String[]> paramName2Value = (Map.Entry<String, String[]>) objParamName2Value;
				String strValue = null;
				String[] straValue = paramName2Value.getValue();
				// Only the first value of a repeated query parameter is used. A parameter with no
				// values is passed with a null value.
				if (straValue.length > 0)
					strValue = straValue[0];
				ParameterInfo paramInfo = new ParameterInfo();
				// The container has already decoded names and values.
				paramInfo.setParameterName(paramName2Value.getKey());
				ParameterValue parameterValue = new ParameterValue(paramInfo, strValue);
				llParameters.add(parameterValue);
			}
		}
		Delight delight = Delight.getInstance(delightConfig);
		InvocationManager invocationManager = delight.getInvocationManager();
		ParameterValue resultInTransportRepresentation = null;
		try
		{
			resultInTransportRepresentation = invocationManager.performCall(strHandlerName, strMethodName, llParameters);
			resp.setCharacterEncoding("UTF-8");

			// A String-typed result is sent unquoted as plain text and anything else as JSON.
			// Either way, the body is the transport value's toString.
			if (resultInTransportRepresentation.getParameterInfo().getApiRepresentationClass().equals(String.class))
				resp.setContentType("text/plain; charset=utf-8");
			else
				resp.setContentType("application/json; charset=utf-8");
			resp.getWriter().print(resultInTransportRepresentation.getValue().toString());
			resp.getWriter().flush();
		} catch (Throwable e)
		{
			// Any failure, from lookup to conversion to the handler itself, becomes a bare 500
			// status; the cause appears only in the log.
			resp.sendError(500);
			Logger.getLogger(DelightHandlerServlet.class.getName()).log(Level.SEVERE, "Error", e);
		}
	}

	protected void printWrongSubPathMessage(HttpServletResponse resp) throws IOException
	{
		resp.getOutputStream().println("Welcome to the delight handler servlet. Available handlers:");
		StringBuilder strbHandlerInfo = new StringBuilder();
		for (Map.Entry<String, DelightConfig> serverType2Delightconfig : hsServerType2DelightConfig.entrySet())
		{
			String strType = serverType2Delightconfig.getKey();
			DelightConfig delightConfig = serverType2Delightconfig.getValue();
			InvocationManager invocationManager = delightConfig.getInvocationManager();
			// Only a DefaultInvocationManager exposes its registered handlers, so configs using
			// another manager add nothing to the listing.
			if (invocationManager instanceof DefaultInvocationManager)
			{
				Set<String> hsHandlerNames = ((DefaultInvocationManager) invocationManager).getRegisteredHandlers().keySet();
				for (String strHandlerName : hsHandlerNames)
				{
					// One line per handler and server type, for example "/RestJson/MyHandler".
					strbHandlerInfo.append("/").append(strType).append("/").append(strHandlerName).append("\n");
				}
			}
		}
		resp.getOutputStream().print(strbHandlerInfo.toString());
		resp.getOutputStream().flush();
	}
}
