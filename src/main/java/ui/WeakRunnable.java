/*
 * Runnable base that holds its target weakly; get() may return null.
 */
package ui;

import java.lang.ref.WeakReference;

abstract public class WeakRunnable<T> implements Runnable
{
	protected final WeakReference<T> reference;

	public WeakRunnable(T obj)
	{
		reference = new WeakReference<T>(obj);
	}
}
