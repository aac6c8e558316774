package ezek.tool;

import android.os.Handler;
import android.os.Looper;

public class ThreadWork {
	private ThreadAdapter adapter;
	private Handler handler = new Handler(Looper.getMainLooper());

	public ThreadWork(ThreadAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Runs the adapter's run() on a new thread, then posts its afterRun() to the main thread.
	 */
	public void execute() {
		new Thread(new Runnable() {
			public void run() {
				adapter.run();
				handler.post(new Runnable() {
					public void run() {
						adapter.afterRun();
					}
				});
			}
		}).start();
	}
}
