/*
 * Base for tasks: a type code and a Comm for subclasses to set, with run() empty by default.
 */
package norrotor.src.tartiweb.nuvebluetooth;

class BaseTask
{
    protected int type;
    protected Comm comm;

    protected int getType()
    {
        return type;
    }

    protected void run()
    {

    }
}
