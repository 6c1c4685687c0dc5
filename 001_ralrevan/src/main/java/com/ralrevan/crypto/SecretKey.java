package com.ralrevan.crypto;

import com.ralrevan.exception.EpkiException;

/**
 * The Class SecretKey.
 */
public class SecretKey implements Key {

    /** The algo. */
    private String keyAlg = "";

    /** The key. */
    private byte[] key = null;

    /** The iv. */
    private byte[] iv = null;

    /** The changed key. */
    private byte[] changedKey = null;

    /** The changed iv. */
    private byte[] changedIv = null;

    /**
     * Instantiates a new secret key.
     * 
     * @param keyAlg
     *            the key alg
     * @param key
     *            the key
     * @param iv
     *            the iv
     * 
     * @throws EpkiException
     *             the exception
     */
    public SecretKey(String keyAlg, byte[] key, byte[] iv) throws EpkiException {

        if (keyAlg == null || keyAlg.length() == 0) {
            throw new EpkiException("The algorithm is empty. You must input a value for it.");
        }
        if (key == null || key.length == 0) {
            throw new EpkiException("The key is empty. You must input a value for it.");
        }
        if (iv == null || iv.length == 0) {
            throw new EpkiException("The iv is empty. You must input a value for it.");
        }

        this.keyAlg = keyAlg;
        this.key = key;
        this.iv = iv;
    }

    /**
     * Sets the key and iv.
     * 
     * @param key
     *            the key
     * @param iv
     *            the iv
     */
    public void setKeyAndIv(byte[] key, byte[] iv) throws EpkiException {
        if (key == null || key.length == 0) {
            throw new EpkiException("The key is empty. You must input a value for it.");
        }
        if (iv == null || iv.length == 0) {
            throw new EpkiException("The iv is empty. You must input a value for it.");
        }

        this.iv = iv;
        this.key = key;

        changedKey = null;
        changedIv = null;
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
     * Gets the key.
     * 
     * @return the key
     */
    public byte[] getKey() {
        if (changedKey != null) {
            return changedKey;
        }
        return key;
    }

    /**
     * Gets the iV.
     * 
     * @return the iV
     */
    public byte[] getIV() {
        if (changedIv != null) {
            return changedIv;
        }
        return iv;
    }

    /**
     * Sets the changed key and iv.
     * 
     * @param changedKey
     *            the changed key
     * @param changedIv
     *            the changed iv
     */
    protected void setChangedKeyAndIV(byte[] changedKey, byte[] changedIv) {
        this.changedKey = changedKey;
        this.changedIv = changedIv;
    }

    /**
     * Destroy key.
     */
    public void DestroyKey() {
        iv = null;
        key = null;
        changedKey = null;
        changedIv = null;
    }
}
