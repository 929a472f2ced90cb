package otamodel;

import java.util.UUID;

/**
 * Stand-in for the Telink BLE OTA library's OtaRequest (the library is not served by the package
 * registry): which GATT service and characteristic take the image, the image itself and the
 * packet size setting. The stand-in connection keeps the packet size but always sends 16 data
 * bytes per packet.
 */
public class OtaRequest {
    private UUID serviceUuid;
    private UUID characteristicUuid;
    private byte[] data;
    private int packetSize;

    public void setServiceUuid(UUID serviceUuid) {
        this.serviceUuid = serviceUuid;
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    public void setCharacteristicUuid(UUID characteristicUuid) {
        this.characteristicUuid = characteristicUuid;
    }

    public UUID getCharacteristicUuid() {
        return characteristicUuid;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void setPacketSize(int packetSize) {
        this.packetSize = packetSize;
    }

    public int getPacketSize() {
        return packetSize;
    }
}
