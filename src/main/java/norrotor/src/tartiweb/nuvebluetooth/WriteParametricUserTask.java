/*
 * A task of type 4098 that writes a user profile supplied by the caller, always at index 0. The
 * stored scale decides whether the extra name field is included. The user is serialized only when
 * run executes, so changes made to it before then are sent.
 */
package norrotor.src.tartiweb.nuvebluetooth;

import java.io.IOException;

class WriteParametricUserTask extends BaseTask {

    private Scale scale;
    private User user;

    WriteParametricUserTask(Comm comm, Scale scale, User user) {
        this.comm = comm;
        type = 4098;
        this.scale = scale;
        this.user = user;
    }

    @Override
    protected void run() {
        try {
            comm.writeData(Serializer.serializeUser(0, scale, user));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getType() {
        return super.getType();
    }
}
