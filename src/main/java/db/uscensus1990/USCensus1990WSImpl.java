package db.uscensus1990;

import db.lib.DBConnection;

import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Answers from the table state that BuildUSCensus1990 builds.
 */
public class USCensus1990WSImpl implements USCensus1990WSIF {

  private DBConnection connection;

  /**
   * @param connection the database that holds the table state
   */
  public USCensus1990WSImpl(DBConnection connection) {
    this.connection = connection;
  }

  public String getStateName(int statecode) throws RemoteException {
    return lookup("name", statecode);
  }

  public String getStateAbbr(int statecode) throws RemoteException {
    return lookup("abbr", statecode);
  }

  /**
   * Return the column of the state with this code, trimmed, or null when no state has it.
   */
  private String lookup(String column, int statecode) throws RemoteException {
    try {
      PreparedStatement query = connection.getConnection().prepareStatement(
        "SELECT " + column + " FROM state WHERE code=?");
      query.setInt(1, statecode);
      ResultSet rs = query.executeQuery();
      String value = rs.next() ? rs.getString(1).trim() : null;
      query.close();
      return value;
    } catch (SQLException e) {
      throw new RemoteException("Cannot read state " + statecode, e);
    }
  }

} // USCensus1990WSImpl
