/*
 * Holds an undirected, weighted graph of Integer vertices whose edges carry an index and a type,
 * and saves it to or loads it from a UTF-8 JSON array with one object per edge. save2JsonFile
 * writes index, type, weight, source and target in that order, and loadFromJsonFile reads the five
 * values by position without checking their names, so the two orders must match. Vertices come
 * into being only as edge endpoints, so a vertex with no edges is not saved.
 */
package dfki.km.simrec.jgrapht;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import de.dfki.inquisitor.processes.StopWatch;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.jgrapht.UndirectedGraph;
import org.jgrapht.WeightedGraph;
import org.jgrapht.graph.AbstractBaseGraph;
import org.jgrapht.graph.ClassBasedEdgeFactory;
import org.slf4j.LoggerFactory;

public class SimRecGraph extends AbstractBaseGraph<Integer, SimRecEdge>
      implements UndirectedGraph<Integer, SimRecEdge>,
      WeightedGraph<Integer, SimRecEdge>
{
	private static final long serialVersionUID = 3187358643462061429L;

	/**
	 * 
	 * Parameters are: iStartNode, iTargetNode, iRelationIndex, iRelationType
	 * 
	 */
	abstract static public class GetWeightCallback
	{
		/**
		 * Called once per loaded edge; the returned value becomes the edge weight instead of the
		 * weight stored in the file.
		 */
		abstract public double getEdgeWeight(int iStartNode, int iTargetNode, int iRelationIndex, short iRelationType);
	}

	static public SimRecGraph loadFromJsonFile(String strFileName,
			GetWeightCallback getWeightCallback) throws Exception
	{
		long lStart = System.currentTimeMillis();
		LoggerFactory.getLogger(SimRecGraph.class.getName())
				.info("Will load persisted graph from " + strFileName);
		SimRecGraph graphNew = new SimRecGraph();
		try (JsonReader jsonReader = new JsonReader(new InputStreamReader(
				new FileInputStream(strFileName), "UTF-8")))
		{
			jsonReader.beginArray();
			while (jsonReader.hasNext())
			{
				JsonToken peek = jsonReader.peek();
				if (peek == JsonToken.END_ARRAY)
					break;
				jsonReader.beginObject();
				// The names are skipped, so a file whose keys come in a different order gets its
				// values assigned to the wrong variables.
				jsonReader.nextName();
				Integer iIndex = jsonReader.nextInt();
				jsonReader.nextName();
				// The type is cut down to a short, so out-of-range values wrap; for example 40000
				// becomes 40000 - 65536 = -25536.
				short sType = new Integer(jsonReader.nextInt()).shortValue();
				jsonReader.nextName();
				double dWeight = jsonReader.nextDouble();
				jsonReader.nextName();
				Integer iSource = jsonReader.nextInt();
				jsonReader.nextName();
				Integer iTarget = jsonReader.nextInt();
				// addVertex leaves an existing vertex unchanged, so endpoints that repeat across
				// edges are added only once.
				graphNew.addVertex(iSource);
				graphNew.addVertex(iTarget);
				// Loops are not allowed (see the constructor), so an edge whose source equals its
				// target makes addEdge throw.
				SimRecEdge newEdge = graphNew.addEdge(iSource, iTarget);
				newEdge.index = iIndex;
				newEdge.type = sType;
				// When a callback is given, the weight read from the file is still consumed but
				// then discarded.
				if (getWeightCallback != null)
					graphNew.setEdgeWeight(newEdge,
							getWeightCallback.getEdgeWeight(iSource, iTarget,
									iIndex, sType));
				else
					graphNew.setEdgeWeight(newEdge, dWeight);
				jsonReader.endObject();
			}
			jsonReader.endArray();
		}
		LoggerFactory.getLogger(SimRecGraph.class.getName())
				.info("...finished. Needed "
						+ StopWatch.formatTimeDistance(System
								.currentTimeMillis() - lStart));
		return graphNew;
	}

	public SimRecGraph()
	{
		// The flags allow several edges between the same two vertices but reject edges from a
		// vertex to itself.
		super(new ClassBasedEdgeFactory<Integer, SimRecEdge>(SimRecEdge.class),
				true, false);
	}

	public void save2JsonFile(String strFileName) throws Exception
	{
		long lStart = System.currentTimeMillis();
		LoggerFactory.getLogger(SimRecGraph.class.getName())
				.info("Will persist jGraphT graph to JSON file " + strFileName);
		OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
				new FileOutputStream(strFileName), "UTF-8");
		try (JsonWriter writer = new JsonWriter(new BufferedWriter(
				outputStreamWriter)))
		{
			writer.beginArray();
			for (SimRecEdge edge : edgeSet())
			{
				writer.beginObject();
				writer.name("index").value(edge.index);
				writer.name("type").value(edge.type);
				writer.name("weight").value(getEdgeWeight(edge));
				// Vertices are Integers, so the cast picks JsonWriter's numeric value overload.
				writer.name("source").value((Number) getEdgeSource(edge));
				writer.name("target").value((Number) getEdgeTarget(edge));
				writer.endObject();
			}
			writer.endArray();
		}
		LoggerFactory.getLogger(SimRecGraph.class.getName())
				.info("...finished. Needed "
						+ StopWatch.formatTimeDistance(System
								.currentTimeMillis() - lStart));
	}
}
