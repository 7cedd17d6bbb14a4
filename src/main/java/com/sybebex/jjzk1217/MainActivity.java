/*
 * Hosts the app's web page in a MainWebView and connects it to native features through a
 * BridgeViewHandler. When the page opens a file input, the activity checks camera and storage
 * permissions, then offers a chooser of gallery pick or camera capture. onActivityResult sends the
 * chosen or compressed captured image back through the stored WebView callback, and sends
 * QR-scanner text to the bridge. Local broadcasts with action "thirdpart" are routed by their KEY
 * extra to bridge methods. GenericActivityInitWare beans from the bean factory are initialized in
 * every onStart and torn down once in onDestroy.
 */
package com.sybebex.jjzk1217;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;
import com.sybebex.jjzk1217.common.GenericActivityInitWare;
import com.sybebex.jjzk1217.factory.BeanFactoryUtils;
import com.sybebex.jjzk1217.webview.BridgeViewHandler;
import com.sybebex.jjzk1217.webview.MainWebView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainActivity extends Activity {
    private static String TAG = "mainActivity";
    private static Logger logger = LoggerFactory.getLogger(MainActivity.class);

    private MainWebView mWebView;
    private int REQUEST_CODE_SCAN = 1;
    private static final int PERMISSIONS_REQUEST_CODE = 1002;
    private Intent scannerIntent;
    public static boolean startOnFing = false;
    public BridgeViewHandler bridgeViewHandler;

    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    /**
     * Pending WebView file-chooser callback, stored in onShowFileChooser; each path through
     * onActivityResult answers it once and then sets it to null, and clearUploadMessage answers it
     * with null if it is still pending.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Single-Uri counterpart to uploadMessageAboveL; it is checked and cleared on every path that
     * checks and clears the array callback.
     */
    private ValueCallback<Uri> uploadMessage;

    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mReciver;
    private IntentFilter mFilter;
    private List<String> urlList = new ArrayList<String>();


    private int childCount = 0;
    private FrameLayout contentPanel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mWebView = findViewById(R.id.webView);
        mWebView.init();
        // The callback is stored before the permission check so that, if permission is asked
        // first, onRequestPermissionsResult can still open the chooser and its result can reach
        // this callback; returning true tells WebView the app now owns the callback.
        mWebView.setWebChromeClient(new WebChromeClient() {
          public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams paramFileChooserParams) {
            uploadMessageAboveL = uploadMsg;
            // Both permissions are needed because the chooser also offers a camera capture that
            // writes into external storage.
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                showFileChooser();
            } else  {
                // 1311 is the literal code that onRequestPermissionsResult matches, and the order
                // CAMERA then WRITE_EXTERNAL_STORAGE fixes grantResults[0] and grantResults[1]
                // there.
                requestPermissions(new String[] {Manifest.permission.CAMERA,   Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1311);
            }
            return true;
          }
        });

        mWebView.clearCache(true);
        mWebView.loadUrl("https://portal.example");

        // Builds a JSON object such as {"deviceUUID":"<id>"} and passes it as the argument of the
        // page function phoneRecive.
        String deviceId = String.format("\"deviceUUID\":\"%s\"", deviceId());
        deviceId = "{" + deviceId + "}";
        mWebView.set_script("phoneRecive(" + deviceId + ")");

        // The bridge must exist before any scan result or third-party broadcast arrives, since
        // onActivityResult and ThirdPartReceiver call it directly.
        bridgeViewHandler = BridgeViewHandler.getInstance(mWebView).registerHandlers();
        bridgeViewHandler.setActivity(this);
        initScannerIntent();

        // deviceId() has already run above, so on a first launch without READ_PHONE_STATE the page
        // gets a random UUID even if the user grants the permission here.
        requestPermission();
    }

    /**
     * Returns the telephony device id only when READ_PHONE_STATE is granted; otherwise it returns
     * a new random UUID, so without the permission two calls give different values.
     */
    public String deviceId() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return UUID.randomUUID().toString();
        }
        return tm.getDeviceId();
    }

    /**
     * Initial the intent of code scanner
     */
    private void initScannerIntent() {
        // The scanner activity receives its ZxingConfig under the "zxingConfig" extra; it is built
        // once here and reused by every startScanner call.
        scannerIntent = new Intent(MainActivity.this, CaptureActivity.class);
        ZxingConfig config = new ZxingConfig();
        config.setPlayBeep(true);
        config.setShake(true);
        config.setDecodeBarCode(true);
        config.setReactColor(R.color.colorAccent);
        config.setFrameLineColor(R.color.colorAccent);
        config.setScanLineColor(R.color.colorAccent);
        config.setFullScreenScan(false);
        scannerIntent.putExtra("zxingConfig", config);

    }

    /**
     * start the intent of code scanner
     */
    public void startScanner() {
        // The result comes back to onActivityResult under REQUEST_CODE_SCAN, and the decoded text
        // is read from the "codedContent" extra.
        startActivityForResult(scannerIntent, REQUEST_CODE_SCAN);
    }

    /**
     * Lazily creates a single receiver so that register and unregister in onStart and onDestroy
     * always refer to the same instance.
     */
    private BroadcastReceiver getMReciver() {
        if (mReciver == null) {
            mReciver = new ThirdPartReceiver();
        }
        return mReciver;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so each bean's initActivity can run several times for one
        // activity instance, while destroyActivity runs only once in onDestroy.
        LoadBeanAfter();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        mFilter = new IntentFilter();
        mFilter.addAction("thirdpart");
        // LocalBroadcastManager ignores unregistering a receiver that is not registered, so this
        // is harmless on the first start.
        mLocalBroadcastManager.unregisterReceiver(getMReciver()); //先注销，避免重复注册
        mLocalBroadcastManager.registerReceiver(getMReciver(), mFilter); //将广播注册

    }

    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void LoadBeanAfter() {
        for (GenericActivityInitWare app : BeanFactoryUtils.getBeanFactory().getBeans(GenericActivityInitWare.class)) {
            System.out.println("初始化Activity  app：" + app.getClass().getName());
            app.initActivity(this);
        }
    }

    private void destroyBeans() {
        for (GenericActivityInitWare app : BeanFactoryUtils.getBeanFactory().getBeans(GenericActivityInitWare.class)) {
            System.out.println("销毁Activity  app：" + app.getClass().getName());
            app.destroyActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(getMReciver());
        // An exception from any bean stops the loop, so the beans after it are not destroyed; the
        // exception itself is discarded.
        try {
            destroyBeans();
        } catch (Exception e) {
        }
    }

    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        logger.info(TAG, "this screen is changed");
    }

    private void requestPermission() {
        // If either permission is missing, both are requested together under
        // PERMISSIONS_REQUEST_CODE; onRequestPermissionsResult takes no action for that code.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * Only the file-chooser request 1311 is handled; if camera or storage is denied, a toast is
     * shown and the process exits.
     */
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        if (requestCode == 1311) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                showFileChooser();
            } else {
                Toast.makeText(this, "没有权限打开相机", Toast.LENGTH_SHORT).show();
                System.exit(0);
            }
        }
    }

    /**
     * Builds a chooser whose main option picks an image from external media and whose extra option
     * captures a photo into one fixed file under external storage; onActivityResult reads that
     * same path back, so the two paths must stay equal.
     */
    private void showFileChooser() {
        Intent intent = new Intent("android.intent.action.PICK", null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        String fileName = Environment.getExternalStorageDirectory().toString() + "/JJGame";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.sybebex.jjzk1217.fileProvider", new File(fileName)));
        } else {
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName)));
        }

        Intent chooserIntent = new Intent("android.intent.action.CHOOSER");
        chooserIntent.putExtra("android.intent.extra.TITLE", "File Chooser");
        chooserIntent.putExtra("android.intent.extra.INTENT", intent);
        chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", new Intent[]{captureIntent});
        chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra("codedContent");
                logger.info("扫描结果：" + content);
                bridgeViewHandler.getQrContentCallBack(content);
            }
            clearUploadMessage();
            return;
        }

        // A cancelled chooser is answered with null, which releases the page's file input so it
        // can be used again.
        if ((requestCode == FILE_CHOOSER_RESULT_CODE) && (resultCode == RESULT_CANCELED)) {
            clearUploadMessage();
            return;
        }
        Uri result = null;
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // No callback is waiting, so there is nothing to deliver.
            if ((this.uploadMessage == null) && (this.uploadMessageAboveL == null)) {
                return;
            }
            if ((data != null) && (resultCode == RESULT_OK)) {
                result = data.getData();
            }
            // With no returned URI, the fixed capture file is compressed, copied to
            // photos/<currentTimeMillis>.jpg and delivered; if it is missing or the save fails,
            // control falls through to clearUploadMessage, which answers null.
            if (result == null) {
                //data为null表示相机拍照
                String fileName = Environment.getExternalStorageDirectory().toString() + "/JJGame";
                File capturedFile = new File(fileName);
                Uri capturedUri = capturedFile.exists() ? Uri.fromFile(capturedFile) : result;
                if (capturedUri != null && !TextUtils.isEmpty(fileName)) {
                    // 只处理存在的普通文件
                    if (capturedFile.exists() && capturedFile.isFile()) {
                        // Decodes the capture at about 1000x1000 at most and re-encodes it until
                        // the JPEG bytes are 1024 KB or less.
                        Bitmap bitmap = getCompressBitmap(fileName, 1000, 1000, 1024);
                        //创建一个根据时间戳的随机文件名
                        String picPath = Environment.getExternalStorageDirectory()
                                .getAbsolutePath() + File.separator + "photos"
                                + File.separator + System.currentTimeMillis()
                                + ".jpg";
                        boolean isSuccess = saveBitmapToFile(
                                bitmap, picPath);
                        Uri newUri = null;
                        if (isSuccess) {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                newUri = FileProvider.getUriForFile(this, "com.sybebex.jjzk1217.fileProvider", new File(picPath));
                            } else {
                                newUri = Uri.fromFile(new File(picPath));
                            }

                            // Lollipop and later use the array callback; older versions use the
                            // single-Uri one.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                if ((this.uploadMessageAboveL != null) && (newUri != null)) {
                                    this.uploadMessageAboveL.onReceiveValue(new Uri[]{newUri});
                                    this.uploadMessageAboveL = null;
                                    return;
                                }
                            } else if ((this.uploadMessage != null)
                                    && (newUri != null)) {
                                this.uploadMessage.onReceiveValue(newUri);
                                this.uploadMessage = null;
                                return;
                            }
                        }
                    }
                }
            } else if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                this.uploadMessage.onReceiveValue(result);
                this.uploadMessage = null;
            }
        } else if (mWebView != null) {
            mWebView.onResult(requestCode, resultCode, data);
        }
        // Successful deliveries have already set their callback to null, so this only answers
        // callbacks that are still pending.
        clearUploadMessage();
    }

    /**
     * The first decode reads only the bounds; the sample size is the larger of the integer width
     * and height ratios. Example: 4000x3000 with 1000x1000 gives 4 and 3, so 4, and the image
     * decodes as 1000x750. For 3000x2000 the ratios give 3, which the decoder rounds down to the
     * power of two 2, giving 1500x1000.
     */
    public static Bitmap getCompressBitmap(String fileName, float width, float height, int limit) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, opts);
        opts.inJustDecodeBounds = false;
        int originWidth = opts.outWidth;
        int originHeight = opts.outHeight;

        int sampleSize = (int) (originWidth / width);
        int heightSampleSize = (int) (originHeight / height);
        if (sampleSize < heightSampleSize) {
            sampleSize = heightSampleSize;
        }

        // A ratio of 0 means the image is already smaller than the target, so it is decoded at
        // full size.
        if (sampleSize <= 1)
            sampleSize = 1;

        opts.inSampleSize = sampleSize;

        Bitmap bitmap = BitmapFactory.decodeFile(fileName, opts);
        return compressImage(bitmap, limit);
    }

    /**
     * size is in kilobytes. Encoding starts at JPEG quality 100 and lowers the quality by 10 while
     * the integer-divided size exceeds it, so 1024.9 KB counts as 1024. The returned bitmap is
     * decoded again, so this limit applies to this intermediate encoding only.
     */
    public static Bitmap compressImage(Bitmap image, int size) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        while ((baos.toByteArray().length / 1024) > size) {
            baos.reset();
            options -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(
                baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, null);
    }


    /**
     * Creates any missing parent directories and writes PNG when the name ends in ".png" (any
     * case), otherwise JPEG at quality 100. It returns the encoder's result, or false if the file
     * cannot be opened or an IO error occurs.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String _file) {
        BufferedOutputStream os = null;
        try {
            File file = new File(_file);
            file.deleteOnExit();
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            try {
                os = new BufferedOutputStream(new FileOutputStream(_file));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            boolean b;
            if (_file.toLowerCase().endsWith(".png")) {
                b = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            } else {
                b = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            }
            os.flush();
            os.close();
            return b;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Answers each pending callback with null and clears it, so no callback is invoked twice.
     */
    private void clearUploadMessage() {
        if (this.uploadMessage != null) {
            this.uploadMessage.onReceiveValue(null);
            this.uploadMessage = null;
        }
        if (this.uploadMessageAboveL != null) {
            this.uploadMessageAboveL.onReceiveValue(null);
            this.uploadMessageAboveL = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if ((requestCode != FILE_CHOOSER_RESULT_CODE) || (this.uploadMessageAboveL == null)) {
            return;
        }
        Uri[] results = null;
        if ((resultCode == RESULT_OK) && (intent != null)) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }
        this.uploadMessageAboveL.onReceiveValue(results);
        this.uploadMessageAboveL = null;
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            System.exit(0);
        }
    }

    /**
     * Routes "thirdpart" broadcasts by their KEY extra and passes the DATA extra to the matching
     * bridge method; other keys are ignored.
     */
    private class ThirdPartReceiver extends BroadcastReceiver {
        public ThirdPartReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            logger.info(TAG, "this recevie Message is " + action);
            if ("thirdpart".equals(action)) {
                switch (intent.getStringExtra("KEY")) {
                    case "userInfo":
                        System.out.println(intent.getStringExtra("DATA"));
                        bridgeViewHandler.getWechatMessage(intent.getStringExtra("DATA"));
                        break;
                    case "shareComplete":
                        bridgeViewHandler.getShareReceive(intent.getStringExtra("DATA"));
                        break;
                    case "aliPay":
                        bridgeViewHandler.getAliPayMessage(intent.getStringExtra("DATA"));
                        break;
                }
            }
        }
    }
}
