/*
 * Builds a graph step by step: vertices sit in a map keyed by URI and edges in a list, held either
 * on the heap or in named collections of a jdbm database. getVertices, getEdges, getGraphList and
 * getEdgeMatrix rewrite entity indices as a side effect. They number vertices in the map's key
 * iteration order and edges by list position, so indices from different exports match only while
 * the map and list stay unchanged.
 */
package dfki.km.simrec.exact.graph.impl;

import dfki.km.simrec.exact.graph.api.EUEdge;
import dfki.km.simrec.exact.graph.api.EUGraph;
import dfki.km.simrec.exact.graph.api.EUGraphConstant;
import dfki.km.simrec.exact.graph.api.EUGraphHandler;
import dfki.km.simrec.exact.graph.api.EUGraphList;
import dfki.km.simrec.exact.graph.api.EUGraphMatrix;
import dfki.km.simrec.exact.graph.api.EUVertex;
import dfki.km.simrec.exact.graph.api.EUWeighter;
import dfki.km.simrec.exact.graph.util.EUString;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.jdbm.DB;

public class EUGraphHandlerImpl implements EUGraphHandler, EUGraphConstant {
	
	/** Edges in the graph */
	private List<EUEdge> mEdges;
	
	/** Weighter for vertices and edges */
	private EUWeighter mWeighter;
		
	/** Map for contains vertices */
	private Map<String, EUVertex> mVertexMap;
	
	/**
	 * Constructor
	 * 
	 * @param jdbmDB disk database
	 */
	public EUGraphHandlerImpl(DB jdbmDB) {
		// The collections are created by name in the given jdbm database, so edges and vertices
		// live in its storage rather than in plain heap collections.
		mEdges = jdbmDB.createLinkedList("mKoiosEdgesID");
		mVertexMap = jdbmDB.createHashMap("mKoiosVerticesID");
	}
	
	/**
	 * Constructor
	 * 
	 */
	public EUGraphHandlerImpl() {
		mEdges = new LinkedList<EUEdge>();
		mVertexMap = new HashMap<String, EUVertex>();
	}
	
	@Override
	public void reset(){
		mEdges.clear();
		mVertexMap.clear();
	}
	
	@Override
	public EUGraphList getGraphList(boolean directed) {
		
		int vertexNumber = mVertexMap.size();
		
		EUGraphListImpl toReturn = new EUGraphListImpl(directed);
		
		HashMap<EUVertex,List<EUEdge>> targetMap = new HashMap<EUVertex, List<EUEdge>>();
		HashMap<EUVertex,List<EUEdge>> sourceMap = new HashMap<EUVertex, List<EUEdge>>();
		
		// Vertices are numbered 0 to n-1 in the map's key iteration order; these indices become
		// the slots of the arrays built below.
		int i = 0;
		
		/* index update */
		for(String key : mVertexMap.keySet()){
			EUVertex vertex = mVertexMap.get(key);
			vertex.setIndex(i);
			targetMap.put(vertex, new LinkedList<EUEdge>());
			sourceMap.put(vertex, new LinkedList<EUEdge>());
			i++;
		}
		int edgeNumber = mEdges.size();
		for(int j = 0; j < edgeNumber; j++){
			EUEdge edge = mEdges.get(j);
			edge.setIndex(j);
			// targetMap gathers each vertex's outgoing edges and sourceMap its incoming ones; an
			// endpoint absent from mVertexMap has no entry, so get returns null.
			targetMap.get(edge.getSource()).add(edge);
			sourceMap.get(edge.getTarget()).add(edge);
		}
		
		EUEdgeArray[] targetArray = new EUEdgeArray[vertexNumber];
		EUEdgeArray[] sourceArray = new EUEdgeArray[vertexNumber];	
		
		for(String key : mVertexMap.keySet()){
			EUVertex vertex = mVertexMap.get(key);
			i = vertex.getIndex();
			// Every vertex has an entry, so each slot is filled, with an empty EUEdgeArray where
			// no edge applies. Example: keys a, b, c and one edge a to b put that edge in
			// targetArray[0] and sourceArray[1].
			targetArray[i] = new EUEdgeArray(targetMap.get(vertex));
			sourceArray[i] = new EUEdgeArray(sourceMap.get(vertex));
		}
		
		toReturn.setTargetEdges(targetArray);
		toReturn.setSourceEdges(sourceArray);
		
		return toReturn;
	}
	
	/**
	 * Return a graph instance for the current vertices and edges
	 * 
	 * @return graph
	 */
	public EUGraph getGraph(int index, double weight){
		return new EUGraphImpl(index, weight, getVertices(), getEdges());
	}
	
	/**
	 * Add a vertex of the given meta type; literals and variables get
	 * a unique URI and use the name as label
	 * 
	 * @param name vertex uri or value
	 * @param type meta type of the vertex
	 * @return added vertex
	 */
 	public EUVertex addVertex(String name, EUGraphConstant.META type){
		
		EUVertex toReturn = null;
		
		if(type == EUGraphConstant.META.literal){
			// Literals and variables get a fresh URI as their map key, so equal names never
			// collide, and they keep the name as both value and label.
			toReturn = new EUVertexImpl(EUString.newUniqueString(PREFIX, SUFFIX), name, VERTEX_WEIGHT, type);
			toReturn.setLabel(name);
			
		} else if (type == EUGraphConstant.META.variable){
			toReturn = new EUVertexImpl(EUString.newUniqueString(PREFIX, SUFFIX), name, VERTEX_WEIGHT, type);
			toReturn.setLabel(name);
		
		} else {
			toReturn = new EUVertexImpl(name, name, VERTEX_WEIGHT, type);
		}
		// For resources the name is the key, so adding an existing name again replaces the earlier
		// vertex in the map, while edges keep pointing at the old object.
		mVertexMap.put(toReturn.getURI(), toReturn);	
		
		return toReturn;
	}
	
	/**
	 * Add a vertex by creating a unique URI
	 * 
	 * @return unique vertex
	 */
	public EUVertex addVertex(){
		return addVertex(EUString.newUniqueString(PREFIX, SUFFIX));
	}
	
	@Override
	public EUVertex addVertex(String uri){
		return addVertex(uri, EUGraphConstant.META.resource);
	}
		
	@Override
	public EUEdge addEdge(EUVertex source, EUVertex target){
	
		EUEdgeImpl toReturn = new EUEdgeImpl(source, target);
		// Only the edge list is updated; the endpoints are not registered in the map, and the
		// weighter is not applied.
		mEdges.add(toReturn);
		
		return toReturn;
	}
	
	@Override
	public Map<String, EUVertex> getVertexMap() {
		return mVertexMap;
	}

	@Override
	public EUVertex getVertex(String uri) {
		
		EUVertex toReturn = mVertexMap.get(uri);
		// Get-or-create: an unknown URI becomes a new resource vertex, so repeated lookups return
		// the same object.
		if(toReturn == null){
			return addVertex(uri);
		}
		return toReturn;
	}
	
	@Override
	public EUGraphMatrix getEdgeMatrix(boolean directed) {
		
		int size = mVertexMap.size();
		EUEdge[][] toReturn = new EUEdge[size][size];
		
		int i = 0;
		for(String key : mVertexMap.keySet()){
			EUVertex vertex = mVertexMap.get(key);
			vertex.setIndex(i);
			i++;
		}
		
		for(EUEdge edge : mEdges){
			// Each vertex pair has one cell, so a later edge between the same pair overwrites an
			// earlier one; undirected mode also fills the mirrored cell.
			toReturn[edge.getSource().getIndex()][edge.getTarget().getIndex()] = edge;
			
			if(!directed){
				toReturn[edge.getTarget().getIndex()][edge.getSource().getIndex()] = edge;
			}
		}
		
		return new EUGraphMatrixImpl(toReturn);
	}
	
	public void setStaticWeighing(double vWeight, double eWeight){
		
		for(EUEdge e : mEdges){
			e.setWeight(eWeight);
		}
		
		for(String key : mVertexMap.keySet()){
			mVertexMap.get(key).setWeight(vWeight);
		}
	
	}

	@Override
	public void setWeighter(EUWeighter weighter) {
		
		// Weights are applied once, to the entities present now; vertices and edges added later
		// get no weight from this weighter unless it is set again.
		mWeighter = weighter;
		
		for(String key : mVertexMap.keySet()){
			mWeighter.setWeight(mVertexMap.get(key));
		}
		
		for(EUEdge e : mEdges){
			mWeighter.setWeight(e);
		}
	}
	
	@Override
	public EUVertex[] getVertices() {
		
		EUVertex[] toReturn = new EUVertex[mVertexMap.size()];
		
		int i = 0;
		for(String key : mVertexMap.keySet()){
			EUVertex vertex = mVertexMap.get(key);
			vertex.setIndex(i);
			toReturn[i] = vertex;
			i++;
		}
		return toReturn;
	}
	
	public EUEdge[] getEdges() {
		EUEdge[] toReturn = new EUEdge[mEdges.size()];
		for(int i = 0; i < mEdges.size(); i++){
			// Edges are renumbered by list position, so their indices run from 0 without gaps.
			mEdges.get(i).setIndex(i);
			toReturn[i] = mEdges.get(i);
		}
		return toReturn;
	}

	@Override
	public void integrate(EUGraph graph) {
		for(EUVertex vertex : graph.getVertices()){
			// Vertices are added with their URI, value, meta type, label and weight; a vertex whose
			// URI is already registered is kept as it is.
			if(mVertexMap.containsKey(vertex.getURI()))
				continue;
			EUVertex v = new EUVertexImpl(vertex.getURI(), vertex.getValue(), vertex.getWeight(), vertex.getMeta());
			v.setLabel(vertex.getLabel());
			mVertexMap.put(v.getURI(), v);
		}
		for(EUEdge edge : graph.getEdges()){
			// Endpoints are resolved by URI to the registered vertices, and each edge is always
			// added anew, so integrating the same graph twice doubles its edges but not its
			// vertices.
			EUEdge e = addEdge(mVertexMap.get(edge.getSource().getURI()), mVertexMap.get(edge.getTarget().getURI()));
			e.setWeight(edge.getWeight());
			e.setLabel(edge.getLabel());
			e.setValue(edge.getValue());
			e.setType(edge.getType());
		}
	}

	
	
}
