package norrotor.src.tartiweb.nuvebluetooth;

/**
 * Task with type 32 whose run writes Serializer.serializeAmOrBcm(0) through the shared comm.
 */
class AmOrBcmTask extends BaseTask
{
    AmOrBcmTask(Comm comm)
    {
        this.comm = comm;
        type = 32;
    }

    @Override
    protected void run()
    {
        comm.writeData(Serializer.serializeAmOrBcm(0));
    }

    /**
     * Only delegates to BaseTask, so this returns the 32 set in the constructor.
     */
    @Override
    protected int getType()
    {
        return super.getType();
    }
}
