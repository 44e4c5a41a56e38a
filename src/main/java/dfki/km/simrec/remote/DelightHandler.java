/*
 * Runtime marker that lets the servlet's classpath scan find a class and publish it as a remote
 * handler.
 */
package dfki.km.simrec.remote;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = ElementType.TYPE)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface DelightHandler
{
	final String XmlRPC = "XmlRPC";
	final String JsonRPC = "JsonRPC";
	final String RestJson = "RestJson";

	String name() default "";

	/**
	 * Any value other than the XmlRPC or JsonRPC spellings, in any case, is registered as
	 * RestJson.
	 */
	String[] serverTypes() default { RestJson };
}
