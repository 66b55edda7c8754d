/*
 * Lets a view report whether it can now be pulled down or up.
 */
package com.talranix.pullableview;

public interface Pullable
{
	boolean canPullDown();

	boolean canPullUp();
}
