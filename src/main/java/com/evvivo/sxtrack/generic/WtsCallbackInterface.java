package com.evvivo.sxtrack.generic;

public interface WtsCallbackInterface {

	/**
	 * Metod som man kan bifoga som callback, exempelvis efter att en dialog har stängts
	 */
    void Close();
}
