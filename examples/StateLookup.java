import db.lib.DBConnection;
import db.uscensus1990.USCensus1990WSIF;
import db.uscensus1990.USCensus1990WSImpl;

/**
 * Does a web service container's part for USCensus1990WSIF: makes the service on the database of
 * the connection options, and prints the name and the abbreviation of the state with the FIPS code
 * given by -statecode.
 *
 * <PRE>
 * java -cp "target/classes:target/lib/*" examples/StateLookup.java -statecode 6 [connection arguments]
 * </PRE>
 */
public class StateLookup {

  public static void main(String[] args) throws Exception {
    DBConnection connection = new DBConnection(args);
    int statecode = Integer.parseInt(connection.getOption("statecode"));
    USCensus1990WSIF service = new USCensus1990WSImpl(connection);
    System.out.println(service.getStateName(statecode));
    System.out.println(service.getStateAbbr(statecode));
  }
}
