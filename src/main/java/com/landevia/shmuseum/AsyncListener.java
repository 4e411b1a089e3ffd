/*
 * Callback that hands an integer result to displayData.
 */
package com.landevia.shmuseum;

public interface AsyncListener {
	public void displayData(int nResult);
}
