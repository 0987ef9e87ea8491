package app.widget.weather;

import app.theme.mystical.power.timeofshadow.BackgroundService;

/**
 * Lets a BackgroundService.Worker be posted to a thread or handler as a plain Runnable.
 */
public class ServiceWorkerRunnable implements Runnable {
    final BackgroundService.Worker worker;

    public ServiceWorkerRunnable(BackgroundService.Worker worker) {
        this.worker = worker;
    }

    public void run() {
        BackgroundService.Worker.process(worker);
    }
}
