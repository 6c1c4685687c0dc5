package com.ralrevan.api;

import com.ralrevan.exception.EpkiException;

/**
 * 
 * EPKI API 객체 (메인생성자)
 * <p>
 * 
 */
public class EPKI {
	/**
	 * 생성자입니다
	 * EPKI() 생성자입니다
	 * 
	 * @throws EpkiException EpkiApi가 초기화되지 않은 경우
	 * 
	 */
	public EPKI() throws EpkiException {
		if(!EpkiApi.isInit()) {
			throw new EpkiException("EPKI API initialization error (EpkiApi.initApp())  ");
		}
	}
}
