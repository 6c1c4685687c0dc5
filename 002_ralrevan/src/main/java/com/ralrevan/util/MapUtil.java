package com.ralrevan.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

/***********************************************************************************
 ** [ 클래스 ID : MapUtil ]
 ** [ 클래스 개요 ]
 **  - 문자열을 Map으로 변환하는 클래스
 ************************************************************************************/

public class MapUtil {

    /******************************************************************************
     * [ 메소드 ID : public static Map stringToMap(String str) ] [ 메소드 개요 ] - 전달받은
     * key=value 쌍들('&'로 구분)을 Map의 값으로 넣는 메소드 - str String type으로 된 페어 목록 -
     * return 리턴되는 Map형태의 키/벨류 갯수만큼의 Table
     ******************************************************************************/
    public static Map stringToMap(String str) {

        Map table = new LinkedHashMap();
        StringTokenizer stz = new StringTokenizer(str, "&");
        while (stz.hasMoreElements()) {
            String strTmp = stz.nextToken();
            String[] splitToken = new String[2];
            splitToken[0] = strTmp.substring(0, strTmp.indexOf('='));
            splitToken[1] = strTmp.substring(strTmp.indexOf('=') + 1);
            table.put(splitToken[0], splitToken[1]);
        }
        return table;
    }
}
