package com.dranetor.celib.exception;

/**
 * Thrown on failures inside general helpers, such as out of range access in digests.
 */
public class GeneralException extends BaseException
{
    public GeneralException(String[] args, Exception nested)
    {
        super(args, nested);
    }
}
