/*
 * Strategy that adjusts a search cursor's cost when a context calls setCost.
 */
package dfki.km.simrec.exact.graph.search;

public interface CostCauser {

	public abstract void setCost(Cursor cursor);

}
