/*
 * Builds fixed-layout command frames for the bead device and hands each one to
 * BeadsBleService.write, apart from the two version readers, which issue GATT reads on the
 * device-info service, and OpenBeadsChannel, which delegates to GattServices. Every frame is laid
 * out the same way: byte 0 is 0xFE, byte 1 the total frame length, byte 2 a command code matching
 * an ACKCode value in Constant where one exists, then payload bytes, then a final additive
 * checksum. The class holds no state, so methods can be called in any order, and each returns the
 * service's boolean result unchanged.
 */
package com.miravik.ble_library;

import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

public class BleOperation {

    //读取版本
    public boolean readSoftwareVersion(BeadsBleService mBluetoothLeService) {
        // The answer to this read comes back later through a broadcast, where
        // BleReceiver.checkVersion matches this characteristic UUID and turns the hex text into a
        // version string.
        UUID serUuid = UUID.fromString(SampleGattAttributes.DEVICEINFO_SERVER_UUID);
        UUID characterUuid = UUID.fromString(SampleGattAttributes.DEVICEINFO_VERSION_UUID);
        return mBluetoothLeService.read(serUuid, characterUuid);
    }

    //read hardware version
    public boolean readHardwareVersion(BeadsBleService mBluetoothLeService) {
        UUID serUuid = UUID.fromString(SampleGattAttributes.DEVICEINFO_SERVER_UUID);
        // Same service as the software version but a different characteristic; BleReceiver reports
        // its reply as BEADS_HARDWARE_VERSION.
        UUID characterUuid = UUID.fromString(SampleGattAttributes.DEVICEINFO_HARDWARE_VERSION_UUID);
        return mBluetoothLeService.read(serUuid, characterUuid);

    }

    //mode
    public boolean ChangeMode(BeadsBleService mBluetoothLeService, int mode) {
        byte[] newdata1 = new byte[5];
        newdata1[0] = (byte) 0xfe;
        // The length counts the whole frame, including header and checksum, so it is 5 here and
        // follows the array size.
        newdata1[1] = (byte) (newdata1.length);
        newdata1[2] = 0x01;
        // Only the low 8 bits of mode are sent, so 258 would go out as 2.
        newdata1[3] = (byte) mode;
        int checksum = 0;
        // Sums every byte before the checksum slot: header, length, command and payload. Java
        // bytes are signed, so 0xFE reads as -2 and adding 256 restores 254.
        for (int j = 0; j <= (newdata1.length - 2); j++) {
            int shuju = newdata1[j];
            if (shuju < 0) {
                shuju = shuju + 256;
            }
            checksum = checksum + shuju;
        }
        // Only the low byte of the sum is kept; with mode 2 the sum is 254+5+1+2 = 262, giving
        // 0x06.
        newdata1[4] = (byte) (checksum & 0xff);
        return mBluetoothLeService.write(newdata1);
    }

    /**
     * Battery
     */
    public boolean Query_Electricity(BeadsBleService mBluetoothLeService) {
        byte[] newdata1 = new byte[4];
        newdata1[0] = (byte) 0xfe;
        newdata1[1] = (byte) (newdata1.length);
        newdata1[2] = 0x03;
        int checksum = 0;
        for (int j = 0; j <= (newdata1.length - 2); j++) {
            int shuju = newdata1[j];
            if (shuju < 0) {
                shuju = shuju + 256;
            }
            checksum = checksum + shuju;
        }
        // A frame with no payload: 254+4+3 = 261, so the checksum byte is 0x05.
        newdata1[3] = (byte) (checksum & 0xff);
        return mBluetoothLeService.write(newdata1);
    }

    /**
     * steps
     */
    public boolean Rt_stepdata(BeadsBleService mBluetoothLeService) {
        byte[] newdata1 = new byte[4];
        newdata1[0] = (byte) 0xfe;
        newdata1[1] = (byte) (newdata1.length);
        newdata1[2] = 0x05;
        int checksum = 0;
        for (int j = 0; j <= (newdata1.length - 2); j++) {
            int shuju = newdata1[j];
            if (shuju < 0) {
                shuju = shuju + 256;
            }
            checksum = checksum + shuju;
        }
        // 254+4+5 = 263, so the checksum byte is 0x07.
        newdata1[3] = (byte) (checksum & 0xff);
        return mBluetoothLeService.write(newdata1);
    }

    /**
     * Changes the reminder mode of calls and messages
     */
    public boolean Change_call_reminderMode(BeadsBleService mBluetoothLeService,int mode, int setting) {
        byte[] newdata1 = new byte[6];
        newdata1[0] = (byte) 0xfe;
        newdata1[1] = (byte) (newdata1.length);
        newdata1[2] = 0x02;
        // mode and setting take one byte each, in that order, and each is cut to its low 8 bits.
        newdata1[3] = (byte) mode;
        newdata1[4] = (byte) setting;
        int checksum = 0;
        for (int j = 0; j <= (newdata1.length - 2); j++) {
            int shuju = newdata1[j];
            if (shuju < 0) {
                shuju = shuju + 256;
            }
            checksum = checksum + shuju;
        }
        newdata1[5] = (byte) (checksum & 0xff);
        return mBluetoothLeService.write(newdata1);
    }

    /**
     * Set count calculation mode
     */
    public boolean Set_Query_BeadsNumber(BeadsBleService mBluetoothLeService,int mode, int setting) {
        byte[] newdata1 = new byte[6];
        newdata1[0] = (byte) 0xfe;
        newdata1[1] = (byte) (newdata1.length);
        // 0x04 matches ACKCode.A_CIRCLE_NUMBER; the frame has the same six-byte layout as the
        // call-reminder command, and only the command code differs.
        newdata1[2] = 0x04;
        newdata1[3] = (byte) mode;
        newdata1[4] = (byte) setting;
        int checksum = 0;
        for (int j = 0; j <= (newdata1.length - 2); j++) {
            int shuju = newdata1[j];
            if (shuju < 0) {
                shuju = shuju + 256;
            }
            checksum = checksum + shuju;
        }
        newdata1[5] = (byte) (checksum & 0xff);
        return mBluetoothLeService.write(newdata1);
    }

    /**
     * 打开蓝牙Beads
     */
    public boolean OpenBeadsChannel(BeadsBleService mBluetoothLeService){
        // A new GattServices is built on each call, and its result for the service's current GATT
        // service list is returned as is.
        GattServices gattServices = new GattServices(mBluetoothLeService);
        return gattServices.SetnotifyGattServices_old(mBluetoothLeService.getSupportedGattServices());
    }

    /**
     * 获取Beads
     */
    public boolean Query_beadscount(BeadsBleService mBluetoothLeService){
        byte[] newdata1 = new byte[4];
        newdata1[0] = (byte) 0xfe;
        newdata1[1] = (byte) (newdata1.length);
        // 0x06 matches ACKCode.BEADS_NUMBERS; the checksum is 254+4+6 = 264, low byte 0x08.
        newdata1[2] = 0x06;
        int checksum = 0;
        for (int j = 0; j <= (newdata1.length - 2); j++) {
            int shuju = newdata1[j];
            if (shuju < 0) {
                shuju = shuju + 256;
            }
            checksum = checksum + shuju;
        }
        newdata1[3] = (byte) (checksum & 0xff);
        return mBluetoothLeService.write(newdata1);
    }

    /**
     * Synchronous time
     */
    public boolean Set_Utc(BeadsBleService mBluetoothLeService) {
        byte[] newdata1 = new byte[8];
        newdata1[0] = (byte) 0xfe;
        newdata1[1] = (byte) (newdata1.length);
        newdata1[2] = 0x08;


        // calendar supplies the current instant; c is used only for its zone offset, read from a
        // default-locale calendar.
        Calendar calendar = Calendar.getInstance();
        final Calendar c = Calendar.getInstance(Locale.getDefault());
        // Local seconds are epoch seconds plus Calendar.ZONE_OFFSET in seconds, which is the raw
        // zone offset and does not include daylight-saving time; for UTC+8 this adds 28800.
        long time5 = calendar.getTimeInMillis() / 1000 + c.get(Calendar.ZONE_OFFSET) / 1000;
        // Splits the value big-endian into four bytes: for 16909060 (0x01020304) time4=1, time3=2,
        // time2=3 and time1=4. The byte cast on time4 drops anything above 32 bits.
        long time4 = time5 / (256 * 256 * 256);
        long time3 = (time5 % (256 * 256 * 256)) / (256 * 256);
        long time2 = (time5 % (256 * 256)) / 256;
        long time1 = time5 % 256;
        newdata1[3] = (byte) time4;
        newdata1[4] = (byte) time3;
        newdata1[5] = (byte) time2;
        newdata1[6] = (byte) time1;
        int checksum = 0;
        for (int j = 0; j <= (newdata1.length - 2); j++) {
            int shuju = newdata1[j];
            if (shuju < 0) {
                shuju = shuju + 256;
            }
            checksum = checksum + shuju;
        }
        newdata1[7] = (byte) (checksum & 0xff);
        return mBluetoothLeService.write(newdata1);
    }

    /**
     * Flashing and vibrating parameters
     */
    public boolean Set_shock_Flash(BeadsBleService mBluetoothLeService,int mode, int sum, int intervaltime, int tipfrequency, int Continuedtime, int resttime) {
        // The 13 bytes hold mode, sum, interval (2 bytes), tipfrequency, Continuedtime (2 bytes),
        // resttime (2 bytes) and the checksum.
        byte[] newdata1 = new byte[13];
        newdata1[0] = (byte) 0xfe;
        newdata1[1] = (byte) (newdata1.length);
        newdata1[2] = 0x09;
        newdata1[3] = (byte) mode;
        newdata1[4] = (byte) sum;
        // 16-bit values go high byte first, so intervaltime 300 becomes 0x01, 0x2C; any value
        // above 65535 loses its upper bits.
        newdata1[5] = (byte) (intervaltime >> 8);
        newdata1[6] = (byte) (intervaltime);
        newdata1[7] = (byte) tipfrequency;
        newdata1[8] = (byte) (Continuedtime >> 8);
        newdata1[9] = (byte) (Continuedtime);
        newdata1[10] = (byte) (resttime >> 8);
        newdata1[11] = (byte) (resttime);
        int checksum = 0;
        for (int j = 0; j <= (newdata1.length - 2); j++) {
            int shuju = newdata1[j];
            if (shuju < 0) {
                shuju = shuju + 256;
            }
            checksum = checksum + shuju;
        }
        newdata1[12] = (byte) (checksum & 0xff);
        return mBluetoothLeService.write(newdata1);
    }

    /**
     * Set the book number when reciting
     */
    public boolean Set_bookid(BeadsBleService mBluetoothLeService,int id) {
        byte[] newdata1 = new byte[5];
        newdata1[0] = (byte) 0xfe;
        newdata1[1] = (byte) (newdata1.length);
        newdata1[2] = 0x0a;
        // The id is sent as a single byte, so values above 255 wrap; for example, 256 becomes 0.
        newdata1[3] = (byte) id;
        int checksum = 0;
        for (int j = 0; j <= (newdata1.length - 2); j++) {
            int shuju = newdata1[j];
            if (shuju < 0) {
                shuju = shuju + 256;
            }
            checksum = checksum + shuju;
        }
        newdata1[4] = (byte) (checksum & 0xff);
        return mBluetoothLeService.write(newdata1);
    }

    /**
     * pair
     */
    public boolean Pair_Mode(BeadsBleService mBluetoothLeService, int id) {
        byte[] newdata1 = new byte[5];
        newdata1[0] = (byte) 0xfe;
        newdata1[1] = (byte) (newdata1.length);
        // 0x0b matches ACKCode.BLE_PAIR; id is sent as one byte, exactly as in Set_bookid.
        newdata1[2] = 0x0b;
        newdata1[3] = (byte) id;
        int checksum = 0;
        for (int j = 0; j <= (newdata1.length - 2); j++) {
            int shuju = newdata1[j];
            if (shuju < 0) {
                shuju = shuju + 256;
            }
            checksum = checksum + shuju;
        }
        newdata1[4] = (byte) (checksum & 0xff);
        return mBluetoothLeService.write(newdata1);
    }


    /**
     * Obtain historical data
     */
    public boolean Get_History(BeadsBleService mBluetoothLeService) {
        byte[] newdata1 = new byte[4];
        newdata1[0] = (byte) 0xfe;
        newdata1[1] = (byte) (newdata1.length);
        // 0x0c matches ACKCode.GET_RECITE_RECORD; this call only sends the request and returns the
        // write result, not the records.
        newdata1[2] = 0x0c;
        int checksum = 0;
        for (int j = 0; j <= (newdata1.length - 2); j++) {
            int shuju = newdata1[j];
            if (shuju < 0) {
                shuju = shuju + 256;
            }
            checksum = checksum + shuju;
        }
        newdata1[3] = (byte) (checksum & 0xff);
        return mBluetoothLeService.write(newdata1);
    }

    /**
     * Get Mode
     */

    public boolean Get_BeadMode(BeadsBleService mBluetoothLeService) {
        byte[] newdata1 = new byte[4];
        newdata1[0] = (byte) 0xfe;
        newdata1[1] = (byte) (newdata1.length);
        // 0x0d matches ACKCode.GET_RECITE_MODE; the checksum here is 254+4+13 = 271, low byte
        // 0x0F.
        newdata1[2] = 0x0d;
        int checksum = 0;
        for (int j = 0; j <= (newdata1.length - 2); j++) {
            int shuju = newdata1[j];
            if (shuju < 0) {
                shuju = shuju + 256;
            }
            checksum = checksum + shuju;
        }
        newdata1[3] = (byte) (checksum & 0xff);
        return mBluetoothLeService.write(newdata1);
    }

}
