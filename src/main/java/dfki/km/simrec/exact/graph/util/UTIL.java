package dfki.km.simrec.exact.graph.util;

/**
 * Marker type with no members, tagging the classes of one kind of utility.
 */
public interface UTIL {

}
