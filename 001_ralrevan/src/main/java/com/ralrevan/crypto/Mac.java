package com.ralrevan.crypto;

import com.ralrevan.exception.EpkiException;

/**
 * The Class Mac.
 */
public class Mac {

    /** The alg code. */
    private int algCode = 0;

    /** The mac key. */
    private byte[] macKey = null;

    /**
     * Instantiates a new mac.
     */
    protected Mac() {
    }

    /**
     * Gets the instance.
     * 
     * @param algorithm
     *            the algorithm
     * 
     * @return the instance
     */
    public static final Mac getInstance(String algorithm) throws EpkiException {
        if (algorithm == null || algorithm.length() == 0) {
            throw new EpkiException("The algorithm is empty. You must input a value for it.");
        }

        Mac mac = new Mac();

        mac.algCode = Algorithm.getMacAlg(algorithm);

        if (mac.algCode == 0) {
            throw new EpkiException("Unknown algorithm. (input :" + algorithm + ")");
        }

        return mac;
    }

    /**
     * Inits the.
     * 
     * @param symmetricKey
     *            the symmetric key
     */
    public final void init(byte[] symmetricKey) throws EpkiException {
        if (symmetricKey == null || symmetricKey.length == 0) {
            throw new EpkiException("The key is empty. You must input a value for it.");
        }
        macKey = symmetricKey;
    }

    /**
     * Generate.
     * 
     * @param input
     *            the input
     * 
     * @return the byte[]
     */
    public final byte[] generate(byte[] input) throws EpkiException {
        if (input == null) {
            throw new EpkiException("The data is empty. You must input a value for it.");
        }

        return _generate(Algorithm.code2id(algCode), macKey, input);
    }

    /**
     * Generate.
     * 
     * @param symmetricKey
     *            the symmetric key
     * @param input
     *            the input
     * 
     * @return the byte[]
     */
    public final byte[] generate(String symmetricKey, byte[] input) throws EpkiException {
        if (symmetricKey == null) {
            throw new EpkiException("The key is empty. You must input a value for it.");
        }

        if (input == null) {
            throw new EpkiException("The data is empty. You must input a value for it.");
        }

        macKey = symmetricKey.getBytes();

        return _generate(Algorithm.code2id(algCode), macKey, input);
    }

    /**
     * Verify.
     * 
     * @param input
     *            the input
     * @param mac
     *            the mac
     */
    public final void verify(byte[] input, byte[] mac) throws EpkiException {
        if (input == null) {
            throw new EpkiException("The data is empty. You must input a value for it.");
        }
        if (mac == null) {
            throw new EpkiException("The mac is empty. You must input a value for it.");
        }

        _verify(Algorithm.code2id(algCode), macKey, input, mac);
    }

    /**
     * Verify.
     * 
     * @param symmetricKey
     *            the symmetric key
     * @param input
     *            the input
     * @param mac
     *            the mac
     */
    public final void verify(String symmetricKey, byte[] input, byte[] mac) throws EpkiException {
        if (symmetricKey == null) {
            throw new EpkiException("The key is empty. You must input a value for it.");
        }
        if (input == null) {
            throw new EpkiException("The data is empty. You must input a value for it.");
        }
        if (mac == null) {
            throw new EpkiException("The mac is empty. You must input a value for it.");
        }

        macKey = symmetricKey.getBytes();

        _verify(Algorithm.code2id(algCode), macKey, input, mac);
    }

    /**
     * _generate.
     * 
     * @param algCode
     *            the alg code
     * @param key
     *            the key
     * @param input
     *            the input
     * 
     * @return the byte[]
     */
    private native byte[] _generate(int algCode, byte[] key, byte[] input) throws EpkiException;

    /**
     * _verify.
     * 
     * @param algCode
     *            the alg code
     * @param key
     *            the key
     * @param input
     *            the input
     * @param mac
     *            the mac
     */
    private native void _verify(int algCode, byte[] key, byte[] input, byte[] mac) throws EpkiException;
}
