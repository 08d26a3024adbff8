/*
 * Test screen with four buttons, each sending one framed JSON request over a SocketConnect tagged
 * with type 1, 3, 5 or 7 depending on the button. The connection object is built in onCreate, but
 * its thread starts only on the first tap, which also sends that tap's frame. Later taps send only
 * while the socket reports it is connected. Nothing is sent unless a watch record exists in
 * JIUTUInfoConfig.baseInfo, and OnReceivedSoSInfo assembles a 12-byte header plus JSON body for
 * every send.
 */
package garrenix.com.lineme_map.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Random;

import garrenix.com.lineme_map.R;
import garrenix.com.lineme_map.config.JIUTUInfoConfig;
import garrenix.com.lineme_map.config.SocketCallback;
import garrenix.com.lineme_map.config.SocketConnect;

public class TestWatchActivity extends Activity implements View.OnTouchListener {
    private TextView sureAreaTextView1;
    private TextView sureAreaTextView2;
    private TextView sureAreaTextView3;
    private TextView sureAreaTextView4;
    /**
     * Null until the first accepted tap, after which it marks that the socket thread has been
     * started; nothing here resets it.
     */
    private Thread socketThread = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_cx);

        initView();

        // Builds mSocketConnect before any tap can reach onTouch, which dereferences it.
        SocketConnect();
    }

    private void initView() {
        sureAreaTextView1 = (TextView) findViewById(R.id.sureAreaTextView1);
        sureAreaTextView2 = (TextView) findViewById(R.id.sureAreaTextView2);
        sureAreaTextView3 = (TextView) findViewById(R.id.sureAreaTextView3);
        sureAreaTextView4 = (TextView) findViewById(R.id.sureAreaTextView4);

        sureAreaTextView1.setOnTouchListener(this);
        sureAreaTextView2.setOnTouchListener(this);
        sureAreaTextView3.setOnTouchListener(this);
        sureAreaTextView4.setOnTouchListener(this);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Press dims the view to alpha 100 and release restores 255; every event is consumed.
        int Action = event.getAction();
        switch (Action) {
            case MotionEvent.ACTION_DOWN: {
                //设置图片的透明度
                v.getBackground().setAlpha(100);// 0~255透明度值
                break;
            }
            case MotionEvent.ACTION_UP: {
                v.getBackground().setAlpha(255);// 0~255透明度值
                 if (JIUTUInfoConfig.baseInfo == null) {
                     showToast("你还没有添加任何手表");
                     return true;
                 } else {
                     // The first tap creates and starts the socket thread and writes at once,
                     // without waiting for the connection.
                     if (socketThread == null) {
                         socketThread = new Thread(mSocketConnect);
                         socketThread.start();
                         if(v.getId() == sureAreaTextView1.getId()){
                             mSocketConnect.write(OnReceivedSoSInfo((byte)1));
                         }else if(v.getId() == sureAreaTextView2.getId()){
                             mSocketConnect.write(OnReceivedSoSInfo((byte)3));
                         }else if(v.getId() == sureAreaTextView3.getId()){
                             mSocketConnect.write(OnReceivedSoSInfo((byte)5));
                         }else if(v.getId() == sureAreaTextView4.getId()){
                             mSocketConnect.write(OnReceivedSoSInfo((byte)7));
                         }

                         return true;
                     }else {
                         // Once the thread exists, a tap while not connected sends nothing and
                         // shows no message.
                         if (mSocketConnect.isConnected()) {
                             if(v.getId() == sureAreaTextView1.getId()){
                                 mSocketConnect.write(OnReceivedSoSInfo((byte)1));
                             }else if(v.getId() == sureAreaTextView2.getId()){
                                 mSocketConnect.write(OnReceivedSoSInfo((byte)3));
                             }else if(v.getId() == sureAreaTextView3.getId()){
                                 mSocketConnect.write(OnReceivedSoSInfo((byte)5));
                             }else if(v.getId() == sureAreaTextView4.getId()){
                                 mSocketConnect.write(OnReceivedSoSInfo((byte)7));
                             }
                         }
                         return true;
                     }
                 }



            }
        }
        return true;
    }
    SocketConnect mSocketConnect = null;
    private void SocketConnect () {
        // The callbacks are empty, so received data, connect and disconnect events have no effect
        // on this screen.
        mSocketConnect = new SocketConnect(new SocketCallback() {

            @Override
            public void receive(byte[] buffer) {
            }

            @Override
            public void disconnect() {

            }

            @Override
            public void connected() {

            }

        });
    }

    /**
     * Last generated sequence string, overwritten each time a frame is built.
     */
    String seq = "";
    private byte[]  OnReceivedSoSInfo(byte type) {
        // A 14-digit local timestamp in year, month, day, hour, minute, second order.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String now = formatter.format(curDate);

        // Without a logged-in user the uid defaults to "1".
        String uidString = "1";
        if (null != JIUTUInfoConfig.globelUserInfo) {
            uidString = JIUTUInfoConfig.globelUserInfo.getUid();
        }
        int uidsL = uidString.length();
        // Left-pads the uid with zeros to 8 characters, so "1" becomes "00000001"; a uid of 8 or
        // more characters is left unchanged.
        for (int i = uidsL; i < 8; i++) {
            uidString = "0" + uidString;
        }
        Random ran = new Random();
        // Four-digit random suffix in 1000..9998, so seq is 14 date digits + 8+ uid digits + 4
        // random digits.
        int Count = ran.nextInt(8999) + 1000;
        // baseInfo is non-null here because onTouch returns early when it is null.
        String imei = JIUTUInfoConfig.baseInfo.getId();
        seq =   now + uidString + String.valueOf(Count);
        // Produces {"version":0,"type":1,"seq":"<seq>","imei":"<id>"}; the JSON type is always 1,
        // while the button's type goes only into the binary header.
        String json =  "\"version\":0,"+"\"type\":1,"+"\"seq\":"+"\""+seq+"\"" +","+ "\"imei\":" + "\"" + imei+ "\"";
        // getBytes() uses the platform default charset.
        byte[] jsonData = ("{" + json + "}").getBytes();
        int len = jsonData.length;
        // Frame is 12 header bytes followed by the JSON bytes, so a 90-byte body gives a 102-byte
        // array.
        byte[] data_response = new byte[jsonData.length + 12];//总数据

        // Header bytes 0 to 2 are fixed, byte 3 carries the button's type, bytes 4 to 10 are zero,
        // and byte 11 holds the body length.
        data_response[0] = (byte) 0;
        data_response[1] = (byte) 1;
        data_response[2] = (byte) 3;
        data_response[3] = type;
        data_response[4] = (byte) 0;
        data_response[5] = (byte) 0;
        data_response[6] = (byte) 0;
        data_response[7] = (byte) 0;
        data_response[8] = (byte) 0;
        data_response[9] = (byte) 0;
        data_response[10] = (byte) 0;
        // The cast stores the low 8 bits of len in this single byte.
        data_response[11] = (byte) len;

        // Body starts right after the header, at offset 12.
        System.arraycopy(jsonData, 0, data_response, 12, len);
        return data_response;
    }
    @SuppressLint("ShowToast")
    private void showToast(String content) {
        Toast.makeText(TestWatchActivity.this, content, Toast.LENGTH_LONG).show();
    }
}
