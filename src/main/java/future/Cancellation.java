package future;

/**
 * 
 * 用来缓存取消的状态和取消所导致的异常
 *
 */
public final class Cancellation {
	public final boolean cancelled;
	public final Throwable cause;
	
	/*
	 * 预先创建的共享实例
	 */
	public static Cancellation CANCELLED;
	public static Cancellation UNCANCELLED;
	
	/**
	 * 根据 USE_UNSAFE 决定是否创建共享实例
	 */
	static {
		// In this mode both shared instances stay null, so callers must not dereference them.
		if(AbstractFuture.USE_UNSAFE) {
			// 赋空值
			UNCANCELLED = null;
			CANCELLED = null;
		}	
		else {
			UNCANCELLED = new Cancellation(null, false);
			CANCELLED = new Cancellation(null, true);
		}
	}
	
	/**
	 * 构造取消状态实例
	 * @param cause 取消所导致的原因
	 * @param wasInterrupted 线程是否是被中断而取消
	 */
	public Cancellation(Throwable cause, boolean wasInterrupted) {
		// cancelled takes the wasInterrupted value: CANCELLED holds true, UNCANCELLED false.
		this.cancelled = wasInterrupted;
		this.cause = cause;
	}
}
