package com.talranix.pullableview;

public abstract interface Pullable
{
	/**
	 * Returns true when the view is at a position where a downward pull should start.
	 */
	public abstract boolean canPullDown();

	public abstract boolean canPullUp();
}
