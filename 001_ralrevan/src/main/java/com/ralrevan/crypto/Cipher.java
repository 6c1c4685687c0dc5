package com.ralrevan.crypto;

import com.ralrevan.exception.EpkiException;

import java.io.UnsupportedEncodingException;

/**
 * The Class Cipher.
 */
public class Cipher {

    /** The Constant ENCRYPT_MODE. */
    public static final int ENCRYPT_MODE = 1;

    /** The Constant DECRYPT_MODE. */
    public static final int DECRYPT_MODE = 2;

    /** The Constant PAD_PKCS5. */
    private static final int PAD_PKCS5 = 1;

    /** The Constant PAD_SSL. */
    private static final int PAD_SSL = 2;

    /** The Constant PAD_NONE. */
    private static final int PAD_NONE = 3;

    /** The key spec. */
    private Key keySpec = null;

    /** The alg code. */
    private int algCode = 0;

    /** The mode. */
    private int mode = 0;

    /** The pad type. */
    private int padType = 0;

    /** The key buff. */
    private byte[] keyBuff = null;

    /** The iv buff. */
    private byte[] ivBuff = null;

    /**
     * Instantiates a new cipher.
     */
    protected Cipher() {
    }

    /**
     * Gets the instance.
     * 
     * @param algorithm
     *            the algorithm
     * 
     * @return the instance
     */
    public static final Cipher getInstance(String algorithm) throws EpkiException {
        if (algorithm == null || algorithm.length() == 0) {
            throw new EpkiException("The algorithm is empty. You must input a value for it.");
        }
        Cipher cipher = new Cipher();

        String algName = "";

        int len = algorithm.length();
        int i;

        if (len < 3 || algorithm.equals("RSA") || algorithm.equals("RSAV20")) {
        } else {
            //If all the padding is specified, the length of the last index of the padding string is eliminated, and the padding is set. The default is PKCS5 padding.
            for (i = len; i > 0; i--) {
                if (algorithm.charAt(i - 1) == '/') {
                    break;
                }
            }

            String paddingStr = algorithm.substring(i);

            if (paddingStr.equals("SSL")) {
                cipher.padType = PAD_SSL;
                algName = algorithm.substring(0, i - 1);
            } else if (paddingStr.equals("PKCS5")) {
                cipher.padType = PAD_PKCS5;
                algName = algorithm.substring(0, i - 1);
            } else if (paddingStr.equals("NONE")) {
                cipher.padType = PAD_NONE;
                algName = algorithm.substring(0, i - 1);
            } else {
                cipher.padType = PAD_PKCS5;
                algName = algorithm;
            }
        }

        cipher.algCode = Algorithm.getCipherAlg(algName);
        if (cipher.algCode == 0) {
            throw new EpkiException("Unknown algorithm. (input :" + algorithm + ")");
        }
        return cipher;
    }

    /**
     * Inits the.
     * 
     * @param opmode
     *            the opmode
     * @param key
     *            the key
     */
    public final void init(int opmode, Key key) throws EpkiException {
        if (key == null) {
            throw new EpkiException("The key is empty. You must input a value for it.");
        }

        if (opmode == ENCRYPT_MODE || opmode == DECRYPT_MODE) {
            mode = opmode;
        } else {
            throw new EpkiException("The given opmode is unknown mode.");
        }

        if (Algorithm.isSame(key.getKeyAlg(), algCode) == false) {
            throw new EpkiException("The given key is inappropriate for initializing this cipher");
        }

        // check key
        if (key.getKey() == null || key.getKey().length == 0) {
            throw new EpkiException("The key is empty.");
        }

        if (key instanceof SecretKey && (((SecretKey) key).getIV() == null || ((SecretKey) key).getIV().length == 0)) {
            throw new EpkiException("The iv is empty.");
        }

        keySpec = key;
    }

    /**
     * Do final.
     * 
     * @param input
     *            the input
     * 
     * @return the byte[]
     */
    public final byte[] doFinal(byte[] input) throws EpkiException, UnsupportedEncodingException {
        byte[] output = null;

        if (input == null) {
            throw new EpkiException("The input is null. You must input a value for it.");
        }

        boolean isChange = false;

        if (mode == ENCRYPT_MODE) {
            if (keySpec instanceof SecretKey) {
                output = _encrypt(Algorithm.code2id(algCode), keySpec.getKey(), ((SecretKey) keySpec).getIV(), input, isChange,
                        padType);
            }
        } else if (mode == DECRYPT_MODE) {
            if (keySpec instanceof SecretKey) {
                output = _decrypt(Algorithm.code2id(algCode), keySpec.getKey(), ((SecretKey) keySpec).getIV(), input, isChange,
                        padType);
            }
        }

        if (keySpec instanceof SecretKey && isChange == false) {
            ((SecretKey) keySpec).setChangedKeyAndIV(keyBuff, ivBuff);
        }

        return output;
    }

    /**
     * _encrypt.
     * 
     * @param algorithm
     *            the algorithm
     * @param keyData
     *            the key data
     * @param iv
     *            the iv
     * @param indata
     *            the indata
     * @param ischange
     *            the ischange
     * @param pad
     *            the pad
     * 
     * @return the byte[]
     */
    private native byte[] _encrypt(int algorithm, byte[] keyData, byte[] iv, byte[] indata, boolean ischange, int pad)
            throws EpkiException;

    /**
     * _decrypt.
     * 
     * @param algorithm
     *            the algorithm
     * @param keyData
     *            the key data
     * @param iv
     *            the iv
     * @param indata
     *            the indata
     * @param ischange
     *            the ischange
     * @param pad
     *            the pad
     * 
     * @return the byte[]
     */
    private native byte[] _decrypt(int algorithm, byte[] keyData, byte[] iv, byte[] indata, boolean ischange, int pad)
            throws EpkiException;
}
