package com.ralrevan.exception;

/**
 * 인증서의 만료에 대해서 사용자 지정 예외 처리를 담당하는 클래스<br>
 *
 */

public class CertificateExpiredException extends Exception {
	private static final long serialVersionUID = 1L;


	/**
     * CertificateExpiredException 생성자<br>
     * @param exMsg  예외 메시지(ExceptionMessage)
     */
    public CertificateExpiredException(String exMsg) {
        super(exMsg);
    }

}
