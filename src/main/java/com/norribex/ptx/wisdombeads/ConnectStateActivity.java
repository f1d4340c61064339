/*
 * Screen that shows and drives the connection to the user's bead device. The state lives in
 * connectState, seeded from the shared BeadsServiceManager and changed by the button, by manager
 * callbacks (code 2 connected, 4 disconnected), by the Bluetooth-off listener and by a timeout.
 * Every change goes through setCurrentState, which redraws the label, button and animation.
 * Pressing the button when failed or disconnected starts a scan and asks the manager to connect to
 * the stored MAC, and BlueToothBR, given that MAC, reports found devices whose address is then
 * connected. Receivers and the listener are registered in onCreate and released in onDestroy.
 */
package com.norribex.ptx.wisdombeads;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miravik.ble_library.BleReceiver;
import com.norribex.buddhaheart.activity.BaseActivity;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.foyue.R;

public class ConnectStateActivity extends BaseActivity {
    private TextView tv_connection_state;
    private Button bt_start_or_stop;
    private LinearLayout ll_connecting;
    private ConnectingView cv;

    private BlueToothBR blueToothBR;
    private BleReceiver bleReceiver;

    private BeadsServiceManager manager;
    private BeadsServiceManager.OnConnectHandlerListener onConnectHandlerListener;
    /**
     * Starts as failed until onCreate copies the manager's state, so the screen reflects a
     * connection made while it was closed.
     */
    private int connectState = BeadsCommon.STATE_CONNECT_FAIL;

    /**
     * Created with no looper argument, so it posts to the thread that builds the activity, which
     * is the main thread.
     */
    private Handler handler = new Handler();

    /**
     * Timeout fallback: if still connecting once AUTO_CHANGE_TO_CONNECT_FAIL_TIME has passed, it
     * stops the scan and marks failed; in any other state the attempt has already resolved and
     * nothing happens.
     */
    private Runnable autoChangeConectState = new Runnable() {
        @Override
        public void run() {
            if (connectState == BeadsCommon.STATE_CONNECTING) {
                BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
                ba.cancelDiscovery();
                connectState = BeadsCommon.STATE_CONNECT_FAIL;
                // The manager's copy is reset too, because onCreate seeds connectState from it and
                // a screen opened later would otherwise start in connecting.
                manager.connectState = BeadsCommon.STATE_CONNECT_FAIL;
                setCurrentState();
            }
        }


    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wb_connection_state);
        tv_connection_state = (TextView) findViewById(R.id.tv_connection_state);
        bt_start_or_stop = (Button) findViewById(R.id.bt_start_or_stop_connect);
        ll_connecting = (LinearLayout) findViewById(R.id.ll_connecting);
        cv = (ConnectingView) findViewById(R.id.cv);

        manager = BeadsServiceManager.getManager(this);
        connectState = manager.connectState;
        setCurrentState();
        // Any exception during receiver setup only shows a permission toast; the button listener
        // below is still installed.
        try {
            if (BlueToothUtils.isSupportBle(this)) {
                /*注册蓝牙发射器广播*/
                blueToothBR = new BlueToothBR(user.deviceMac, new BlueToothBR.OnGetBlueToothListener() {
                    @Override
                    public void getBlueTooth(BluetoothDevice device) {
                        String macAddress = device.getAddress();
                        manager.connectWB(macAddress);
                    }
                });
                blueToothBR.setOnBlueToothStateListener(new BlueToothBR.OnBlueToothStateListener() {
                    @Override
                    public void onOpen(int state) {

                    }

                    @Override
                    public void onClose(int state) {//关闭蓝牙，导致断开连接。
                        // Bluetooth being switched off is routed through the same handler as a
                        // disconnect, using code 4.
                        Message message = new Message();
                        message.arg1 = 4;
                        onConnectHandlerListener.handleMessage(message, 4, null);
                    }
                });
                BlueToothBR.register(context, blueToothBR);

                /*注册手机连接及执行命令广播*/
                bleReceiver = manager.registerBleReceiver();

                onConnectHandlerListener = new BeadsServiceManager.OnConnectHandlerListener() {

                    @Override
                    public void handleMessage(Message message, int conected, Object object) {
                        // The second argument is the event code; codes other than 2 and 4 leave
                        // the state unchanged.
                        switch (conected) {
                            case 2://已经连上服务，获取特征值。
                                // The screen shows connected before notifications are opened, so a
                                // false openNotify still shows connected but skips the battery and
                                // time requests.
                                connectState = BeadsCommon.STATE_CONNECT_SUCCESS;
                                setCurrentState();
                                boolean openNotify = manager.openNotify();
                                if (openNotify) {
                                    manager.getElectricity();//获取电量
                                    manager.setTime();//将当前时间发送给佛珠。
                                }
                                break;
                            case 4:
                                connectState = BeadsCommon.STATE_DISCONNECT;
                                setCurrentState();
                                break;

                        }
                    }
                };
                manager.addOnConnectHandlerListener(onConnectHandlerListener);
            }
        } catch (Exception e) {
            ToastUtils.showShot(this, "请检查是否打开蓝牙权限！");
        }
        bt_start_or_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button acts by state: failed or disconnected starts a new attempt, connected
                // disconnects, and connecting does nothing, as the button is hidden then.
                if (connectState == BeadsCommon.STATE_CONNECT_FAIL || connectState == BeadsCommon.STATE_DISCONNECT) {
                    if (BlueToothUtils.isSupportBle(context)) {
                        boolean startDiscovery = BlueToothUtils.startDiscovery(ConnectStateActivity.this);
                        // Set to connecting even when startDiscovery returned false because the
                        // enable prompt was shown; the timeout armed by setCurrentState then falls
                        // back to failed if nothing connects.
                        connectState = BeadsCommon.STATE_CONNECTING;
                        setCurrentState();
                        // Any previous link is dropped before the new connect request.
                        manager.disConnectWB();
                        if (startDiscovery) {
                            manager.connectWB(user.deviceMac);//获取扫描到的智能佛珠设备。
                        }
                    }
                } else if (connectState == BeadsCommon.STATE_CONNECT_SUCCESS) {
                    // connectState is not changed here; this screen leaves the connected state
                    // only through the handler callback with code 4 or the Bluetooth-off listener.
                    manager.disConnectWB();
                }
            }
        });

    }

    /**
     * Renders connectState. The animation is stopped first so it runs only in the connecting
     * state, and entering connecting removes any pending timeout before posting a new one, so
     * repeated calls keep a single timer.
     */
    private void setCurrentState() {
        cv.stopAnimal();
        if (connectState == BeadsCommon.STATE_CONNECTING) {
            String tips = String.format("正在连接设备【%s】", user.deviceNo);
            tv_connection_state.setText(tips);
            bt_start_or_stop.setVisibility(View.GONE);
            ll_connecting.setVisibility(View.VISIBLE);
            cv.startConnecting();
            handler.removeCallbacks(autoChangeConectState);
            handler.postDelayed(autoChangeConectState, BeadsCommon.AUTO_CHANGE_TO_CONNECT_FAIL_TIME);
        } else if (connectState == BeadsCommon.STATE_CONNECT_SUCCESS) {
            String tips = String.format("已经连接设备【%s】", user.deviceNo);
            tv_connection_state.setText(tips);
            bt_start_or_stop.setVisibility(View.VISIBLE);
            bt_start_or_stop.setText("断开连接");
            ll_connecting.setVisibility(View.GONE);
        } else if (connectState == BeadsCommon.STATE_CONNECT_FAIL || connectState == BeadsCommon.STATE_DISCONNECT) {
            String tips = String.format("连接设备【%s】失败", user.deviceNo);
            if (connectState == BeadsCommon.STATE_DISCONNECT) {
                tips = String.format("设备【%s】断开连接", user.deviceNo);
            }
            tv_connection_state.setText(tips);
            bt_start_or_stop.setText("请重新尝试连接");
            bt_start_or_stop.setVisibility(View.VISIBLE);
            ll_connecting.setVisibility(View.GONE);
        }
    }

    public void onBack(View view) {
        this.finish();
    }

    /**
     * Undoes onCreate's registrations; blueToothBR stays null when the BLE support check failed.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (blueToothBR != null) {
            unregisterReceiver(blueToothBR);
        }
        manager.unregisterBleReceiver(bleReceiver);
        manager.removeOnConnectHandlerListener(onConnectHandlerListener);
        cv.stopAnimal();
    }

    /**
     * After the user agrees to turn Bluetooth on, the scan is restarted; a cancelled prompt or any
     * other request code is ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case BlueToothUtils.REQUEST_ENABLE_BT:
                        BlueToothUtils.startDiscovery(this);
                        break;
                }
                break;
        }
    }


}
