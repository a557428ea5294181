/*
 * Parses a Short by parsing an Integer with IntegerParser.parseIntegerOrNull and keeping it only
 * when it fits the short range.
 */
package com.dranetor.celib.util;

/**
 * Parsing utilities for shorts.
 */
public class ShortParser 
{

  /**
   * Parses a string of decimal digits with an optional leading "-" into a Short.
   *
   * @param  s the string to parse
   * @return a Short instance if the string is well formed and within the short
   *         range (0 for an empty string), or null otherwise
   */
  public static Short parseShortOrNull( String s )
  {
    Integer val = IntegerParser.parseIntegerOrNull( s );
    if( val == null )
      return null;

    // For example, "32767" is kept, while "32768" and "-32769" return null.
    if( !( val.intValue() < Short.MIN_VALUE || val.intValue() > Short.MAX_VALUE ) )
      return new Short( (short) val.intValue() );

    return null;
  }
}
