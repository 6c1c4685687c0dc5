package com.ralrevan.crypto;

import com.ralrevan.exception.EpkiException;

/**
 * The Class PrivateKey.
 */
public class PrivateKey implements Key {

    /** The algo. */
    private String keyAlg = "";

    /** The key len. */
    private String keyLen = "";

    /** The prikey. */
    private byte[] prikey = null;

    /**
     * Instantiates a new private key.
     * 
     * @param keyAlg
     *            the key alg
     * @param keyLen
     *            the key len
     * @param prikey
     *            the prikey
     * 
     * @throws EpkiException
     *             the exception
     */
    public PrivateKey(String keyAlg, String keyLen, byte[] prikey) throws EpkiException {
        if (keyAlg == null || keyAlg.length() == 0) {
            throw new EpkiException("The algorithm is empty. You must input a value for it.");
        }
        if (prikey == null || prikey.length == 0) {
            throw new EpkiException("The prikey is empty. You must input a value for it.");
        }

        this.keyAlg = keyAlg;
        this.keyLen = keyLen;
        this.prikey = prikey;
    }

    /**
     * Gets the key alg.
     * 
     * @return the key alg
     */
    public String getKeyAlg() {
        return keyAlg;
    }

    /**
     * Gets the key len.
     * 
     * @return the key len
     */
    public String getKeyLen() {
        return keyLen;
    }

    /**
     * Gets the key.
     * 
     * @return the key
     */
    public byte[] getKey() {
        return prikey;
    }

    /**
     * Gets the random for vid.
     * 
     * @return the random for vid
     * 
     * @throws EpkiException
     *             the exception
     */
    public byte[] getRandomVID() throws EpkiException {
        return _getRandomForVID(this.prikey);
    }

    /**
     * _get random for vid.
     * 
     * @param prikey
     *            the prikey
     * 
     * @return the byte[]
     */
    private native byte[] _getRandomForVID(byte[] prikey) throws EpkiException;
}
