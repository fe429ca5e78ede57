package db.uscensus1990;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * <P>U.S. Census 1990 Web Service interface
 *
 *
 */
public interface USCensus1990WSIF extends Remote {

  /**
   * get the name of a state given the state code
   *
   * @param statecode the FIPS code for a state
   * @return the name of the state
   */
  public String getStateName(int statecode) throws RemoteException;

  /**
   * get the abbreviated name of a state given the state code
   *
   * @param statecode the FIPS code for a state
   * @return the abbreviated name of the state (2 characters)
   */
  public String getStateAbbr(int statecode) throws RemoteException;


} // USCensus1990WSIF
