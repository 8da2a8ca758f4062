// Stand-in for a common library's Task (app.common.task): a unit of work with run(). It is a
// Runnable, so a Handler can post it as it is.
package app.common.task;

public interface Task extends Runnable {
    @Override
    void run();
}
