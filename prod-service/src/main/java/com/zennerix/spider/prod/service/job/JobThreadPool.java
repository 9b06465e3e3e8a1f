/*
 * Runs jobs on two executors. A fixed pool of 10 threads runs work straight away through execute
 * and submit. A second path throttles work: executeScheduled puts runnables on an unbounded queue,
 * and 5 periodic consumers each take one item every 280 ms after a 5 s start delay. That caps the
 * throttled path at about 5 / 0.28 s ≈ 18 tasks per second. shutdown stops both executors.
 */
package com.zennerix.spider.prod.service.job;

import com.zennerix.spider.utils.NamedThreadFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class JobThreadPool {

	private Logger logger = LoggerFactory.getLogger(JobThreadPool.class);
	private ThreadPoolExecutor pool;
	private ScheduledExecutorService scheduled;
	private LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();

	public JobThreadPool() {
		// Core and max are both 10, and the work queue is unbounded, so extra tasks wait in the
		// queue rather than adding threads or being rejected.
		pool = new ThreadPoolExecutor(10, 10, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
				new NamedThreadFactory("jobPool"));
		scheduled = new ScheduledThreadPoolExecutor(5, new NamedThreadFactory("scheduledJobPool"));
		// 5个定时消费者，按固定频率从延迟队列中取任务执行
		for (int i = 0; i < 5; i++) {
			scheduled.scheduleAtFixedRate(() -> {
				try {
					// take blocks the scheduler thread until work arrives; a fixed-rate run that
					// overruns delays the next one and never overlaps it.
					Runnable take = queue.take();
					take.run();
				} catch (Exception e) {
					// Catching here keeps the periodic consumer alive, because a
					// ScheduledExecutorService cancels later runs of a task that throws.
					logger.error("定时job执行错误！", e);
				}
			}, 5000L, 280L, TimeUnit.MILLISECONDS);
		}
	}

	public void execute(Runnable runnable) {
		pool.execute(runnable);
	}

	public <T> Future<T> submit(Callable<T> task) {
		return pool.submit(task);
	}

	public void shutdown() {
		pool.shutdown();
		// shutdownNow interrupts consumers blocked in take; the InterruptedException is caught and
		// logged by the loop above.
		scheduled.shutdownNow();
	}

	public void executeScheduled(Runnable runnable) {
		try {
			// The queue is unbounded, so put only fails if the calling thread is interrupted while
			// adding.
			queue.put(runnable);
		} catch (InterruptedException e) {
			logger.error("添加任务失败!", e);
		}
	}

	public static void main(String[] args) {
		Logger logger = LoggerFactory.getLogger(JobThreadPool.class);
		JobThreadPool jobThreadPool = new JobThreadPool();
		for (int i = 0; i < 10; i++) {
			jobThreadPool.executeScheduled(() -> {
				logger.info(" 执行任务" );
			});
		}
	}
}
