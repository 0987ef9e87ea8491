package app.widget.weather;

import app.theme.mystical.power.timeofshadow.WeatherUpdateService;

/**
 * Lets a WeatherUpdateService.Worker be posted to a thread or handler as a plain Runnable.
 */
public class ServiceWorkerRunnable implements Runnable {
    final WeatherUpdateService.Worker worker;

    public ServiceWorkerRunnable(WeatherUpdateService.Worker worker) {
        this.worker = worker;
    }

    public void run() {
        WeatherUpdateService.Worker.process(worker);
    }
}
