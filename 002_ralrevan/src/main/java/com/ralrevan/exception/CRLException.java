package com.ralrevan.exception;

/**
 * CRL의 오류에 대해서 사용자 지정 예외 처리를 담당하는 클래스<br>
 *
 */

public class CRLException extends EpkiException {
	private static final long serialVersionUID = 1L;
	
	/**
     * CRLException 생성자<br>
     * @param exMsg  예외 메시지(ExceptionMessage)
     */
    public CRLException(String exMsg) {
        super(exMsg);
    }
}
