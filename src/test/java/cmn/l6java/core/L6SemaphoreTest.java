/*
 * Checks that a semaphore created with zero permits refuses a take until one release, which one
 * acquire uses up.
 */
package cmn.l6java.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class L6SemaphoreTest
{
	@Test
	public void StartingAtZeroWaitsForARelease()
	{
		L6Semaphore sem = new L6Semaphore(0);
		assertFalse(sem.TryAcquire());
		sem.Release();
		assertTrue(sem.Acquire(1000));
		assertFalse(sem.TryAcquire());
	}
}
