package dfki.km.simrec.exact.graph.api;

/**
 * Interface to represent vertices
 */
public interface EUVertex extends EUEntity {
	
	/**
	 * Return meta type of this vertex
	 * 
	 * @return meta type value
	 */
	public EUGraphConstant.META getMeta();
	
	/**
	 * Return vertex string value
	 * 
	 * @return vertex value
	 */
	public String getValue();
	
	/**
	 * Duplicate this vertex to a new instance
	 * 
	 * @return vertex duplicate
	 */
	public EUVertex duplicate();
	
	/**
	 * Set meta type value for this vertex
	 * 
	 * @param value meta type
	 */
	public void setMeta(EUGraphConstant.META value);
	
	/**
	 * Set vertex value string
	 * 
	 * @param value of the vertex
	 */
	public void setValue(String value);
}
