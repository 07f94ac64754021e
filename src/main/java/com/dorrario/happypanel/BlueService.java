package com.dorrario.happypanel;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Holds one RFCOMM link to the panel. Connecting and reading run on a thread of their own; every
 * change of state, write, read and failure is reported to the Handler with MainActivity's
 * MESSAGE_* and STATE_* constants.
 */
public class BlueService {

    private final Handler mHandler;
    private BluetoothSocket mSocket;
    private OutputStream mOut;
    private int mState;

    public BlueService(Context context, Handler handler) {
        mHandler = handler;
        mState = MainActivity.STATE_NONE;
    }

    public synchronized int getState() {
        return mState;
    }

    private synchronized void setState(int state) {
        mState = state;
        mHandler.obtainMessage(MainActivity.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    // No link is accepted from the panel, so starting only drops any link and waits for connect.
    public synchronized void start() {
        stop();
    }

    public synchronized void stop() {
        close();
        setState(MainActivity.STATE_NONE);
    }

    public synchronized void connect(BluetoothDevice device, boolean secure) {
        close();
        try {
            if (secure)
                mSocket = device.createRfcommSocketToServiceRecord(MainActivity.MY_UUID);
            else
                mSocket = device.createInsecureRfcommSocketToServiceRecord(MainActivity.MY_UUID);
        } catch (IOException e) {
            fail(null, "Unable to connect device");
            return;
        }
        setState(MainActivity.STATE_CONNECTING);
        final BluetoothSocket socket = mSocket;
        new Thread() {
            @Override
            public void run() {
                link(socket);
            }
        }.start();
    }

    public synchronized void write(byte[] out) {
        if (mState != MainActivity.STATE_CONNECTED) return;
        try {
            mOut.write(out);
            mHandler.obtainMessage(MainActivity.MESSAGE_WRITE, -1, -1, out).sendToTarget();
        } catch (IOException e) {
            fail(mSocket, "Device connection was lost");
        }
    }

    // Connects, then passes on what the panel sends until the link drops.
    private void link(BluetoothSocket socket) {
        String error = "Unable to connect device";
        try {
            socket.connect();
            InputStream in = socket.getInputStream();
            synchronized (this) {
                if (socket != mSocket) return;
                mOut = socket.getOutputStream();
                setState(MainActivity.STATE_CONNECTED);
            }
            error = "Device connection was lost";
            byte[] buffer = new byte[1024];
            int bytes;
            while ((bytes = in.read(buffer)) >= 0)
                mHandler.obtainMessage(MainActivity.MESSAGE_READ, bytes, -1, Arrays.copyOf(buffer, bytes)).sendToTarget();
        } catch (IOException e) {
            // Reported below, unless the link was dropped on purpose.
        }
        fail(socket, error);
    }

    private synchronized void fail(BluetoothSocket socket, String text) {
        if (socket != mSocket) return;
        close();
        Message msg = mHandler.obtainMessage(MainActivity.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(MainActivity.TOAST, text);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        setState(MainActivity.STATE_NONE);
    }

    private void close() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                // Nothing more to release.
            }
        }
        mSocket = null;
        mOut = null;
    }
}
