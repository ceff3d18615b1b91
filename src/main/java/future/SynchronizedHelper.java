package future;

import ui.AtomicHelper;

/**
 * 
 * 通过同步内置锁提供原子操作
 *
 */
public final class SynchronizedHelper extends AtomicHelper {
	
	public SynchronizedHelper() {
		super((Object) null);
	}
	
	@Override
	public void putThread(Waiter waiter, Thread val) {
		// Plain writes to volatile fields; no lock is needed for a single assignment.
		waiter.thread = val;
	}
	
	@Override
	public void putNext(Waiter waiter, Waiter val) {
		waiter.next = val;
	}
	
	@Override
	public boolean casWaiters(AbstractFuture future, Waiter expect, Waiter update) {
		// Locks the future itself, so other code synchronizing on the same future contends with
		// this. Comparison is by reference.
		synchronized(future) {
			if(future.waiters == expect) {
				future.waiters = update;
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean casValue(AbstractFuture future, Object expect, Object update) {
		synchronized(future) {
			if (future.value == expect) {
				future.value = update;
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean casListeners(AbstractFuture future, Listener expect, Listener update) {
		synchronized(future) {
			if (future.listeners == expect) {
				future.listeners = update;
				return true;
			}
		}
		return false;
	}
}
