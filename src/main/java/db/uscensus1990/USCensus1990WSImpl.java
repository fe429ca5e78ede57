package db.uscensus1990;

import java.rmi.RemoteException;

/**
 * Every method returns the same constant, whatever the statecode.
 */
public class USCensus1990WSImpl implements USCensus1990WSIF {

  public String getStateName(int statecode) throws RemoteException {
    return "test";
  }

  public String getStateAbbr(int statecode) throws RemoteException {
    return "test";
  }

} // USCensus1990WSImpl
