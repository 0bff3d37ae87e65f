package norrotor.src.tartiweb.nuvebluetooth;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One BLE packet of a TNT message: an index byte, a maxIndex byte and up to 16 data bytes. A
 * message that fits one packet has index 0 and maxIndex 0. A longer one is sent as packets 0 to
 * maxIndex, and the packet whose index equals maxIndex ends it.
 */
class Network {
    private static final int DATA_SIZE = 16;

    int index;
    int maxIndex;
    byte[] data;

    static Network decodePacket(byte[] packet) {
        Network network = new Network();
        network.index = packet[0] & 0xFF;
        network.maxIndex = packet[1] & 0xFF;
        network.data = Arrays.copyOfRange(packet, 2, packet.length);
        return network;
    }

    static ArrayList<byte[]> prepareSinglePacket(byte[] data) {
        ArrayList<byte[]> packets = new ArrayList<>();
        packets.add(packet(0, 0, data));
        return packets;
    }

    static ArrayList<byte[]> prepareMultiplePackets(byte[] data) {
        ArrayList<byte[]> packets = new ArrayList<>();
        int maxIndex = (data.length + DATA_SIZE - 1) / DATA_SIZE - 1;
        for (int i = 0; i <= maxIndex; i++) {
            int end = Math.min(data.length, (i + 1) * DATA_SIZE);
            packets.add(packet(i, maxIndex, Arrays.copyOfRange(data, i * DATA_SIZE, end)));
        }
        return packets;
    }

    private static byte[] packet(int index, int maxIndex, byte[] data) {
        byte[] packet = new byte[data.length + 2];
        packet[0] = (byte) index;
        packet[1] = (byte) maxIndex;
        System.arraycopy(data, 0, packet, 2, data.length);
        return packet;
    }
}
