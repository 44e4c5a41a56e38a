/*
 * Performs a remote handler call as a plain HTTP GET through a Jetty client. The handler and
 * method become path segments and the transport parameters become URL-encoded query pairs. The
 * call blocks until the exchange ends and returns the body of a 2xx response; any other outcome
 * raises an HttpException.
 */
package dfki.km.simrec.remote;

import de.dfki.delight.common.ParameterValue;
import de.dfki.delight.transport.MethodCallSender;

import java.net.URLEncoder;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jetty.client.ContentExchange;
import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.HttpExchange;
import org.eclipse.jetty.http.HttpException;

public class RestMethodCallSender implements MethodCallSender
{
	public static void main(String[] args)
	{

	}

	/**
	 * Started once in the constructor; if startup fails, the error is only logged.
	 */
	protected HttpClient	client	= new HttpClient();

	public RestMethodCallSender()
	{
		init();
	}

	protected void init()
	{
		client.setConnectorType(HttpClient.CONNECTOR_SELECT_CHANNEL);
		try
		{
			client.start();
		} catch (Exception e)
		{
			Logger.getLogger(RestMethodCallSender.class.getName()).log(Level.SEVERE, "Error", e);
		}
	}

	public ParameterValue sendMethodCall(String handlerName, String methodName, List<ParameterValue> parameterValuesInTransportRepresentation, String url) throws Throwable
	{
		ContentExchange exchange = new ContentExchange();
		exchange.setMethod("GET");
		StringBuilder strbFinalURL = new StringBuilder();
		strbFinalURL.append(url);
		strbFinalURL.append("/" + handlerName + "/" + methodName);
		if (parameterValuesInTransportRepresentation.size() > 0)
			strbFinalURL.append("?");
		boolean bFirstParam = true;
		for (ParameterValue paramInTransportRep : parameterValuesInTransportRepresentation)
		{
			if (bFirstParam)
				bFirstParam = false;
			else
				strbFinalURL.append("&");

			strbFinalURL.append(URLEncoder.encode(paramInTransportRep.getParameterName(), "UTF-8"));
			strbFinalURL.append("=");
			// Each value is encoded once here; the container decodes it.
			strbFinalURL.append(URLEncoder.encode(paramInTransportRep.getValue().toString(), "UTF-8"));
		}
		exchange.setURL(strbFinalURL.toString());
		client.send(exchange);
		// Blocks the calling thread until the exchange completes, fails or expires.
		int exchangeState = exchange.waitForDone();
		if (exchangeState == HttpExchange.STATUS_COMPLETED)
		{
			// A 2xx body is returned as is; an error status raises an error with its body.
			if (exchange.getResponseStatus() / 100 != 2)
				throw new HttpException(exchange.getResponseStatus(), exchange.getResponseContent());
			return new ParameterValue(exchange.getResponseContent());
		}

		// For exchanges that did not complete, the exception carries the exchange state code, not
		// an HTTP status.
		if (exchangeState == HttpExchange.STATUS_EXCEPTED)
			throw new HttpException(exchangeState, exchange.getResponseContent());
		else if (exchangeState == HttpExchange.STATUS_EXPIRED)
			throw new HttpException(exchangeState, "Timeout. Response text:" + exchange.getResponseContent());
		throw new HttpException(exchangeState, exchange.getResponseContent());

	}
}
