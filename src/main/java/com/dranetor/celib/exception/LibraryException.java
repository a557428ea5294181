package com.dranetor.celib.exception;

/**
 * Thrown by the library's parsers and formats.
 */
public class LibraryException extends BaseException
{
    public LibraryException(String[] args, Exception nested)
    {
        super(args, nested);
    }
}
