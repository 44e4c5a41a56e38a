package dfki.km.simrec.neo4j;

import dfki.km.simrec.GlobalConstants;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.neo4j.graphdb.GraphDatabaseService;
import org.neo4j.graphdb.factory.GraphDatabaseFactory;
import org.neo4j.kernel.GraphDatabaseAPI;
import org.neo4j.server.WrappingNeoServerBootstrapper;

/**
 * Runs the embedded neo4j database in client server mode aka web administration mode.
 * <p>
 * The server keeps running until enter is pressed on the console.
 */
public class WebAdminServerStarter
{
    public static void main(String[] args) throws Exception
    {
        // The embedded database is opened first because the bootstrapper only wraps an existing
        // instance; the cast assumes the factory returns a GraphDatabaseAPI.
        GraphDatabaseService m_graphDB = new GraphDatabaseFactory().newEmbeddedDatabase(GlobalConstants.strNeo4JPath);
        WrappingNeoServerBootstrapper srv = new WrappingNeoServerBootstrapper((GraphDatabaseAPI) m_graphDB);
        srv.start();
        
        System.out.print("type <enter> to shutdown server");
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        reader.readLine();
        
        // The web server is stopped before the database shuts down, since it serves requests
        // against that database.
        srv.stop();
        m_graphDB.shutdown();
    }
}
