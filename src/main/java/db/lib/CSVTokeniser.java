package db.lib;

/**
 * Splits one line of comma-separated values into its fields.
 */

public class CSVTokeniser {
  private String line;
  private int pos = 0;

  public CSVTokeniser(String line) {
    this.line = line;
  }

  /**
   * Return the next field, without the double quotes of a quoted field, which may hold a comma;
   * return null past the last field.
   */
  public String getNextToken() {
    if (pos > line.length()) return null;
    StringBuffer token = new StringBuffer();
    boolean quoted = false;
    while (pos < line.length()) {
      char c = line.charAt(pos++);
      if (c == '"') {
        quoted = !quoted;
      } else if (c == ',' && !quoted) {
        return token.toString();
      } else {
        token.append(c);
      }
    }
    pos++;  // past the last field
    return token.toString();
  }
}
