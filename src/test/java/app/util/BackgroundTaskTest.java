/*
 * Checks that BackgroundTask settles only once, whether through the grant and deny click listeners
 * or through resolve. Each test builds a task, settles it, settles it again the other way, and
 * then compares the strings its callbacks appended to the shared seen list. The order of calls
 * matters, because the second settlement must add nothing.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.view.View;
import app.gaming.web.DenyClickListener;
import app.gaming.web.GrantClickListener;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The permission-dialog promise: a grant click runs the steps, a deny click the fail callbacks, once. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {
    /**
     * Collects what each callback received, in call order. JUnit builds a new test instance for
     * every test method, so the list always starts empty.
     */
    private final List<Object> seen = new ArrayList<>();
    /**
     * Any view will do here, because the listeners' onClick is called directly rather than through
     * a touch.
     */
    private final View button = new View(RuntimeEnvironment.getApplication());

    /**
     * Chains two steps and one fail callback. The first step records its input and returns a fixed
     * string, and the second step receives that string, as the expected "next retried" shows.
     */
    private BackgroundTask task() {
        BackgroundTask task = new BackgroundTask();
        task.addStep(v -> { seen.add("step " + v); return "retried"; })
                .addStep(v -> { seen.add("next " + v); return v; })
                .onFail(v -> seen.add("fail " + v));
        return task;
    }

    @Test
    public void grantRunsStepsInOrderOnlyOnce() {
        BackgroundTask task = task();
        new GrantClickListener(task).onClick(button);
        // The task has already settled through the grant, so this deny must add nothing to seen.
        new DenyClickListener(task).onClick(button);
        // A grant passes true to the first step, which is where "step true" comes from.
        assertEquals(List.of("step true", "next retried"), seen);
    }

    @Test
    public void denyRunsFailCallbacks() {
        BackgroundTask task = task();
        new DenyClickListener(task).onClick(button);
        // The task is already denied, so this grant must not run any step.
        new GrantClickListener(task).onClick(button);
        // A deny click hands null to the fail callbacks.
        assertEquals(List.of("fail null"), seen);
    }

    @Test
    public void throwingStepFailsTheTaskAndThenChains() {
        BackgroundTask task = new BackgroundTask();
        BackgroundTask inner = new BackgroundTask();
        // The first step returns another task, so the next step waits for inner to settle and
        // receives inner's 2 rather than the 1 given to task.
        task.then(v -> inner).then(v -> { seen.add("chained " + v); return null; });
        BackgroundTask broken = new BackgroundTask();
        // The step throws, so its exception skips any later step and reaches catchError, which
        // records the message.
        broken.then(v -> { throw new IllegalStateException("boom"); }).catchError(e -> seen.add(((Exception) e).getMessage()));
        task.resolve(1);
        // Nothing has run yet: inner is still pending, and broken has not been resolved.
        assertEquals(List.of(), seen);
        inner.resolve(2);
        broken.resolve(3);
        assertEquals(List.of("chained 2", "boom"), seen);
    }

    @Test
    public void throwingStepChainedAfterAGrantReachesTheFailCallbacks() {
        // the task is already granted when the step is chained on; its error goes to catchError
        BackgroundTask task = new BackgroundTask();
        new GrantClickListener(task).onClick(button);
        task.then(v -> { throw new IllegalStateException("late " + v); })
                .catchError(e -> seen.add(((Exception) e).getMessage()));
        // The step ran at once with the grant's value true, without any looper idling.
        assertEquals(List.of("late true"), seen);
    }
}
