package future;

/**
 * 
 * 不具备堆栈的 throwable
 *
 */
public final class StackFreeThrowable extends Throwable {
	public final int kind;
	
	public StackFreeThrowable(String str, int kind) {
		// 调用父类的构造函数
		super(str);
		this.kind = kind;
	}
	
	/**
	 * Returns without capturing a stack. kind only chooses which empty synchronized method runs.
	 */
	@Override
	public synchronized Throwable fillInStackTrace() {
		switch (kind) {
		case 0:
			lockFirst();
			break;
		case 1:
			lockSecond();
			break;
		default:
			lockThird();
			break;
		}
		return this;
	}
	
	private synchronized void lockFirst() {}
	private synchronized void lockSecond() {}
	private synchronized void lockThird() {}
}
