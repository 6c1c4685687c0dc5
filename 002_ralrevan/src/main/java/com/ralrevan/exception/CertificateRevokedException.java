package com.ralrevan.exception;

/**
 * 인증서의 효력상실에 대해서 사용자 지정 예외 처리를 담당하는 클래스<br>
 *
 */

public class CertificateRevokedException extends EpkiException {
	private static final long serialVersionUID = 1L;
	

	/**
     * CertificateRevokedException 생성자<br>
     * @param exMsg  예외 메시지(ExceptionMessage)
     */
    public CertificateRevokedException(String exMsg) {
        super(exMsg);
    }
}
