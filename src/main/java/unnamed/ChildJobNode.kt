/*
 * Links a child job to its parent job: cancellation passes up through childCancelled and down
 * through invoke.
 */
package unnamed

class ChildJobNode(
    @JvmField val childJob: ChildJob
) : JobNodeBase(), ChildHandle {
    override val parent: Job get() = job

    override fun childCancelled(cause: Throwable): Boolean = job.childCancelled(cause)

    public override fun invoke(cause: Throwable?) {
        childJob.parentCancelled(job)
    }
}
