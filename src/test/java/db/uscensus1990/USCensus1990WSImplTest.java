/*
 * Checks USCensus1990WSImpl on H2 databases. It looks up states in a built database, gets null for
 * an unknown code, and gets a RemoteException when the database was never built.
 */
package db.uscensus1990;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import db.lib.DBConnection;

import java.rmi.RemoteException;

import org.junit.Test;

public class USCensus1990WSImplTest {

  private USCensus1990WSIF service(String db) {
    return new USCensus1990WSImpl(new DBConnection(new String[] {
      "-driver", "org.h2.Driver", "-url", "jdbc:h2:mem:" + db}));
  }

  @Test
  public void answersFromTheStateTable() throws Exception {
    BuildUSCensus1990Test.build("ws");
    USCensus1990WSIF service = service("ws");
    assertEquals("Alabama", service.getStateName(1));
    assertEquals("AL", service.getStateAbbr(1));
    assertEquals("California", service.getStateName(6));
    assertEquals("CA", service.getStateAbbr(6));
    // Code 99 has no state row, so both lookups return null rather than throwing.
    assertNull(service.getStateName(99));
    assertNull(service.getStateAbbr(99));
  }

  @Test(expected = RemoteException.class)
  public void databaseErrorIsARemoteException() throws Exception {
    // Nothing builds the database nostate, so the lookup has no table to read and the failure must
    // surface as RemoteException.
    service("nostate").getStateName(1);
  }
}
