package app.dashboard;

/**
 * Something that reloads one of its pages by number: ReloadRunnable reloads page 2 of the one its
 * Callback holds. Nothing in the app starts that runnable.
 */
interface ReloadController {

    void reload(int page);

    /** Holds the controller that ReloadRunnable reloads. */
    class Callback {
        final ReloadController outer;

        Callback(ReloadController outer) {
            this.outer = outer;
        }
    }
}
