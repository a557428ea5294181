package com.dranetor.celib.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {
   public static final char NUL_CHAR = '\u0000';
   public static final String EMPTY = "";

   public static List split(String s, String sep, char escapeChar) {
      ArrayList r = new ArrayList();
      int i = 0;
      int last = s.length() - 1;
      if (last < i) {
         r.add("");
         return r;
      }

      for(; i <= last; ++i) {
         int j = findUnescaped(s, i, sep, escapeChar);
         if (j < 0) {
            r.add(s.substring(i));
            return r;
         }

         r.add(s.substring(i, j));
         int sepEnd = j + sep.length() - 1;
         if (sepEnd == last) {
            r.add("");
            return r;
         }

         i = sepEnd;
      }

      return r;
   }

   public static String escape(String s, char escapeChar, char[] toBeEscaped) {
      StringBuffer r = new StringBuffer(s.length());

      for(int i = 0; i < s.length(); ++i) {
         char c = s.charAt(i);
         if (c != escapeChar) {
            for(int n = 0; n < toBeEscaped.length; ++n) {
               if (toBeEscaped[n] != escapeChar && toBeEscaped[n] == c) {
                  r.append(escapeChar);
               }
            }
         } else {
            r.append(escapeChar);
         }

         r.append(c);
      }

      return r.toString();
   }

   public static String unescape(String s, char escapeChar) {
      StringBuffer r = new StringBuffer(s.length());
      int last = s.length() - 1;

      for(int i = 0; i <= last; ++i) {
         char c = s.charAt(i);
         if (c == escapeChar && i < last) {
            ++i;
            c = s.charAt(i);
         }

         r.append(c);
      }

      return r.toString();
   }

   // Finds the next separator that is not preceded by an odd number of escape characters.
   private static int findUnescaped(String s, int offset, String sep, char escape) {
      int k = s.indexOf(sep, offset);
      int n = 0;

      for(int i = k - 1; i >= offset && s.charAt(i) == escape; --i) {
         ++n;
      }

      return 0 == n % 2 ? k : findUnescaped(s, k + 1, sep, escape);
   }
}
