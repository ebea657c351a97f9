/*
 * Runnable that calls reload(2) on the outer object of the given callback.
 */
package app.dashboard;

class ReloadRunnable implements Runnable {
    final ReloadController.Callback  task;

    ReloadRunnable(ReloadController.Callback task) {
        this.task = task;
    }

    public void run() {
        this.task.outer.reload(2);
    }
}
