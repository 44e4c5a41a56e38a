/*
 * Wraps a Neo4j Path with its relevancy so the pair can go wherever a Path is expected.
 * PathEvaluator.getPathWithRelevancy builds it from the mean link-type relevancy. Only toString
 * adds anything of its own, putting that relevancy in front of the wrapped path's text. Both
 * fields are final and set once in the constructor.
 */
package dfki.km.simrec.explanation;

import java.util.Collections;
import java.util.Iterator;

import org.neo4j.graphdb.Node;
import org.neo4j.graphdb.Path;
import org.neo4j.graphdb.PropertyContainer;
import org.neo4j.graphdb.Relationship;

/**
 * A path together with its weight, the relevancy the explanation tool rates it with. Every call is
 * handed on to the wrapped path. A null path stands for "no path" and acts as an empty one.
 */
public class WeightedPath implements Path
{
    protected final Path   m_wrappedPath;
    /**
     * May be null, and toString then prints "relevancy null".
     */
    protected final Double m_dPathWeight;

    public WeightedPath( Path wrappedPath, Double dPathWeight )
    {
        m_wrappedPath = wrappedPath;
        m_dPathWeight = dPathWeight;
    }

    public Double getPathWeight()
    {
        return m_dPathWeight;
    }

    @Override
    public Node startNode()
    {
        // Null for no path, since an empty wrapper has neither a start node nor an end node.
        return m_wrappedPath == null ? null : m_wrappedPath.startNode();
    }

    @Override
    public Node endNode()
    {
        return m_wrappedPath == null ? null : m_wrappedPath.endNode();
    }

    @Override
    public Relationship lastRelationship()
    {
        return m_wrappedPath == null ? null : m_wrappedPath.lastRelationship();
    }

    @Override
    public Iterable< Relationship > relationships()
    {
        // An immutable empty list, so a loop over no path sees zero relationships instead of
        // throwing a NullPointerException.
        return m_wrappedPath == null ? Collections.< Relationship > emptyList() : m_wrappedPath.relationships();
    }

    @Override
    public Iterable< Relationship > reverseRelationships()
    {
        return m_wrappedPath == null ? Collections.< Relationship > emptyList() : m_wrappedPath.reverseRelationships();
    }

    @Override
    public Iterable< Node > nodes()
    {
        return m_wrappedPath == null ? Collections.< Node > emptyList() : m_wrappedPath.nodes();
    }

    @Override
    public Iterable< Node > reverseNodes()
    {
        return m_wrappedPath == null ? Collections.< Node > emptyList() : m_wrappedPath.reverseNodes();
    }

    @Override
    public int length()
    {
        // Zero for no path, so PathEvaluator.getPathRelevancy returns 0 for it.
        return m_wrappedPath == null ? 0 : m_wrappedPath.length();
    }

    @Override
    public Iterator< PropertyContainer > iterator()
    {
        return m_wrappedPath == null ? Collections.< PropertyContainer > emptyIterator() : m_wrappedPath.iterator();
    }

    @Override
    public String toString()
    {
        // Weight 75.0, for example, gives "relevancy 75.0: " followed by the wrapped path's
        // toString, or by "null" when there is no path.
        return "relevancy " + m_dPathWeight + ": " + m_wrappedPath;
    }
}
