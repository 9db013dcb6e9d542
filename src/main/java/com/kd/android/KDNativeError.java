/*
 * Carries an integer code both as a field and in the exception message, so the code shows up in
 * logs and can be read back with getError.
 */
package com.kd.android;

/** An error code for the engine, thrown from the calls that it makes. */
/** @exclude */
@SuppressWarnings("serial")
public class KDNativeError extends RuntimeException
{
    private final int m_Error;

    public KDNativeError(int error)
    {
        super("KD error " + error);
        m_Error = error;
    }

    public int getError()
    {
        return m_Error;
    }
}
