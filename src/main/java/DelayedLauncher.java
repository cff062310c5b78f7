import java.util.Timer;

/**
 * thread that schedules a refresh task for the canvas after a given delay.
 */
final class DelayedLauncher extends Thread {

    private DictionaryCanvas canvas;
    private RefreshTask task;
    //timer that schedules the task
    private Timer timer;
    //the delay between the moment this thread runs
    //and the task starts
    private long delay;

    public DelayedLauncher(DictionaryCanvas c, long d) {
        canvas = c;
        delay = d;
        timer = new Timer();
        setPriority(Thread.MAX_PRIORITY);
    }

    /**
     * The thread only schedules the task; the timer thread later runs it after delay milliseconds.
     */
    public final void run() {
        task = new RefreshTask(canvas);
        timer.schedule(task, delay);
    }

    /**
     * Cancelling stops the timer, so a task not yet run never runs.
     */
    public final void cancelTimer() {
        timer.cancel();
    }
}
