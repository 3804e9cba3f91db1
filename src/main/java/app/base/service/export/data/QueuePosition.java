/*
 * Holds one nullable index that says where to rejoin a queue.
 */
package app.base.service.export.data;

/** Where to join a queue again (the server's "queue_p_index"); null index means the end. */
public class QueuePosition {

    public Integer index;
}
