/*
 * A process-wide registry that maps names to services, with one executor the loaders use to run
 * network work away from the main thread. Callers cast what getService returns, and unknown names
 * give null.
 */
package com.cyledex.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Holds the app's services by name, and the executor that runs the network tasks on a background
 * thread.
 */
public class ServiceLocator {

	private static final ServiceLocator INSTANCE = new ServiceLocator();

	/**
	 * A concurrent map, so registering and looking up from different threads is allowed;
	 * registering a name again replaces the old service.
	 */
	private final Map<String, Object> services = new ConcurrentHashMap<String, Object>();
	/**
	 * One worker thread, so queued tasks run one at a time in the order submitted. Because the
	 * thread is a daemon, it does not keep the process alive.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "service-locator-worker");
			thread.setDaemon(true);
			return thread;
		}
	});

	public static ServiceLocator getInstance() {
		return INSTANCE;
	}

	public void registerService(String name, Object service) {
		services.put(name, service);
	}

	public Object getService(String name) {
		return services.get(name);
	}

	public Executor getExecutor() {
		return executor;
	}
}
