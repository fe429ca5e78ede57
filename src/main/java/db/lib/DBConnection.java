/*
 * Wraps one JDBC connection and a single shared Statement for running SQL, preparing tables and
 * loading rows one at a time. The constructors collect the driver class, URL, user and password,
 * either directly or from command-line options, then call makeConnection, which opens the
 * connection and statement that the other methods reuse. Row loading has a fixed order:
 * prepareInsert builds one parameterized INSERT and resets the counters, the setInsert methods
 * bind columns, executeInsert runs the statement, and finishInsert closes it and prints the
 * counts. Many methods catch their own failures and count or print them, depending on the debug
 * level, instead of throwing.
 */
package db.lib;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;

/**
 * Common routines for reading and writing to a JDBC database.
 */

public class DBConnection  {
  private String driver = null;
  private String url = null;
  private String user = null;
  private String password = null;
  /**
   * Set only by the -integrityConstraints flag; when false, addConstraint and therefore
   * addExtraConstraint do nothing.
   */
  private boolean integrityConstraints = false;
  private boolean extraConstraints = false;
  
  /**
   * Thresholds used below: above 0 traces close errors, above 1 shows errors, above 2 shows bad
   * column values, 5 or more shows the connect message, above 9 echoes every statement.
   */
  private int debug = 0;

  private Connection con = null;
  /**
   * Created in makeConnection and reused by executeQuery, executeUpdate and the DDL helpers; it
   * stays null if connecting failed.
   */
  private Statement stmt = null;
  /**
   * The one insert in progress; prepareInsert replaces it and finishInsert drops it.
   */
  private PreparedStatement insertStatement = null;
  /**
   * Reset by prepareInsert; badInsertRows grows once for each failing set call and once for each
   * failing execute, so one row with two bad columns adds two.
   */
  private int goodInsertRows, badInsertRows;
  private String insertTable;
  private boolean connected = false;
  /**
   * Holds String values keyed by option name, filled by setOption and by the argument parser.
   */
  private HashMap options = new HashMap();
  
  public Connection getConnection() {
    return con;
  }
  
  /** Return true if the connection is up */
  public boolean isConnected() {
    return connected;
  }
  
  /* Store a value for a given key */
  public void setOption(String key, String value) {
    options.put(key, value);
  }
  
  /* Return the stored value or 'null' for a given key */
  public String getOption(String key) {
    return (String)options.get(key);
  }
  
  /* Return true if the option is present and is anything other than
     'false'; return false if no option is present */
  public boolean getBooleanOption(String key) {
  	// Any stored value but "false" counts as true, so "-verbose" with no value (stored as "true")
  	// or "-verbose yes" both give true.
  	if (options.containsKey(key)) {
  		return !"false".equals(options.get(key));
  	} else {
  		return false;
	}
  }
  
  public boolean atDebugLevel(int level) {
    return debug >= level;
  }
  
  public int getDebugLevel() {
    return debug;
  }
  
  public void setDebugLevel(int level) {
    debug = level;
  }
  
  public void close () {
    try {
      // The statement is closed before the connection; if either is null because connecting
      // failed, the exception is caught and connected keeps its old value.
      stmt.close();
      con.close();
      connected = false;
    }
    catch (Exception e) {
      if (debug > 0) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Returns null on any failure instead of throwing, so callers must check the result.
   */
  public ResultSet executeQuery(String sql)  {
    try {
      if (debug > 9) System.out.println("Executing SQL Insert:\n" + sql);
      return stmt.executeQuery(sql);
    }
    catch (Exception ee) {
      if (debug > 1) {
        if (debug < 10) System.out.println("Error caused by SQL Query:\n" + sql);
        ee.printStackTrace();
      }
    }
    return null;
  }
  
  public int executeUpdate (String sql) throws SQLException {
    if (debug > 9) {
      System.out.println("Executing SQL Update:\n" + sql);
    }
    // Unlike executeQuery, errors propagate to the caller.
    return stmt.executeUpdate(sql);
  }

  public DBConnection(String driver, String url, String user, String password, int debugLevel) {
    this.driver = driver;
    this.url = url;
    this.user = user;
    this.password = password;
    this.debug = debugLevel;
    // Connecting happens inside the constructor and failures are only printed, so callers should
    // check isConnected afterwards.
    makeConnection();
  }
  
  public DBConnection(String driver, String url, String user, String password) {
    this(driver, url, user, password, 0);
  }
    
  public DBConnection(String args[]) {
    int i = 0;
    if (args.length == 0) {
      System.out.println("You didn't specify any arguments!");
      printHelp();
      System.exit(10);
    } else {
      try {
        while (i < args.length) {
          if (args[i].charAt(0) != '-') {
            System.out.println("You did not supply a valid option");
            printHelp();
            System.exit(10);
          } else if (args[i].startsWith("-integrityConstraints")) {
          	integrityConstraints = true;
          } else if (args[i].startsWith("-extraConstraints")) {
          	extraConstraints = true;
          } else if (args[i].startsWith("-debug")) {
            // The ++i consumes the next argument; if there is none, the
            // ArrayIndexOutOfBoundsException below reports it.
            debug = Integer.parseInt(args[++i]);
          } else if (args[i].length() >1) {
            String opt = args[i].substring(1);
            // The next token is taken as the value when it does not start with '-' or is at most
            // one character long; for "-user bob -verbose" this stores user=bob and verbose=true.
            if ((i + 1 < args.length) && ((args[i+1].length() <=1)|| (args[i+1].charAt(0)!='-'))) {              
              setOption(opt, args[++i]);
            } else {
              // missing argument must be a boolean
              setOption(opt, "true");
            }
          }
          i++;
        }
      } catch(NumberFormatException e) {
        System.out.println("Must supply an integer as the debug level");
        printHelp();
        System.exit(10);
      } catch (ArrayIndexOutOfBoundsException e) {
        // After a failed args[++i], i is past the end, so args[i - 1] is the option that lacked
        // its value, e.g. "-debug".
        System.out.println("You didn't supply an argument to the " + args[i - 1] + " option");
        printHelp();
        System.exit(10);
      }

    }
    // Connection settings come only from the options map; any not given become null.
    url = getOption("url");
    driver = getOption("driver");
    user =  getOption("user");
    password = getOption("password");
    makeConnection();
  }
  
  private void makeConnection() {
    try {
      // Loading the driver class lets it register with DriverManager before getConnection looks it
      // up.
      Class.forName(driver).newInstance();
      if (debug >= 5) {
        System.out.println ("Connecting to " + url + " as " + user);
      }
      con = DriverManager.getConnection(url, user, password);
      stmt = con.createStatement();
      // Set only after both the connection and the statement exist.
      connected = true;
    } catch (InstantiationException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (SQLException e) {
      e.printStackTrace();
    } catch (java.lang.ClassNotFoundException ee) {
      System.err.println("JDBC driver not in CLASSPATH");
      ee.printStackTrace();
    }
  }
  
  public void createTable(String tableName, String columnsSql) 
    throws SQLException {
    try {
      // Dropping first, with any failure ignored, means the table is always recreated empty;
      // errors from CREATE still reach the caller.
      stmt.executeUpdate("DROP TABLE " + tableName);
      System.out.println("Dropped old " + tableName);
    } catch (Exception e) {
      // no need to complain if table doesn't already exists.
    }
    stmt.executeUpdate("CREATE TABLE " + tableName + " (" + 
                       columnsSql+")");

  }

  public void allowUserToReadTable(String tableName, String userName) {
    try {
      stmt.executeUpdate ("GRANT SELECT ON " + tableName + " TO " + userName);    
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public void addExtraConstraint(String tableName, String constraintExpr) {
  	// Delegates to addConstraint, so both extraConstraints and integrityConstraints must be set.
  	if (extraConstraints)
  		addConstraint(tableName, constraintExpr);
  }

  /** Adds a constraint to a table.  constraintExpr is in the form
   * of "uniqueUSC PRIMARY KEY (usgs_id, citationsource, region)"
   */
  public void addConstraint(String tableName, String constraintExpr) {
  	if (!integrityConstraints) return;
    try {
      stmt.executeUpdate("ALTER TABLE " + tableName + " " + 
                         "ADD CONSTRAINT " + constraintExpr);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
	private static void printHelp() {
		System.out.println(
			"Options:\n"+
			"  -debug <0-10>           set debug level\n"+
			"  -url <dbURL>            URL where DB located\n"+
			"  -driver <jdbcDriverClass>\n"+
			"  -user <user>\n"+
			"  -password <password>\n"+
			"  -integrityConstraints   add integrity Constraints\n"+
			"  -extraConstraints       add more integrity Constraints"
		);
	}

  /**
   * values is the VALUES clause, e.g. "(?, ?, ?)"; the col arguments of the setInsert methods are
   * the 1-based positions of those placeholders. On failure this returns null, yet still resets
   * the counters.
   */
  public PreparedStatement prepareInsert(String insertTable, String values) {
    try {
      if (insertStatement != null) insertStatement.close();
      insertStatement = con.prepareStatement("INSERT INTO " + insertTable + 
                                             " VALUES " + values);
    } catch (SQLException e) {
      insertStatement = null;
      if (debug > 5) {
        e.printStackTrace();
      } else if (debug > 1) {
        System.out.println(e);
      }
    }
    goodInsertRows = 0;
    badInsertRows = 0;
    this.insertTable = insertTable;
    return insertStatement;
  }
  
  public void executeInsert() {
    try {
      // JDBC keeps bound parameters between executions, so any column not set again for this row
      // reuses the previous row's value.
      insertStatement.execute();
      goodInsertRows++;
      if (debug > 9) System.out.println("Inserted row " + goodInsertRows);
    }
    catch (Exception ex) {
      badInsertRows++;
      if (debug > 1) { 
        ex.printStackTrace();
      }
    }
  }
    
  public void finishInsert() {
    try {
      if (insertStatement != null) insertStatement.close();
      // Two maintenance statements run on the shared statement; an SQLException skips the rest and
      // is printed only above debug 7, while the summary line below is still printed.
      stmt.executeUpdate("DUMP TRANSACTION usgs WITH TRUNCATE_ONLY");      
      stmt.executeUpdate("CHECKPOINT");      
    } catch (SQLException e) {
      if (debug > 7) e.printStackTrace();
    }
    System.out.println("Inserted " + goodInsertRows + " records into " + insertTable +
                       ", and rejected " + badInsertRows + " records");
    insertStatement = null;   // make it garbage-collected
  }
    
  public void setInsertNull (int col) {
    try {
      // Always binds NULL as VARCHAR, whatever the column's type.
      insertStatement.setNull (col, Types.VARCHAR);
    } catch (Exception ee) {
      badInsertRows++;
      if (debug > 2) System.out.println("Unable to set attribute as null");
    }
  }
  
  /**
   * Keeps whitespace and empty strings as given; only null becomes SQL NULL.
   */
  public void setInsertStringRaw (int col, String text) {
    try {
      if (text == null) 
        insertStatement.setNull (col, Types.VARCHAR);
      else 
        insertStatement.setString(col, text);
    } catch (Exception ee) {
      badInsertRows++;
      if (debug > 2) System.out.println("Bad string text: " + text);
    }
    
  }
  
  public void setInsertString (int col, String attributeText) {
    // Null and blank text both become SQL NULL: "  abc " is stored as "abc", and "   " as NULL.
    String text = attributeText == null ? "" : attributeText.trim();
    
    try {
      if (text.length() == 0)
        insertStatement.setNull (col, Types.VARCHAR);
      else 
        insertStatement.setString (col, text);                
    }
    catch (Exception ex) {
      badInsertRows++;
      if (debug > 2) System.out.println("Bad string text: " + attributeText);
    }
  }
    
  public void setInsertTime (int col, java.sql.Time dt) {
    try {
      insertStatement.setTime(col, dt);
    }
    catch (Exception ex) {
      badInsertRows++;
      if (debug > 2) System.out.println("Bad time value: " + dt);
    }
  }
  
  public void setInsertTime (int col, java.util.Date time) {
    // The conversion runs before the try, so a null date is not counted as a bad row; the
    // resulting exception reaches the caller.
    java.sql.Time dt = new java.sql.Time(time.getTime());
    try {
      insertStatement.setTime(col, dt);
    }
    catch (Exception ex) {
      badInsertRows++;
      if (debug > 2) System.out.println("Bad time value: " + dt);
    }
  }
  
  public void setInsertTimestamp (int col, java.sql.Timestamp dt) {
    try {
      insertStatement.setTimestamp(col, dt);
    }
    catch (Exception ex) {
      badInsertRows++;
      if (debug > 2) System.out.println("Bad time value: " + dt);
    }
  }
  
  public void setInsertTimestamp (int col, java.util.Date time) {
    java.sql.Timestamp dt = new java.sql.Timestamp(time.getTime());
    try {
      insertStatement.setTimestamp(col, dt);
    }
    catch (Exception ex) {
      badInsertRows++;
      if (debug > 2) System.out.println("Bad time value: " + dt);
    }
  }

  public void setInsertDate (int col, java.sql.Date dt) {
    try {
      insertStatement.setDate(col, dt);
    }
    catch (Exception ex) {
      badInsertRows++;
      if (debug > 2) System.out.println("Bad date value: " + dt);
    }    
  }
  
  public void setInsertDate (int col, java.util.Date date) {
    java.sql.Date dt = new java.sql.Date(date.getTime());
    try {
      insertStatement.setDate(col, dt);
    }
    catch (Exception ex) {
      badInsertRows++;
      if (debug > 2) System.out.println("Bad date value: " + dt);
    }
  }
    
  public void setInsertInt (int col, Integer intword) {
    // Unboxes before binding, so a null Integer throws to the caller rather than counting as a bad
    // row.
    setInsertInt(col, intword.intValue());
  }
  
  public void setInsertInt (int col, int intword) {
    try {
      insertStatement.setInt(col, intword);
    } catch (Exception ee) {
      badInsertRows++;
      if (debug > 2) System.out.println("Bad integer value: " + intword);
    }
  }
  
  public void setInsertInt (int col, String intword) {
    // Trimmed outside the try; blank text becomes an INTEGER NULL, while text such as "12a" fails
    // to parse, counts as bad and leaves the column unbound.
    intword = intword.trim();
    try {
      if (intword.length() == 0) {
        insertStatement.setNull (col, Types.INTEGER);
      } else {
        insertStatement.setInt (col, Integer.parseInt(intword));
      }
    } catch (Exception ee) {
      badInsertRows++;
      if (debug > 2) System.out.println("Bad integer text value: " + intword);
    }
  }
  
  public void setInsertDouble (int col, String doubleText) {
    // Follows the same rules as the String form of setInsertInt: blank becomes a DOUBLE NULL and
    // unparsable text counts as bad.
    String text = doubleText.trim();
    try {
      if (text.length() == 0) {
        insertStatement.setNull (col, Types.DOUBLE);
      } else {
        insertStatement.setDouble(col, Double.parseDouble(text));
      }
    } catch (Exception ee) {
      badInsertRows++;
      if (debug > 2) System.out.println("Bad double text value: " + doubleText);
    }  
  }

  public void setInsertDouble (int col, double doubleWord) {
    try {
      insertStatement.setDouble(col, doubleWord);
    } catch (Exception ee) {
      badInsertRows++;
      if (debug > 2) System.out.println("Bad double value: " + doubleWord);
    }
  }

  /**
   * Return a result set containing all tables matching the given pattern.
   * An example for a table name pattern is "usgs%"
   * The result set contains the following columns:
   * <li>TABLE_CAT String => table catalog (may be null)
   * <li>TABLE_SCHEM String => table schema (may be null)
   * <li>TABLE_NAME String => table name
   * <li>TABLE_TYPE String => table type. Typical types are "TABLE", "VIEW",
   *     "SYSTEM TABLE", "GLOBAL TEMPORARY", "LOCAL TEMPORARY", "ALIAS", "SYNONYM".
   * <li>REMARKS String => explanatory comment on the table
   */
  public ResultSet getTables(String tablePattern) throws SQLException {
    try {
      return con.getMetaData().getTables(null,
                                      null,
                                      tablePattern,
                                      new String[] {"TABLE"});
    }
    catch (SQLException e)
    {
      if (debug > 1) {
        e.printStackTrace();
      }
      // Printed only above debug level 1, then rethrown so that the caller sees the failure.
      throw e;
    }
  }
}
