package com.dranetor.celib.exception;

/**
 * Root of the library's checked exceptions: message arguments plus an optional nested cause.
 */
public class BaseException extends Exception
{
    public BaseException(String[] args, Exception nested)
    {
        super(args == null ? null : String.join(" ", args), nested);
    }
}
