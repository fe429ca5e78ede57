package db.lib;

/**
 * Common routines for writing LaTeX.
 */

public class LaTeX {

  /**
   * Return the text with LaTeX's special characters made safe to typeset.
   *
   * @param text the text to typeset, or null, which gives ""
   */
  public static String safeLaTeXString(String text) {
    if (text == null) return "";
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
      case '\\':
        buf.append("\\textbackslash{}");
        break;
      case '^':
        buf.append("\\textasciicircum{}");
        break;
      case '~':
        buf.append("\\textasciitilde{}");
        break;
      case '{': case '}': case '$': case '&': case '#': case '_': case '%':
        buf.append('\\');
        buf.append(c);
        break;
      default:
        buf.append(c);
        break;
      }
    }
    return buf.toString();
  }
}
