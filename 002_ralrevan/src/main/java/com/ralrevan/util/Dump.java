package com.ralrevan.util;

import com.ralrevan.exception.EpkiException;

import java.io.OutputStream;

/**
 * 16진수로 변환된 문자를 출력한다.
 */

public class Dump {

    public static String logFilePathName = "dump.log";     // 로그파일이름을 미리정의
    private static String lineSep = null;

    static {
        lineSep = System.getProperty("line.separator");
    }

    /**
     * 입력된 바이트 배열의 값을 16진수로 바꾸어 콘솔에 출력한다.
     * 
     * @param 16진수로 바꿀 바이트 배열
     */
    public static void dump(byte[] ba) throws EpkiException {
    	
        if (ba == null || ba.length == 0)
            throw new EpkiException("The ba is empty. You must input a value for it.");
        
        dump(ba, 16);
    }

    /**
     * 입력된 바이트 배열의 값을 16진수로 바꾸어 콘솔에 출력한다.
     * 16진수(nRadix == 16)만 지원한다.
     * 
     * @param 16진수로 바꿀 바이트 배열
     * @param 진수
     */
    public static void dump(byte[] ba, int nRadix) throws EpkiException {
        
        if (ba == null || ba.length == 0)
            throw new EpkiException("The ba is empty. You must input a value for it.");

        // 16진수면,
        if (nRadix == 16) {
            System.out.println(Dump.toHexString(ba, 0, ba.length));
        } else {
            throw new EpkiException("is not supportable Radix.");
        }
    }

    /**
     * 바이트 배열을 16진수 덤프 문자열로 만든다.<br>
     * 
     * @param ba
     *            (byte[])	-- 바이너리 데이터(바이트배열)
     * @param pos
     *            (unsigned long)	-- 바이트배열의 시작 Index 데이터
     * @param len
     *            (unsigned long)	-- 바이트배열의 길이
     */
    public static String toHexString(byte[] ba, long pos, long len) throws EpkiException {
        
        if (ba == null || ba.length == 0)
            throw new EpkiException("The ba is empty. You must input a value for it.");

        String first = "";
        String second = "";
        StringBuffer sb = new StringBuffer(512);
        long i;

        for (i = pos; i < pos + len; i++) {
            if ((i - pos) % 16 == 0) {
                first += getHexString(i, 6) + "-";
            }

            first += getHexString(ba[(int)i]) + " ";

            int tmp = ba[(int)i] & 0xFF;
            if (tmp < 0x20 || tmp >= 0x7F) {
                second += ".";
            } else {
                second += (char)tmp;
            }

            if ((i - pos) % 16 == 15) {
                String resultString = first + " | " + second;
                sb.append(resultString).append(lineSep);
                first = "";
                second = "";
            }
        }

        if (first != "") {
            // 마지막 줄의 빈 자리를 채운다.
            int countBlank = (int)(16 - (i - pos) % 16);
            for (int j = 0; j < countBlank; j++) {
                first += "   ";
            }
            String resultString = first + " | " + second;
            sb.append(resultString).append(lineSep);
        }
        return sb.toString();
    }

    /**
     * 바이트 배열을 16진수 덤프 문자열로 만들어 출력 스트림에 쓴다. <br>
     * 
     * @param ba
     *            (byte[])	-- 바이너리 데이터(바이트배열)
     * @param pos
     *            (unsigned long)	-- 바이트배열의 시작 Index 데이터
     * @param len
     *            (unsigned long)	-- 바이트배열의 길이
     * @param os
     *            (OutputStream)	-- 출력 스트림
     */
    public static synchronized void toHexString(byte[] ba, long pos, long len, OutputStream os)
            throws EpkiException {
        
        if (ba == null || ba.length == 0)
            throw new EpkiException("The ba is empty. You must input a value for it.");

        String first = "";
        String second = "";

        long i = 0;
        
        try {
            for (i = pos; i < pos + len; i++) {
                if ((i - pos) % 16 == 0) {
                    first += getHexString(i, 6) + "-";
                }

                first += getHexString(ba[(int)i]) + " ";

                int tmp = ba[(int)i] & 0xFF;
                if (tmp < 0x20 || tmp >= 0x7F) {
                    second += ".";
                } else {
                    second += (char)tmp;
                }

                if ((i - pos) % 16 == 15) {
                    String resultString = first + " | " + second + System.getProperty("line.separator");

                    os.write(resultString.getBytes());
                    
                    first = "";
                    second = "";
                }
            }
            if (first != "") {
                // 마지막 줄의 빈 자리를 채운다.
                int countBlank = (int)(16 - (i - pos) % 16);
                for (int j = 0; j < countBlank; j++) {
                    first += "   ";
                }
                String resultString = first + " | " + second + System.getProperty("line.separator");
                os.write(resultString.getBytes());
            }
        } catch (Exception e) {
            throw new EpkiException(e.getMessage());
        }
    }

    /**
     * 1 바이트 값을 2자리 16진수 문자열로 변환한다.<br>
     * 
     * @param b
     *            (byte)	-- 바이트
     * @return (String)	-- 16진수 문자열
     */

    public static String getHexString(byte b) {
        return getHexString(b, 2);
    }

    public static String getHexString(long l, int len) {
        String str = "";
        long data = 0;
        for (int i = 0; i < len; i++) {
            data = (l & 0xFF) % 16;
            String digit = Integer.toHexString((int)data);
            str = digit + str;
            l = l >> 4;  
        }
        return str;
    }
}
