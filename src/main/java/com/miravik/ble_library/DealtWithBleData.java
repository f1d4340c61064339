/*
 * Decodes hex-string packets from a BLE bead device and forwards the decoded values to a Handler,
 * tagged by arg1. It also writes a checksummed acknowledgement back through BeadsBleService, and
 * gathers uploaded history records for delivery through CallBack. Only packets whose first byte is
 * 0xFD are handled, and the command is taken from the third byte. History records build up in
 * mDataCollection. That list is handed to CallBack in one of two ways: when an upload-end packet
 * arrives, or when starttime's timer sees 5 seconds pass with no history packet. SetBleData and
 * the timer task both lock this instance, so they never change the shared counters and lists at
 * the same time.
 */
package com.miravik.ble_library;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 手环数据解析
 */
public class DealtWithBleData {
    /**
     * Inactivity timer for a history upload. starttime replaces it, and it is cancelled and nulled
     * when it fires or when an upload-end packet is delivered.
     */
    private Timer timer;
    /**
     * 0 means the next upload-end packet will be delivered. It is set to 1 after delivery so
     * repeats are only acknowledged. Any 0xFD packet whose fourth byte is 12 sets it back to 0.
     */
    private int currentsum = 0;
    /**
     * Records of a multi-record batch, held until the final record of the batch arrives and then
     * moved into mDataCollection.
     */
    private List<ChantHistoryData> indexdata = new ArrayList<>();
    private CallBack callback;
    /**
     * Records ready to hand to CallBack. The same list object is passed to solve and cleared right
     * after, so a callback that keeps the data must copy it.
     */
    private List<ChantHistoryData>mDataCollection = new ArrayList<>();
    /**
     * Sequence number of the last buffered batch packet, used to spot gaps in the fifth byte.
     */
    private int index = 0;
    private int second = 0; //计时器

    /**
     * Becomes false when a batch packet's fifth byte is not one past index. While false, the final
     * acknowledgement is held back and the timeout reports 1.
     */
    private boolean Correct = true; //数据包是连续的
    /**
     * Whether the closing record of a batch (or a single record) has been seen. The timeout
     * reports 0 only if this and Correct are both true.
     */
    private boolean receivedlast = false;

    /**
     * Expects a hex string, with spaces allowed. The packet must be long enough for the command:
     * 15 bytes for step data and 17 for history records, or an index exception is thrown.
     * SetDataCallBack must be called before any upload-end or history packets arrive.
     */
    public synchronized void SetBleData(BeadsBleService mBluetoothLeService, String value, Handler handler) {
        String hex = value.toString().replace(" ", "").toUpperCase();
        // Comparing the first two hex characters is the same as testing data[0] == 0xFD.
        String first = hex.substring(0, 2);
        byte[] data = Util.hexStringToByte(hex);
        //  接收到临时设定
        if (first.equals("FD") && data[2] == 100) {
            // A temporary-setting packet is forwarded with arg1 15 and gets no acknowledgement.
            // data[3] is a signed byte, so values above 0x7F arrive as negative ints.
            Message message = handler.obtainMessage();
            int set = data[3];
            message.arg1 = 15;
            message.obj = set;
            handler.sendMessage(message);
        }

        // 设置总计数
        if (first.equals("FD") && data[2] == 1) {
            // Each command block is a separate if rather than else-if, so a single packet can
            // match more than one block.
            Message message = new Message();
            message.arg1 = 9;
            long Beadsum = -1;
            // An 8-byte packet carries a 4-byte big-endian count. Any other length carries 3
            // bytes. For example, bytes 00 01 02 03 give 66051.
            int len  = data[1] & 0XFF;      //包的长度
            if ( len == 8){
                // Casting the first term to long before shifting keeps a top byte of 0x80 or more
                // from turning the sum negative.
                Beadsum = ((long) (data[3] & 0XFF) << 24) + ((data[4] & 0XFF) << 16)
                        + ((data[5] & 0XFF) << 8) + (data[6] & 0XFF);
                Log.i("xxxx", "念珠数=="+Beadsum);
            }else {
                // Three-byte form, for example 01 00 00 gives 65536.
                Beadsum = ((data[3] & 0XFF) << 16)
                        + ((data[4] & 0XFF) << 8)
                        + (data[5] & 0XFF);
            }

            message.obj = Beadsum;
            handler.sendMessage(message);
            // The acknowledgement is FE, length, 0x64, the echoed command, then a checksum. The
            // checksum is the low 8 bits of the unsigned sum of the bytes before it. For FE 05 64
            // 01 the sum is 254+5+100+1 = 360, so the checksum byte is 0x68.
            int checksum = 0;
            byte[] newdata = new byte[5];
            newdata[0] = (byte) (0XFE);
            newdata[1] = (byte) (0X05);
            newdata[2] = (byte) (0X64);
            newdata[3] = (byte) (0X01);

            for (int i = 0; i <= newdata.length - 2; i++) {
                int shuju = newdata[i];
                // Java bytes are signed, so 0xFE reads as -2. Adding 0x100 restores 254 before it
                // is summed.
                if (shuju < 0) {
                    shuju += 0x100;
                }
                checksum += shuju;
            }
            newdata[4] = (byte) (checksum & (0xFF));
            mBluetoothLeService.write(newdata);
        }

        // 配置佛珠
        if (first.equals("FD") && data[2] == 2) {
            Message message = new Message();
            message.arg1 = 5;
            // The raw command argument byte is boxed as a Byte and sent with arg1 5, with no
            // further decoding.
            message.obj = data[3];
            handler.sendMessage(message);
            int checksum = 0;
            byte[] newdata = new byte[5];
            newdata[0] = (byte) (0XFE);
            newdata[1] = (byte) (0X05);
            newdata[2] = (byte) (0X64);
            newdata[3] = (byte) (0X02);

            for (int i = 0; i <= newdata.length - 2; i++) {
                int shuju = newdata[i];
                if (shuju < 0) {
                    shuju += 0x100;
                }
                checksum += shuju;
            }
            newdata[4] = (byte) (checksum & (0xFF));
            mBluetoothLeService.write(newdata);
        }

        // 开始上传
        if (first.equals("FD") && data[2] == 3) {
            Message message = new Message();
            message.arg1 = 6;
            message.obj = data[3];
            handler.sendMessage(message);
            int checksum = 0;
            byte[] newdata = new byte[5];
            newdata[0] = (byte) (0XFE);
            newdata[1] = (byte) (0X05);
            newdata[2] = (byte) (0X64);
            newdata[3] = (byte) (0X03);

            for (int i = 0; i <= newdata.length - 2; i++) {
                int shuju = newdata[i];
                if (shuju < 0) {
                    shuju += 0x100;
                }
                checksum += shuju;
            }
            newdata[4] = (byte) (checksum & (0xFF));
            mBluetoothLeService.write(newdata);
        }
        // 开始绑定
        if (first.equals("FD") && data[2] == 4) {
            Message message = new Message();
            message.arg1 = 7;
            message.obj = data[3];
            handler.sendMessage(message);
            int checksum = 0;
            byte[] newdata = new byte[5];
            newdata[0] = (byte) (0XFE);
            newdata[1] = (byte) (0X05);
            newdata[2] = (byte) (0X64);
            newdata[3] = (byte) (0X04);

            for (int i = 0; i <= newdata.length - 2; i++) {
                int shuju = newdata[i];
                if (shuju < 0) {
                    shuju += 0x100;
                }
                checksum += shuju;
            }
            newdata[4] = (byte) (checksum & (0xFF));
            mBluetoothLeService.write(newdata);
        }

        // 接收到手环运动数据
        if (first.equals("FD") && data[2] == 5) {
            Message message = new Message();
            message.arg1 = 10;
            StepData stepdata = new StepData();
            // Steps are a 4-byte big-endian value in bytes 3 to 6.
            stepdata.setStepsum((data[6] & 0XFF) + ((data[5] & 0XFF) << 8) + ((data[4] & 0XFF) << 16) + ((data[3] & 0XFF) << 24));
            // Calories come from bytes 7 to 10, divided by 10. A raw value of 1234 becomes
            // "123.4".
            stepdata.setKcal(String.valueOf(((double) ((data[10] & 0XFF) + ((data[9] & 0XFF) << 8) + ((data[8] & 0XFF) << 16) + ((data[7] & 0XFF) << 24))) / 10.0));
            // Distance comes from bytes 11 to 14 and is kept as the raw integer in string form.
            stepdata.setMile(String.valueOf((data[14] & 0XFF) + ((data[13] & 0XFF) << 8) + ((data[12] & 0XFF) << 16) + ((data[11] & 0XFF) << 24)));
            message.obj = stepdata;
            handler.sendMessage(message);
            int checksum = 0;
            byte[] newdata = new byte[5];
            newdata[0] = (byte) (0XFE);
            newdata[1] = (byte) (0X05);
            newdata[2] = (byte) (0X64);
            newdata[3] = (byte) (0X05);
            for (int i = 0; i <= newdata.length - 2; i++) {
                int shuju = newdata[i];
                if (shuju < 0) {
                    shuju += 0x100;
                }
                checksum += shuju;
            }
            newdata[4] = (byte) (checksum & (0xFF));
            mBluetoothLeService.write(newdata);
        }
        //回复心跳包
        if (first.equals("FD") && data[2] == 8) {
            Message message = new Message();
            message.arg1 = 11;
            message.obj = data[3];
            handler.sendMessage(message);
            int checksum = 0;
            byte[] newdata = new byte[5];
            newdata[0] = (byte) (0XFE);
            newdata[1] = (byte) (0X05);
            newdata[2] = (byte) (0X64);
            newdata[3] = (byte) (0X08);
            for (int i = 0; i <= newdata.length - 2; i++) {
                int shuju = newdata[i];
                if (shuju < 0) {
                    shuju += 0x100;
                }
                checksum += shuju;
            }
            newdata[4] = (byte) (checksum & (0xFF));
            mBluetoothLeService.write(newdata);
        }


        // 结束上传
        if (first.equals("FD") && data[2] == 10) {
            Message message = new Message();
            message.arg1 = 13;
            message.obj = data[3];
            handler.sendMessage(message);
            int checksum = 0;
            byte[] newdata = new byte[5];
            newdata[0] = (byte) (0XFE);
            newdata[1] = (byte) (0X05);
            newdata[2] = (byte) (0X64);
            newdata[3] = (byte) (0X0A);

            for (int i = 0; i <= newdata.length - 2; i++) {
                int shuju = newdata[i];
                if (shuju < 0) {
                    shuju += 0x100;
                }
                checksum += shuju;
            }
            newdata[4] = (byte) (checksum & (0xFF));
            mBluetoothLeService.write(newdata);
        }

        // 上传结束
        if (first.equals("FD") && data[2] == 9) {

            // Only the first upload-end packet since the last reset is reported and triggers
            // delivery. Later copies skip this and are only acknowledged.
            if (currentsum == 0) {
                currentsum = 1;
                Message message = new Message();
                message.arg1 = 12;
                message.obj = data[3];
                handler.sendMessage(message);
                // The timer is cancelled first so its timeout cannot deliver the same collection a
                // second time.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                // A fourth byte of 1 is reported to CallBack as 0. Any other value is reported as
                // 1.
                if (data[3] == 1) {
                    callback.solve(mDataCollection,0);
                } else {
                    callback.solve(mDataCollection,1);
                }
                mDataCollection.clear();
            }


            // The acknowledgement is written for every upload-end packet, including repeats
            // filtered out above.
            int checksum = 0;
            byte[] newdata = new byte[5];
            newdata[0] = (byte) (0XFE);
            newdata[1] = (byte) (0X05);
            newdata[2] = (byte) (0X64);
            newdata[3] = (byte) (0X09);

            for (int i = 0; i <= newdata.length - 2; i++) {
                int shuju = newdata[i];
                if (shuju < 0) {
                    shuju += 0x100;
                }
                checksum += shuju;
            }
            newdata[4] = (byte) (checksum & (0xFF));
            mBluetoothLeService.write(newdata);

        }
        // This tests the fourth byte, not the command byte, so it can fire together with any of
        // the command blocks above.
        if (first.equals("FD") && data[3] == 12) {
            Log.e("ly","data[3]==12");
            currentsum = 0;
        }

        if (first.equals("FD") && data[2] == 6) {
            // Each history packet restarts the 5-second timeout. Delivery by timer therefore
            // happens only after the packets stop.
            starttime();
            // A fourth byte of 1 is handled as a stand-alone record. It goes straight into the
            // collection and is always acknowledged.
            if (data[3] == 1) {
                Correct = true;
                receivedlast = true;
                ChantHistoryData  historydata = new ChantHistoryData();

                // Both timestamps are 4-byte big-endian values with the local standard offset in
                // seconds subtracted. For example, a raw 30000 at UTC+8 becomes "1200".
                historydata.setStartUtc(String.valueOf(((data[8] & 0XFF) + ((data[7] & 0XFF) << 8) + ((data[6] & 0XFF) << 16) + ((data[5] & 0XFF) << 24)) - getZome()));
                historydata.setEndUtc(String.valueOf(((data[12] & 0XFF) + ((data[11] & 0XFF) << 8) + ((data[10] & 0XFF) << 16) + ((data[9] & 0XFF) << 24)) - getZome()));
                // The bead count is 3 big-endian bytes. The book id is the signed byte at index
                // 16.
                historydata.setBeadssum((data[15] & 0XFF) + ((data[14] & 0XFF) << 8) + ((data[13] & 0XFF) << 16));
                historydata.setBookid(data[16]);
                mDataCollection.add(historydata);

                int checksum = 0;
                byte[] newdata = new byte[6];
                newdata[0] = (byte) (0XFE);
                newdata[1] = (byte) (0X06);
                newdata[2] = (byte) (0X64);
                newdata[3] = (byte) (0X06);

                // The history acknowledgement is 6 bytes long and echoes the fourth byte, with the
                // checksum taken over the first five bytes.
                newdata[4] = data[3];
                for (int i = 0; i <= newdata.length - 2; i++) {
                    int shuju = newdata[i];
                    if (shuju < 0) {
                        shuju += 0x100;
                    }
                    checksum += shuju;
                }
                newdata[5] = (byte) (checksum & (0xFF));
                mBluetoothLeService.write(newdata);




            } else {



                // A fifth byte at or above the fourth closes the batch. This packet's record
                // becomes the last one added.
                if (data[4] >= data[3] ){
                    receivedlast = true;
                    ChantHistoryData  historydata = new ChantHistoryData();

                    historydata.setStartUtc(String.valueOf(((data[8] & 0XFF) + ((data[7] & 0XFF) << 8) + ((data[6] & 0XFF) << 16) + ((data[5] & 0XFF) << 24)) - getZome()));
                    historydata.setEndUtc(String.valueOf(((data[12] & 0XFF) + ((data[11] & 0XFF) << 8) + ((data[10] & 0XFF) << 16) + ((data[9] & 0XFF) << 24)) - getZome()));
                    historydata.setBeadssum((data[15] & 0XFF) + ((data[14] & 0XFF) << 8) + ((data[13] & 0XFF) << 16));
                    historydata.setBookid(data[16]);
                    // Buffered records are moved before the closing one, so the batch stays in
                    // arrival order.
                    mDataCollection.addAll(indexdata);
                    indexdata.clear();
                    mDataCollection.add(historydata);

                    int checksum = 0;
                    byte[] newdata = new byte[6];
                    newdata[0] = (byte) (0XFE);
                    newdata[1] = (byte) (0X06);
                    newdata[2] = (byte) (0X64);
                    newdata[3] = (byte) (0X06);

                    newdata[4] = data[3];
                    for (int i = 0; i <= newdata.length - 2; i++) {
                        int shuju = newdata[i];
                        if (shuju < 0) {
                            shuju += 0x100;
                        }
                        checksum += shuju;
                    }
                    newdata[5] = (byte) (checksum & (0xFF));
                    // After a gap, no acknowledgement is written for the closing packet.
                    if (Correct) {
                        mBluetoothLeService.write(newdata);
                    }
                }else {
                    // A fifth byte of 1 starts a new batch. The new list drops any records left
                    // over from an unfinished earlier batch.
                    if (data[4] == 1) {
                        index = 1;
                        indexdata = new ArrayList<>();
                        Correct = true;
                        receivedlast = false;
                    } else {
                        // index goes up even on a gap, so it counts packets rather than following
                        // the device's numbers. For example, index 2 followed by packet 4 gives
                        // Correct false and index 3.
                        if (index + 1 == data[4]) {
                            index++;
                            Correct = true;
                        } else {
                            index++;
                            Correct = false;
                        }
                    }

                    ChantHistoryData  historydata = new ChantHistoryData();
                    historydata.setStartUtc(String.valueOf(((data[8] & 0XFF) + ((data[7] & 0XFF) << 8) + ((data[6] & 0XFF) << 16) + ((data[5] & 0XFF) << 24)) - getZome()));
                    historydata.setEndUtc(String.valueOf(((data[12] & 0XFF) + ((data[11] & 0XFF) << 8) + ((data[10] & 0XFF) << 16) + ((data[9] & 0XFF) << 24)) - getZome()));
                    historydata.setBeadssum((data[15] & 0XFF) + ((data[14] & 0XFF) << 8) + ((data[13] & 0XFF) << 16));
                    historydata.setBookid(data[16]);


                    // Batch records, including the first, wait here until the closing packet moves
                    // them.
                    indexdata.add(historydata);

                }


            }

        }

    }


    /**
     * 把设备应答中的设定码映射为状态码
     */

    private int handDeviceAck(byte[] datacallback) {
        int acK = 0;

        // Codes 1, 2, 4 and 5 map to themselves, codes 6 to 9 all map to 6, and anything else
        // returns 0.
        switch (datacallback[3]) {
            case 1:
                acK = 1;
                break;
            case 2:
                acK = 2;
                break;
            case 4:
                acK = 4;
                break;
            case 5:
                acK = 5;
                break;
            case 6:
                acK = 6;
                break;
            case 7:
                acK = 6;
                break;
            case 8:
                acK = 6;
                break;
            case 9:
                acK = 6;
                break;
            default:
                break;
        }
        return acK;
    }

    /**
     * Returns the zone's standard offset in seconds, for example 28800 for UTC+8. ZONE_OFFSET does
     * not include daylight saving, which is a separate Calendar field.
     */
    private static int getZome(){
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        return cal.get(Calendar.ZONE_OFFSET) / 1000;
    }

    /**
     * Must be set before any delivery, because both delivery paths call callback without a null
     * check.
     */
    public void SetDataCallBack(CallBack dataCallBack) {
        callback = dataCallBack;
    }

    //    计时器
    public synchronized void starttime() {
        // Resets the count and cancels any running timer before creating a new one, so only one
        // timeout is pending at a time.
        second = 0;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // Captured so that a tick from a timer that has since been replaced can tell it is stale.
        final Timer owntimer = timer;

        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                synchronized (DealtWithBleData.this) {
                    // A cancelled timer can still have a run in progress. This check stops that
                    // run from touching state owned by the newer timer.
                    if (timer != owntimer) {
                        return;
                    }
                    // With a zero delay and 1-second period, ticks at 0 to 4 seconds raise second
                    // to 5, and the tick at 5 seconds delivers.
                    if (second != 5) { // 计时器
                        second += 1;
                    } else {
                        // A timeout reports 0 only when the closing record arrived and no gap was
                        // seen.
                        if (Correct && receivedlast) {
                            callback.solve(mDataCollection,0);
                        } else {
                            callback.solve(mDataCollection,1);
                        }
                        // The timer clears the list and cancels itself, so it fires at most once
                        // per starttime call.
                        mDataCollection.clear();
                        timer.cancel();
                        timer = null;
                    }
                }
            }
        }, 0, 1000);
    }

    /**
     * Receives the gathered records. The second argument is 0 for a clean finish and 1 otherwise.
     */
    public  interface CallBack {
        void solve(List<ChantHistoryData> DATA, int timeout);
    }
}
