package com.dranetor.celib.encryption;

/**
 * Encrypts property values flagged as encoded; the caller hands one to PropertyBag.setEncrypter.
 */
public interface Encrypter
{
    String encrypt(String value);
}
