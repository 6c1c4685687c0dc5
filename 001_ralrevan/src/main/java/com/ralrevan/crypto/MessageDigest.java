package com.ralrevan.crypto;

import com.ralrevan.exception.EpkiException;

/**
 * The Class MessageDigest.
 */
public class MessageDigest {

    /** The alg code. */
    private int algCode = 0;

    /**
     * Instantiates a new message digest.
     */
    protected MessageDigest() {
    }

    /**
     * Gets the instance.
     * 
     * @param algorithm
     *            the algorithm
     * 
     * @return the instance
     */
    public static final MessageDigest getInstance(String algorithm) throws EpkiException {
        if (algorithm == null || algorithm.length() == 0) {
            throw new EpkiException("The algorithm is empty. You must input a value for it.");
        }
        MessageDigest md = new MessageDigest();

        md.algCode = Algorithm.getHashAlg(algorithm);

        if (md.algCode == 0) {
            throw new EpkiException("Unknown algorithm. (input :" + algorithm + ")");
        }

        return md;
    }

    /**
     * Digest.
     * 
     * @param input
     *            the input
     * 
     * @return the byte[]
     */
    public final byte[] digest(byte[] input) throws EpkiException {
        if (input == null) {
            throw new EpkiException("The input is empty. You must input a value for it.");
        }
        return _digest(Algorithm.code2id(algCode), input);
    }

    /**
     * _digest.
     * 
     * @param algCode
     *            the alg code
     * @param input
     *            the input
     * 
     * @return the byte[]
     */
    private native byte[] _digest(int algCode, byte[] input) throws EpkiException;

}
