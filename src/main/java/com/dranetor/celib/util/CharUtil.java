/*
 * Turns a single char into a one-character String.
 */
package com.dranetor.celib.util;

public class CharUtil {
   public static String charToString(char c) {
      return String.valueOf(new char[]{c});
   }
}
