package future;

/**
 * 
 * 单链表等待者节点，保存线程和下一个节点
 * 
 *
 */
public final class Waiter {
	/**
	 * Built without a thread, so it can serve as a marker node.
	 */
	public static final Waiter NONE = new Waiter(0);
	
	public volatile Thread thread;
	public volatile Waiter next;
	
	// 不记录当前线程的构造函数
	public Waiter(int type) {}
	/**
	 * 创建一个新的等待者，初始化 Thread 为当前线程
	 */
	public Waiter() {
		// ATOMIC_HELPER must already be initialized before any Waiter is created this way.
		AbstractFuture.ATOMIC_HELPER.putThread(this, Thread.currentThread());
	}
}
