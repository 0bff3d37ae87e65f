/*
 * Task of type 0x1000 that writes the serialized get-user-information request for 0. In Bond, its
 * reply leads to WriteUserTask.
 */
package norrotor.src.tartiweb.nuvebluetooth;

class GetUserInformationTask extends BaseTask {

    GetUserInformationTask(Comm comm) {
        this.comm = comm;
        this.type = 0x1000;
    }

    /**
     * Execute task
     */
    @Override
    protected void run() {
        this.comm.writeData(Serializer.serializeGetUserInformation(0));
    }

    /**
     * get task type
     */
    @Override
    protected int getType() {
        return super.getType();
    }
}
