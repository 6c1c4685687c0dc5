package com.ralrevan.crypto;

/**
 * The Class KeyGenerator.
 */
public class KeyGenerator {

    /** The alg code. */
    private int algCode = 0;

    /** The alg name. */
    private String algName = "";

    /** The key buff. */
    private byte[] keyBuff = null;

    /** The iv buff. */
    private byte[] ivBuff = null;

    /**
     * Instantiates a new key generator.
     */
    protected KeyGenerator() {
    }

    /**
     * Gets the instance.
     * 
     * @param algorithm
     *            the algorithm
     * 
     * @return the instance
     */
    public static final KeyGenerator getInstance(String algorithm) throws Exception {
        if (algorithm == null || algorithm.length() == 0) {
            throw new Exception("The algorithm is empty. You must input a value for it.");
        }
        KeyGenerator keyGen = new KeyGenerator();

        keyGen.algCode = Algorithm.getSecretKeyAlg(algorithm);

        if (keyGen.algCode == 0) {
            throw new Exception("Unknown algorithm. (input :" + algorithm + ")");
        }

        keyGen.algName = algorithm;

        return keyGen;
    }

    /**
     * Generate key.
     * 
     * @return the secret key
     * 
     * @throws Exception
     *             the exception
     */
    public final SecretKey generateKey() throws Exception {
        _generateKey(Algorithm.code2id(algCode));

        return new SecretKey(algName, keyBuff, ivBuff);
    }

    /**
     * _generate key.
     * 
     * @param algCode
     *            the alg code
     */
    private native void _generateKey(int algCode)
            throws Exception;
}
