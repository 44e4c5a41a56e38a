/*
 * Empty tag interface that EUWeighter extends; it declares no methods.
 */
package dfki.km.simrec.exact.graph.api;

public interface EUMarker {

}
