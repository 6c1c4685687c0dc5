package com.ralrevan.util;

import com.ralrevan.exception.EpkiException;

import java.io.OutputStream;

/** Dump
 * 데이터를 Hex 문자열로 변환하여 출력하는 클래스
 */
public class Dump {
    public static String			logFilePathName = "dump.log";

    /** 생성자 */
    protected Dump() { }
    
    // Static Functions
    
    /** 화면에 출력하여 디버깅한다.
        @param ba byte[]: 덤프할 데이터
     */
    public static void dump(byte[] ba) throws EpkiException {
        if (ba == null || ba.length == 0)
            throw new EpkiException("The ba is empty. "
                + "You must input a value for it.");
        Dump.dump(ba, 16);
    }
    
    /** 화면에 출력하여 디버깅한다.
        @param ba byte[]: 덤프할 데이터
        @param radix int: 출력 진법 (16만 지원)
     */
    public static void dump(byte[] ba, int radix) throws EpkiException {
        if (ba == null || ba.length == 0)
            throw new EpkiException("The ba is empty. "
                + "You must input a value for it.");
        if (radix == 16)
            System.out.println(Dump.toHexString(ba, 0, ba.length));
        else
            throw new EpkiException("is not supportable Radix.");          
    }
    
    /** 문자열로 변환한다.
        @param ba byte[]: 청크로 나눌 데이터
        @param offset long: 청크로 나눌 데이터 시작 위치
        @param size long: 청크로 나눌 데이터 크기
        @return String: 변환된 문자열
      */
    public static String toHexString(byte[] ba, long offset, long size) throws EpkiException {
        if (ba == null || ba.length == 0)
            throw new EpkiException("The ba is empty. "
                + "You must input a value for it.");
            
        String s = "", s1 = "";
        long i;
        StringBuffer sb = new StringBuffer(512);

        for (i=offset; i<(offset+size); i++) {
            if (((i-offset) % 16) == 0)
                s = s + Dump.getHexString(i, 6) + "-";
            s = s + Dump.getHexString(ba[(int)i]) + " ";
            int c = ((int)ba[(int)i]) & 0xff;
            if (c >= 0x20 && c < 0x7f)
                s1 = s1 + (char)c;
            else
                s1 = s1 + ".";
            if (((i-offset) % 16) == 15) {
                sb.append(s + " | " + s1).append(System.getProperty("line.separator"));
                s = "";
                s1 = "";
            }
        }
        if (s != "") {
            // 마지막 줄의 빈 칸을 채워 정렬한다
            int iSpace = (16 - (int)((i-offset)%16));
            for (int j=0; j<iSpace; j++)
                s = s + "   ";
            sb.append(s + " | " + s1).append(System.getProperty("line.separator"));
        }
        return new String(sb);
    }
    
    /** 스트림에 출력하여 디버깅한다.
        @param ba byte[]: 청크로 나눌 데이터
        @param offset long: 데이터 시작 위치
        @param size long: 출력할 데이터 길이
        @param fos OutputStream: 덤프될 스트림
     */
    public static synchronized void toHexString(byte[] ba, long offset, long size, OutputStream fos)
        throws EpkiException {
        if (ba == null || ba.length == 0)
            throw new EpkiException("The ba is empty. "
                + "You must input a value for it.");
        String s = "", s1 = "";
        long i = 0;
        try {
            for (i=offset; i<(offset+size); i++) {
                if (((i-offset) % 16) == 0)
                    s = s + Dump.getHexString(i, 6) + "-";
                s = s + Dump.getHexString(ba[(int)i]) + " ";
                int c = ((int)ba[(int)i]) & 0xff;
                if (c >= 0x20 && c < 0x7f)
                    s1 = s1 + (char)c;
                else
                    s1 = s1 + ".";
                if (((i-offset) % 16) == 15) {
                    fos.write(
                        (s + " | " + s1 +
                            System.getProperty("line.separator")).getBytes()
                        );
                    s = "";
                    s1 = "";
                }
            }
            if (s != "") {
                // 마지막 줄의 빈 칸을 채워 정렬한다
                int iSpace = (16 - (int)((i-offset)%16));
                for (int j=0; j<iSpace; j++)
                    s = s + "   ";
                fos.write(
                    (s + " | " + s1 +
                        System.getProperty("line.separator")).getBytes()
                    );
            }
        }
        catch (Exception e) {
            throw new EpkiException(e.getMessage());
        }
    }

    /** byte 값을 2자리 16진수 문자열로 변환한다.
        @param b byte: 변환할 값
        @return String: 변환한 16진수 문자열 값
     */
    public static String getHexString(byte b) {
        return Dump.getHexString(b, 2);
    }
    
    /** long 값을 원하는 자리수의 16진수 문자열로 변환한다.
        @param i long: 변환할 값
        @param size int: 변환한 결과의 자리수
        @return String: 변환한 문자열 값
     */
    public static String getHexString(long i, int size) {
        String tmp = "";
        for (int j=0; j<size; j++) {
            long k = (i & 0xff) % 16;        
            tmp = Integer.toHexString((int)k) + tmp;
            i = i >> 4;
        }
        return tmp;
    }
}
