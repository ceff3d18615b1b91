package future;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import ui.AtomicHelper;

/**
 * 
 * 基于 AtomicReferenceFieldUpdater 的原子辅助类
 *
 */
public final class AtomicUpdaterHelper extends AtomicHelper {
	/**
	 * Each updater must target a volatile field of the matching type on Waiter or AbstractFuture.
	 * All CAS operations go through them.
	 */
	public final AtomicReferenceFieldUpdater<Waiter, Thread> threadUpdater;
	public final AtomicReferenceFieldUpdater<Waiter, Waiter> nextUpdater;
	public final AtomicReferenceFieldUpdater<AbstractFuture, Waiter> waitersUpdater;
	public final AtomicReferenceFieldUpdater<AbstractFuture, Listener> listenersUpdater;
	public final AtomicReferenceFieldUpdater<AbstractFuture, Object> valueUpdater;
	
	public AtomicUpdaterHelper(AtomicReferenceFieldUpdater<Waiter, Thread> threadUpdater,
			AtomicReferenceFieldUpdater<Waiter, Waiter> nextUpdater,
			AtomicReferenceFieldUpdater<AbstractFuture, Waiter> waitersUpdater,
			AtomicReferenceFieldUpdater<AbstractFuture, Listener> listenersUpdater,
			AtomicReferenceFieldUpdater<AbstractFuture, Object> valueUpdater) {
		super((Object) null);
		this.threadUpdater = threadUpdater;
		this.nextUpdater = nextUpdater;
		this.waitersUpdater = waitersUpdater;
		this.listenersUpdater = listenersUpdater;
		this.valueUpdater = valueUpdater;
	}
	
	@Override
	public void putThread(Waiter waiter, Thread val) {
		// lazySet is an ordered write that is not immediately visible. Other threads are
		// guaranteed to see it only after a later volatile write or CAS publishes the waiter.
		threadUpdater.lazySet(waiter, val);
	}
	
	@Override
	public void putNext(Waiter waiter, Waiter val) {
		nextUpdater.lazySet(waiter, val);
	}
	
	@Override
	public boolean casWaiters(AbstractFuture future, Waiter expect, Waiter update) {
		// Compares by reference and returns false if the field no longer holds expect. Callers
		// must reread and retry.
		return waitersUpdater.compareAndSet(future, expect, update);
	}
	
	@Override
	public boolean casListeners(AbstractFuture future, Listener expect, Listener update) {
		return listenersUpdater.compareAndSet(future, expect, update);
	}
	
	@Override
	public boolean casValue(AbstractFuture future, Object expect, Object update) {
		return valueUpdater.compareAndSet(future, expect, update);
	}
	
}
