package db.uscensus1990;

/**
 * Thrown when a row holds a null value where the database needs one.
 */
public class DBNullValueException extends RuntimeException {
}
