/*
 * Shared constants: the prefix and suffix that EUString.newUniqueString combines into generated
 * URIs, a default weight of 1 per entity kind, and the vertex meta kinds.
 */
package dfki.km.simrec.exact.graph.api;

public interface EUGraphConstant {
		
	public final static String PREFIX = "http://dfki.de/graph#";
	public final static String SUFFIX = "-bf4dfki";
	public final static int EDGE_WEIGHT = 1;
	public final static int VERTEX_WEIGHT = 1;
	public final static int GRAPH_WEIGHT = 1;
	
	public enum META {
		resource, literal, variable;
	}
	
}
