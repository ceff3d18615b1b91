package future;

/**
 * 
 * 用来缓存执行失败的原因 
 *
 */
public final class Failure {
	public final Throwable cause;
	
	static {
		// 创建一个不带堆栈的异常，构造的实例不被保存
		StackFreeThrowable stackFreeThrowable = new StackFreeThrowable("Failure occurred while trying to finish a future.", 0);
		// The instance is discarded; only the throwable is built here.
		new Failure(stackFreeThrowable);
	}
	
	public Failure(Throwable exception) {
		// A null cause is rejected so that cause is never null.
		if (exception == null) {
			throw new NullPointerException();
		}
		// 初始化 cause 的值
		cause = exception;
	}
}
