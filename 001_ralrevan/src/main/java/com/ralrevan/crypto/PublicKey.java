package com.ralrevan.crypto;

import com.ralrevan.exception.EpkiException;
import com.ralrevan.util.BinString;

/**
 * The Class PublicKey.
 */
public class PublicKey implements Key {

    /** The algo. */
    private String keyAlg = "";

    /** The key len. */
    private String keyLen = "";

    /** The pub key. */
    byte[] pubKey = null;

    /**
     * Instantiates a new public key.
     * 
     * @param keyAlg
     *            the key alg
     * @param keyLen
     *            the key len
     * @param pubKey
     *            the pub key
     * 
     * @throws EpkiException
     *             the exception
     */
    public PublicKey(String keyAlg, String keyLen, byte[] pubKey) throws EpkiException {
        if (keyAlg == null || keyAlg.length() == 0) {
            throw new EpkiException("The algorithm is empty. You must input a value for it.");
        }
        if (pubKey == null || pubKey.length == 0) {
            throw new EpkiException("The pubKey is empty. You must input a value for it.");
        }

        this.keyAlg = keyAlg;
        this.keyLen = keyLen;
        this.pubKey = pubKey;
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
        return new BinString().decode(new String(pubKey));
    }

}
