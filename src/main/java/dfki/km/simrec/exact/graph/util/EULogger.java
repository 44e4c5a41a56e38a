/*
 * Each call looks up its slf4j logger by class name at that moment, and nothing is cached.
 */
package dfki.km.simrec.exact.graph.util;

import org.slf4j.LoggerFactory;

/**
 * Static logging front end of the graph library, writing through slf4j.
 */
public final class EULogger {

	public static final void info(String message) {
		LoggerFactory.getLogger(EULogger.class.getName()).info(message);
	}

	/**
	 * Logs under the given class's name, with the throwable's toString as the message and its
	 * stack trace attached.
	 */
	public static final void warn(Class<?> source, Throwable throwable) {
		LoggerFactory.getLogger(source.getName()).warn(throwable.toString(), throwable);
	}

	public static final void warn(Throwable throwable) {
		LoggerFactory.getLogger(EULogger.class.getName()).warn(throwable.toString(), throwable);
	}
}
