package com.ralrevan.exception;

/**
 * EPKI의 오류에 대해서 사용자 지정 예외 처리를 담당하는 클래스<br>
 *
 */
public class EpkiException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
     * EpkiException 생성자<br>
     * 
     * @param exMsg
     *            예외 메시지(ExceptionMessage)
     */
    public EpkiException(String exMsg) {
        super(exMsg);
    }
}
