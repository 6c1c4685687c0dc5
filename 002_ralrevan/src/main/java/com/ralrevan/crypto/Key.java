package com.ralrevan.crypto;

/**
 * The Interface Key.
 */
public interface Key {

    /**
     * Gets the key alg.
     * 
     * @return the key alg
     */
    public String getKeyAlg();

    /**
     * Gets the key.
     * 
     * @return the key
     */
    public byte[] getKey();
}
