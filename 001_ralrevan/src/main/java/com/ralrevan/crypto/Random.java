package com.ralrevan.crypto;

import com.ralrevan.exception.EpkiException;

/**
 * The Class Random.
 */
public class Random {

    /**
     * Generate random.
     * 
     * @param len
     *            the len
     * 
     * @return the byte[]
     */
    public final byte[] generateRandom(int len) throws EpkiException {
        if (len <= 0) {
            throw new EpkiException("The length value is more than 0.");
        }
        return _random(len);
    }

    /**
     * _random.
     * 
     * @param len
     *            the len
     * 
     * @return the byte[]
     */
    private native byte[] _random(int len) throws EpkiException;
}
