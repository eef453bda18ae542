/*
 * A shared Runnable whose run does nothing; the private constructor leaves INSTANCE as the only
 * one.
 */
package app.live;

public final class NoOpRunnable implements Runnable {
    public static final NoOpRunnable INSTANCE = new NoOpRunnable();

    private NoOpRunnable() {}

    @Override
    public final void run() {
    }
}
