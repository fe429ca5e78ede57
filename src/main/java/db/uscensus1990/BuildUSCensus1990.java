/*
 * Rebuilds the 1990 census tables from the fixed-width files states.txt, places.txt, counties.txt
 * and mcds.txt and the CSV file zips.txt, using a DBConnection built from the command-line
 * arguments. main drops the old tables, then loads state, place, county, mcd and zip in that
 * order; state comes first because every other table has a foreign key to it, and county comes
 * before mcd. Each load follows createTable, constraints, prepareInsert, setInsert calls and
 * executeInsert for each line, then finishInsert. The static file and connection fields are shared
 * by all steps, and loadFile swaps the file between tables.
 */
package db.uscensus1990;

import db.lib.CSVTokeniser;
import db.lib.DBConnection;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * <P>Builds the DB.
 *
 * <PRE>
 * java db.uscensus1990.BuildUSCensus1990 [connection arguments]
 * </PRE>
 *
 * @see db.lib.DBConnection
 * @see db.uscensus1990
 *
 */

public class BuildUSCensus1990 {

  /**
   * The reader for the file being loaded; every read loop in main and readPlaceFormat reads lines
   * from it.
   */
  private static RandomAccessFile file = null;
  private static DBConnection connection = null;
  private static boolean removeSingleQuote = true;

  /*
   * Convert a String holding a FIPS latitude or longitude to a double,
   * putting a decimal point before the last six digits.
   *
   * eg
   *
   * "18057700" would be converted to 18.0577
   *
   *
   */

  static double addDPtoFIPSLatLong(String lat) {
    // Trace of "-66123456": the length is 9, so the parts are "-66" and "123456", giving
    // -66.123456. A string shorter than six characters makes substring throw. Double.parseDouble
    // ignores leading and trailing spaces, so padded fields still parse.
    int length = lat.length();
    String newLatitude = lat.substring(0,length-6)+"."+lat.substring(length-6,length);
    return (Double.parseDouble(newLatitude));
  }

  static void loadFile(String filename) {
    try {
      // Closes the previous table's file before opening the next; a failed close is ignored.
      if (file != null) {
        file.close();
      }
    } catch (Exception error) {}
    System.out.println("Reading data file "+filename);
    try {
      // A missing file only prints a message; the exception does not reach main.
      file = new RandomAccessFile(filename,"r");
    } catch (FileNotFoundException e) {
      System.out.println("File "+filename+" not found");
    }
  }

  private static void readPlaceFormat(String tname) throws Exception {

    // place and county share this schema and line layout, so one method loads both.
    connection.createTable(tname,
                           "stateCode INT NOT NULL,"+
                           "countyCode INT NOT NULL,"+
                           "name CHAR(70) NOT NULL,"+
                           "population INT NOT NULL,"+
                           "housingUnits INT NOT NULL,"+
                           "landArea INT NOT NULL,"+
                           "waterArea INT NOT NULL,"+
                           "latitude DECIMAL(12,6) NOT NULL,"+
                           "longitude DECIMAL(12,6) NOT NULL");

    connection.addConstraint(tname,tname+"_PK PRIMARY KEY (stateCode, countyCode)");
    // The foreign key needs state to be filled before this table is loaded.
    connection.addConstraint(tname,tname+"_stateCode_FK FOREIGN KEY (stateCode) REFERENCES state(code)");

    // Nine placeholders, one for each setInsert index 1 to 9 below.
    connection.prepareInsert(tname,"(?,?,?,?,?,?,?,?,?)");

    String line;
    while ((line = file.readLine()) != null) {
      // rows that fail to parse or insert are skipped
      try {
        // substring ends are exclusive: code at 0-1, second code at 3-7, name at 9-74, then counts
        // and areas. A line too short for an offset throws and is skipped by the catch. The caller
        // runs finishInsert.
        connection.setInsertInt(1, line.substring(0,2));
        connection.setInsertInt(2,line.substring(3,8));
	connection.setInsertString(3,line.substring(9,75));
	connection.setInsertInt(4,line.substring(79,88));
	connection.setInsertInt(5,line.substring(89,98));
	connection.setInsertInt(6,line.substring(99,109));
	connection.setInsertInt(7,line.substring(110,120));
        // Latitude has 9 characters and longitude 10, leaving room for a sign.
        connection.setInsertDouble(8,addDPtoFIPSLatLong(line.substring(121,130)));
        connection.setInsertDouble(9,addDPtoFIPSLatLong(line.substring(131,141)));
        connection.executeInsert();
      } catch (Exception error) {
      }
    }
  }

  /**
   * Set when the class loads; resetTimer restarts it before each import.
   */
  private static long timer = System.currentTimeMillis();

  private static void resetTimer() {
    timer = System.currentTimeMillis();
  }

  private static void printTimer(String label) {
    // Milliseconds are divided by 1000.0, so 2350 ms prints "2.35s".
    System.out.println(label+((System.currentTimeMillis()-timer)/1000.0)+"s");
  }

  public static void main(String argv[]) {
    try {
      connection = new DBConnection(argv);
      // Tables are dropped in dependency order: mcd references county and state, so state is
      // dropped last. A drop fails when its tables do not exist yet, and the build goes on.
      try { connection.executeUpdate("DROP TABLE mcd"); } catch (SQLException e) {} //drop first with fk constraint
      try { connection.executeUpdate("DROP TABLE county,place,zip"); } catch (SQLException e) {}
      try { connection.executeUpdate("DROP TABLE state"); } catch (SQLException e) {}
      System.out.println("Dropped old uscensus1990 database");

      loadFile("states.txt");

      String tname = "state";
      resetTimer();

      connection.createTable(tname,
                             "code INT NOT NULL,"+
                             "abbr CHAR(2) NOT NULL,"+
                             "name CHAR(30) NOT NULL");

      connection.addConstraint(tname,tname+"_PK PRIMARY KEY (code)");
      // The unique indexes on name and abbr make a repeated state name or abbreviation fail its
      // insert.
      connection.executeUpdate("CREATE UNIQUE INDEX "+tname+"_"+"name" +
                                     " ON " + tname + "(name)");
      connection.executeUpdate("CREATE UNIQUE INDEX "+tname+"_"+"abbr" +
                                     " ON " + tname + "(abbr)");
      connection.prepareInsert(tname,"(?,?,?)");

      String input;

      // This loop catches nothing for each row, so one bad line ends main in the outer catch and
      // no later table is built.
      while ((input = file.readLine()) != null) {
        // Code at 0-1, abbreviation at 11-12, and the rest of the line from 21 is the name.
        connection.setInsertInt(1,input.substring(0,2));
        connection.setInsertString(2,input.substring(11,13));
        connection.setInsertString(3,input.substring(21));
        connection.executeInsert();
      }
      // Runs after each table's loop, once its inserts are done.
      connection.finishInsert();
      printTimer("Import to "+tname+" took ");

      loadFile("places.txt");
      resetTimer();
      readPlaceFormat("place");
      connection.finishInsert();
      printTimer("Import to places took ");

      loadFile("counties.txt");
      resetTimer();
      readPlaceFormat("county");
      connection.finishInsert();
      printTimer("Import to county took ");

      loadFile("mcds.txt");

      resetTimer();

      tname = "mcd";
      connection.createTable(tname,
                             "stateCode INT NOT NULL,"+
                             "countyCode INT NOT NULL,"+
                             "countySubdivisionCode INT NOT NULL,"+
                             "name CHAR(60) NOT NULL,"+
                             "type CHAR(20) NULL,"+
                             "population INT NOT NULL,"+
                             "housingUnits INT NOT NULL,"+
                             "landArea INT NOT NULL,"+
                             "waterArea INT NOT NULL,"+
                             "latitude DECIMAL(12,6) NOT NULL,"+
                             "longitude DECIMAL(12,6) NOT NULL");

      // Subdivision codes can repeat in other counties, so the key includes countyCode as well.
      connection.addConstraint(tname,tname+"_PK PRIMARY KEY (stateCode, countySubdivisionCode, countyCode)");
      connection.addConstraint(tname,tname+"_stateCode_FK FOREIGN KEY (stateCode) REFERENCES state(code)");
      // Composite key to county, which must already be loaded.
      connection.addExtraConstraint(tname,tname+"_stateCode_countyCode_FK FOREIGN KEY (stateCode,CountyCode)"+
                                    "REFERENCES county(stateCode,countyCode)");

      connection.prepareInsert(tname,"(?,?,?,?,?,?,?,?,?,?,?)");

      String line;
      // Used only to number rows in error messages.
      int count = 0; //row number

      while ((line = file.readLine()) != null) {
        count++;
	try {
          String name;
          String type;

          String types = line.substring(76,78);
          // Trimmed next, so the name has no trailing space and charAt(pos+1) below always exists.
          name  = line.substring(9,75);

          name = name.trim();
          int pos = name.lastIndexOf(' ');

          // derive the subdivision type from the name
          type = null;
          // The length check keeps substring(0,9) in range, e.g. "District 3" gives type
          // "district".
          if (name.length()>8 && (name.substring(0,9)).equals("District ")) {
            type = "district";
          } else if (name.length()>8 && (name.substring(0,9)).equals("Precinct ")) {
            type = "precinct";
          } else if (name.length()>8 && (name.substring(0,9)).equals("Township ")) {
            type = "township";
          } else if (name.length()>14 && (name.substring(name.length()-14)).equals("census subarea")) {
            type = "census subarea";
          } else if ((pos > 0)&&(Character.isLowerCase(name.charAt(pos+1)))) {
	    type = name.substring(pos+1);
	    name = name.substring(0,pos);
          }

          // An unmatched type stays null, and is stored as NULL.
          connection.setInsertInt(1, line.substring(0,2));
          // countyCode comes from 142-144, so mcd lines must be at least 145 characters long; 3-7
          // holds the subdivision code.
          connection.setInsertInt(2,line.substring(142,145));
          connection.setInsertInt(3,line.substring(3,8));
          connection.setInsertString(4,name);

          connection.setInsertString(5,type);
          connection.setInsertInt(6,line.substring(79,88));
          connection.setInsertInt(7,line.substring(89,98));
          connection.setInsertInt(8,line.substring(99,109));
          connection.setInsertInt(9,line.substring(110,120));
          connection.setInsertDouble(10,addDPtoFIPSLatLong(line.substring(121,130)));
          connection.setInsertDouble(11,addDPtoFIPSLatLong(line.substring(131,141)));

          connection.executeInsert();
        } catch (DBNullValueException e) {
          System.out.println("Ignoring null value in:\n"+line);
	} catch (Exception e) {
	  System.out.println("Error reading row "+count+":\n"+line);
          e.printStackTrace();
        }
      }
      connection.finishInsert();

      // load zips

      printTimer("Import to mcd took ");
      loadFile("zips.txt");

      resetTimer();


      tname = "zip";

      connection.createTable(tname,
                             "stateCode INT NOT NULL,"+
                             "zipCode INT NOT NULL,"+
                             "zipName CHAR(20) NOT NULL,"+
                             "longitude DECIMAL(18,8) NOT NULL,"+
                             "latitude DECIMAL(18,8) NOT NULL,"+
                             "population INT NOT NULL,"+
                             "allocationFactor DECIMAL(10,8) NOT NULL");

      // zipCode alone is the key, so a repeated zip fails its insert and is reported.
      connection.addConstraint(tname,tname+"_PK PRIMARY KEY (zipCode)");
      connection.addConstraint(tname,tname+"_stateCode_FK FOREIGN KEY (stateCode) REFERENCES state(code)");

      connection.prepareInsert(tname,"(?,?,?,?,?,?,?)");

      // CSV columns: state code, zip, (skipped), zip name, longitude, latitude,
      // population, allocation factor

      count = 0;
      while ((line = file.readLine()) != null) {
        count++;
	try {
          // A new tokeniser for each line; the getNextToken calls must keep the column order.
          CSVTokeniser tok = new CSVTokeniser(line);
	    
          connection.setInsertInt(1, tok.getNextToken());
	  connection.setInsertInt(2, tok.getNextToken());

	  // The third field is read and dropped.
	  tok.getNextToken();
	    
	  connection.setInsertString(3, tok.getNextToken());
	  // Longitude is read before latitude, in the order of the CSV and of the columns.
	  connection.setInsertDouble(4, tok.getNextToken());
	  connection.setInsertDouble(5, tok.getNextToken());
	  connection.setInsertInt(6, tok.getNextToken());
	  connection.setInsertDouble(7, tok.getNextToken());
	    
	  connection.executeInsert();
	  } catch (DBNullValueException e) {
	    System.out.println("Ignoring null value in:\n"+line);
	  } catch (Exception e) {
	    System.out.println("Error reading row "+count+":\n"+line);
            e.printStackTrace();
	  }
      }
      connection.finishInsert();

      printTimer("Import to zip took ");

    } catch (Exception e) {
      // Ends the build; tables created before the failure stay in the database.
      e.printStackTrace();
    }
  }
}
