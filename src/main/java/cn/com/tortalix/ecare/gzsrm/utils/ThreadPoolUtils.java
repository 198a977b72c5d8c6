package cn.com.tortalix.ecare.gzsrm.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池工具类
 * 
 */
public class ThreadPoolUtils {

	/**
	 * <b>声明 :</b>缓存线程池 <br>
	 * <b>描述 :</b><br>
	 * 对于执行很多短期异步任务的程序,此线程池对程序提高很有帮助
	 */
	private static ExecutorService service;

	static {
		// The static block runs once when the class loads, so service is always null here. A
		// cached pool creates threads on demand and reuses idle ones.
		if (service == null)
			service = Executors.newCachedThreadPool();
	}

	private ThreadPoolUtils() {
	}

	/**
	 * <b>函数名称: </b>void<br>
	 * <b>函数描述: </b>执行请求线程
	 */
	public static void execute(Runnable runnable) {
		// Runs the task asynchronously. No code here ever shuts the pool down.
		service.execute(runnable);
	}
}
